/*
 * Collects a star rating for a question and sends it with either free praise text (4 or 5 stars)
 * or one of five complaint reasons (1 to 3 stars), using the question id passed in the intent. The
 * rating listener switches which input is shown, and verifyAndSubmit checks the input before
 * submit calls apiCenter.syncEvaluateQ. Every network and share callback reports only by posting a
 * message to mHandler, whose switch does all toasts, dialogs and finishing. A response asking for
 * a share opens the share window, where a completed share requests a coin reward from the server.
 */
package im.dayi.app.student.module.question;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.sso.UMSsoHandler;
import com.minevia.android.common.b.e;
import com.minevia.android.common.c.b_2;
import com.minevia.android.common.c.q;

import im.dayi.app.student.CoreApplication;
import im.dayi.app.student.R;
import im.dayi.app.student.base.BaseSherlockActionbarActivity;
import im.dayi.app.student.core.AppUtil;
import im.dayi.app.student.manager.webapi.BaseApi;

import java.util.Map;

/**
 * 评价界面
 *
 */
public class QuestionEvaluateActivity extends BaseSherlockActionbarActivity implements View.OnClickListener, RatingBar.OnRatingBarChangeListener {
	/**
	 * Message codes handled by mHandler's switch; 11 to 13 belong to the evaluation request and
	 * 9001 to 9003 to the share reward flow, so all six must stay distinct.
	 */
	private final int MSG_SUCCESS = 11;
	private final int MSG_FAIL = 12;
	private final int MSG_SHARE = 13;
	final int MSG_SHARE_FAIL = 9001;
	final int MSG_SHARE_REPORT_FAIL = 9002;
	final int MSG_SHARE_REPORT_SUCCESS = 9003;
	private RelativeLayout mParentLayout;
	private RatingBar mRatingBar;
	private ScrollView mReasonLayout;
	private TextView mStarHint;
	private EditText mExtraView;

	private TextView mReason1View;
	private TextView mReason2View;
	private TextView mReason3View;
	private TextView mReason4View;
	private TextView mOtherReasonView;
	private EditText mOtherReasonEditText;

	private long mQuestionId;

	/**
	 * REASON_NONE means nothing is picked and blocks a low-rating submit; REASON_OTHER needs typed
	 * text.
	 */
	private final int REASON_NONE = 0;
	private final int REASON_1 = 1;
	private final int REASON_2 = 2;
	private final int REASON_3 = 3;
	private final int REASON_4 = 4;
	private final int REASON_OTHER = 5;
	private int mSelectedReason = REASON_NONE;

