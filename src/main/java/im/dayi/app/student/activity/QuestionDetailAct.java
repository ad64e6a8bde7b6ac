/*
 * Shows one question's detail to a signed-in student: it loads the question by the id in the
 * launching intent, hands it to the list adapter through a shared ParamHolder, and offers
 * favourite, urge, withdraw, cancel-appointment, report, follow-up, supplement, evaluate and share
 * actions. Each server request goes through CoreApplication.apiCenter with an anonymous completion
 * callback that only posts a Message to mHandler, so server results reach the views only in
 * mHandler.handleMessage. mQuestion holds the last loaded question and is read by the favourite
 * toggle, the back handling and, through sqId, the broadcast filter. initView must run before
 * initData, because the first sync's reply touches the views that initView looks up. A broadcast
 * receiver, registered only for a logged-in user, starts a delayed resync when another screen
 * reports a change to the same question.
 */
package im.dayi.app.student.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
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
import im.dayi.app.student.adapter.QuestionDetailAdapter;
import im.dayi.app.student.base.BaseActivity;
import im.dayi.app.student.core.AppUtil;
import im.dayi.app.student.core.UserUtils;
import im.dayi.app.student.manager.webapi.BaseApi;
import im.dayi.app.student.model.Question;
import im.dayi.app.student.model.json.GradeSubject;
import im.dayi.app.student.module.question.QuestionEvaluateActivity;

import java.util.Map;

public class QuestionDetailAct extends BaseActivity {
    /**
     * Intent extra key for the question id; it is read back in initData and also written into the
     * intents for the report, input-box and evaluation screens, so all of them must use this same
     * key.
     */
    private static final String FIELD_QUESTION_ID = "questionId";

    /**
     * Starts this screen for one question; a null activity is ignored rather than failing, and the
     * id is stored under FIELD_QUESTION_ID for initData to read.
     */
    public static void gotoQuestionDetailActivity(Activity activity, long questionId){
        if(activity != null){
            Intent intent = new Intent(activity, QuestionDetailAct.class);
            intent.putExtra(FIELD_QUESTION_ID, questionId);
            activity.startActivity(intent);
        }
    }

    /**
     * Message.what codes for mHandler; they share one space with MSG_FAILED_LOAD_DATA (0),
     * MSG_SYNC_QUESTION (1), 1001 and 9001 to 9003, so each must stay distinct. Note these are hex
     * literals: URGE_QUESTION_SUCCESS is 16, not 10.
     */
    public static final int ADD_FAV_DATA_SUCCESS = 0x05;
    public static final int DEL_FAV_DATA_SUCCESS = 0x06;
    public static final int FAV_DATA_FAILURE = 0x07;
    public static final int WITHDRAW_QUESTION_SUCCESS = 0x08;
    public static final int WITHDRAW_QUESTION_FAILURE = 0x09;
    public static final int URGE_QUESTION_SUCCESS = 0x10;
    public static final int URGE_QUESTION_FAILURE = 0x11;
    public static final int CANCEL_APPOINTMENT_SUCCESS = 0x12;
    public static final int CANCEL_APPOINTMENT_FAILURE = 0x13;


    /**
     * Request codes for startActivityForResult, handled in onActivityResult after the share SDK's
     * SSO handler has been given the result.
     */
    public static final int REQUEST_CODE_ASK_SUPPLYMENT = 1;
    public static final int REQUEST_CODE_Q_EVALUATE = 2;
    public static final int REQUEST_CODE_Q_REPORT = 3;

    private ImageView mBack;
    private ImageView mHeadMenu;
    ProgressBar mProgressBar;

    private TextView tvTitle,tvRemindStatus;

    private ImageView iv_reminder_icon;

    private LinearLayout layoutOperationAskEvalute, layoutOperationSupply;
    private ImageView ivOperationAsk,  mEvaluateView, ivOperationSupply,ivBottomSeperator;

    ListView conversationListView;
    private QuestionDetailAdapter mAdapter;
    private ParamHolder mParamHolder;

    /**
     * Id taken from the launching intent and sent with every request; it becomes 0 when the extra
     * is missing.
     */
    private Long questionId;
    /**
     * Stays null until the first successful sync, and the broadcast receiver ignores every
     * broadcast until then.
     */
    private Long sqId;

    // popupwindow
    private View mMenuView;
    /**
     * Built once in initView; initMenuPopupWindow rebuilds it only if it is null.
     */
    private PopupWindow mMenuPopupWindow;

    private LinearLayout popupwindow_empty_layout;
    LinearLayout layout_urgent, layout_revoke_question, layout_cancel_teacher_question, layout_complaint;
    TextView layout_urgent_text, layout_revoke_text, cancel_teacher_question_text, complaint_text;
    private LinearLayout question_detial_content_layout;
    /**
     * Passed into the adapter at construction, so the adapter's rows can use the clipboard.
     */
    private ClipboardManager cmb;

