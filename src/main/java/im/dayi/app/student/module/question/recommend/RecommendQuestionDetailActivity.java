/*
 * Shows one recommended question, started through gotoActivity with a token and subject id in the
 * intent. A placeholder Question built from those extras is used to request the detail, and the
 * service answers by sending paired message codes to a Handler. handleResponse turns each reply
 * into model and view updates: it loads the conversation list, toggles "oppose" and "favorite"
 * counts and plays a short +1/-1 tip. One MediaPlayer is shared with the conversation adapter; it
 * is stopped in onStop and released in onDestroy. Share events are reported to the service with a
 * numeric code for the platform.
 */
package im.dayi.app.student.module.question.recommend;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.anchorer.lib.util.ScreenUtils;
import com.umeng.socialize.bean.SHARE_MEDIA;

import im.dayi.app.library.utils.Toaster;
import im.dayi.app.library.view.ProgressDialogs;
import im.dayi.app.student.CoreApplication;
import im.dayi.app.student.R;
import im.dayi.app.student.base.BaseShareActivity;
import im.dayi.app.student.manager.prefs.UserPrefs;
import im.dayi.app.student.model.Question;
import im.dayi.app.student.model.Subject;
import im.dayi.app.student.module.popup.ShareCallback;
import im.dayi.app.student.module.popup.ShareHelper;
import com.minevia.android.common.util.PopupUtils;

public class RecommendQuestionDetailActivity extends BaseShareActivity implements View.OnClickListener, ShareCallback {
    /**
     * Intent extra keys that gotoActivity writes and loadQuestion reads; both must stay in step.
     */
    private static final String EXTRA_TOKEN = "question_token";
    private static final String EXTRA_SUBJECT_ID = "question_subject_id";

    private UserPrefs userManager;
    private MediaPlayer mediaPlayer;
    private Question question;

    private RelativeLayout parentLayout;
    private ListView contentList;
    private RelativeLayout opposeButton;
    private RelativeLayout favButton;
    private TextView keyPointText;
    private TextView browseCountText;
    private TextView opposeCountText;
    private TextView favCountText;
    private TextView opposeTipText;
    private TextView favTipText;
    private ImageView shareButton;

    /**
     * Start time of the latest tip for each counter; hideTip compares against it so a delayed hide
     * from an older tip cannot hide a newer one.
     */
    private long opposeTipTime;
    private long favTipTime;

    /**
     * The first block are Handler message codes paired with service calls; tipOpposeOn and
     * tipOpposeOff are only tip types passed to showTip and hideTip, so their overlap with message
     * values does not matter.
     */
    private final int loadSuccessMsg = 1;
    private final int loadFailMsg = 2;
    private final int tipOpposeOn = 1;
    private final int tipOpposeOff = 2;
    private final int opposeAddSuccessMsg = 11;
    private final int opposeAddFailMsg = 12;
    private final int opposeDelSuccessMsg = 13;
    private final int opposeDelFailMsg = 14;
    private final int favAddSuccessMsg = 21;
    private final int favAddFailMsg = 22;
    private final int favDelSuccessMsg = 23;
    private final int favDelFailMsg = 24;

    private Handler handler = new Handler(msg -> handleResponse(msg));

    /**
     * Every service reply first hides the progress dialog shown before the request, and then
     * updates by message code; the model is changed only after the server confirms.
     */
    boolean handleResponse(Message msg) {
        ProgressDialogs.hideProgressDialog();

        switch (msg.what) {
            case loadSuccessMsg:
                // The server's Question replaces the placeholder, so every later count and flag
                // comes from it.
                question = (Question) msg.obj;
                showDetail();
                break;
            case loadFailMsg:
                // A null or empty failure object gives the generic text; otherwise the server's
                // message is appended after a colon.
                String message = (msg.obj == null) ? null : msg.obj.toString();
                Toaster.show(TextUtils.isEmpty(message) ? "获取详情失败，请稍后再试" : "获取详情失败：" + message);
                break;
            case opposeAddSuccessMsg:
                Toaster.show("操作成功！");
                question.incOpposeCount();
                question.setHasOpposed(true);
                updateOpposeView();
                showTip(opposeTipText, "+1", tipOpposeOn);
                break;
            case opposeAddFailMsg:
            case opposeDelFailMsg:
                showMessageToast(msg, "操作失败");
                break;
            case opposeDelSuccessMsg:
                Toaster.show("操作成功！");
                question.decOpposeCount();
                question.setHasOpposed(false);
                updateOpposeView();
                showTip(opposeTipText, "-1", tipOpposeOn);
                break;
            case favAddSuccessMsg:
                Toaster.show("收藏成功！");
                question.incFavCount();
                question.setIsFaved(true);
                updateFavView();
                // Favorite tips use the tipOpposeOff type, which makes showTip store their time in
                // favTipTime.
                showTip(favTipText, "+1", tipOpposeOff);
                break;
            case favAddFailMsg:
                showMessageToast(msg, "收藏失败");
                break;
            case favDelSuccessMsg:
                Toaster.show("取消收藏成功！");
                question.decFavCount();
                question.setIsFaved(false);
                updateFavView();
                showTip(favTipText, "-1", tipOpposeOff);
                break;
            case favDelFailMsg:
                showMessageToast(msg, "取消收藏失败");
                break;
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.question_recommend_detail);

        initViews();
        loadQuestion();
    }

