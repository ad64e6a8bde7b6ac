/*
 * Rating screen for a question. The student picks a star rating: high ratings show a free-text
 * praise box, and low ratings show a list of bad-review reasons. On send, the input is checked, a
 * progress dialog is shown, and the evaluation goes to the app service, which replies on the
 * handler with a success or failure code. Success may open the teacher share screen, then flags
 * the detail screen for refresh, broadcasts the question id and closes this screen.
 */
package im.dayi.app.student.module.question.detail;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;

import im.dayi.app.library.utils.Toaster;
import im.dayi.app.library.view.ProgressDialogs;
import im.dayi.app.student.CoreApplication;
import im.dayi.app.student.R;
import im.dayi.app.student.base.BaseShareActivity;
import im.dayi.app.student.model.Question;
import im.dayi.app.student.model.TeacherModel;
import im.dayi.app.student.module.teacher.ShareTeacherActivity;

import java.util.ArrayList;
import java.util.Map;

/****************************************
 * 功能说明: 提问评价页面
 ****************************************/
public class QuestionEvaluateActivity extends BaseShareActivity implements View.OnClickListener,
        RatingBar.OnRatingBarChangeListener {

    private static final String EXTRA_QUESTION_ID = "questionId";
    private int questionId; // 提问id
    private RatingBar starRating; // 评星
    private TextView starHint; // 评星提示
    /**
     * Declared as TextView but bound to an EditText in initViews; only its text is read and
     * cleared.
     */
    private TextView extraInput; // 好评slogen输入框
    private ScrollView reasonScrollView; // 差评原因列表
    private TextView reason1View;
    private TextView reason2View;
    private TextView reason3View;
    private TextView reason4View;
    private TextView reason5View;
    private EditText reasonOtherInput; // '其他' 原因输入框

    private final int MSG_EVALUATE_SUCCESS = 11;
    private final int MSG_EVALUATE_FAILED = 12;
    /**
     * Package-visible, unlike the other codes; the handler shows a share-failure tip for it.
     */
    final int MSG_SHARE_FAILED = 9001;

    private void showMsgTip(String err) {
        Toaster.show(err);
    }

    /**
     * Reason codes 1 to 5 match the five reason views in order. REASON_OTHER is the fifth, and its
     * text comes from reasonOtherInput.
     */
    private final int REASON_NONE = 0;
    private final int REASON_BAD_1 = 1;
    private final int REASON_BAD_2 = 2;
    private final int REASON_BAD_3 = 3;
    private final int REASON_BAD_4 = 4;
    private final int REASON_OTHER = 5;
    private int selectedReason = REASON_NONE;
    /**
     * Every reply first hides the progress dialog opened by sendEvaluation. On success msg.obj is
     * read as a map, and the share screen is started before onEvaluateSuccess finishes this
     * activity.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            ProgressDialogs.hideProgressDialog();
            switch (msg.what) {
                case MSG_EVALUATE_SUCCESS:
                    Map<String, Object> obj = (Map<String, Object>) msg.obj;
                    openTeacherShare(obj);
                    onEvaluateSuccess(obj);
                    break;
                case MSG_EVALUATE_FAILED:
                    Toaster.show(R.string.data_submission_failed_try_again_later);
                    break;
                case MSG_SHARE_FAILED:
                    showMsgTip("分享失败");
                    break;
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.question_evaluate);
        initViews();
    }

    private void initViews() {
        initTitleBar();
        setupTitleBar("评价", true, "发送", this);
        starRating = (RatingBar) findViewById(R.id.question_evaluate_star);
        starHint = (TextView) findViewById(R.id.question_evaluate_star_hint);
        extraInput = (EditText) findViewById(R.id.question_evaluate_extra);
        reasonScrollView = (ScrollView) findViewById(R.id.question_evaluate_reason_scrollview);
        reason1View = (TextView) findViewById(R.id.question_evaluate_reason_1);
        reason2View = (TextView) findViewById(R.id.question_evaluate_reason_2);
        reason3View = (TextView) findViewById(R.id.question_evaluate_reason_3);
        reason4View = (TextView) findViewById(R.id.question_evaluate_reason_4);
        reason5View = (TextView) findViewById(R.id.question_evaluate_reason_5);
        reasonOtherInput = (EditText) findViewById(R.id.question_evaluate_reason_other);
        starRating.setOnRatingBarChangeListener(this);
        reason1View.setOnClickListener(this);
        reason2View.setOnClickListener(this);
        reason3View.setOnClickListener(this);
        reason4View.setOnClickListener(this);
        reason5View.setOnClickListener(this);
        // A missing extra leaves questionId at 0.
        questionId = getIntent().getIntExtra(EXTRA_QUESTION_ID, 0);
    }

    @Override
    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
        // Fractional ratings are truncated, so 3.5 stars counts as 3 and shows the reason list.
        int r = (int) rating;
        starHint.setText(getRatingHint(r));
        if (r > 3) {
            // Moving to a good rating clears any chosen reason, and moving to a low one clears the
            // praise text, so neither is sent stale.
            selectReason(0);
            reasonScrollView.setVisibility(View.GONE);
            extraInput.setVisibility(View.VISIBLE);
        } else {
            extraInput.setText("");
            reasonScrollView.setVisibility(View.VISIBLE);
            extraInput.setVisibility(View.GONE);
        }
    }

    /**
     * Ratings outside 1 to 5, including 0, give an empty hint.
     */
    private String getRatingHint(int rating) {
        String info = "";
        switch (rating) {
            case 1:
                info = "差劲";
                break;
            case 2:
                info = "凑合";
                break;
            case 3:
                info = "一般";
                break;
            case 4:
                info = "不错";
                break;
            case 5:
                info = "好赞";
                break;
        }
        return info;
    }

    @Override
    public void onClick(View v) {
        if (v == reason1View) {
            selectReason(1);
        } else if (v == reason2View) {
            selectReason(2);
        } else if (v == reason3View) {
            selectReason(3);
        } else if (v == reason4View) {
            selectReason(4);
        } else if (v == reason5View) {
            selectReason(5);
        } else if (v == menuText) {
            submitEvaluation();
        }
    }

    /**
     * Marks only the matching reason view as selected. A value of 0 clears all of them, and the
     * other-reason input shows only for REASON_OTHER.
     */
    private void selectReason(int reason) {
        selectedReason = reason;
        reason1View.setSelected(reason == REASON_BAD_1);
        reason2View.setSelected(reason == REASON_BAD_2);
        reason3View.setSelected(reason == REASON_BAD_3);
        reason4View.setSelected(reason == REASON_BAD_4);
        if (reason == REASON_OTHER) {
            reason5View.setSelected(true);
            reasonOtherInput.setVisibility(View.VISIBLE);
        } else {
            reason5View.setSelected(false);
            reasonOtherInput.setVisibility(View.GONE);
        }
    }

    /**
     * Checks run in order: no stars, then a missing reason for ratings 1 to 3, then empty
     * other-reason text. Example: 2 stars with the other reason chosen and a blank box only shows
     * a prompt. Ratings of 4 or more send the praise text even when it is empty.
     */
    private void submitEvaluation() {
        int rating = (int) starRating.getRating();
        String edit_extra = extraInput.getText().toString();
        String edit_other = reasonOtherInput.getText().toString();
        if (rating == 0) {
            showMsgTip("还没有评价哦");
        } else {
            if (rating >= 4) {
                sendEvaluation(rating, edit_extra);
            } else if (selectedReason == REASON_NONE) {
                showMsgTip("请选择差评原因");
            } else if (selectedReason == REASON_OTHER && TextUtils.isEmpty(edit_other)) {
                showMsgTip("请填写差评原因");
            } else {
                sendEvaluation(rating, getReasonText(selectedReason, edit_other));
            }
        }
    }

    /**
     * Fixed reasons come from string resources and the other reason sends the user's text; any
     * other code yields an empty string.
     */
    private String getReasonText(int reason, String edit_other) {
        String info = "";
        switch (reason) {
            case REASON_BAD_1:
                info = getString(R.string.question_evaluate_bad_reason_1);
                break;
            case REASON_BAD_2:
                info = getString(R.string.question_evaluate_bad_reason_2);
                break;
            case REASON_BAD_3:
                info = getString(R.string.question_evaluate_bad_reason_3);
                break;
            case REASON_BAD_4:
                info = getString(R.string.question_evaluate_bad_reason_4);
                break;
            case REASON_OTHER:
                info = edit_other;
                break;
        }
        return info;
    }

    /**
     * The progress dialog stays up until the handler receives either of the two codes passed here.
     */
    private void sendEvaluation(int star, String slogen) {
        ProgressDialogs.showProgressDialog(this, false,
                getString(R.string.Submission));
        CoreApplication.appServices.evaluateQuestion(questionId, star, slogen, handler, MSG_EVALUATE_SUCCESS,
                MSG_EVALUATE_FAILED);
    }

    private void openTeacherShare(Map<String, Object> obj) {
        // The share screen opens only when the reply holds question, teacher and tags together.
        if (obj != null && obj.containsKey("question") && obj.containsKey("teacher") && obj.containsKey("tags")) {
            Question q = (Question) obj.get("question");
            TeacherModel t = (TeacherModel) obj.get("teacher");
            ArrayList<String> tags = (ArrayList<String>) obj.get("tags");
            ShareTeacherActivity.gotoActivity(this, q, t, tags);
        }
    }

    private void onEvaluateSuccess(Map<String, Object> obj) {
        // A non-empty server message replaces the default toast. The broadcast carries the
        // question id under qid before this screen finishes.
        QuestionDetailActivity.shouldRefreshOnResume = true;
        String msg = "";
        if (obj != null) {
            msg = (String) obj.get("msg");
        }
        if (TextUtils.isEmpty(msg)) {
            msg = "评价成功！";
        }
        Toaster.show(msg);
        Intent intent = new Intent();
        intent.setAction("action_evaluate_question_success");
        intent.putExtra("qid", questionId);
        sendBroadcast(intent);
        finish();
    }

    public static void gotoActivity(Activity activity, int questionId) {
        // A null activity is ignored.
        if (activity != null) {
            Intent intent = new Intent(activity, QuestionEvaluateActivity.class);
            intent.putExtra(EXTRA_QUESTION_ID, questionId);
            activity.startActivity(intent);
        }
    }

}
