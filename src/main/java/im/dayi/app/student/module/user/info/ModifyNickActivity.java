/*
 * Lets the user edit their nickname. The field starts with the stored nick, and the save menu is
 * enabled only while the text is non-empty and differs from that stored value. A save checks the
 * length, then hands the nick to the app services along with the handler. The handler gets back
 * one of two message codes and hides the progress dialog. On success it closes the keyboard and
 * the screen; on failure the screen stays open for another try.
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
import im.dayi.app.student.manager.prefs.UserPrefs;

/**
 * 修改昵称
 */
public class ModifyNickActivity extends BaseActivity implements View.OnClickListener,
		ClearableInput.OnTextListener {

	/**
	 * Source of the current nick, read once to fill the field and again on every text change for
	 * comparison.
	 */
	private UserPrefs userManager;

	private ClearableInput nickInput;

	/**
	 * Upper bound on String length, checked in submitNick: a 16-character nick passes, a
	 * 17-character one gets the length toast.
	 */
	private final int maxNickLength = 16;

	/**
	 * Codes passed to modifyNick so the service reports back through handler with one of them as
	 * msg.what; they must stay distinct.
	 */
	private final int msgSaveSucceeded = 1;
	private final int msgSaveFailed = 2;

	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// The dialog is shown before each request, so it is hidden first whatever the outcome;
			// codes other than these two only hide it.
			ProgressDialogs.hideProgressDialog();
			switch (msg.what) {
			case msgSaveSucceeded:
				Toaster.show("修改昵称成功！");
				AndroidUtils.closeInputKeyboard(nickInput.getEditText());
				finish();
				break;
			case msgSaveFailed:
				Toaster.show("修改昵称失败，请稍候再试");
				break;
			}
			// Returning false lets the Handler's own handleMessage run after this callback as
			// well.
			return false;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.user_modify_nick);

		initViews();
	}

	private void initViews() {
		userManager = UserPrefs.getInstance();

		backIcon = (ImageView) findViewById(R.id.public_ab_general_backicon);
		titleText = (TextView) findViewById(R.id.public_ab_general_title);
		menuText = (TextView) findViewById(R.id.public_ab_general_menu);
		// This activity is passed as the click listener; onClick tells the back icon from the menu
		// text by view id.
		setupTitleBar("昵称修改", true, "保存", this);
		setBackListener(this);

		nickInput = new ClearableInput(this, (EditText) findViewById(R.id.user_modify_nick_edit),
				(ImageView) findViewById(R.id.user_modify_nick_clear));

		// Prefilling the stored nick means an untouched field equals userNick, which onTextChanged
		// treats as nothing to save.
		nickInput.setText(userManager.getUserNick());
		nickInput.requestFocus();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.public_ab_general_backicon:
			// The keyboard is closed before finish so it is not left open after the screen goes
			// away.
			AndroidUtils.closeInputKeyboard(nickInput.getEditText());
			finish();
			break;
		case R.id.public_ab_general_menu:
			submitNick();
			break;
		}
	}

	private void submitNick() {
		String nick = nickInput.getText();
		// Empty is checked before length: "" shows 请输入昵称, 20 characters shows the length toast, 10
		// characters sends the request.
		if (TextUtils.isEmpty(nick)) {
			Toaster.show("请输入昵称");
		} else if (nick.length() > maxNickLength) {
			Toaster.show("请输入" + maxNickLength + "字以内的昵称");
		} else {
			ProgressDialogs.showProgressDialog(this, true, "正在保存");
			// The result arrives later as a message on handler, and the progress dialog stays up
			// until then.
			CoreApplication.appServices.modifyNick(nick, handler, msgSaveSucceeded, msgSaveFailed);
		}
	}

	@Override
	public void onTextChanged(View view, String text) {
		String userNick = userManager.getUserNick();
		// With a stored nick "Tom", typing "Tom" or clearing the field disables save, while "Tom2"
		// enables it.
		if (!TextUtils.isEmpty(text) && !text.equals(userNick)) {
			menuText.setEnabled(true);
			menuText.setTextColor(getResources().getColor(R.color.public_blue_new));
		} else {
			menuText.setEnabled(false);
			menuText.setTextColor(getResources().getColor(R.color.public_gray));
		}
        setMenuPadding();
	}

	@Override
	public void onClearText() {
	}
}
