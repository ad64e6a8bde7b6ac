/*
 * Collects a name, grade, subject, mobile number and QQ number for a course request, prefilling
 * grade and mobile from UserPrefs. Grade and subject are picked from dialogs backed by
 * GradeHelper's lists. Submitting validates the fields, shows a progress dialog and calls
 * appServices.submitCourseRequirement with this screen's handler and two message codes. The
 * handler then hides the dialog and shows either a success popup anchored on the parent layout or
 * a failure toast.
 */
package im.dayi.app.student.module.course;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.minevia.android.common.util.PopupUtils;

import im.dayi.app.library.utils.Toaster;
import im.dayi.app.library.view.ProgressDialogs;
import im.dayi.app.student.CoreApplication;
import im.dayi.app.student.R;
import im.dayi.app.student.base.BaseActivity;
import im.dayi.app.student.manager.helper.GradeHelper;
import im.dayi.app.student.manager.prefs.UserPrefs;

public class CourseSubmitInfoActivity extends BaseActivity implements View.OnClickListener {

    private UserPrefs userInfoManager;

    private LinearLayout parentLayout;
    private EditText nameInput;
    private RelativeLayout gradeLayout;
    private TextView gradeText;
    private RelativeLayout subjectLayout;
    private TextView subjectText;
    private EditText mobileInput;
    private EditText qqInput;
    private TextView submitButton;

    /**
     * Holds a grade id, not a list index. A value of zero or less counts as "not chosen", so a
     * stored grade of 0 forces the user to pick one.
     */
    private int selectedGrade;

    private final int MSG_SUBMIT_SUCCESS = 1;
    private final int MSG_SUBMIT_FAILURE = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.course_submit);

        userInfoManager = UserPrefs.getInstance();

        initViews();
    }

    private void initViews() {
        initTitleBar();
        showTitle("请完善以下信息");

        parentLayout = (LinearLayout) findViewById(R.id.course_submit_parent);
        nameInput = (EditText) findViewById(R.id.course_submit_name);
        gradeLayout = (RelativeLayout) findViewById(R.id.course_submit_grade_layout);
        gradeText = (TextView) findViewById(R.id.course_submit_grade);
        subjectLayout = (RelativeLayout) findViewById(R.id.course_submit_subject_layout);
        subjectText = (TextView) findViewById(R.id.course_submit_subject);
        mobileInput = (EditText) findViewById(R.id.course_submit_mobile);
        qqInput = (EditText) findViewById(R.id.course_submit_qq);
        submitButton = (TextView) findViewById(R.id.course_submit_btn_submit);

        // Only grade and mobile are prefilled; name, subject and QQ start empty.
        selectedGrade = userInfoManager.getUserGrade();
        gradeText.setText(userInfoManager.getUserGradeStr());
        mobileInput.setText(userInfoManager.getUserMobile());

        gradeLayout.setOnClickListener(this);
        subjectLayout.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == gradeLayout) {
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, GradeHelper.gradeNameList);
            new AlertDialog.Builder(this).setTitle(R.string.user_choose_grade).setAdapter(adapter, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    onGradeSelected(dialog, which);
                }
            }).create().show();
        } else if (v == subjectLayout) {
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, GradeHelper.subjectNameList);
            new AlertDialog.Builder(this).setTitle(R.string.user_choose_subject).setAdapter(adapter, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    onSubjectSelected(dialog, which);
                }
            }).create().show();
        } else if (v == submitButton) {
            submitInfo();
        }
    }

    final void onGradeSelected(DialogInterface dialog, int which) {
        dialog.dismiss();
        // The dialog position indexes gradeIdList and gradeNameList alike, so the two lists must
        // stay parallel. For example, which=2 stores gradeIdList.get(2) and shows
        // gradeNameList.get(2).
        selectedGrade = GradeHelper.gradeIdList.get(which);
        gradeText.setText(GradeHelper.gradeNameList.get(which));
    }

    private void onSubjectSelected(DialogInterface dialog, int which) {
        dialog.dismiss();
        // The subject is kept only as displayed text; submitInfo reads it back from this TextView.
        subjectText.setText(GradeHelper.subjectNameList.get(which));
    }

    private void submitInfo() {
        String name = nameInput.getText().toString().trim();
        String subject = subjectText.getText().toString().trim();
        String mobile = mobileInput.getText().toString().trim();
        String qq = qqInput.getText().toString().trim();

        // Checks run in order and only the first failing field is toasted. Inputs are trimmed
        // first, so whitespace-only entries count as empty.
        if (TextUtils.isEmpty(name)) {
            Toaster.show("请输入姓名");
        } else if (selectedGrade <= 0) {
            Toaster.show("请选择年级");
        } else if (TextUtils.isEmpty(subject)) {
            Toaster.show("请选择科目");
        } else if (TextUtils.isEmpty(mobile)) {
            Toaster.show("请输入手机号码");
        } else if (TextUtils.isEmpty(qq)) {
            Toaster.show("请输入QQ号码");
        } else {
            ProgressDialogs.showProgressDialog(this, true, "正在提交");

            // Passes the handler with the two codes so the result can be told apart in
            // handleMessage below.
            CoreApplication.appServices.submitCourseRequirement(name, selectedGrade, subject, mobile, qq, handler, MSG_SUBMIT_SUCCESS, MSG_SUBMIT_FAILURE);
        }
    }

    /**
     * Created during field initialization, so it binds to the looper of the thread that constructs
     * the activity, normally the main thread.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // The progress dialog is hidden for any message, including unknown codes.
            ProgressDialogs.hideProgressDialog();

            switch (msg.what) {
                case MSG_SUBMIT_SUCCESS:
                    PopupUtils.popSubmitCourseSuccessWindow(CourseSubmitInfoActivity.this, parentLayout);
                    break;
                case MSG_SUBMIT_FAILURE:
                    showMessageToast(msg, "提交失败");
                    break;
                default:
                    break;
            }

            // Returning false lets the Handler run its own handleMessage too, which does nothing
            // for a plain Handler.
            return false;
        }
    });
}