    CoreApplication mApplication;
    private UserUtils mUserUtils;

    private LinearLayout teacher_detail_fav_layout;
    ImageView teacher_detail_fav_image;
    TextView teacher_detail_fav_text;

    /**
     * Set by back() when a share prompt is shown; its showing state decides whether the next back
     * press closes the screen.
     */
    private PopupWindow mShareWindow;
    /**
     * umeng 包实例
     */
    private UMSocialService mSocialService;
    private QuestionDetailBroadcast mQuestionDetailBroadcast;
    /**
     * True only after registReceiver ran, so onDestroy does not unregister a receiver that was
     * never registered, which Android rejects with an exception.
     */
    private boolean registerBoolean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question_detail);

        mApplication = (CoreApplication) getApplication();
        mUserUtils = UserUtils.getInstance();

        // Created before initView and initData, because onActivityResult and ShareListener both
        // use it.
        mSocialService = UMServiceFactory.getUMSocialService("com.umeng.share");

        // The order matters: initData can start syncQuestion, and the handler that receives its
        // reply uses the views and the adapter set up here.
        initView();
        initData();
    }

    @Override
    protected void initView() {
        cmb = (ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);
        mBack = (ImageView) findViewById(R.id.iv_flip);
        mHeadMenu = (ImageView) findViewById(R.id.btn_head_right_menu);
        mProgressBar = (ProgressBar) findViewById(R.id.bottom_progressbar);
        mParentLayout = (RelativeLayout) findViewById(R.id.question_detail_parent_layout);
        tvTitle = (TextView) findViewById(R.id.tv_head_center_title);
        tvRemindStatus = (TextView) findViewById(R.id.tv_reminder_txt);

        layoutOperationAskEvalute = (LinearLayout) findViewById(R.id.layout_operation_ask_evalute);
        layoutOperationSupply = (LinearLayout) findViewById(R.id.layout_operation_supply);
        ivOperationAsk = (ImageView) findViewById(R.id.iv_q_operation_ask);
        mEvaluateView = (ImageView) findViewById(R.id.iv_q_operation_evaluate);
        ivOperationSupply = (ImageView) findViewById(R.id.iv_q_operation_supply);
        ivBottomSeperator = (ImageView) findViewById(R.id.iv_q_bottom_seperator);
        teacher_detail_fav_layout = (LinearLayout) findViewById(R.id.teacher_detail_fav_layout);
        teacher_detail_fav_image = (ImageView) findViewById(R.id.teacher_detail_fav_image);
        teacher_detail_fav_text = (TextView) findViewById(R.id.teacher_detail_fav_text);
        iv_reminder_icon = (ImageView) findViewById(R.id.iv_reminder_icon);
        question_detial_content_layout = (LinearLayout) findViewById(R.id.question_detial_content_layout);

        // The bottom action bars stay hidden until the first loaded question lets
        // controlBottomOperations choose which ones to show.
        ivBottomSeperator.setVisibility(View.GONE);
        layoutOperationAskEvalute.setVisibility(View.GONE);
        layoutOperationSupply.setVisibility(View.GONE);


        mMenuView = LayoutInflater.from(this).inflate(R.layout.menu_popupwindow_title, null);
        // Full-screen and focusable, so the transparent empty area of the menu layout covers the
        // rest of the screen and closes the menu when tapped.
        mMenuPopupWindow = new PopupWindow(mMenuView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
        // A background drawable is set so that the focusable window reacts to outside touches and
        // the back key on older platforms.
        mMenuPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mMenuPopupWindow.setAnimationStyle(R.style.ModePopupAnimation);

        //pop中操作
        popupwindow_empty_layout = (LinearLayout) mMenuView.findViewById(R.id.popupwindow_empty_layout);
        layout_urgent = (LinearLayout) mMenuView.findViewById(R.id.layout_urgent);
        layout_revoke_question = (LinearLayout) mMenuView.findViewById(R.id.layout_revoke_question);
        layout_cancel_teacher_question = (LinearLayout) mMenuView.findViewById(R.id.layout_cancel_teacher_question);
        layout_complaint = (LinearLayout) mMenuView.findViewById(R.id.layout_complaint);
        layout_urgent_text = (TextView) mMenuView.findViewById(R.id.layout_urgent_text);
        layout_revoke_text = (TextView) mMenuView.findViewById(R.id.layout_revoke_text);
        cancel_teacher_question_text = (TextView) mMenuView.findViewById(R.id.cancel_teacher_question_text);
        complaint_text = (TextView) mMenuView.findViewById(R.id.complaint_text);

        conversationListView = (ListView) findViewById(R.id.lv_q_chat);
        // Kept hidden until mHandler receives its first message, which swaps the progress bar for
        // the list.
        conversationListView.setVisibility(View.GONE);
        // The adapter keeps this holder, so fillViewData only has to replace holder.question and
        // notify the adapter.
        mParamHolder = new ParamHolder();
        mAdapter = new QuestionDetailAdapter(this, this, mParamHolder, cmb);
        conversationListView.setAdapter(mAdapter);

        setListener();
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        // Reading the id here rather than in onCreate keeps it next to the login check that
        // decides whether anything is loaded.
        questionId = intent.getLongExtra(FIELD_QUESTION_ID, 0);
        // When no user is logged in, nothing is requested and no receiver is registered, so the
        // list stays hidden.
        if (mUserUtils.isLogin()) {
            syncQuestion();
            registReceiver();
        }
    }

    private void registReceiver() {
        mQuestionDetailBroadcast = new QuestionDetailBroadcast();
        // Only broadcasts with this exact action string reach QuestionDetailBroadcast.
        IntentFilter filter = new  IntentFilter("im.dayi.student.action.QuestionDetail");
        registerReceiver(mQuestionDetailBroadcast,filter);
        registerBoolean = true;
    }

    private void setListener() {
        mBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                back();
            }
        });


        mHeadMenu.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                initMenuPopupWindow();
            }
        });

        // The toggle is optimistic: the flag on mQuestion flips before the server replies.
        // FAV_DATA_FAILURE flips it back, while the success messages only update the icon and
        // text. Nothing happens before the first load, because mQuestion is null.
        teacher_detail_fav_layout.setOnClickListener(new OnClickListener() {//收藏
            @Override
            public void onClick(View v) {
                if (mQuestion != null) {
                    if (mQuestion.getIsFavorite() == 0) {
                        addFavQuestion();
                        mQuestion.setIsFavorite(1);
                    } else {
                        delFavQuestion();
                        mQuestion.setIsFavorite(0);
                    }
                }
            }
        });

        ivOperationAsk.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 1 = ask a follow-up and 2 = supplement; both open OperationInputBoxAct, while 3
                // opens the evaluation screen.
                currentOperate = 1;
                startOperationAct(currentOperate);
            }
        });
        ivOperationSupply.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                currentOperate = 2;
                startOperationAct(currentOperate);
            }
        });
        mEvaluateView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                currentOperate = 3;
                startQEvaluateAct(currentOperate);
            }
        });

        // Taps on the empty part of the full-screen menu close it and restore the content's
        // opacity.
        popupwindow_empty_layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closePopupWindow();
            }
        });

        // Each menu action closes the menu first, so the dimmed content is restored before the
        // request or the next screen starts.
        layout_urgent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
               closePopupWindow();
                urgeQuestion();
            }
        });
        layout_revoke_question.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
           closePopupWindow();
                withdrawQuestion();

            }
        });
        layout_cancel_teacher_question.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
           closePopupWindow();
                cancelAppointment();
            }
        });
        layout_complaint.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
           closePopupWindow();
                startQuestionReportAct();
            }
        });
    }

    /**
     * Hides the menu and undoes the 0.3 alpha set by initMenuPopupWindow; setAlpha exists only
     * from HONEYCOMB on, so older devices skip both the dimming and the restore.
     */
    public void closePopupWindow(){
        mMenuPopupWindow.dismiss();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            question_detial_content_layout.setAlpha(1);
        }
    }


    /**
     * Remembers which bottom action was tapped last; the value is also sent to the child screen as
     * the "currentOperate" extra.
     */
    int currentOperate = 1;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        /** 使用SSO授权必须添加如下代码 */
        UMSsoHandler ssoHandler = mSocialService.getConfig().getSsoHandler(requestCode);
        if(ssoHandler != null){
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }

        switch (requestCode) {
            case REQUEST_CODE_ASK_SUPPLYMENT:
                if (resultCode == RESULT_OK) {
                    // A child screen asks for a reload by returning "isRefresh" = true; any other
                    // result leaves the shown data alone.
                    boolean isRefresh = data.getBooleanExtra("isRefresh", false);
                    if (isRefresh) {
                        syncQuestion();
                        // Follow-up and supplement results also reset application-wide variables,
                        // the same reset startOperationAct does before opening the input box.
                        mApplication.resetVaribles();
                    }
                }
                break;
            case REQUEST_CODE_Q_EVALUATE:
                if (resultCode == RESULT_OK) {
                    boolean isRefresh = data.getBooleanExtra("isRefresh", false);
                    if (isRefresh) {
                        syncQuestion();
                    }
                }
                break;
            case REQUEST_CODE_Q_REPORT:
                if (resultCode == RESULT_OK) {
                    // A report that was sent hides the header menu. A later sync shows it again,
                    // because controlBottomOperations always makes it visible.
                    hiddenReportMenu();
                }
                break;
        }
    }


    /**
     * Pushes a loaded question into the list and header: the adapter reads it through
     * mParamHolder, and the header shows the grade/subject/status line, the subject icon and a
     * title made of "Q" plus the sqid (sqid 1234 gives "Q1234").
     */
    final void fillViewData(Question question) {
        mParamHolder.question = question;
        mAdapter.notifyDataSetChanged();
        // Scrolls to the last row so the newest entry of the conversation is in view after each
        // load.
        conversationListView.setSelection(mAdapter.getCount() - 1);
        tvRemindStatus.setText(question.get_grade_subject_status(null,question.getSubjectStr(), question.getStatusStr()));
        iv_reminder_icon.setImageResource(GradeSubject.getSubjectIconById(question.getSubject()));
        // Chooses the bottom bar from the supplement and pursuit flags; see
        // controlBottomOperations for the cases.
        controlBottomOperations(question.getSupplement(), question.getPursuit());
        tvTitle.setText("Q"+question.getSqid());
    }

    /**
     * Toggles the action menu: a showing menu is closed and the content set back to full opacity,
     * otherwise the menu opens at the bottom of the window of tvTitle and the content behind it is
     * dimmed to 0.3.
     */
    final void initMenuPopupWindow() {
        if (mMenuPopupWindow == null) {
            mMenuPopupWindow = new PopupWindow(mMenuView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);

            mMenuPopupWindow.setBackgroundDrawable(new BitmapDrawable());
            mMenuPopupWindow.setAnimationStyle(R.style.ModePopupAnimation);

        }
        if (mMenuPopupWindow.isShowing()) {
            mMenuPopupWindow.dismiss();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                question_detial_content_layout.setAlpha(1);
            }
        } else {
            mMenuPopupWindow.showAtLocation(tvTitle, Gravity.BOTTOM, 0, 0);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                question_detial_content_layout.setAlpha(0.3f);
            }
        }
    }

    /**
     * Cases: supplement 1 shows the supplement bar and the separator and hides the ask/evaluate
     * bar. Supplement 0 with pursuit 1 shows the ask/evaluate bar and the separator. Supplement 0
     * with pursuit 0 hides both bars and the separator. Any supplement value other than 1 counts
     * as 0.
     */
    private void controlBottomOperations(int supplement, int pursuit) {
        if (supplement == 1) {
            ivBottomSeperator.setVisibility(View.VISIBLE);
            layoutOperationSupply.setVisibility(View.VISIBLE);
            layoutOperationAskEvalute.setVisibility(View.GONE);
        } else {
            layoutOperationSupply.setVisibility(View.GONE);
            layoutOperationAskEvalute.setVisibility(View.VISIBLE);
            if (pursuit == 1) {
                ivBottomSeperator.setVisibility(View.VISIBLE);
                layoutOperationAskEvalute.setVisibility(View.VISIBLE);
            } else {
                ivBottomSeperator.setVisibility(View.GONE);
                layoutOperationAskEvalute.setVisibility(View.GONE);
            }
        }

        // The header menu becomes visible on every load, which also undoes hiddenReportMenu.
        mHeadMenu.setVisibility(View.VISIBLE);

    }

    private void hiddenReportMenu() {
        mHeadMenu.setVisibility(View.GONE);
    }

    final void startQuestionReportAct() {
        Intent intent = new Intent(getApplicationContext(), QuestionReportAct.class);
        intent.putExtra(FIELD_QUESTION_ID, questionId);
        startActivityForResult(intent, REQUEST_CODE_Q_REPORT);
        // Every child screen here opens with the same roll animation pair.
        overridePendingTransition(R.anim.roll_up, R.anim.roll);
    }

    final void startOperationAct(int operate) {
        // The reset runs before the input box opens and again when it reports a refresh in
        // onActivityResult.
        mApplication.resetVaribles();
        Intent intent = new Intent(getApplicationContext(), OperationInputBoxAct.class);
        intent.putExtra(FIELD_QUESTION_ID, questionId);
        intent.putExtra("currentOperate", operate);
        startActivityForResult(intent, REQUEST_CODE_ASK_SUPPLYMENT);
        overridePendingTransition(R.anim.roll_up, R.anim.roll);
    }

    final void startQEvaluateAct(int operate) {
        Intent intent = new Intent(getApplicationContext(), QuestionEvaluateActivity.class);
        intent.putExtra(FIELD_QUESTION_ID, questionId);
        intent.putExtra("currentOperate", operate);
        startActivityForResult(intent, REQUEST_CODE_Q_EVALUATE);
        overridePendingTransition(R.anim.roll_up, R.anim.roll);
    }


    /**
     * What code for a loaded question; it equals REQUEST_CODE_ASK_SUPPLYMENT, but the two live in
     * separate spaces (handler messages and activity request codes).
     */
    private static final int MSG_SYNC_QUESTION = 1;

    /**
     * Requests the full question. A non-null reply arrives in mHandler as MSG_SYNC_QUESTION
     * carrying the Question; an error or a null reply becomes MSG_FAILED_LOAD_DATA. It is called
     * on first load, after child screens ask for a refresh, after a cancelled appointment and from
     * the receiver path.
     */
    final void syncQuestion() {
        e completion = new e() {
            @Override
            public void onStart() {
            }

            @Override
            public void onError(int error_code) {
                mHandler.sendEmptyMessage(MSG_FAILED_LOAD_DATA);
            }

            @Override
            public void onComplete(final Object object) {
                Question result = (Question) object;
                // The reply is passed on as the Message object, because the view updates are done
                // in mHandler, not in this callback.
                if (result != null) {
                    Message msg = new Message();
                    msg.what = MSG_SYNC_QUESTION;
                    msg.obj = result;
                    mHandler.sendMessage(msg);
                } else {
                    mHandler.sendEmptyMessage(MSG_FAILED_LOAD_DATA);
                }
            }
        };
        CoreApplication.apiCenter.getQuestionDetail(completion, this, mApplication, questionId);
    }


    /**
     * Created during construction on the main thread, so every message posted by the API
     * callbacks, the receiver and sendMessage is handled on that thread, where views may be
     * changed.
     */
    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Runs for every message, whatever its code, so the first reply of any kind swaps the
            // progress bar for the list.
            mProgressBar.setVisibility(View.GONE);
            conversationListView.setVisibility(View.VISIBLE);
            super.handleMessage(msg);
            com.minevia.android.common.view.a_2.a();
            Intent intent = new Intent();
            switch (msg.what) {
                case MSG_FAILED_LOAD_DATA:
                    // The load-failure text appears only while this screen's class name is the top
                    // activity, so a delayed failure does not show over another screen.
                    String topActivity = AppUtil.getTopActivityName(QuestionDetailAct.this);
                    //只在本页面位于最上层时提示
                    if (topActivity.equals("im.dayi.app.student.activity.QuestionDetailAct")) {
                        b_2.e(getApplicationContext(), getString(R.string.data_failed_to_load));
                    }
                    break;
                case ADD_FAV_DATA_SUCCESS:
                    teacher_detail_fav_image.setImageResource(R.drawable.question_detail_yishoucan_btn);
                    teacher_detail_fav_text.setText("已收藏");
                    b_2.e(getApplicationContext(), getString(R.string.favourite_success));
                    break;
                case DEL_FAV_DATA_SUCCESS:
                    teacher_detail_fav_text.setText("收藏");
                    teacher_detail_fav_image.setImageResource(R.drawable.question_detail_shoucan_btn);
                    b_2.e(getApplicationContext(), getString(R.string.cancel_favourite_success));
                    break;
                case FAV_DATA_FAILURE:
                    // Undoes the optimistic flip made by the click handler; the icon and text were
                    // never changed, so they need no rollback.
                    if (mQuestion != null) {
                        mQuestion.setIsFavorite(mQuestion.getIsFavorite() == 0 ? 1 : 0);
                    }
                    b_2.e(getApplicationContext(), getString(R.string.favourite_operation_failed));
                    break;
                case WITHDRAW_QUESTION_SUCCESS:
                    String replyWithSuccess = (String) msg.obj;
                    b_2.e(mApplication, replyWithSuccess);
                    // A withdrawn question's menu entry is disabled by dropping its listener and
                    // greying its text; a later sync does not add the listener back.
                    layout_revoke_question.setOnClickListener(null);
                    layout_revoke_text.setTextColor(getResources().getColor(R.color.unlogin_memu_text_color));
                    if (mQuestion != null) {
                        mQuestion.setCanWithdraw(1);
                    }

                    // Tells the main frame to refresh its question list as a logged-in user before
                    // this screen closes.
                    intent.setAction("im.dayi.student.action.MainFrameAct");
                    //表示刷新问题列表状态
                    intent.putExtra("come", "question_list_refresh");
                    intent.putExtra("isLogin", true);
                    mApplication.sendBroadcast(intent);

                    finish();
                    break;
                case WITHDRAW_QUESTION_FAILURE:
                    String replyWithFailure = (String) msg.obj;
                    // Falls back to a fixed message when the server sent no reply text or an empty
                    // one.
                    if (replyWithFailure == null || replyWithFailure.equals("")) {
                        replyWithFailure = "撤销提问出现问题，请稍后再试。";
                    }
                    b_2.e(mApplication, replyWithFailure);
                    break;
                case URGE_QUESTION_SUCCESS:
                    String urgeReplyWithSuccess = (String) msg.obj;
                    b_2.e(mApplication, urgeReplyWithSuccess);
                    // Urging is allowed only once per screen: the entry is disabled after success.
                    layout_urgent.setOnClickListener(null);
                    layout_urgent_text.setTextColor(getResources().getColor(R.color.unlogin_memu_text_color));
                    break;
                case URGE_QUESTION_FAILURE:
                    String replyUrgeWithFailure = (String) msg.obj;
                    if (replyUrgeWithFailure == null || replyUrgeWithFailure.equals("")) {
                        replyUrgeWithFailure = "加急功能出现问题，请稍后再试。";
                    }
                    b_2.e(mApplication, replyUrgeWithFailure);
                    break;
                case CANCEL_APPOINTMENT_SUCCESS:
                    String cancelWithSuccess = (String) msg.obj;
                    b_2.e(mApplication, cancelWithSuccess);
                    // Unlike withdrawal, the screen stays open: it disables the entry, broadcasts
                    // the list refresh and then reloads the question to show its new state.
                    layout_cancel_teacher_question.setOnClickListener(null);
                    cancel_teacher_question_text.setTextColor(getResources().getColor(R.color.unlogin_memu_text_color));
                    intent.setAction("im.dayi.student.action.MainFrameAct");
                    //表示刷新问题列表状态
                    intent.putExtra("come", "question_list_refresh");
                    intent.putExtra("isLogin", true);
                    mApplication.sendBroadcast(intent);

                    syncQuestion();
                    break;
                case CANCEL_APPOINTMENT_FAILURE:
                    String cancelWithFailure = (String) msg.obj;
                    b_2.e(mApplication, cancelWithFailure);
                    break;
                case MSG_SYNC_QUESTION:
                    // Keeps the loaded question for the favourite toggle and for back(); sqId is
                    // kept so the receiver can match broadcasts to it.
                    mQuestion = (Question) msg.obj;
                    sqId = (long) mQuestion.getSqid();
                    fillViewData(mQuestion);
                    if (mQuestion.getIsFavorite() == 0) {
                        teacher_detail_fav_text.setText("收藏");
                        teacher_detail_fav_image.setImageResource(R.drawable.question_detail_shoucan_btn);
                    } else {
                        teacher_detail_fav_image.setImageResource(R.drawable.question_detail_yishoucan_btn);
                        teacher_detail_fav_text.setText("已收藏");
                    }


                    // A flag of 0 from the server disables the matching menu entry; entries with
                    // other values keep the listeners set in setListener, unless an earlier
                    // message removed them.
                    if (mQuestion.getCanWithdraw() == 0) {
                        layout_revoke_question.setOnClickListener(null);
                        layout_revoke_text.setTextColor(getResources().getColor(R.color.unlogin_memu_text_color));
                    }

                    if (mQuestion.getCanUrge() == 0) {
                        layout_urgent.setOnClickListener(null);
                        layout_urgent_text.setTextColor(getResources().getColor(R.color.unlogin_memu_text_color));
                    }


                    if (mQuestion.getCanCancelAppointment() == 0) {
                        layout_cancel_teacher_question.setOnClickListener(null);
                        cancel_teacher_question_text.setTextColor(getResources().getColor(R.color.unlogin_memu_text_color));
                    }


                    if (mQuestion.getReport() == 0) {
                        layout_complaint.setOnClickListener(null);
                        complaint_text.setTextColor(getResources().getColor(R.color.unlogin_memu_text_color));
                    }

                    break;

                // Sent by QuestionDetailBroadcast 1.5 s after a matching broadcast; the question
                // is reloaded only when that broadcast carried isRefresh = true.
                case 1001:
                    boolean isSuccess  = (Boolean) msg.obj;
                  if(isSuccess){
                      syncQuestion();
                  }
                    break;

                case MSG_SHARE_FAIL:
                    b_2.e(mApplication, "分享失败");
                    break;
                case MSG_SHARE_REPORT_FAIL:
                    String retmsg1 = (String) msg.obj;
                    // An empty server message gets a generic failure text; otherwise the server
                    // text is shown after a fixed prefix.
                    b_2.e(mApplication, TextUtils.isEmpty(retmsg1) ? "获取失败，请稍后再试" : "获取失败：" + retmsg1);
                    break;
                case MSG_SHARE_REPORT_SUCCESS:
                    String retmsg2 = (String) msg.obj;
                    b_2.e(mApplication, TextUtils.isEmpty(retmsg2) ? "获取金币成功！" : retmsg2);
                    // After the share reward is confirmed the screen closes, which ends the
                    // back-press share prompt flow.
                    finish();
                    break;
            }
        }

    };

    /**
     * 显示Question的实体类
     */
    Question mQuestion;


    /**
     * Mutable holder shared with QuestionDetailAdapter, so the adapter always reads the current
     * question without being rebuilt.
     */
    public class ParamHolder {
        public Question question;

        public ParamHolder() {
            // Starts with an empty Question, so the adapter never sees null before the first load.
            question = new Question();
        }
    }
    @Override
    protected void onDestroy() {
        // Unregisters only when registReceiver actually ran, that is, when the user was logged in
        // at initData.
        if(registerBoolean){
            unregisterReceiver(mQuestionDetailBroadcast);
        }
        super.onDestroy();
    }

    /**
     * Asks the server to favourite this question. A reply of 1 becomes ADD_FAV_DATA_SUCCESS; any
     * other value or an error becomes FAV_DATA_FAILURE, which rolls back the flag flipped by the
     * click handler.
     */
    public void addFavQuestion() {
        e completion = new e() {
            @Override
            public void onStart() {
            }

            @Override
            public void onError(int error_code) {
                mHandler.sendEmptyMessage(FAV_DATA_FAILURE);
            }

            @Override
            public void onComplete(Object object) {
                // The reply object is treated as an Integer status, with 1 meaning success.
                if ((Integer) object == 1) {
                    Message msg = new Message();
                    msg.what = MSG_SYNC_QUESTION;
                    mHandler.sendEmptyMessage(ADD_FAV_DATA_SUCCESS);
                } else {
                    mHandler.sendEmptyMessage(FAV_DATA_FAILURE);
                }
            }
        };
        CoreApplication.apiCenter.addQuestionFav(completion, mUserUtils.getUserToken(), questionId, mApplication);
    }



    /**
     * Same as addFavQuestion but for removing the favourite; success is posted as
     * MSG_DEL_FAV_DATA_SUCCESS.
     */
    public void delFavQuestion() {
        e completion = new e() {
            @Override
            public void onStart() {
            }

            @Override
            public void onError(int error_code) {
                mHandler.sendEmptyMessage(FAV_DATA_FAILURE);
            }

            @Override
            public void onComplete(Object object) {
                if ((Integer) object == 1) {
                    // MSG_DEL_FAV_DATA_SUCCESS has the value 0x06, the same as
                    // DEL_FAV_DATA_SUCCESS, so this lands in that handler case.
                    mHandler.sendEmptyMessage(MSG_DEL_FAV_DATA_SUCCESS);
                } else {
                    mHandler.sendEmptyMessage(FAV_DATA_FAILURE);
                }
            }
        };
        CoreApplication.apiCenter.delQuestionFav(completion, mUserUtils.getUserToken(), questionId, mApplication);
    }

    /**
     * Withdraws the question. The reply map's "retcode" decides success (1) or failure, and its
     * "reply" text travels in msg.obj for the handler to show.
     */
    public void withdrawQuestion() {
        e completion = new e() {
            @Override
            public void onStart() {
            }

            @Override
            public void onError(int error_code) {
                mHandler.sendEmptyMessage(WITHDRAW_QUESTION_FAILURE);
            }

            @SuppressWarnings("unchecked")
            @Override
            public void onComplete(Object object) {
                Map<String, Object> map = (Map<String, Object>) object;
                Integer retcode = (Integer) map.get("retcode");
                Message msg = new Message();
                msg.obj = map.get("reply");
                // Comparing with equals(1) autoboxes 1 to Integer, so only a retcode of exactly 1
                // counts as success.
                if (retcode.equals(1)) {
                    msg.what = WITHDRAW_QUESTION_SUCCESS;
                    mHandler.sendMessage(msg);
                } else {
                    msg.what = WITHDRAW_QUESTION_FAILURE;
                    mHandler.sendMessage(msg);
                }
            }
        };
        CoreApplication.apiCenter.withdrawQuestion(completion, mUserUtils.getUserToken(), questionId, "", mApplication);
    }

    /**
     * Same retcode/reply pattern as withdrawQuestion, producing URGE_QUESTION_SUCCESS or
     * URGE_QUESTION_FAILURE.
     */
    public void urgeQuestion() {
        e completion = new e() {
            @Override
            public void onStart() {
            }

            @Override
            public void onError(int error_code) {
                mHandler.sendEmptyMessage(URGE_QUESTION_FAILURE);
            }

            @SuppressWarnings("unchecked")
            @Override
            public void onComplete(Object object) {
                Map<String, Object> map = (Map<String, Object>) object;
                Integer retcode = (Integer) map.get("retcode");
                Message msg = new Message();
                msg.obj = map.get("reply");
                if (retcode.equals(1)) {
                    msg.what = URGE_QUESTION_SUCCESS;
                    mHandler.sendMessage(msg);
                } else {
                    msg.what = URGE_QUESTION_FAILURE;
                    mHandler.sendMessage(msg);
                }
            }
        };
        CoreApplication.apiCenter.urgeQuestion(completion, mUserUtils.getUserToken(), questionId, "", mApplication);
    }

    /**
     * Same retcode/reply pattern as withdrawQuestion, producing CANCEL_APPOINTMENT_SUCCESS or
     * CANCEL_APPOINTMENT_FAILURE; success leads to a resync in the handler.
     */
    public void cancelAppointment() {
        e completion = new e() {
            @Override
            public void onStart() {
            }

            @Override
            public void onError(int error_code) {
                mHandler.sendEmptyMessage(CANCEL_APPOINTMENT_FAILURE);
            }

            @SuppressWarnings("unchecked")
            @Override
            public void onComplete(Object object) {
                Map<String, Object> map = (Map<String, Object>) object;
                Integer retcode = (Integer) map.get("retcode");
                Message msg = new Message();
                msg.obj = map.get("reply");
                if (retcode.equals(1)) {
                    msg.what = CANCEL_APPOINTMENT_SUCCESS;
                    mHandler.sendMessage(msg);
                } else {
                    msg.what = CANCEL_APPOINTMENT_FAILURE;
                    mHandler.sendMessage(msg);
                }
            }
        };
        CoreApplication.apiCenter.cancelAppointment(completion, mUserUtils.getUserToken(), questionId, mApplication);
    }

    private static final int MSG_DEL_FAV_DATA_SUCCESS = 0x06;
    /**
     * Value 0, distinct from every other what code handled by mHandler.
     */
    private static final int MSG_FAILED_LOAD_DATA = 0;

    /**
     * Codes for the share flow, set far above the other codes so they cannot collide with them.
     */
    final int MSG_SHARE_FAIL = 9001;
    final int MSG_SHARE_REPORT_FAIL = 9002;
    final int MSG_SHARE_REPORT_SUCCESS = 9003;
    private RelativeLayout mParentLayout;


    @Override
    public void onBackPressed() {
        back();
    }

    /**
     * Shared by the header back button and the system back key. If the loaded question asks for
     * sharing, the first press opens a share prompt whose buttons share or close the screen; a
     * press while that prompt is showing closes the screen. Before any load, or when no share is
     * needed, it closes at once.
     */
    final void back(){
        if (mShareWindow != null && mShareWindow.isShowing()) {
            finish();
        } else {
            if (mQuestion != null && mQuestion.isNeedShare()) {
                mShareWindow = q.a(QuestionDetailAct.this, mParentLayout, R.drawable.pop_share_fromask_tocoin,
                        "\u5206\u4eab\u5230", new ShareListener(), new FinishListener());
            } else {
                finish();
            }
        }
    }

    /**
     * Helper for callbacks that need both a code and an object, used by the share reward callback.
     */
    final void sendMessage(int what,Object obj){
        Message msg = new Message();
        msg.what = what;
        msg.obj = obj;
        mHandler.sendMessage(msg);
    }

    /**
     * Close button of the share prompt: leaves the screen without sharing.
     */
    class FinishListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            finish();
        }
    }

    /**
     * Share button of the share prompt. After the platform reports the post, a result code of 200
     * leads to a request for the share reward; any other code posts MSG_SHARE_FAIL.
     */
    class ShareListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            com.minevia.android.common.c.u.a(QuestionDetailAct.this, mSocialService,
                    "http://download.example/mobile/app/download/?from=android_question_share",
                    new SocializeListeners.SnsPostListener() {
                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
                            // Only code 200 counts as a successful share; anything else skips the
                            // reward request.
                            if (eCode == 200) {
                                e completion = new e() {
                                    @Override
                                    public void onStart() {

                                    }

                                    @Override
                                    public void onError(int error_code) {
                                        mHandler.sendEmptyMessage(MSG_SHARE_REPORT_FAIL);
                                    }

                                    @Override

                                    public void onComplete(Object object, Map<String, Object> map) {
                                        // The reward status arrives as an object whose text is
                                        // parsed as an int and compared with
                                        // BaseApi.RETCODE_SUCCESS; the map's "msg" is passed on
                                        // either way for the handler to show.
                                        if (Integer.parseInt(object.toString()) == BaseApi.RETCODE_SUCCESS.intValue()) {
                                            sendMessage(MSG_SHARE_REPORT_SUCCESS, map.get("msg"));
                                        } else {
                                            sendMessage(MSG_SHARE_REPORT_FAIL, map.get("msg"));
                                        }
                                    }
                                };
                                com.minevia.android.common.view.a_2.a(QuestionDetailAct.this,false,"正在获取金币");
                               CoreApplication.apiCenter.getShareCoin(1, completion);
                            } else {
                                mHandler.sendEmptyMessage(MSG_SHARE_FAIL);
                            }
                        }
                    });
        }
    }

   /**
    * Listens for the question-detail broadcast and, when its "sqid" matches the loaded question,
    * schedules a resync through handler code 1001.
    */
   public class QuestionDetailBroadcast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            int msqid = intent.getIntExtra("sqid",0);
            // A missing sqid reads as 0 and is ignored, as is any broadcast before the first load
            // sets sqId. Example: with sqId 42, only a broadcast with sqid 42 passes.
            if(msqid > 0 && sqId != null && msqid==sqId.intValue()){
                Boolean updateAppraiseList = intent.getBooleanExtra("isRefresh",false);
                Message msg= mHandler.obtainMessage();
                msg.what = 1001;
                msg.obj = updateAppraiseList;
                // The reload waits 1.5 s after the broadcast before mHandler handles code 1001.
                mHandler.sendMessageDelayed(msg,1500);

            }

        }
    }
}
