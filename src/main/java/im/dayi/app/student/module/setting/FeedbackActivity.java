/*
 * Collects free-text feedback and sends it through the application's service layer. Both the
 * title-bar send button and the keyboard's send key lead to submit. submit rejects empty input,
 * shows a progress dialog that cannot be cancelled, and passes the text with this activity's
 * handler and two result codes. The service answers with a message whose what field holds one of
 * those codes, and handleResult then closes the dialog and reports the outcome.
 */
package im.dayi.app.student.module.setting;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import im.dayi.app.library.utils.Toaster;
import im.dayi.app.library.view.ProgressDialogs;
import im.dayi.app.student.CoreApplication;
import im.dayi.app.student.R;
import im.dayi.app.student.base.BaseActivity;

/**
 * 用户反馈
 */
public class FeedbackActivity extends BaseActivity implements View.OnClickListener
{
	//The ID of the success message sent to the Handler.
	final int successCode  		 =  1;
	//The ID of the error message sent to the Handler.
	final int failCode		     = -1;
	
	private EditText feedbackInput;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_feedback);
		initViews();
	}
	
	protected void initViews()
	{
		initTitleBar();
		setupTitleBar("意见反馈", true, "发送", this);
		feedbackInput = (EditText) findViewById(R.id.feedback_input);
		feedbackInput.requestFocus();
		feedbackInput.setOnEditorActionListener((v, actionId, event) -> onEditorAction(v, actionId, event));
	}

	private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_SEND) {
			submit();
		}
		// Returning false leaves the event unconsumed, so the keyboard's own handling of the
		// action still runs after submit.
		return false;
	}
	
	public void submit()
	{
		String input = feedbackInput.getText().toString();
		// Text made only of spaces is not empty here, so it is still submitted.
		if(TextUtils.isEmpty(input)){
			Toaster.show("请输入反馈内容");
		}
		else{
			ProgressDialogs.showProgressDialog(FeedbackActivity.this, false, "正在提交");
			CoreApplication.appServices.feedback(input, handler, successCode, failCode);
		}
	}
	
	/**
	 * Business results are sent back to this Handler, which updates the interface.
	 * 所有的业务结果都在此返回到Handler中，在Handler中处理刷新界面的操作。
	 */
	Handler handler =  new Handler((msg) -> { return handleResult(msg);});
	/**
	 * Hides the dialog for every message before switching, so an unknown code still clears it.
	 * Returning false lets the handler's own handleMessage run as well.
	 */
	private boolean handleResult(Message msg) {
		ProgressDialogs.hideProgressDialog();
		switch (msg.what) {
		// These case labels compile only because both codes are final fields with constant
		// initialisers. Removing final would break the switch.
		case failCode:
			{
				showMessageToast(msg, "提交失败");
				break;
			}
		case successCode:
			{
				Toaster.show(R.string.feedact_success_tip);
				// On success the screen closes, which returns the user to the screen that opened
				// it.
				finish();
				break;
			}
		}
		return false;
	}

	@Override
	public void onClick(View v)
	{
		if(v == menuText){
			submit();
		}
	}
}