    private void initViews() {
        initTitleBar();

        parentLayout = (RelativeLayout) this.findViewById(R.id.question_recommend_detail_parent);
        contentList = (ListView) this.findViewById(R.id.question_recommend_detail_content);

        opposeButton = (RelativeLayout) this.findViewById(R.id.question_recommend_detail_oppose_btn);
        opposeCountText = (TextView) this.findViewById(R.id.question_recommend_detail_oppose_count);

        favButton = (RelativeLayout) this.findViewById(R.id.question_recommend_detail_fav_btn);
        favCountText = (TextView) this.findViewById(R.id.question_recommend_detail_fav_count);

        shareButton = (ImageView) this.findViewById(R.id.question_recommend_detail_share);

        opposeTipText = (TextView) this.findViewById(R.id.question_recommend_detail_oppose_tip);
        favTipText = (TextView) this.findViewById(R.id.question_recommend_detail_fav_tip);

        LayoutInflater inflater = LayoutInflater.from(this);
        View header = inflater.inflate(R.layout.question_recommend_detail_header, null);
        keyPointText = (TextView) header.findViewById(R.id.question_recommend_detail_keypoint);
        browseCountText = (TextView) header.findViewById(R.id.question_recommend_detail_browse_count);
        // The header is added before any adapter is set, and it carries the key point and browse
        // count filled in by showDetail.
        contentList.addHeaderView(header);

        View footer = inflater.inflate(R.layout.question_recommend_detail_footer, null);
        // The footer is given a minimum height of 70dp, so the list can scroll past its last row
        // by that much.
        footer.setMinimumHeight(ScreenUtils.dp2px(this, 70));
        contentList.addFooterView(footer);

        opposeButton.setOnClickListener(this);
        favButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
    }

    /**
     * Builds the placeholder question from the intent, with subject id 0 if the extra is missing,
     * so the title can show before the detail arrives.
     */
    private void loadQuestion() {
        userManager = UserPrefs.getInstance();

        mediaPlayer = new MediaPlayer();

        question = new Question();
        question.setToken(getIntent().getStringExtra(EXTRA_TOKEN));
        question.setSubjectId(getIntent().getIntExtra(EXTRA_SUBJECT_ID, 0));
        showTitle(Subject.getSubjectNameById(question.getSubjectId()));

        fetchDetail();

        //更新问题的count数量
        Intent intent = new Intent("action_update_recommend_question_count");
        // The count-update broadcast is sent on every open, before the detail load has finished.
        intent.putExtra("token", question.getToken());
        sendBroadcast(intent);
    }

    private void fetchDetail() {
        ProgressDialogs.showProgressDialog(this, true, "正在加载");

        // The service replies with loadSuccessMsg carrying a Question, or with loadFailMsg
        // carrying an optional error object.
        CoreApplication.appServices.getRecommendQuestionDetail(question.getToken(), handler, loadSuccessMsg, loadFailMsg);
    }

    private void showDetail() {
        keyPointText.setText(question.getKeyPoint());
        browseCountText.setText(String.valueOf(question.getCount()));

        // The adapter gets the activity's MediaPlayer, so onStop and onDestroy also control any
        // playback the adapter started.
        contentList.setAdapter(new RecommendConversationAdapter(this, question.getConversationList(), mediaPlayer));

        updateOpposeView();
        updateFavView();
    }

    private void updateOpposeView() {
        opposeCountText.setText(String.valueOf(question.getOpposeCount()));
        opposeCountText.setCompoundDrawablesWithIntrinsicBounds(
                question.isHasOpposed() ? R.drawable.question_recommend_opposed : R.drawable.question_recommend_oppose,
                0, 0, 0);
    }

    private void updateFavView() {
        favCountText.setText(String.valueOf(question.getFavCount()));
        favCountText.setCompoundDrawablesWithIntrinsicBounds(
                question.isFaved() ? R.drawable.question_recommend_faved : R.drawable.question_recommend_fav,
                0, 0, 0);
    }

