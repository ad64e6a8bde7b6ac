/*
 * Drives one form that handles three flows, chosen by the "type" extra: register, reset a
 * password, or bind a phone. A click on the code button or the submit button checks the fields and
 * calls a CoreApplication.appServices method, passing in this activity's handler and two message
 * codes. The result arrives as a message: it hides the progress dialog and then shows a toast or
 * runs onSubmitSuccess. A successful submit posts login events or a bind broadcast.
 * finishWithSuccess then either opens the next screen or returns the phone number as the result.
 */
package im.dayi.app.student.module.user.account;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.anchorer.lib.util.AppMetaUtils;
import com.anchorer.lib.view.ClearableEditText;
import com.minevia.android.common.util.AppPreferences;
import com.minevia.android.common.util.PopupUtils;
import com.minevia.android.common.util.PushClientIdUploader;

import de.greenrobot.event.EventBus;
import im.dayi.app.library.utils.Toaster;
import im.dayi.app.library.view.ProgressDialogs;
import im.dayi.app.student.CoreApplication;
import im.dayi.app.student.R;
import im.dayi.app.student.base.BaseActivity;
import im.dayi.app.student.manager.helper.GradeHelper;
import im.dayi.app.student.manager.params.AppEvent;
import im.dayi.app.student.manager.params.LoginNotifyEvent;
import im.dayi.app.student.manager.params.LoginRefreshEvent;
import im.dayi.app.student.manager.params.LoginSyncEvent;
import im.dayi.app.student.module.main.MainFrameActivity;
import im.dayi.app.student.module.teacher.TeacherRecommendActivity;

