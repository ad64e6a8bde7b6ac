/*
 * Asks for a withdrawal reason for the question whose id arrives as the "sqid" extra. After
 * checking the reason's length, it calls CoreApplication.apiCenter.withdrawQuestion with that id.
 * The result comes back to mHandler as MSG_SUCCESS or MSG_FAIL, the two codes given to d_2. On
 * success the activity finishes. On failure it stays open with the typed text kept, so the user
 * can submit again.
 */
package im.dayi.app.student.module.question.detail;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.minevia.android.common.b.d_2;
import com.minevia.android.common.c.y;
import com.minevia.android.common.view.b_2;

import im.dayi.app.student.CoreApplication;
import im.dayi.app.student.R;
import im.dayi.app.student.base.BaseActivity;
import im.dayi.app.student.manager.webapi.BaseApi;

public class QuestionWithdrawActivity extends BaseActivity implements View.OnClickListener {
	private EditText mEditText;

	/**
	 * Compared with String.length(), which counts UTF-16 units, so 15 Chinese characters meet it.
	 */
	private final int MIN = 15;
	private final int MSG_SUCCESS = 1;
	private final int MSG_FAIL = 2;

	private static final String FIELD_SQID = "sqid";
	private int mSqid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.question_withdraw);
		Intent intent = getIntent();
		// A missing extra leaves the id at 0.
		mSqid = intent.getIntExtra(FIELD_SQID, 0);
		initLayout();
	}

	private void initLayout() {
		findViewsFromGeneralAb();

		initMenuActionbar("撤销提问", true, "提交", this);

		mEditText = (EditText) findViewById(R.id.question_withdraw_text);
	}

	@Override
	public void onClick(View v) {
		if (v == mAbMenuView) {
			submit();
		}
	}

	private void submit() {
		String content = mEditText.getText().toString();
		// Empty or too-short input stops here with a message and no request.
		if (TextUtils.isEmpty(content) || content.length() < MIN) {
			y.a("请输入不少于" + MIN + "个字的原因");
			return;
		}

		b_2.a(this, false, "正在提交");
		CoreApplication.apiCenter.withdrawQuestion(new d_2(mHandler, MSG_SUCCESS, MSG_FAIL, BaseApi.RETCODE_COIN_NOT_ENOUGH, 0), mSqid);
	}

	/**
	 * b_2.a() runs for every message, pairing with the b_2.a call made before the request. A
	 * failure's obj is read as a String, and a default text is used when it is empty.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			b_2.a();
			switch (msg.what) {
			case MSG_SUCCESS:
				y.a("撤回问题成功！");
				QuestionWithdrawActivity.this.finish();
				break;
			case MSG_FAIL:
				String ret = (String) msg.obj;
				y.a(TextUtils.isEmpty(ret) ? "提交失败，请稍后再试..." : ret);
			}
			return false;
		}
	});

	public static void gotoActivity(Activity activity, int sqid) {
		// A null activity starts nothing.
		if (activity != null) {
			Intent intent = new Intent(activity, QuestionWithdrawActivity.class);
			intent.putExtra(FIELD_SQID, sqid);
			activity.startActivity(intent);
		}
	}

}