    /**
     * Records the start time for the type, restarts the animation and schedules hideTip one second
     * later with that time. Example: oppose taps succeed at t=0 and t=600ms; the hide at 1000ms
     * sees opposeTipTime 600, not 0, and leaves the tip showing; the hide at 1600ms matches and
     * hides it.
     */
    private void showTip(TextView view, String text, int type) {
        long now = System.currentTimeMillis();
        if (type == tipOpposeOn) {
            opposeTipTime = now;
        } else if (type == tipOpposeOff) {
            favTipTime = now;
        }

        view.clearAnimation();
        view.setVisibility(View.VISIBLE);
        view.setText(text);

        Animation animation = AnimationUtils.loadAnimation(this, R.anim.recommend_question_tip_anim);
        animation.setInterpolator(new DecelerateInterpolator());
        view.startAnimation(animation);

        // The hide is posted to the same Handler as a Runnable, so it runs on the UI thread and
        // does not go through handleResponse.
        handler.postDelayed(() -> hideTip(now, type, view), 1000);
    }

    void hideTip(long time, int type, TextView view) {
        if (time == (type == tipOpposeOn ? opposeTipTime : favTipTime)) {
            view.clearAnimation();
            view.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        if (view == opposeButton) {
            onOpposeClick();
        } else if (view == favButton) {
            onFavClick();
        } else if (view == shareButton) {
            // Opens the share-platform window over parentLayout; the callbacks come back to this
            // activity through ShareCallback.
            ShareHelper.showCustomSharePlatformWindow(RecommendQuestionDetailActivity.this, //上下文
                    socialService, //分享服务
                    parentLayout, //父布局
                    question.getShareData(), //分享需要的实体数据
                    this); //事件回调
        }
    }

    /**
     * Users who are not logged in get the login popup and no request is sent; otherwise the
     * current hasOpposed flag decides between removing and adding, and the matching message pair
     * routes the reply.
     */
    private void onOpposeClick() {
        if (!userManager.isLogin()) {
            PopupUtils.popLoginWindow(this, parentLayout);
        } else {
            ProgressDialogs.showProgressDialog(this, false, "正在操作");
            if (question.isHasOpposed()) {
                CoreApplication.appServices.operateQuestion(question.getToken(), "del_tread", handler, opposeDelSuccessMsg, opposeDelFailMsg);
            } else {
                CoreApplication.appServices.operateQuestion(question.getToken(), "add_tread", handler, opposeAddSuccessMsg, opposeAddFailMsg);
            }
        }
    }

    /**
     * Same flow as onOpposeClick, for favorites; the progress text depends on whether the question
     * is already favorited.
     */
    private void onFavClick() {
        if (!userManager.isLogin()) {
            PopupUtils.popLoginWindow(this, parentLayout);
        } else {
            if (question.isFaved()) {
                ProgressDialogs.showProgressDialog(this, false, "正在取消收藏");
                CoreApplication.appServices.operateQuestion(question.getToken(), "del_favorite", handler, favDelSuccessMsg, favDelFailMsg);
            } else {
                ProgressDialogs.showProgressDialog(this, false, "正在收藏");
                CoreApplication.appServices.operateQuestion(question.getToken(), "add_favorite", handler, favAddSuccessMsg, favAddFailMsg);
            }
        }
    }

    /**
     * A null activity is ignored, so no screen opens.
     */
    public static void gotoActivity(Activity activity, String token, int subjectId) {
        if (activity != null) {
            Intent intent = new Intent(activity, RecommendQuestionDetailActivity.class);
            intent.putExtra(EXTRA_TOKEN, token);
            intent.putExtra(EXTRA_SUBJECT_ID, subjectId);
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Playback stops when the screen is no longer visible, but the player is kept so it can be
        // used again after a restart.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Setting the field to null after release makes the onStop check skip a released player.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onShareSuccess(SHARE_MEDIA shareMedia) {

    }

    @Override
    public void onShareFail() {

    }

    @Override
    public void onShareStart(SHARE_MEDIA shareMedia) {
        // The share is reported when it starts, not when it succeeds.
        CoreApplication.appServices.reportShareQuestion(question.getToken(),shareMediaToCode(shareMedia));
    }

    /**
     * Maps the platform to the reported code: WEIXIN_CIRCLE gives 1, WEIXIN 2, QQ 3, and any other
     * platform 4.
     */
    private int shareMediaToCode(SHARE_MEDIA shareMedia){
     return    shareMedia == SHARE_MEDIA.WEIXIN_CIRCLE?1:
                shareMedia == SHARE_MEDIA.WEIXIN?2:
                        shareMedia == SHARE_MEDIA.QQ?3:
                                4;
    }
}
