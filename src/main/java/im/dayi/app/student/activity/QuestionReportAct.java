/*
 * Collects a complaint about one question and submits it. onCreate sizes the window, binds the
 * views and reads questionId from the launching Intent. A text watcher keeps a live character
 * count and trims input beyond maxLen. The submit button runs verifyAndSyncReportQ, which checks
 * the text against minLen before syncReportQ sends it through apiCenter. The request listener only
 * posts messages to mHandler, whose handleMessage drives the progress view and hands the response
 * map to toast4Sync; on retcode 1, toast4Sync returns RESULT_OK and closes the screen with the
 * roll_down animation.
 */
package im.dayi.app.student.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.minevia.android.common.b.e;
import com.minevia.android.common.c.b_2;
import com.minevia.android.common.c.w;
import com.minevia.android.common.view.a_2;

import im.dayi.app.student.CoreApplication;
import im.dayi.app.student.R;
import im.dayi.app.student.base.BaseActivity;
import im.dayi.app.student.core.AppUtil;
import im.dayi.app.student.core.UserUtils;

import java.util.Map;

public class QuestionReportAct extends BaseActivity {
	private CoreApplication mApplication;
	EditText etInputText;
	TextView mCount;
	private Button btnSubmit;
	// 通知
	private NotificationManager nm;
	private Long questionId;
	/**
	 * Assigned only in verifyAndSyncReportQ; onKeyDown reads it to decide whether to ask before
	 * leaving.
	 */
	private String content;

	// 举报问题操作结果
	private final int REPORT_RESULT_START = 0x29;
	private final int REPORT_RESULT_OK = 0x30;
	private final int REPORT_RESULT_FAIL = 0x31;

	/**
	 * Lower bound checked on submit; maxLen is enforced while typing by the watcher in
	 * setListener.
	 */
	private int minLen = 10;
	int maxLen = 255;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_bottom_popup_report);
		getWindow().setLayout(LayoutParams.FILL_PARENT,														// 这2行设置了dialog水平宽度填充满整个屏幕
				LayoutParams.WRAP_CONTENT);
		mApplication = (CoreApplication) getApplication();
		initView();
		initData();

	}

	@Override
	protected void initView() {
		etInputText = (EditText) this.findViewById(R.id.et_q_report_input);
		mCount = (TextView) this.findViewById(R.id.txt_content_count);
		btnSubmit = (Button) this.findViewById(R.id.btn_q_report_submit);
		setListener();
	}

	@Override
	protected void initData() {
		nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Falls back to 0L when the launching Intent carries no questionId extra.
		questionId = getIntent().getLongExtra("questionId", 0L);
	}

	private void setListener() {
		/**
		 *  最大的字符长度
		 */

		etInputText.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;
			private int selectionStart;
			private int selectionEnd;

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				temp = s;
			}

			public void afterTextChanged(Editable s) {
				int num = s.length();
				// The count is the raw length, so spaces count too.
				mCount.setText(String.valueOf(num));
				selectionStart = etInputText.getSelectionStart();
				selectionEnd = etInputText.getSelectionEnd();
				// Past maxLen, the character just before the cursor is removed and the text and
				// cursor are put back. For example, typing a 256th character at the end gives
				// selectionStart 256, delete(255, 256) drops it, and the cursor returns to
				// min(255, 255) = 255.
				if (temp.length() > maxLen) {
					b_2.e(getApplicationContext(),
							getString(R.string.the_content_of_not_more_than_word, maxLen));
					s.delete(selectionStart - 1, selectionEnd);
					int tempSelection = selectionStart - 1;
					etInputText.setText(s);
					etInputText.setSelection(Math.min(tempSelection, etInputText.length()));

				}

			}
		});

		btnSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				verifyAndSyncReportQ();
			}
		});
	}

	final void verifyAndSyncReportQ() {
		content = etInputText.getText().toString();
		if (w.e(content.trim())) {
			b_2.e(getApplicationContext(), getString(R.string.please_enter_a_complaint_submitted_after));
			return;
		}
		// Length is of the untrimmed text: with minLen 10, a 9-character entry stops here and a
		// 10-character one goes on to syncReportQ.
		if (content.length() < minLen) {
			b_2.e(getApplicationContext(), getString(R.string.the_content_of_not_less_than, minLen));
			return;
		}
		syncReportQ();
	}

	// 举报问题的异步请求
	private void syncReportQ() {
		// The callbacks do no view work themselves; they post message codes to mHandler, and
		// onComplete passes the response as a Map in msg.obj.
		e listener = new e() {
			@Override
			public void onStart() {
				mHandler.sendEmptyMessage(REPORT_RESULT_START);
			}

			@Override
			public void onError(int errorCode) {
				mHandler.sendEmptyMessage(REPORT_RESULT_FAIL);
			}

			@Override
			public void onComplete(Object rsp) {
				@SuppressWarnings("unchecked")
				Map<String, Object> map = (Map<String, Object>) rsp;
				Message msg = new Message();
				msg.what = REPORT_RESULT_OK;
				msg.obj = map;
				mHandler.sendMessage(msg);
			}
		};
		// Sends the current user's token, the questionId from the Intent and the text checked in
		// verifyAndSyncReportQ.
		mApplication.apiCenter.syncReportQ(listener, UserUtils.getInstance().getUserToken(), questionId, content,
				mApplication);
	}

	/**
	 * Created in a field initializer, so it is bound to the looper of the thread that constructs
	 * the activity, and every UI step for the request runs there.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REPORT_RESULT_START:
				a_2.a(QuestionReportAct.this, false, getString(R.string.Submission));
				break;
			case REPORT_RESULT_OK:
				// Both result cases call a_2.a() with no arguments before reporting the outcome.
				a_2.a();
				@SuppressWarnings("unchecked")
				Map<String, Object> rspMap = (Map<String, Object>) msg.obj;
				toast4Sync(rspMap);
				break;
			case REPORT_RESULT_FAIL:
				a_2.a();
				b_2.e(getApplicationContext(),
						getString(R.string.data_submission_failed_try_again_later));
				break;
			default:
				break;
			}
		};
	};

	// 取结果
	final void toast4Sync(Map<String, Object> map) {
		// Only retcode 1 counts as success; a missing or other retcode shows complaint_failed and
		// the screen stays open for another try.
		Integer retcode = (Integer) map.get("retcode");
		if (retcode != null && retcode == 1) {
			String msg = getString(R.string.successful_complaints);
			b_2.e(getApplicationContext(), msg);
			
			
			
			// RESULT_OK tells the caller the complaint went through; finish then runs with
			// roll_down as the exit animation.
			setResult(RESULT_OK, new Intent());
			finish();
			overridePendingTransition(0,R.anim.roll_down);

		} else {
			b_2.e(getApplicationContext(), getString(R.string.complaint_failed));
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// b_2.c runs on every touch, before the text is checked.
		b_2.c(this);
		// A touch closes the screen only when w.e holds for the current text; true consumes the
		// event, while false leaves it unhandled.
		if (w.e(etInputText.getText().toString())) {
			finish();
			overridePendingTransition(0,R.anim.roll_down);
			return true;
		}
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed. It asks through AppUtil.confirm when w.e does not hold for
		// content, and otherwise closes with roll_down.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!w.e(content)) {
				AppUtil.confirm(this, getString(R.string.determined_to_give_up_complaints));
			} else {
				finish();
				overridePendingTransition(0,R.anim.roll_down);
			}
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