/**
 * 注册、找回密码、绑定手机。
 * The "type" extra picks the mode: "register" (phone, code, password, grade, invite code), "forgetPw"
 * (phone, code, new password) or "bindMobile" (phone, code, password, invite code for a third-party
 * account). With "des" = "main" the screen leads on to the main frame when done.
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {

    /**
     * There is no constant for binding. Any type that is neither of these two, including a missing
     * extra, takes the bind-phone path.
     */
    private static final String TYPE_REGISTER = "register";
    private static final String TYPE_FORGET_PW = "forgetPw";

    /**
     * These codes are handed to the appServices calls, which report back to handler with one of
     * them as msg.what.
     */
    private static final int MSG_CODE_OK = 1;
    private static final int MSG_CODE_FAIL = 2;
    private static final int MSG_SUBMIT_OK = 3;
    private static final int MSG_SUBMIT_FAIL = 4;

    /**
     * Read once from the intent in onCreate. des is only passed on to TeacherRecommendActivity or
     * compared with "main".
     */
    private String type, des;
    private View parentLayout;
    private ClearableEditText accountField, checkcodeField, passwordField, inviteCodeField;
    private TextView gradeText, getCheckcodeButton, submitButton;

    /**
     * Set both when a code is requested and when the form is submitted. finishWithSuccess returns
     * the value from the latest submit under "mobile".
     */
    private String phone;
    /**
     * A value of 0 means no grade has been picked. submit refuses a register request until
     * onGradeSelected sets a value from GradeHelper.gradeIds.
     */
    private int grade = 0;

    /**
     * The Handler is built during construction on the main thread, so every server result is
     * handled there. Each message hides the progress dialog first, whatever its outcome.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            ProgressDialogs.hideProgressDialog();
            switch (msg.what) {
                case MSG_CODE_OK:
                    Toaster.show("验证码已发送");
                    break;
                case MSG_CODE_FAIL:
                    showMessageToast(msg, "获取验证码失败");
                    break;
                case MSG_SUBMIT_OK:
                    onSubmitSuccess(msg.obj);
                    break;
                case MSG_SUBMIT_FAIL:
                    showMessageToast(msg, "提交失败");
                    break;
            }
            // Returning false lets the Handler's own handleMessage run after this callback; that
            // method is not overridden here.
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_register);
        // A missing extra gives null. The mode checks call equals on the constants, so null raises
        // no exception and selects bind mode.
        type = getIntent().getStringExtra("type");
        des = getIntent().getStringExtra("des");

        parentLayout = findViewById(R.id.register_parent_layout);
        accountField = new ClearableEditText((EditText) findViewById(R.id.register_account),
                (ImageView) findViewById(R.id.register_account_clear));
        checkcodeField = new ClearableEditText((EditText) findViewById(R.id.register_checkcode),
                (ImageView) findViewById(R.id.register_checkcode_clear));
        passwordField = new ClearableEditText((EditText) findViewById(R.id.register_pw),
                (ImageView) findViewById(R.id.register_pw_clear));
        inviteCodeField = new ClearableEditText((EditText) findViewById(R.id.register_invitecode),
                (ImageView) findViewById(R.id.register_invitecode_clear));
        gradeText = (TextView) findViewById(R.id.register_grade);
        getCheckcodeButton = (TextView) findViewById(R.id.register_checkcode_get);
        submitButton = (TextView) findViewById(R.id.register_btn);

        initTitleBar();
        // Register mode shows every field. The other two modes hide the grade row and relabel the
        // submit button, and reset mode also hides the invite code.
        if (TYPE_REGISTER.equals(type)) {
            showTitle(getString(R.string.register));
        } else {
            // 找回密码和绑定手机不选年级，找回密码也不填邀请码
            findViewById(R.id.register_grade_layout).setVisibility(View.GONE);
            if (TYPE_FORGET_PW.equals(type)) {
                findViewById(R.id.register_invitecode_layout).setVisibility(View.GONE);
                showTitle("找回密码");
            } else {
                showTitle("绑定手机");
            }
            submitButton.setText("确定");
        }

        gradeText.setOnClickListener(this);
        getCheckcodeButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == gradeText) {
            // The dialog lists GradeHelper.gradeNames. onGradeSelected turns the clicked index
            // into a grade id.
            new AlertDialog.Builder(this)
                    .setItems(GradeHelper.gradeNames, DialogChoiceListener.newListener(this, GradeHelper.gradeNames))
                    .show();
        } else if (v == getCheckcodeButton) {
            // The phone is saved here too, so a later submit without one still has no stale value:
            // submit reads the field again anyway.
            phone = accountField.getText();
            if (TextUtils.isEmpty(phone)) {
                Toaster.show(R.string.please_enter_the_mobile_phone_number);
                accountField.requestFocus();
            } else {
                ProgressDialogs.showProgressDialog(this, false, "正在获取验证码");
                // for_register: 1 when the phone must be new (register, bind), 0 when it must exist
                CoreApplication.appServices.sendVerifyCode(phone, TYPE_FORGET_PW.equals(type) ? "0" : "1", "sms",
                        handler, MSG_CODE_OK, MSG_CODE_FAIL);
            }
        } else if (v == submitButton) {
            submit();
        }
    }

    /**
     * The checks run in order: phone, code, password, then grade in register mode only. The first
     * empty field shows a toast and takes focus; the grade has no field to focus. The invite code
     * is never required.
     */
    private void submit() {
        phone = accountField.getText();
        String checkcode = checkcodeField.getText();
        String password = passwordField.getText();
        if (TextUtils.isEmpty(phone)) {
            Toaster.show(R.string.please_enter_the_mobile_phone_number);
            accountField.requestFocus();
        } else if (TextUtils.isEmpty(checkcode)) {
            Toaster.show(R.string.register_hint_checkcode);
            checkcodeField.requestFocus();
        } else if (TextUtils.isEmpty(password)) {
            Toaster.show(R.string.register_hint_pw);
            passwordField.requestFocus();
        } else if (TYPE_REGISTER.equals(type) && grade == 0) {
            Toaster.show(R.string.register_hint_grade);
        } else {
            ProgressDialogs.showProgressDialog(this, false, "正在提交");
            if (TYPE_REGISTER.equals(type)) {
                // Register sends the coordinates as 0.0, 0.0, the device model from Build.MODEL,
                // and a channel value read from the app's manifest meta-data.
                CoreApplication.appServices.register(phone, password, checkcode, grade, inviteCodeField.getText(), 0.0, 0.0,
                        Build.MODEL, AppMetaUtils.getMetaValue(this, "UMENG_CHANNEL"), handler, MSG_SUBMIT_OK, MSG_SUBMIT_FAIL);
            } else if (TYPE_FORGET_PW.equals(type)) {
                CoreApplication.appServices.forgetPassword(phone, password, checkcode, handler, MSG_SUBMIT_OK, MSG_SUBMIT_FAIL);
            } else {
                CoreApplication.appServices.bindPhone(phone, password, checkcode, inviteCodeField.getText(), handler,
                        MSG_SUBMIT_OK, MSG_SUBMIT_FAIL);
            }
        }
    }

    /**
     * Register and password reset leave the user logged in; binding tells the open web pages. When the
     * server granted an award (register, bind) its hint is shown before leaving.
     */
    private void onSubmitSuccess(Object awards) {
        // Register and password reset both end in a logged-in state. The client id is uploaded,
        // and then one event of each kind is posted in turn so that other screens can sync,
        // refresh and close; LoginActivity finishes on LoginNotifyEvent.
        if (TYPE_REGISTER.equals(type) || TYPE_FORGET_PW.equals(type)) {
            PushClientIdUploader.uploadClientId(this);
            EventBus.getDefault().post(new AppEvent(1));
            EventBus.getDefault().post(new AppEvent(3));
            EventBus.getDefault().post(new LoginSyncEvent());
            EventBus.getDefault().post(new LoginRefreshEvent());
            EventBus.getDefault().post(new LoginNotifyEvent());
        } else {
            sendBroadcast(new Intent("action_bind_phone_success"));
        }

        // awards is expected to be an Integer or null. With a positive count, the award popup is
        // shown instead of finishing here, and its text comes from the
        // "pref_register_success_award_hint" preference.
        if (awards != null && (Integer) awards > 0) {
            PopupUtils.popGeneralAlertWindow(this, parentLayout, null,
                    AppPreferences.getInstance().getString("pref_register_success_award_hint"), "我知道了", null,
                    RegisterAlertCallback.newCallback(this));
        } else {
            finishWithSuccess();
        }
    }

    void onGradeSelected(String[] items, DialogInterface dialog, int which) {
        // which is the index into the dialog's items, which are GradeHelper.gradeNames. gradeIds
        // and gradeNames must therefore line up by index, so that index 2, for example, picks the
        // id of the third name.
        grade = GradeHelper.gradeIds[which];
        gradeText.setText(items[which]);
        dialog.dismiss();
    }

    /**
     * After register the recommended teachers come next; otherwise the caller gets the phone back.
     */
    void finishWithSuccess() {
        // Register sets no activity result. It hands des on, so the recommendation screen can
        // decide what comes after it.
        if (TYPE_REGISTER.equals(type)) {
            Intent intent = new Intent(this, TeacherRecommendActivity.class);
            intent.putExtra("des", des);
            startActivity(intent);
        } else {
            // In reset and bind modes with des "main", the main frame opens first, and this screen
            // still returns RESULT_OK with the number before finishing.
            if ("main".equals(des)) {
                startActivity(new Intent(this, MainFrameActivity.class));
            }
            Intent data = new Intent();
            data.putExtra("mobile", phone);
            setResult(RESULT_OK, data);
        }
        finish();
    }
}