	private UMSocialService mSocialService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.question_evaluate);

		init();
	}

	private void init() {
		// The same service instance is used by ShareListener and by onActivityResult for sign-in
		// results, so it is set before anything else in init.
		mSocialService = UMServiceFactory.getUMSocialService("com.umeng.share");

		setAbTitle("评价");
		setAbMenuTitle("发送");
		setAbMenuVisibility(View.VISIBLE);
		setAbMenuOnClickListener(this);

		mParentLayout        = (RelativeLayout) findViewById(R.id.question_evaluate_parent_layout);
		mRatingBar           = (RatingBar)      findViewById(R.id.question_evaluate_star);
		mStarHint            = (TextView)       findViewById(R.id.question_evaluate_star_hint);
		mExtraView           = (EditText)       findViewById(R.id.question_evaluate_extra);
		mReasonLayout        = (ScrollView)     findViewById(R.id.question_evaluate_reason_scrollview);
		mReason1View         = (TextView)       findViewById(R.id.question_evaluate_reason_1);
		mReason2View         = (TextView)       findViewById(R.id.question_evaluate_reason_2);
		mReason3View         = (TextView)       findViewById(R.id.question_evaluate_reason_3);
		mReason4View         = (TextView)       findViewById(R.id.question_evaluate_reason_4);
		mOtherReasonView     = (TextView)       findViewById(R.id.question_evaluate_reason_5);
		mOtherReasonEditText = (EditText)       findViewById(R.id.question_evaluate_reason_other);

		mRatingBar.setOnRatingBarChangeListener(this);
		mReason1View.setOnClickListener(this);
		mReason2View.setOnClickListener(this);
		mReason3View.setOnClickListener(this);
		mReason4View.setOnClickListener(this);
		mOtherReasonView.setOnClickListener(this);

		// The rating listener is registered above, so a change made here reaches onRatingChanged
		// and sets the hint and visible input for the top rating.
		mRatingBar.setRating(mRatingBar.getMax());
		// Defaults to 0 when the caller passes no questionId.
		mQuestionId = getIntent().getLongExtra("questionId", 0);
	}

	@Override
	public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
		//星级评价变动后，分两种情况，如果星级比较高，那么显示extra表单指导同学们发表自己的体会；如果星级比较低，那么显示理由表单指导同学们说出差评理由；
		int star = (int)rating;
		mStarHint.setText(getRateHint(star));
		if (star > 3) {//好评
			//如果之前已经选过差评原因了，清空之前选择的
			selectReason(REASON_NONE);
			mReasonLayout.setVisibility(View.GONE);
			mExtraView.setVisibility(View.VISIBLE);
		}
		else {//差评
			//如果之前输入过好评内容，清除之
			mExtraView.setText("");

			mReasonLayout.setVisibility(View.VISIBLE);
			mExtraView.setVisibility(View.GONE);
		}
	}

	/**
	 * Yields an empty string for 0 or any other value outside 1 to 5.
	 */
	private String getRateHint(int star) {
		String hint = "";
		switch(star) {
		case 1: hint = "差劲"; break;
		case 2: hint = "凑合"; break;
		case 3: hint = "一般"; break;
		case 4: hint = "不错"; break;
		case 5: hint = "好赞"; break;
		}
		return hint;
	}

	@Override
	public void onClick(View v) {
		// Views are compared by identity; abMenuView is the action-bar button given this listener
		// in init.
		if (v == mReason1View) {
			selectReason(REASON_1);
		}
		else if (v == mReason2View) {
			selectReason(REASON_2);
		}
		else if (v == mReason3View) {
			selectReason(REASON_3);
		}
		else if (v == mReason4View) {
			selectReason(REASON_4);
		}
		else if (v == mOtherReasonView) {
			selectReason(REASON_OTHER);
		}
		else if (v == abMenuView) {//提交评价
			verifyAndSubmit();
		}
	}

	/**
	 * Each reason view's selected state mirrors mSelectedReason, so at most one is selected; text
	 * already typed in the other-reason field is kept when the field is hidden.
	 */
	private void selectReason(int reason) {
		mSelectedReason = reason;

		mReason1View.setSelected(reason == REASON_1);
		mReason2View.setSelected(reason == REASON_2);
		mReason3View.setSelected(reason == REASON_3);
		mReason4View.setSelected(reason == REASON_4);

		if (reason == REASON_OTHER) {
			mOtherReasonView.setSelected(true);
			mOtherReasonEditText.setVisibility(View.VISIBLE);
		}
		else {
			mOtherReasonView.setSelected(false);
			mOtherReasonEditText.setVisibility(View.GONE);
		}
	}

	/**
	 * 根据评价星评提交不同的内容：
	 * 1.好评：只填接受评论文字内容
	 * 2.差评：五个理由，最后一个理由为“其它”，选择该理由需要填写文字内容
	 */
	private void verifyAndSubmit() {
		// Example: 4 stars sends submit(4, extra) even when extra is empty; 2 stars with
		// REASON_OTHER and an empty field only shows a toast and sends nothing.
		int rating			  = (int) mRatingBar.getRating();
		String extra          = mExtraView.getText().toString();
		String otherContext   = mOtherReasonEditText.getText().toString();
		
		if (rating >= 4) {//好评
				submit(rating, extra);
		}
		else {//差评
			if (mSelectedReason == REASON_NONE) {
				AppUtil.toastMessage(this, "请选择差评原因");
			}
			else if (mSelectedReason == REASON_OTHER 
						&& TextUtils.isEmpty(otherContext)) {
				AppUtil.toastMessage(this, "请填写差评原因");
			}
			else {
				String reason = getReason(mSelectedReason, otherContext);
				submit(rating, reason);
			}
		}
	}

	/**
	 * REASON_NONE falls through to an empty string, but verifyAndSubmit never reaches here with
	 * it.
	 */
	private String getReason(int reason, String otherContext) {
		String result = "";
		switch(reason) {
		case REASON_1: result = getString(R.string.question_evaluate_bad_reason_1); break;
		case REASON_2: result = getString(R.string.question_evaluate_bad_reason_2); break;
		case REASON_3: result = getString(R.string.question_evaluate_bad_reason_3); break;
		case REASON_4: result = getString(R.string.question_evaluate_bad_reason_4); break;
		case REASON_OTHER: result = otherContext; break;
		}
		return result;
	}


	private void submit(int rating, String content) {
		// Runs before the request; handleMessage calls the no-argument a_2.a() first for every
		// message that comes back.
		com.minevia.android.common.view.a_2.a(this, false,getString(R.string.Submission));
		// The callbacks touch no views; they only post to mHandler, which does the UI work.
		CoreApplication.apiCenter.syncEvaluateQ(new e() {
			@Override
			public void onStart() {
			}
			@Override
			public void onError(int retCode) {
				mHandler.sendEmptyMessage(MSG_FAIL);
			}
			@Override
			public void onComplete(Object result) {
				Map<String, Object> r = (Map<String, Object>)result;
				// A comment_share of 1 sends the flow to the share window instead of
				// successCallback, and the response map is not passed on.
				int comment_share = (Integer)r.get("comment_share");
				if (comment_share == 1) {
					mHandler.sendEmptyMessage(MSG_SHARE);
					return;
				}
				Message m = new Message();
				m.what = MSG_SUCCESS;
				m.obj = r;
				mHandler.sendMessage(m);
			}
		}, mQuestionId, rating, content);
	}

	/**
	 * Created during field initialisation, so it is bound to the looper of the thread building the
	 * activity; returning false lets Handler fall back to its own handleMessage.
	 */
	Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			com.minevia.android.common.view.a_2.a();
			switch (msg.what) {
			case MSG_SUCCESS:
				Map<String, Object> map = (Map<String, Object>) msg.obj;
				successCallback(map);
				break;
			case MSG_SHARE:
				share();
				break;
			case MSG_FAIL:
				AppUtil.toastMessage(QuestionEvaluateActivity.this, getString(R.string.data_submission_failed_try_again_later));
				break;
				
            case MSG_SHARE_FAIL:
                AppUtil.toastMessage(QuestionEvaluateActivity.this, "分享失败");
                break;
            // msg.obj is the server's msg value, or null when the code comes from
            // sendEmptyMessage; either null or empty gives the fallback text.
            case MSG_SHARE_REPORT_FAIL: {
                String message = (String) msg.obj;
                AppUtil.toastMessage(QuestionEvaluateActivity.this, TextUtils.isEmpty(message) ? "获取失败，请稍后再试" : ("获取失败："+message));
                break;
            }
            case MSG_SHARE_REPORT_SUCCESS: {
                String message = (String) msg.obj;
                AppUtil.toastMessage(QuestionEvaluateActivity.this, TextUtils.isEmpty(message) ? "获取金币成功！" : message);
                // Only this share outcome closes the activity; share or report failures leave it
                // open.
                finish();
                
                break;
            }
            }
			return false;
		}
	});

	/**
	 * retcode 1 means success. Example: reward 5 builds the success text, then "5", then the coin
	 * suffix; reward 0 keeps the plain success text. The result carries isRefresh true with
	 * RESULT_OK before finishing. Any other retcode, or a null map, shows a confirm dialog and
	 * keeps the activity open.
	 */
	final void successCallback(Map<String, Object> map) {
		if (map != null && (Integer)map.get("retcode") == 1) {
			Integer coin = (Integer)map.get("reward");
			String toast = getString(R.string.evaluation_of_success);
			if (coin > 0) {
				toast = getString(R.string.evaluation_of_success_you_get) + coin + getString(R.string.red_gold_award);
			}
			b_2.e(getApplicationContext(), toast);
			Intent i = new Intent();
			i.putExtra("isRefresh", true);
			setResult(RESULT_OK, i);
			finish();
			overridePendingTransition(0, R.anim.roll_down);
		}
		else {
			AppUtil.confirm(this, getString(R.string.give_up_evaluation), getString(R.string.try_again_later), getString(R.string.evaluation_failure));
		}
	}
	
    /**
     * q.a receives the parent layout as anchor plus ShareListener and FinishListener, and its
     * PopupWindow result is kept in mShareWindow.
     */
    final void share() {

        mShareWindow = q.a(QuestionEvaluateActivity.this, mParentLayout, R.drawable.pop_share_fromask_tocoin,
                "分享到", new ShareListener(), new FinishListener());
    }
    
    /**
     * Posts a message carrying obj to mHandler, used where the reward callback has a server text
     * to pass on.
     */
    final void sendMessage(int msgId, Object obj) {
        Message msg = new Message();
        msg.what = msgId;
        msg.obj = obj;
        mHandler.sendMessage(msg);
    }
    
    class ShareListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // A statusCode of 200 from the share listener counts as a finished share and starts
            // the coin request; any other code posts MSG_SHARE_FAIL.
            com.minevia.android.common.c.u.a(QuestionEvaluateActivity.this, mSocialService,
                    "http://app.example/mobile/app/download/?from=android_question_comment_share", 
                    new SocializeListeners.SnsPostListener() {
                        
                        @Override
                        public void onStart() {}
                        
                        @Override
                        public void onComplete(SHARE_MEDIA platform, final int statusCode, SocializeEntity entity) {
                            if (statusCode == 200) {
                                com.minevia.android.common.view.a_2.a(QuestionEvaluateActivity.this, false, "正在获取金币");
                                CoreApplication.apiCenter.getShareCoin(2, new e() {

                                    @Override
                                    public void onStart() {}

                                    @Override
                                    public void onError(int retCode) {
                                        mHandler.sendEmptyMessage(MSG_SHARE_REPORT_FAIL);
                                    }

                                    @Override
                                    public void onComplete(Object format, Map<String, Object> map) {
                                        // The reply's format object holds the numeric return code
                                        // as text; the server's msg value goes along with either
                                        // outcome for the toast.
                                        int retcode = Integer.parseInt(format.toString());
                                        
                                        if (retcode == BaseApi.RETCODE_SUCCESS) {
                                            sendMessage(MSG_SHARE_REPORT_SUCCESS, map.get("msg"));
                                        } else {
                                            sendMessage(MSG_SHARE_REPORT_FAIL, map.get("msg"));
                                        }
                                    }
                                });
                            } else {
                                mHandler.sendEmptyMessage(MSG_SHARE_FAIL);
                            }
                        }
                    });
        }
    }
    
    /**
     * Closes the activity when the share window's other action is used, skipping the share and its
     * reward.
     */
    class FinishListener implements android.view.View.OnClickListener {

        @Override
        public void onClick(View v) {
            finish();
        }
    }
    
    @Override   
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Sign-in flows started for sharing come back through this method; the handler found for
        // requestCode gets the result, and a null lookup means the request belonged to no sign-in
        // flow.
        UMSsoHandler ssoHandler = mSocialService.getConfig().getSsoHandler(requestCode);
        if(ssoHandler != null){
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    } 
    private PopupWindow mShareWindow;
}
