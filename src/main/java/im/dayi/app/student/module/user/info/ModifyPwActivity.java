/*
 * Changes the login password using three clearable fields for the old, new and confirmation
 * values. validateAndSubmit checks them in a fixed order, shows a toast for the first problem
 * found, and otherwise calls submit. submit shows a progress dialog and passes both passwords to
 * the app services with the handler and two result codes. handleResult hides the dialog and
 * finishes on success. On failure it picks its toast from the integer error code carried in
 * msg.obj.
 */
package im.dayi.app.student.module.user.info;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.anchorer.lib.view.ClearableInput;
import com.minevia.android.common.util.AndroidUtils;

import im.dayi.app.library.utils.Toaster;
import im.dayi.app.library.view.ProgressDialogs;
import im.dayi.app.student.CoreApplication;
import im.dayi.app.student.R;
import im.dayi.app.student.base.BaseActivity;

/**
 * 修改登录密码
 */
public class ModifyPwActivity extends BaseActivity implements View.OnClickListener {

	private ClearableInput oldPwInput;

	private ClearableInput newPwInput;

	private ClearableInput confirmPwInput;

	/**
	 * Result codes handed to changePassword and matched in handleResult; the two values must stay
	 * distinct.
	 */
	private final int msgSubmitSucceeded = 1;

	private final int msgSubmitFailed = 2;

	/**
	 * The method reference makes handleResult the Handler.Callback for every reply.
	 */
	Handler handler = new Handler(this::handleResult);

	boolean handleResult(Message msg) {
		ProgressDialogs.hideProgressDialog();
		switch (msg.what) {
		case msgSubmitSucceeded:
			Toaster.show(R.string.password_updated_successfully);
			finish();
			break;
		case msgSubmitFailed:
			// A failure message carries an Integer in obj: -1 means the old password was wrong,
			// and any other value gets the generic retry toast.
			int errCode = (Integer) msg.obj;
			if (errCode == -1) {
				Toaster.show(R.string.the_old_password_is_not_correct);
			} else {
				Toaster.show(R.string.changes_failed_please_try_again_later);
			}
			break;
		default:
			break;
		}
		// false lets the Handler's own handleMessage also run after this callback.
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.user_modify_pw);

		initViews();
	}

	protected void initViews() {
		backIcon = (ImageView) findViewById(R.id.public_ab_general_backicon);
		titleText = (TextView) findViewById(R.id.public_ab_general_title);
		menuText = (TextView) findViewById(R.id.public_ab_general_menu);
		setupTitleBar("修改登录密码", true, "确认", this);

		oldPwInput = new ClearableInput((EditText) findViewById(R.id.user_modify_pw_old),
				(ImageView) findViewById(R.id.user_modify_pw_old_clear));
		newPwInput = new ClearableInput((EditText) findViewById(R.id.user_modify_pw_new),
				(ImageView) findViewById(R.id.user_modify_pw_new_clear));
		confirmPwInput = new ClearableInput((EditText) findViewById(R.id.user_modify_pw_new_again),
				(ImageView) findViewById(R.id.user_modify_pw_new_again_clear));
		// Focus starts on the old password, the first field validateAndSubmit checks.
		oldPwInput.requestFocus();
	}

	@Override
	public void onClick(View v) {
		// Only the menu text starts submission; any other view sent to this listener is ignored.
		if (v == menuText) {
			validateAndSubmit();
		}
	}

	/**
	 * Checks stop at the first failure: old empty, new empty, confirmation empty, mismatch, then
	 * length. For example, new and confirmation both "abc12" are 5 long and get the length toast,
	 * while "abc123" is submitted.
	 */
	private void validateAndSubmit() {
		String oldPw = oldPwInput.getText();
		if (TextUtils.isEmpty(oldPw)) {
			Toaster.show(R.string.user_modify_pw_toast_enter_pw);
		} else {
			String newPw = newPwInput.getText();
			if (TextUtils.isEmpty(newPw)) {
				Toaster.show(R.string.user_modify_pw_toast_enter_newpw);
			} else {
				String confirmPw = confirmPwInput.getText();
				if (TextUtils.isEmpty(confirmPw)) {
					Toaster.show(R.string.user_modify_pw_toast_enter_newpw_again);
				} else {
					if (!newPw.equals(confirmPw)) {
						Toaster.show(R.string.user_modify_pw_toast_pw_diff);
					} else {
						int pwLength = newPw.length();
						// Bounds are inclusive, so 6 and 16 characters pass while 5 and 17 do not;
						// only the new password's length is checked.
						if (pwLength >= 6 && pwLength <= 16) {
							submit(oldPw, newPw);
						} else {
							Toaster.show(R.string.user_modify_pw_toast_pw_length_wrong);
						}
					}
				}
			}
		}
	}

	/**
	 * 提交修改密码
	 */
	public void submit(String oldPw, String newPw) {
        // The dialog is hidden in handleResult whichever result code comes back.
        ProgressDialogs.showProgressDialog(this, true,
                getString(R.string.change_passwording));
		CoreApplication.appServices.changePassword(oldPw, newPw, handler,
				msgSubmitSucceeded, msgSubmitFailed);
	}

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Closes the keyboard for the old-password field once the back press has been handled.
        AndroidUtils.closeInputKeyboard(oldPwInput.getEditText());
    }
}
