/*
 * Shows one asked question and drives everything the student can do with it. Server calls pass the
 * shared handler plus success and failure codes, and handleMessage hides the progress dialog,
 * updates the local question and reloads or refreshes the screen. refreshUi rebuilds the
 * conversation list, teacher header, answer-type button and bottom bar from the latest Question.
 * Follow-ups are sent as text or, for pictures and recordings, uploaded first and then posted,
 * with a direct-file request when the upload fails. Voice calls and audio playback run through
 * AVChatHelper, the single MediaPlayer and EventBus events, with the active call's details kept in
 * preferences.
 */
package im.dayi.app.student.module.question.detail;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.activeandroid.query.Select;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.anchorer.lib.log.Logger;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.minevia.android.common.util.AndroidUtils;
import com.minevia.android.common.util.AppPreferences;
import com.minevia.android.common.util.CountdownTimer;
import com.minevia.android.common.util.ImageUtils;
import com.minevia.android.common.util.MediaUtil;
import com.minevia.android.common.util.PopupUtils;
import com.minevia.android.common.util.StringUtils;
import com.minevia.android.common.util.ViewUtils;
import com.minevia.android.common.avchat.AVChatHelper;
import com.minevia.android.common.avchat.AVChatTimer;

import de.greenrobot.event.EventBus;
import im.dayi.app.library.audio.AudioRecorder;
import im.dayi.app.library.upload.UploadListener;
import im.dayi.app.library.utils.JsonUtils;
import im.dayi.app.library.utils.Toaster;
import im.dayi.app.library.view.ProgressDialogs;
import im.dayi.app.student.CoreApplication;
import im.dayi.app.student.R;
import im.dayi.app.student.base.BaseShareActivity;
import im.dayi.app.student.manager.params.AudioPlayerItem;
import im.dayi.app.student.manager.params.EmptyMarkerR;
import im.dayi.app.student.manager.params.QuestionRequest;
import im.dayi.app.student.manager.params.SessionState;
import im.dayi.app.student.manager.params.TypedPayload;
import im.dayi.app.student.manager.prefs.AppConstants;
import im.dayi.app.student.manager.prefs.UserPrefs;
import im.dayi.app.student.manager.upload.PrestoreUploader;
import im.dayi.app.student.model.AVChatConditionModel;
import im.dayi.app.student.model.Question;
import im.dayi.app.student.model.QuestionChangeTeacherInfo;
import im.dayi.app.student.model.QuestionConversation;
import im.dayi.app.student.model.Subject;
import im.dayi.app.student.model.TeacherModel;
import im.dayi.app.student.module.camera.PicCropActivity;
import im.dayi.app.student.module.popup.ShareCallback;
import im.dayi.app.student.module.popup.ShareHelper;
import im.dayi.app.student.module.question.ask.AskEntryHelper;
import im.dayi.app.student.module.teacher.choose.ChooseTeacherActivity;
import im.dayi.app.student.module.web.WebActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 提问后的问题详情页面
 */
public class QuestionDetailActivity extends BaseShareActivity implements MediaPlayer.OnCompletionListener,
                           MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, View.OnClickListener,
                           UploadListener, ShareCallback{

    /**
     * Intent keys read by readIntentExtras and written by gotoQuestionDetailActivity; the
     * first-open key is private because only that launcher sets it.
     */
    public static final String EXTRA_QUESTION_ID = "question_id";
    public static final String EXTRA_ENTRY = "entry";
    private static final String EXTRA_FIRST_OPEN = "first_open";
    
    /**
     * Values for the entry extra; readIntentExtras opens the voice-call popup only for
     * ENTRY_AVCHAT, and any other value behaves as a normal entry.
     */
    public static final int ENTRY_NORMAL = 1;
    public static final int ENTRY_AVCHAT = 2;
    
    public static final int EVALUATE_FIRST = 0;
    public static final int ADDON_FIRST = 1;
    public static final int ADDON_SECOND = 2;
    public static final int ADDON_THIRD = 3;
    
    /**
     * Message codes for the shared handler. Each request receives its own success and failure code
     * and handleMessage switches on them, so every value here must stay distinct.
     * MSG_COIN_NOT_ENOUGH is passed as a third code to several paid requests: withdraw, delete,
     * change teacher, change type, add coin and follow-up.
     */
    private static final int MSG_GET_QUESTION_SUCCESS = 1;  // 获取问题成功
    private static final int MSG_GET_QUESTION_FAIL = 2;  // 获取问题失败
    private static final int MSG_DELETE_SUCCESS = 3;  // 删除问题成功
    private static final int MSG_DELETE_FAIL = 4;  // 删除问题失败
    private static final int MSG_CHANGE_TEACHER_SUCCESS = 5;  // 修改老师成功
    private static final int MSG_CHANGE_TEACHER_FAIL = 6;  // 修改老师失败
    private static final int MSG_FAV_SUCCESS = 7;  // 收藏问题成功
    private static final int MSG_FAV_FAIL = 8;  // 收藏问题失败
    private static final int MSG_UNFAV_SUCCESS = 9;  // 取消收藏问题成功
    private static final int MSG_UNFAV_FAIL = 10;  // 取消收藏问题失败
    private static final int MSG_CHANGE_TYPE_SUCCESS = 11;  // 修改问题类型成功
    private static final int MSG_CHANGE_TYPE_FAIL = 12;  // 修改问题类型失败
    private static final int MSG_ADD_COIN_SUCCESS = 13;  // 悬赏成功
    private static final int MSG_ADD_COIN_FAIL = 14;  // 悬赏失败
    private static final int MSG_ADD_TO_QUESTION_SUCCESS = 15;  // 追问成功
    private static final int MSG_ADD_TO_QUESTION_FAIL = 16;  // 追问失败
    /**
     * Posted by recordLoop from the background recording thread once recordSeconds reaches
     * RECORD_MAX_SECONDS; the handler then calls stopRecording on the main thread.
     */
    private static final int MSG_RECORD_TIMEOUT = 17;  // 录音满60秒结束录音
    /**
     * Posted after each 200 ms poll while recording; the handler reads recordAmplitude, which the
     * recording thread wrote just before posting.
     */
    private static final int MSG_RECORD_VOLUME = 18;  // 录音
    private static final int MSG_WITHDRAW_SUCCESS = 19;  // 撤回问题成功
    private static final int MSG_WITHDRAW_FAIL = 20; // 撤回问题失败
    /**
     * Self-rescheduling tick: updatePlaybackProgress re-posts it with a 300 ms delay while audio
     * plays, and reset, release and EmptyMarkerR events remove pending ones.
     */
    private static final int MSG_UPDATE_PLAY_PROGRESS = 21;  // 更新播放进度
    private static final int MSG_CHECK_CALL_SUCCESS = 22; // 检查是否可以语音通话回调
    private static final int MSG_CHECK_CALL_FAIL = 23; // 检查是否可以语音通话失败回调
    private static final int MSG_INVITE_SUCCESS = 24; // 邀请通话成功回调
    private static final int MSG_INVITE_FAIL = 25; // 邀请通话失败回调
    private static final int MSG_INVITE_ACCEPT = 26; // 确认邀请消息的回调
    private static final int MSG_INVITE_REJECT = 27; // 取消邀请消息的回调
    private static final int MSG_HANG_UP_NOTICE = 28; // 挂断消息的回调
    private static final int MSG_CALL_DURATION = 29; // 通话时长的回调
    private static final int MSG_CANCEL_INVITE_SUCCESS = 30; // 取消呼叫成功回调
    private static final int MSG_CANCEL_INVITE_FAIL = 31; // 取消呼叫失败回调
    private static final int MSG_DISMISS_AVCHAT = 32; // 关闭邀请界面
    private static final int MSG_HANGUP_SUCCESS = 33; // 挂断成功回调
    private static final int MSG_HANGUP_FAIL = 34; // 挂断失败回调
    private static final int MSG_LOCK_SUCCESS = 81;  // 锁定操作成功
    private static final int MSG_LOCK_FAIL = 82; // 锁定操作失败
    private static final int MSG_COIN_NOT_ENOUGH = 101; // 余额不足提示
    
    /**
     * Static, so it is shared by every instance of this screen. Screens launched from here set it
     * to false so the next onResume skips one reload, and onResume then sets it back to true; a
     * force-refresh QuestionRequest also sets it to true.
     */
    public static boolean shouldRefreshOnResume = true;  // 是否加载网络数据
    
    /**
     * Overwritten from the intent in readIntentExtras.
     */
    private int entry = ENTRY_NORMAL;  // 入口状态，默认正常入口
    /**
     * Request codes checked in onActivityResult. The two system codes are handed to AskEntryHelper
     * for a new question, while the album and camera codes belong to the picture follow-up flow,
     * which ends in REQUEST_CROP.
     */
    private final int REQUEST_CHOOSE_TEACHER = 11;  // 选择老师的请求码
    private final int REQUEST_CAMERA = 12;  // 照相的请求码
    private final int REQUEST_ALBUM = 13;  // 相册的请求码
    private final int REQUEST_CROP = 14;  // 裁图的请求码
    private final int REQUEST_SYSTEM_CAMERA = 15;  // 调用系统相机拍照的请求码
    private final int REQUEST_SYSTEM_ALBUM = 16;  // 调用系统相册选择图片的请求码
    
    private ImageLoader imageLoader;
    private DisplayImageOptions portraitOptions;
    private AppPreferences preferences;
    private CoinAdapter coinAdapter;  // 选择悬赏的金币adapter
    private AskEntryHelper askEntryHelper;  // 提问入口
    private AVChatHelper avChatHelper;  // 语音通话帮助类
    
    /**
     * Starts as an empty Question holding only the id from the intent; the handler replaces it
     * with the server's object on each successful load, and a SessionState event may replace it
     * with another question.
     */
    private Question question;  // 问题data
    /**
     * Kept across reloads so mergeConversations can append only new items; set to null whenever
     * the shown question changes, so the next merge rebuilds it.
     */
    private List<QuestionConversation> conversations;  // 对话data，全局变量不需要频繁new
    /**
     * Row loaded through ActiveAndroid for this question and user; null until the teacher is first
     * changed, which computeChangeTeacherWait treats as no recent change.
     */
    private QuestionChangeTeacherInfo changeTeacherInfo;  // 修改老师持久化
    
    /**
     * Text and files of the follow-up being sent, kept so sendWithFallbackUpload can resend them
     * when the upload callbacks report failure.
     */
    private String addonText;  // 本次追问的文本
    /**
     * Path returned by MediaUtil.startCamera, read back in onActivityResult for REQUEST_CAMERA.
     */
    private String cameraPhotoPath;  // 拍照图片
    private File addonPic;  // 本次追问的图片
    private File addonAudio;  // 本次追问的语音
    
    /**
     * Limits the add-coin reminder to once per activity instance, on top of the per-question
     * preference flag checked in showAddcoinHint.
     */
    private boolean showAddcoinRemind = true;  // 本次进入详情页是否显示悬赏提示
    /**
     * Sent to the server as 1 only on the first load after launch from the ask flow; loadQuestion
     * clears it after that request.
     */
    private boolean firstOpen = false;  // 本次进入详情页是否是第一次从提问进来
    private UserPrefs userPrefs;  // 用户信息
    
    /**
     * Anchor below which showAvChatPopup drops the call popup.
     */
    private View topView;  // 语音通话弹窗的锚点
    
    /**UI**/
    private RelativeLayout parentLayout;
    private RelativeLayout topLayout;  // 老师信息和操作按钮父布局
    private ImageView teacherPortrait;  // 老师头像
    private TextView teacherName;  // 老师姓名
    private Button changeTeacherBtn;  // 换老师
    private Button changeTypeBtn;  // 重新选择解答类型
    private ListView conversationList;  // 记录listview
    private ConversationAdapter conversationAdapter;  // 记录adapter
    
    private LinearLayout addonLayout;  // 追问顶部button父布局
    private LinearLayout supplyLayout;  // 完善信息父布局
    private RelativeLayout addonBtn;  // 追问
    private RelativeLayout iknowBtn;  // 知道了
    private RelativeLayout addCoinBtn;  // 追加悬赏
    private RelativeLayout supplyBtn;  // 完善信息
    private LinearLayout askingLayout;  // 追问输入框父布局
    private RelativeLayout opeLayout;  // 输入操作父布局
    private RelativeLayout formLayout;  // 文字输入布局
    private RelativeLayout speakLayout;  // 录音布局
    private ImageView audioBtn;  // 语音输入按钮
    private ImageView keyboardBtn;  // 键盘输入按钮
    private ImageView imageBtn;  // 添加图片的按钮
    private TextView speakBtn;  // 按住说话的布局
    private TextView sendBtn;  // 发送按钮
    private EditText inputForm;  // 输入框
    /************** 老师在线相关 **************/
    private ImageView coachIcon;   // 老师在线
    private RelativeLayout askingTextBtn;  // 追问按钮
    private RelativeLayout coachTextBtn;  // 问教练按钮
    private Dialog moreDialog; // 更多的popmenu
    private TextView shareView;  // 分享按钮
    private TextView cancelView;  // 取消问题
    private TextView favView;  // 收藏问题
    private TextView lockView;  // 锁定老师
    private TextView deleteView; // 删除问题
    private TextView complaintView; // 投诉问题
    private PopupWindow addCoinPopup;  // 追加悬赏的popupwindow
    private RelativeLayout addCoinParent;  // 背景
    private LinearLayout addCoinContent;  // 内容
    private GridView addCoinGrid;  // 悬赏
    private TextView addCoinCancel;  // 取消悬赏
    private TextView addCoinSure;  // 开始悬赏
    private PopupWindow imagePopup;  // 选择图片
    private RelativeLayout imagePopupParent;  //背景
    private TextView albumView;  // 相册
    private TextView cameraView;  // 拍照
    private ImageButton volumeView;  // 音量等级对应的button背景
    private TextView audioCurrentTimeView;  // 当前时间
    private TextView audioTotalTimeView;  // 最大时间
    private SeekBar audioSeekBar;  // 播放进度条
    
    private ImageView avHideBtn;  // 缩小语音通话界面
    private TextView avStateView;  // 语音界面显示状态
    private ImageView avTeacherPortrait;  // 老师头像
    private TextView avTeacherName;  // 老师姓名
    private TextView avTeacherCollege;  // 老师学校
    private View avSpeakerLayout;  // 扬声器
    private ImageView avSpeakerBtn;  // 扬声器图标
    private View avHangUpLayout;  // 挂断语音
    private TextView avHangUpView;  // 挂断语音的字
    private View avPrizeLayout;  // 规则按钮
    private ImageView avPrizeBtn;  // 规则图标
    
    private PopupWindow avChatPopup;  // 语音通话界面
    /**
     * Ticks the remaining wait on the change-teacher button; replaced on each start and cancelled
     * in onDestroy.
     */
    private CountDownTimer changeTeacherTimer;  // 可以更换老师的倒计时
    /**
     * Milliseconds since the teacher was last changed, compared with
     * AppConstants.DefaultTimeoutMillis in refreshTeacherInfo; a negative value or one above the
     * timeout lets the button be clicked.
     */
    private long changeTeacherElapsed;  // 距上次更换老师的时间，ms
    /**
     * The waiting label carries a seconds count and uses the wider 86 dp button; the plain label
     * uses 65 dp. Both are converted to pixels once in initViews.
     */
    private int changeBtnWidthWaiting;  // 更换老师按钮在不可点击情况下的宽度，px
    private int changeBtnWidthNormal;  // 更换老师按钮在可点击情况下的宽度，px
    
    /**底部布局状态**/
    private final int BOTTOM_NONE = 0;
    /**
     * These values must match the literal cases 0 to 4 in the applyBottomState switch, so changing
     * one means changing that switch too.
     */
    private final int BOTTOM_ADD_COIN = 1;
    private final int BOTTOM_ADDON = 2;
    private final int BOTTOM_EVALUATED = 3;
    private final int BOTTOM_SUPPLY = 4;
    private int bottomState = 0;
    /**录音相关**/
    private AudioRecorder audioRecorder;
    private final int RECORD_IDLE = 0;  // 初始状态
    private final int RECORD_RECORDING = 1;  // 录音状态
    private final int RECORD_STOPPED = 2;  // 停止录音状态
    /**
     * The loop sleeps RECORD_POLL_UNIT times 200 ms and adds 0.2 s per pass, so reaching 60 s
     * takes 300 passes.
     */
    private final int RECORD_POLL_UNIT = 1;  // 录音轮询单位，200ms
    private final int RECORD_MAX_SECONDS = 60;  // 录音时长限制，60s
    /**
     * Written by the main thread and read by the recording thread; recordLoop keeps running only
     * while this equals RECORD_RECORDING.
     */
    private int recordState = 0;  // 是否是录音状态
    private Dialog recordDialog;
    private String recordPath;  // 录音文件路径地址
    private Thread recordThread;  // 录音线程
    /**
     * Advanced by the recording thread; stopRecording treats anything under 1 s as too short to
     * send.
     */
    private float recordSeconds = 0;  // 录音时长，秒
    private double recordAmplitude = 0.0D;  // 录音音量大小
    private MediaPlayer mediaPlayer;
    /**
     * Paired with playingAudioUrl and handed to the conversation adapter so it can draw each
     * item's play state.
     */
    private int playState;  // 音频状态，0正常，1加载中，2播放中，3暂停
    private String playingAudioUrl;  // 音频url
    /**
     * Index into conversations whose stored current and total time the player writes.
     */
    private int playingIndex;  // 音频在列表中的position
    /**
     * Set from each AudioPlayerItem: true means the event came from a seek bar, so pause and
     * resume jump to the bar's progress instead of toggling.
     */
    private boolean audioSeek = false;  // 音频是否seek
    
    /**
     * Started by startVisitCountdown after a load; stopped and cleared in onResume and onDestroy.
     */
    private CountdownTimer visitTimer;  // 访问推荐倒计时
    
    /**
     * Result of checkBeforeCall; showAvChatCondition and inviteAvChat read it, so it must be set
     * before either runs.
     */
    private AVChatConditionModel avChatCondition;  // 语音前的检查返回参数

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initViews must run before readIntentExtras, because an ENTRY_AVCHAT launch posts
        // showAvChatPopup, which needs parentLayout and the call popup built there. Registering
        // with EventBus last means events only arrive after the question object exists.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.question_detail);
        initViews();
        readIntentExtras();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onResume() {
        // The question is loaded here rather than in onCreate, so coming back to the screen also
        // refreshes it unless a launched screen cleared shouldRefreshOnResume.
        super.onResume();
        if(shouldRefreshOnResume){
            loadQuestion(true);
        }else{
            shouldRefreshOnResume = true;  // 从继续追问接口或补充信息接口返回时阻止二次加载
        }
        // The floating call view is only updated on Android 4.0 (API 14) and later.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
            updateAvChatFloatingView();
        }
        /** 停止访问推荐倒计时 **/
        if(visitTimer != null){
            // A new visit countdown is started by refreshUi when the fresh load arrives, so each
            // resume restarts it from the server's value.
            visitTimer.stop();
            visitTimer = null;
        }
    }
    
    /**
     * 初始化UI
     */
    private void initViews(){
        // Creates shared helpers and the single MediaPlayer used for all conversation audio; its
        // completion, error and prepared callbacks route back into this activity.
        imageLoader = ImageLoader.getInstance();
        portraitOptions = ImageUtils.getDisplayImageOptions(R.drawable.ask_icon_at, 150);
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnPreparedListener(this);
        preferences = AppPreferences.getInstance();
        askEntryHelper = new AskEntryHelper(this);
        userPrefs = UserPrefs.getInstance();
        avChatHelper = AVChatHelper.getInstance();
        initTitleBarWithIcon();
        // The menu icon shows its new-feature variant until the lock-teacher guide preference is
        // set, which happens the first time the menu opens.
        setupTitleBarWithIcon("问题详情", true, preferences.getBoolean("pref_has_shown_lock_teacher_guide") == true ? R.drawable.selector_question_btn_more : R.drawable.selector_question_btn_more_new, this);
        // Built here, before any load, because readIntentExtras may post a request to show it.
        initAvChatPopup();
        
        topView = findViewById(R.id.question_detail_top_view);
        parentLayout = (RelativeLayout)findViewById(R.id.question_detail_parent);
        topLayout = (RelativeLayout)findViewById(R.id.question_detail_top_layout);
        teacherPortrait = (ImageView)findViewById(R.id.question_detail_teacher_portrait);
        teacherName = (TextView)findViewById(R.id.question_detail_teacher_name);
        changeTeacherBtn = (Button)findViewById(R.id.question_detail_teacher_btn);
        changeTypeBtn = (Button)findViewById(R.id.question_detail_type_btn);
        conversationList = (ListView)findViewById(R.id.question_detail_clist);
        conversationAdapter = new ConversationAdapter(this);
        conversationList.setAdapter(conversationAdapter);
        
        addonLayout = (LinearLayout)findViewById(R.id.question_detail_bottom_addon_layout);
        supplyLayout = (LinearLayout)findViewById(R.id.question_detail_bottom_supply_layout);
        addonBtn = (RelativeLayout)findViewById(R.id.question_detail_bottom_addon);
        iknowBtn = (RelativeLayout)findViewById(R.id.question_detail_bottom_iknow);
        addCoinBtn = (RelativeLayout)findViewById(R.id.question_detail_bottom_addcoin);
        supplyBtn = (RelativeLayout)findViewById(R.id.question_detail_bottom_supply);
        askingLayout = (LinearLayout)findViewById(R.id.question_detail_bottom_asking_layout);
        askingTextBtn = (RelativeLayout)findViewById(R.id.question_detail_bottom_asking_text);
        coachTextBtn = (RelativeLayout)findViewById(R.id.question_detail_bottom_coach_text);
        opeLayout = (RelativeLayout)findViewById(R.id.question_detail_bottom_ope_layout);
        formLayout = (RelativeLayout)findViewById(R.id.question_detail_bottom_ope_form_layout);
        speakLayout = (RelativeLayout)findViewById(R.id.question_detail_bottom_ope_speak_layout);
        audioBtn = (ImageView)findViewById(R.id.question_detail_bottom_ope_audio);
        keyboardBtn = (ImageView)findViewById(R.id.question_detail_bottom_ope_keyboard);
        imageBtn = (ImageView)findViewById(R.id.question_detail_bottom_ope_image);
        speakBtn = (TextView)findViewById(R.id.question_detail_bottom_ope_speak);
        sendBtn = (TextView)findViewById(R.id.question_detail_bottom_ope_send);
        inputForm = (EditText)findViewById(R.id.question_detail_bottom_ope_form);
        coachIcon = (ImageView)findViewById(R.id.question_detail_teacher_isCoach);
        // dp2px sizes for the two button states; refreshTeacherInfo switches between them.
        changeBtnWidthWaiting = ViewUtils.dp2px(this, 86);
        changeBtnWidthNormal = ViewUtils.dp2px(this, 65);
        
        changeTeacherBtn.setOnClickListener(this);
        changeTypeBtn.setOnClickListener(this);
        addonBtn.setOnClickListener(this);
        iknowBtn.setOnClickListener(this);
        addCoinBtn.setOnClickListener(this);
        supplyBtn.setOnClickListener(this);
        coachTextBtn.setOnClickListener(this);
        askingTextBtn.setOnClickListener(this);
        audioBtn.setOnClickListener(this);
        keyboardBtn.setOnClickListener(this);
        imageBtn.setOnClickListener(this);
        sendBtn.setOnClickListener(this);
        inputForm.addTextChangedListener(inputWatcher);
        speakBtn.setOnTouchListener(speakTouchListener);
        // Each global layout pass calls scrollToLastIfKeyboardUp, so the list jumps to the newest
        // item whenever the soft keyboard shrinks the layout.
        parentLayout.getViewTreeObserver().addOnGlobalLayoutListener(this::scrollToLastIfKeyboardUp);
    }
    
    /**
     * Detects the soft keyboard by comparing the root view's height with the activity layout's
     * height; a gap of at least 100 dp counts as keyboard up. On a screen where 100 dp is 300 px,
     * a 900 px gap scrolls the list to its last row while a small gap from bars does not.
     */
    final void scrollToLastIfKeyboardUp() {
        // 1. 如果键盘弹起，列表滚动到底部
        final int mFOUR_BUTTON_TOUCH_MIN_THRESHOLD_DP = 100;  // 键盘模式的经验值
        int heightDiff = parentLayout.getRootView().getHeight() - parentLayout.getHeight();  // check 键盘
        if (heightDiff >= ViewUtils.dp2px(QuestionDetailActivity.this, mFOUR_BUTTON_TOUCH_MIN_THRESHOLD_DP)) {  // Keyboard up 键盘弹起
            conversationList.smoothScrollToPosition(conversationList.getCount() - 1);
        }
    }
    
    /**
     * 更换老师的倒计时
     * @param time 剩余时间
     */
    private void startChangeTeacherCountdown(long time){
        // Cancel any running timer first so two timers never write to the button at once.
        if(changeTeacherTimer != null){
            changeTeacherTimer.cancel();
        }
        changeTeacherTimer = new CountDownTimer(time, 1000) {
            
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division shows whole seconds left, so 45 999 ms displays as 45.
                changeTeacherBtn.setText("更换老师 " + millisUntilFinished/1000);
            }
            
            @Override
            public void onFinish() {
                // Setting the elapsed time to Integer.MAX_VALUE puts it above
                // AppConstants.DefaultTimeoutMillis as long as that is smaller, so the refresh
                // makes the button clickable and cancels this timer.
                changeTeacherElapsed = 2147483647; // 2147483647约24天
                refreshTeacherInfo();
            }
        };
        changeTeacherTimer.start();
    }
    
    /**
     * 初始化popmenu弹框
     */
    private void initMorePopup(){
        // A new dialog and views are built on every menu tap, so anything set only in
        // refreshMoreMenu must be applied after this call, as onClick does.
        View dialog = LayoutInflater.from(this).inflate(R.layout.pop_question_detail_more, null);
        moreDialog = PopupUtils.createBottomDialog(this, dialog, null, null);
        shareView = (TextView)dialog.findViewById(R.id.pop_question_detail_share);
        cancelView = (TextView)dialog.findViewById(R.id.pop_question_detail_cancel);
        favView = (TextView)dialog.findViewById(R.id.pop_question_detail_fav);
        lockView = (TextView)dialog.findViewById(R.id.pop_question_detail_lock);
        deleteView = (TextView)dialog.findViewById(R.id.pop_question_detail_delete);
        complaintView = (TextView)dialog.findViewById(R.id.pop_question_detail_complaint);
        
        // Only favorite and share get a fixed listener; the other four items get this activity or
        // null from refreshMoreMenu, depending on what the question allows.
        favView.setOnClickListener(this);
        shareView.setOnClickListener(this);
    }
    
    /**
     * 初始化语音通话弹框
     */
    private void initAvChatPopup(){
        View view = LayoutInflater.from(this).inflate(R.layout.pop_question_detail_avchat, null);
        // Dismissing the call popup in any way re-evaluates the floating call view, so the
        // floating entry returns while a call is active.
        avChatPopup = PopupUtils.createPopupWindow(view, R.style.scale_from_bottom);
        avChatPopup.setOnDismissListener(this::updateAvChatFloatingView);
        avHideBtn = (ImageView)view.findViewById(R.id.avchat_hide_btn);
        avStateView = (TextView)view.findViewById(R.id.avchat_state_view);
        avTeacherPortrait = (ImageView)view.findViewById(R.id.avchat_teacher_portrait_view);
        avTeacherName = (TextView)view.findViewById(R.id.avchat_teacher_name_view);
        avTeacherCollege = (TextView)view.findViewById(R.id.avchat_teacher_college_view);
        avSpeakerLayout = view.findViewById(R.id.avchat_speaker_layout);
        avSpeakerBtn = (ImageView)view.findViewById(R.id.avchat_speaker_btn);
        avHangUpLayout = view.findViewById(R.id.avchat_hang_up_layout);
        avHangUpView = (TextView)view.findViewById(R.id.avchat_hang_up_view);
        avPrizeLayout = view.findViewById(R.id.avchat_prize_layout);
        avPrizeBtn = (ImageView)view.findViewById(R.id.avchat_prize_btn);
        
        avHideBtn.setOnClickListener(this);
        avSpeakerLayout.setOnClickListener(this);
        avHangUpLayout.setOnClickListener(this);
        avPrizeLayout.setOnClickListener(this);
    }
    
    /**
     * 初始化追加悬赏的弹框
     */
    private void initAddcoinPopup(){
        // Built once and reused; each opening only replaces the grid adapter in showAddcoinPopup.
        if(addCoinPopup == null){
            View view = LayoutInflater.from(this).inflate(R.layout.pop_question_detail_addcoin, null);
            addCoinPopup = PopupUtils.createPopupWindow(view);
            addCoinParent = (RelativeLayout)view.findViewById(R.id.question_detail_addcoin_parent);
            addCoinContent = (LinearLayout)view.findViewById(R.id.question_detail_addcoin_content);
            addCoinGrid = (GridView)view.findViewById(R.id.question_detail_addcoin_list);
            addCoinCancel = (TextView)view.findViewById(R.id.question_detail_addcoin_btn_cancel);
            addCoinSure = (TextView)view.findViewById(R.id.question_detail_addcoin_btn_sure);
            
            // The background and the cancel button both go through dismissClickListener, which
            // closes every popup, not only this one.
            addCoinParent.setOnClickListener(dismissClickListener);
            addCoinContent.setOnClickListener(null);  // 为了主体内容屏蔽点击
            addCoinCancel.setOnClickListener(dismissClickListener);
            addCoinSure.setOnClickListener(this);
        }
    }
    
    /**
     * 判断是否需要分享弹框，弹窗
     */
    private void showSharePromptIfNeeded(){
        // Runs on every successful load, so the prompt reappears each time while the server still
        // flags the question.
        if(question.isNeedRemindShare()){
            PopupUtils.popGeneralAlertWindow(this, parentLayout, null, question.getSharePopHintText(), question.getSharePopCancelText(), null, question.getSharePopSureText(), this::shareQuestion);
        }
    }
    
    /**
     * 读取启动参数
     */
    private void readIntentExtras(){
        // An empty Question is created so later code never sees null; only its id is set here and
        // the rest comes from the first load.
        question = new Question();
        Intent intent = getIntent();
        if(intent != null){
            firstOpen = intent.getBooleanExtra(EXTRA_FIRST_OPEN, false);
            int questionId = intent.getIntExtra(EXTRA_QUESTION_ID, 0);
            long userId = userPrefs.getUserId();
            // An id of 0 or below, including a missing extra, leaves the id unset and skips the
            // local change-teacher lookup.
            if(questionId > 0){
                question.setSqid(questionId);
                // Returns the single stored row for this question and user, or null when the
                // teacher has never been changed on this device.
                changeTeacherInfo = new Select().from(QuestionChangeTeacherInfo.class).where("questionId=?", questionId).and("userId=?", userId).executeSingle();
            }
            entry = intent.getIntExtra(EXTRA_ENTRY, ENTRY_NORMAL);
            if(entry == ENTRY_AVCHAT){  // 语音通话入口，打开通话界面
                // Posted to parentLayout so it runs after the view hierarchy is attached, which
                // showing a PopupWindow needs.
                postShowAvChatPopup();
            }
        }
    }
    
    /**
     * 从服务器获取问题详情
     * @param is_show_qpd 是否显示加载框
     */
    private void loadQuestion(boolean is_show_qpd){
        // The result arrives on the handler as MSG_GET_QUESTION_SUCCESS, which calls refreshUi, or
        // MSG_GET_QUESTION_FAIL; either message hides this dialog.
        if(is_show_qpd){
            ProgressDialogs.showProgressDialog(this, true, "正在加载");
        }
        CoreApplication.appServices.getQuestionDetail(question.getSqid(), firstOpen?1:0, handler, MSG_GET_QUESTION_SUCCESS, MSG_GET_QUESTION_FAIL);
        // Cleared right after the request, so only the first load after launch from asking passes
        // 1.
        firstOpen = false;
    }
    
    /**
     * 刷新界面
     * 
     */
    private void refreshUi(){
        // Order matters: conversations are merged before the adapter receives them,
        // computeChangeTeacherWait runs before refreshTeacherInfo reads the elapsed time, and
        // computeBottomState runs before applyBottomState.
        if(question != null){
            String statusStr = question.getStatusStr();
            // The title is the subject name, then Q and the id, then a dash and the status, so
            // question 123 reads name + Q123- + status.
            setTitleText(Subject.getSubjectNameById(question.getSubjectId()) + "Q" + question.getSqid() + "-" + statusStr);
            mergeConversations(question.getConversationList());
            conversationAdapter.setListData(conversations);
            conversationAdapter.setKeyPoint(question.getKeyPoint());
            // Selecting the last row shows the newest message after each load.
            conversationList.setSelection(conversationList.getAdapter().getCount() - 1);
            conversationAdapter.notifyDataSetChanged();
            /**存储当前问题的通话信息**/
            if(AVChatHelper.getInstance().isEnabled()){
                saveAvChatPrefs();
                updateAvChatFloatingView();
            }
            /**计算是否可以更换老师的时间间隔**/
            computeChangeTeacherWait();
            refreshTeacherInfo();
            refreshTypeBtn();
            computeBottomState();
            applyBottomState();
            showAddcoinHint();  // 是否显示悬赏提示
            showSharePromptIfNeeded();
            startVisitCountdown();
        }
    }
    
    /**
     * 启动访问推荐倒计时，结束后重新加载问题
     */
    private void startVisitCountdown(){
        // A positive countdown from the server starts a timer that reloads the question without a
        // progress dialog when it ends; it is not restarted while one is already running.
        int time = question.getVisitRecommendCountdown();
        if(time > 0 && visitTimer == null){
            visitTimer = new CountdownTimer(time, handler, true, new CountdownTimer.TimerListener() {
                
                @Override
                public void onTimerTask(int msgID) {
                    
                }
                
                @Override
                public void onOverTask() {  // 访问倒计时结束
                    // The field is cleared before reloading, because the reload's refreshUi starts
                    // a new timer only when visitTimer is null.
                    visitTimer.stop();
                    visitTimer = null;
                    loadQuestion(false);
                }
            });
            visitTimer.start();
        }
    }
    
    /**
     * 合并列表
     * @param netList 服务器返回的对话列表
     */
    private void mergeConversations(List<QuestionConversation> netList){
        // Created lazily, since reloads on a question switch set the list to null.
        if(conversations == null){
            conversations = new ArrayList<QuestionConversation>();
        }
        // An empty or missing server list clears the local one; otherwise local items are kept and
        // only server items past the local size are appended. For example 3 local and 5 server
        // items append server items 3 and 4, while 5 local and 3 server items leave the list
        // unchanged.
        if(netList == null || netList.size() == 0){
            conversations.clear();
        }
        int sourceNum = conversations.size();
        int targetNum = netList == null ? 0 : netList.size();
        if(sourceNum < targetNum){
            conversations.addAll(netList.subList(sourceNum, targetNum));
        }
    }
    
    /**
     * 刷新老师信息，包括头像，姓名，是否可以更换老师
     */
    private void refreshTeacherInfo(){
        // The teacher header needs both a name and a portrait; missing either falls back to the
        // default icon and the all-teachers label.
        String name = question.getTeacherName();
        String portrait = question.getTeacherPortrait();
        if(!TextUtils.isEmpty(name) && !TextUtils.isEmpty(portrait)){
            imageLoader.displayImage(portrait, teacherPortrait, portraitOptions);
            teacherName.setText(name + "老师");
            
        }else{
            teacherPortrait.setImageResource(R.drawable.ask_icon_at);
            teacherName.setText("所有老师");
        }
        // An online teacher shows both the coach badge in the header and the coach button in the
        // bottom bar.
        if(question.isOnlineTeacher()){
            coachIcon.setVisibility(View.VISIBLE);
            coachTextBtn.setVisibility(View.VISIBLE);
        }else{
            coachIcon.setVisibility(View.GONE);
            coachTextBtn.setVisibility(View.GONE);
        }
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)changeTeacherBtn.getLayoutParams();
        String buttonLabel = "更换老师";
        // Three outcomes: clickable, blue and normal width when the wait is over or the elapsed
        // time is negative; gray, wider and counting down while still waiting; gray and normal
        // width when the server forbids changing.
        if(question.isCanChangeTeacher()){  // 可以更换老师
            if(changeTeacherElapsed < 0 || changeTeacherElapsed > AppConstants.DefaultTimeoutMillis){
                changeTeacherBtn.setClickable(true);
                params.width = changeBtnWidthNormal;
                changeTeacherBtn.setBackgroundResource(R.drawable.question_btn_blue);
                changeTeacherBtn.setTextColor(getResources().getColor(R.color.white));
                if(changeTeacherTimer != null){
                    changeTeacherTimer.cancel();
                }
            }else{
                changeTeacherBtn.setClickable(false);
                params.width = changeBtnWidthWaiting;
                changeTeacherBtn.setBackgroundResource(R.drawable.question_btn_gray_border);
                changeTeacherBtn.setTextColor(getResources().getColor(R.color.public_gray));
                // Remaining wait: if the timeout were 300 000 ms and 120 000 ms had passed, the
                // label reads 更换老师 180 and the countdown runs for 180 s.
                long l = AppConstants.DefaultTimeoutMillis - changeTeacherElapsed;
                buttonLabel = "更换老师 " + l/1000;
                startChangeTeacherCountdown(l);
            }
        }else{  // 不能更换老师
            changeTeacherBtn.setClickable(false);
            params.width = changeBtnWidthNormal;
            changeTeacherBtn.setBackgroundResource(R.drawable.question_btn_gray_border);
            changeTeacherBtn.setTextColor(getResources().getColor(R.color.public_gray));
        }
        // Reassigning the layout params applies the width change.
        changeTeacherBtn.setLayoutParams(params);
        changeTeacherBtn.setText(buttonLabel);
    }
    
    /**
     * 刷新更改解答类型按钮
     */
    private void refreshTypeBtn(){
        // The button is active for every type except 0 and 2, and for type 1 only when the server
        // allows changing. For example type 1 with isCanChangeType false is gray, and type 3 is
        // active.
        int type = question.getType();
        if(type != 2 && type != 0 && (type != 1 || question.isCanChangeType())){
            changeTypeBtn.setClickable(true);
            changeTypeBtn.setBackgroundResource(R.drawable.question_btn_blue_border);
            changeTypeBtn.setTextColor(getResources().getColor(R.color.public_blue_new));
        }else{
            changeTypeBtn.setClickable(false);
            changeTypeBtn.setBackgroundResource(R.drawable.question_btn_gray_border);
            changeTypeBtn.setTextColor(getResources().getColor(R.color.public_gray));
        }
    }
    
    /**
     * 保存当前问题的通话信息，供悬浮按钮使用
     */
    private void saveAvChatPrefs(){
        // Details are stored only while no call is in progress (state 0), so an ongoing call keeps
        // the question, token and teacher it started with; cancel and hang-up read that token
        // back.
        if(avChatHelper.getAVChatState() != 0){
            return;
        }
        int sqid = question.getSqid();
        String token = question.getToken();
        String portrait = question.getTeacherPortrait();
        String name = question.getTeacherName();
        String college = question.getTeacherCollege();
        preferences.set("pref_current_av_question_id", sqid);
        preferences.set("pref_current_av_question_token", token);
        preferences.set("pref_current_av_teacher_portrait", portrait);
        preferences.set("pref_current_av_teacher_name", name);
        preferences.set("pref_current_av_teacher_college", college);
    }
    
    /**
     * 判断是否开启悬浮按钮
     */
    final void updateAvChatFloatingView(){
    	// In state 0 the floating view is shown only if this question can be called; in any other
    	// state toggleAVChatFloatingView is told whether the popup is showing.
    	int currentState = avChatHelper.getAVChatState() ;
        Logger.d("DYJ", "current question id: "+question.getSqid() + ", state: "+currentState + ", isCanCall: "+question.isCanCall());
        if(currentState == 0){  // 默认状态
            if(question.isCanCall()){
            	avChatHelper.showAVChatFloatingView();
            }
        }else{
        	avChatHelper.toggleAVChatFloatingView(this, avChatPopup.isShowing());
        }
    }
    
    /**
     * 更新popmenu中的button
     */
    private void refreshMoreMenu(){
        /**刷新分享**/
        shareView.setVisibility(question.isCanShare()?View.VISIBLE:View.GONE);
        /**刷新取消问题**/
        if(question.isCanCancel()){
            // Items the question does not allow are grayed and passed a null listener; the menu
            // must already be built by initMorePopup, since every view here comes from it.
            ViewUtils.setTextColorAndListener(cancelView, getResources().getColor(R.color.public_black), this);
        }else{
            ViewUtils.setTextColorAndListener(cancelView, getResources().getColor(R.color.public_gray), null);
        }
        /**刷新收藏问题**/
        favView.setText(question.isFaved()?"取消收藏":"收藏");
        /**刷新锁定老师**/
        lockView.setText(question.getLockStatus() == 1?"解除锁定老师":"锁定老师");
        // A lock status of 1 means locked, so the label offers unlocking; the click sends the
        // opposite status.
        if(question.isCanLock()){
            ViewUtils.setTextColorAndListener(lockView, getResources().getColor(R.color.public_title), this);
        }else{
            ViewUtils.setTextColorAndListener(lockView, getResources().getColor(R.color.question_pop_text_disable), null);
        }
        /**刷新删除问题**/
        if(question.isCanDelete()){
            ViewUtils.setTextColorAndListener(deleteView, getResources().getColor(R.color.public_black), this);
        }else{
            ViewUtils.setTextColorAndListener(deleteView, getResources().getColor(R.color.public_gray), null);
        }
        /**刷新投诉老师**/
        if(question.isCanComplaintTeacher()){
            ViewUtils.setTextColorAndListener(complaintView, getResources().getColor(R.color.public_black), this);
        }else{
            ViewUtils.setTextColorAndListener(complaintView, getResources().getColor(R.color.public_gray), null);
        }
    }
    
    /**
     * 展示完善状态
     */
    final void showSupplyState(){
        // Used as the callback of the follow-up price dialogs and from onAddonClick to switch the
        // bottom bar to the input area.
        bottomState = BOTTOM_SUPPLY;
        applyBottomState();
    }
    
    /**
     * 校正底部状态
     */
    private void computeBottomState(){
        // Priority: add coin beats supply, then follow-up, then evaluated, then nothing. A
        // question allowing both coin and supply gets BOTTOM_ADD_COIN, and applyBottomState still
        // reveals the supply button inside it.
        if(question.isCanAddCoin() || question.isCanSupply()){
            if(question.isCanAddCoin()){  // 展示悬赏
                bottomState = BOTTOM_ADD_COIN;
            }else{  // 展示完善
                bottomState = BOTTOM_SUPPLY;
            }
        }else if(question.isCanAddon()){  // 展示追问
            bottomState = BOTTOM_ADDON;
        }else if(question.isHasEvaluate()){  // 已评价
            bottomState = BOTTOM_EVALUATED;
        }else{  // 展示空
            bottomState = BOTTOM_NONE;
        }
    }
    
    /**
     * 刷新底部布局
     */
    private void applyBottomState(){
        // Arguments to setBottomVisibility are, in order, supplyLayout, addonLayout, askingLayout
        // and opeLayout. Case 1 shows supplyLayout and toggles supplyBtn inside it, case 2 the
        // follow-up buttons, case 3 the asking bar and case 4 the input bar in text mode; any
        // other value changes nothing.
        switch (bottomState) {
            case 0:
                setBottomVisibility(View.GONE, View.GONE, View.GONE, View.GONE);
                break;
            case 1:
                setBottomVisibility(View.VISIBLE, View.GONE, View.GONE, View.GONE);
                supplyBtn.setVisibility(question.isCanSupply()?View.VISIBLE:View.GONE);
                break;
            case 2:
                setBottomVisibility(View.GONE, View.VISIBLE, View.GONE, View.GONE);
                // The 'I know' button, which opens evaluation, appears only while the question
                // awaits evaluation.
                iknowBtn.setVisibility(question.isWaitingEvaluate()?View.VISIBLE:View.GONE);
                break;
            case 3:
                setBottomVisibility(View.GONE, View.GONE, View.VISIBLE, View.GONE);
                break;
            case 4:
                setBottomVisibility(View.GONE, View.GONE, View.GONE, View.VISIBLE);
                speakLayout.setVisibility(View.GONE);
                formLayout.setVisibility(View.VISIBLE);
                break;
        }
    }
    
    /**
     * 更新顶部layout显示状态，已评价时隐藏
     */
    private void updateTopLayout(){
        if(question.isHasEvaluate()){
            topLayout.setVisibility(View.GONE);
        }else{
            topLayout.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * 设置底部4个子布局的可见性
     */
    private void setBottomVisibility(int sup, int add, int ask, int ope){
        supplyLayout.setVisibility(sup);
        addonLayout.setVisibility(add);
        askingLayout.setVisibility(ask);
        opeLayout.setVisibility(ope);
    }
    
    @Override
    public void onClick(View view) {
        // One click handler serves the screen, the menu dialog, the coin popup, the call popup and
        // the image chooser; branches are chosen by view id.
        switch (view.getId()) {
            case R.id.question_detail_addcoin_btn_sure:  // 追加悬赏
                // submitAddcoin reads the selection from coinAdapter, which still exists after the
                // popup is dismissed.
                dismissAllPopups();
                submitAddcoin();
                break;
            case R.id.avchat_hide_btn:  // 隐藏语音悬浮窗
                // The popup is dismissed first so isShowing is false when the floating view is
                // toggled.
                avChatPopup.dismiss();
                avChatHelper.toggleAVChatFloatingView(this, avChatPopup.isShowing());
                break;
            case R.id.avchat_prize_layout:  // 查看语音通话规则
                showAvRule();
                break;
            case R.id.avchat_speaker_layout:  // 切换扬声器和听筒通话
                avChatHelper.toggleSpeaker();
                avSpeakerBtn.setImageResource(avChatHelper.isSpeakerEnabled() ? R.drawable.question_btn_speaker_active : R.drawable.question_btn_speaker);
                break;
            case R.id.avchat_hang_up_layout:  // 挂断语音通话
                // State 1 (calling) cancels the invite, state 2 (connected) hangs up, and other
                // states ignore the tap.
                int state = avChatHelper.getAVChatState();
                if(state == 1){
                    cancelInviteAvChat();
                }else if(state == 2){
                    hangupAvChat();
                }
                break;
            case R.id.pop_question_detail_parent:
                dismissAllPopups();
                break;
            case R.id.pop_question_detail_share:  // 分享
                dismissAllPopups();
                shareQuestion();
                break;
            case R.id.pop_question_detail_cancel:  // 撤回问题
                dismissAllPopups();
                confirmWithdraw();
                break;
            case R.id.pop_question_detail_fav:  // 收藏问题
                dismissAllPopups();
                if(question.isFaved()){
                    unfavoriteQuestion();
                }else{
                    favoriteQuestion();
                }
                break;
            case R.id.pop_question_detail_lock:  // 锁定老师
                dismissAllPopups();
                ProgressDialogs.showProgressDialog(this, false, "正在操作");
                // Sends the opposite of the current lock status; the handler flips the local
                // status only on success.
                CoreApplication.appServices.lockQuestion(question.getToken(), question.getLockStatus()==1?0:1, handler, MSG_LOCK_SUCCESS, MSG_LOCK_FAIL);
                break;
            case R.id.pop_question_detail_delete:  // 删除问题
                dismissAllPopups();
                confirmDelete();
                break;
            case R.id.pop_question_detail_complaint:  // 投诉老师
                // Screens opened from here clear shouldRefreshOnResume so returning does not
                // reload; the other launches below do the same.
                shouldRefreshOnResume = false;
                dismissAllPopups();
                QuestionReportActivity.gotoActivity(this, question.getSqid());
                break;
            case R.id.pop_user_modify_avatar_from_album:  // 本地相册
                dismissAllPopups();
                shouldRefreshOnResume = false;
                MediaUtil.startMediaPicActivity(this, REQUEST_ALBUM);
                break;
            case R.id.pop_user_modify_avatar_from_camera:  // 照相
                dismissAllPopups();
                shouldRefreshOnResume = false;
                // The returned path is kept because onActivityResult needs it to find the photo.
                cameraPhotoPath = MediaUtil.startCamera(this, REQUEST_CAMERA);
                break;
            case R.id.public_ab_icon_menu:
                // Rebuilt on every open so labels and enabled items match the current question.
                initMorePopup();
                refreshMoreMenu();
                try {
                    // Opening the menu marks the lock-teacher guide as seen and switches the icon;
                    // a BadTokenException from showing the dialog is logged instead of crashing.
                    this.moreDialog.show();
                    preferences.set("pref_has_shown_lock_teacher_guide", true);
                    menuIcon.setImageResource(R.drawable.selector_question_btn_more);
                } catch (WindowManager.BadTokenException e) {
                    Logger.e("DYJ", "QuestionDetailActivity bad token exception", e);
                }
                break;
            case R.id.question_detail_type_btn:
                confirmAnswerType();
                break;
            case R.id.question_detail_teacher_btn:
                shouldRefreshOnResume = false;
                // The chosen teacher comes back under REQUEST_CHOOSE_TEACHER.
                ChooseTeacherActivity.gotoActivityForResult(this, question.getTeacherId(), question.getTeacherName(), REQUEST_CHOOSE_TEACHER);
                break;
            case R.id.question_detail_bottom_addon:  // 追问按钮
                onAddonClick();
                break;
            case R.id.question_detail_bottom_iknow:  // 知道了按钮
                shouldRefreshOnResume = false;
                QuestionEvaluateActivity.gotoActivity(this, question.getSqid());
                break;
            case R.id.question_detail_bottom_addcoin:  // 追加悬赏按钮
                showAddcoinPopup();
                break;
            case R.id.question_detail_bottom_supply:  // 完善信息按钮
                // Switches the bar to the input area directly, without the follow-up price checks
                // of onAddonClick.
                bottomState = BOTTOM_SUPPLY;
                applyBottomState();
                break;
            case R.id.question_detail_bottom_coach_text:  // 问教练按钮
                WebActivity.gotoWebActivity(this, userPrefs.getBuyAuditionO2oUrl(), "一对一试听课");
                break;
            case R.id.question_detail_bottom_asking_text:  // 提问按钮
                // Starts a new question through AskEntryHelper, preset with this question's
                // teacher; its picture results return under the two system request codes.
                askEntryHelper.displayAskEntry(this, parentLayout, REQUEST_SYSTEM_ALBUM, REQUEST_SYSTEM_CAMERA, true, question.getTeacherId(), question.getTeacherName());
                break;
            case R.id.question_detail_bottom_ope_image:  // 图片按钮
                showImagePopup();
                break;
            case R.id.question_detail_bottom_ope_send:  // 发送按钮
                sendText();
                break;
            case R.id.question_detail_bottom_ope_audio:  // 弹出录音
                showAudioInput();
                break;
            case R.id.question_detail_bottom_ope_keyboard:  // 弹出文字键盘
                showKeyboardInput();
                break;
            default:
                break;
        }
    }
    
    /**
     * 撤回问题
     */
    private void confirmWithdraw(){
        // The confirm button runs withdrawQuestion; cancelling does nothing.
        PopupUtils.popGeneralAlertWindow(this, parentLayout, null, "您确定要撤回该问题吗？", "取消", null, "确认撤回", this::withdrawQuestion);
    }
    
    /**
     * 撤回问题接口调用
     */
    final void withdrawQuestion(){
        ProgressDialogs.showProgressDialog(this, false, "正在撤回");
        // Besides success and failure, the service may report a low balance through
        // MSG_COIN_NOT_ENOUGH, which opens the recharge prompt.
        CoreApplication.appServices.withdrawQuestion(question.getSqid(), handler, MSG_WITHDRAW_SUCCESS, MSG_WITHDRAW_FAIL, MSG_COIN_NOT_ENOUGH);
    }
    
    /**
     * 删除问题
     */
    private void confirmDelete(){
        PopupUtils.popGeneralAlertWindow(this, parentLayout, null, "您确定要删除该问题吗？", "取消", null, "确认删除", this::deleteQuestion);
    }
    
    /**
     * 删除问题接口
     */
    final void deleteQuestion(){
        ProgressDialogs.showProgressDialog(this, false, "正在删除");
        // On success the handler shows a toast and finishes the activity.
        CoreApplication.appServices.deleteQuestion(question.getSqid(), handler, MSG_DELETE_SUCCESS, MSG_DELETE_FAIL, MSG_COIN_NOT_ENOUGH);
    }
    
    /**
     * 修改老师
     */
    private void changeTeacher(){
        ProgressDialogs.showProgressDialog(this, false, "修改老师");
        // question already holds the new teacher, set in onActivityResult before this call, so its
        // teacher id is the one submitted.
        CoreApplication.appServices.changeQuestionTeacher(question.getSqid(), question.getTeacherId(), handler, MSG_CHANGE_TEACHER_SUCCESS, MSG_CHANGE_TEACHER_FAIL, MSG_COIN_NOT_ENOUGH);
    }
    
    /**
     * 计算距上次更换老师的时间
     */
    private void computeChangeTeacherWait(){
        // With no stored change the subtraction is from 0, giving the current epoch time in
        // milliseconds, so the button counts as free unless the timeout exceeds that. With a
        // change 30 000 ms ago the result is 30 000.
        changeTeacherElapsed = System.currentTimeMillis() - (changeTeacherInfo == null ? 0:changeTeacherInfo.getLastChangeTime());
    }
    
    /**
     * 持久化更换老师的时间
     */
    private void saveChangeTeacherTime(){
        // Loads the row again, creates it when missing, stores the current time, and reads it back
        // so changeTeacherInfo holds the saved row for the next computeChangeTeacherWait.
        long userId = userPrefs.getUserId();
        int questionId = question.getSqid();
        long now = System.currentTimeMillis();
        changeTeacherInfo = new Select().from(QuestionChangeTeacherInfo.class).where("questionId=?", questionId).and("userId=?", userId).executeSingle();
        if(changeTeacherInfo == null){
            changeTeacherInfo = new QuestionChangeTeacherInfo(userId, questionId);
        }
        changeTeacherInfo.setLastChangeTime(now);
        changeTeacherInfo.save();
        changeTeacherInfo = new Select().from(QuestionChangeTeacherInfo.class).where("questionId=?", questionId).and("userId=?", userId).executeSingle();
    }
    
    /**
     * 收藏问题
     */
    private void favoriteQuestion(){
        ProgressDialogs.showProgressDialog(this, false, "正在收藏");
        // Both favorite calls use the question token and an action string; the handler updates the
        // local flag and menu on success.
        CoreApplication.appServices.operateQuestion(question.getToken(), "add_favorite", handler, MSG_FAV_SUCCESS, MSG_FAV_FAIL);
    }
    
    /**
     * 取消收藏
     */
    private void unfavoriteQuestion(){
        ProgressDialogs.showProgressDialog(this, false, "正在提交");
        CoreApplication.appServices.operateQuestion(question.getToken(), "del_favorite", handler, MSG_UNFAV_SUCCESS, MSG_UNFAV_FAIL);
    }
    
    /**
     * 切换解答方式
     */
    private void confirmAnswerType(){
        // The confirm label shows the price difference: with an answer price of 10 and an idea
        // price of 4 it reads 6金币要详解.
        PopupUtils.popGeneralAlertWindow(this, parentLayout, null, "真的要详解了么？！", "取消", null, (preferences.getInteger("pref_ask_answer_price")-preferences.getInteger("pref_ask_idea_price"))+"金币要详解", this::changeAnswerType);
    }
    
    /**
     * Success reloads the question so the type button and follow-up prices reflect the new type.
     */
    final void changeAnswerType(){
        ProgressDialogs.showProgressDialog(this, false, "正在提交");
        CoreApplication.appServices.changeQuestionAnswerType(question.getSqid(), handler, MSG_CHANGE_TYPE_SUCCESS, MSG_CHANGE_TYPE_FAIL, MSG_COIN_NOT_ENOUGH);
    }
    
    /**
     * 是否显示悬赏提示并置标识位
     */
    private void showAddcoinHint(){
        // The key ends with the question id, so question 123 uses
        // pref_already_show_question_addcoin123 and shows the reminder at most once on this
        // device; showAddcoinRemind also limits it to once per activity instance.
        String key = "pref_already_show_question_addcoin" + question.getSqid();
        boolean alreadyShow = preferences.getBoolean(key);
        if(question.isNeedRemindAddCoin() && showAddcoinRemind && !alreadyShow){
            showAddcoinRemind = false;
            // Choosing to raise the reward opens the coin picker directly.
            PopupUtils.popGeneralAlertWindow(this, parentLayout, null, "亲，你的问题把老师吓尿了！所谓重赏之下，必有“勇师”，让老师把尿憋回去", "取消", null, "重赏", this::showAddcoinPopup);
            preferences.set(key, true);
        }
    }
    
    /**
     * 展示追加悬赏的选择popupwindow
     */
    final void showAddcoinPopup(){
        initAddcoinPopup();
        // Options come from a stored JSON array; fewer than two parsed values, a null array or a
        // parse error fall back to AppConstants.AskCoinOptions. For example [5,10,20] gives three
        // options, while [5] uses the defaults.
        String valueString = preferences.getString("pref_ask_coin_list");
        List<Integer> coinValues = new ArrayList<Integer>();
        try {
            JSONArray array = JsonUtils.toJSONArray(valueString);
            if(array != null){
                for (int i=0;i<array.size();i++) {
                    coinValues.add(array.getIntValue(i));
                }
            }
        } catch (Exception e) {
            Logger.e("DYJ", "QuestionDetailActivity generate coin list Exception", e);
        }
        List<Integer> coinList = (coinValues.size() < 2 ? AppConstants.AskCoinOptions : coinValues);
        // A new adapter is created on each opening, and submitAddcoin reads its selection.
        coinAdapter = new CoinAdapter(this, coinList);
        addCoinGrid.setAdapter(coinAdapter);
        try {
            addCoinPopup.showAtLocation(parentLayout, Gravity.CENTER, 0, 0);
        } catch (WindowManager.BadTokenException e) {
            Logger.e("DYJ", "QuestionDetailActivity bad token exception", e);
        }
    }
    
    /**
     * 追加悬赏提交
     */
    private void submitAddcoin(){
        // The adapter exists here because this runs only from the coin popup's confirm button,
        // after showAddcoinPopup.
        int num = coinAdapter.getSelectedValue();
        ProgressDialogs.showProgressDialog(this, false, "正在提交");
        CoreApplication.appServices.addCoinForQuestion(question.getSqid(), num, handler, MSG_ADD_COIN_SUCCESS, MSG_ADD_COIN_FAIL, MSG_COIN_NOT_ENOUGH);
    }
    
    /**
     * 关闭所有弹框
     */
    void dismissPopupsFromView(View view){
        // The clicked view is ignored; any dismiss tap closes all popups.
        dismissAllPopups();
    }
    
    /**
     * 展示录音布局
     */
    private void showAudioInput(){
        speakLayout.setVisibility(View.VISIBLE);
        formLayout.setVisibility(View.GONE);
        // Voice input replaces the keyboard, so it is hidden and the image button takes the send
        // button's place.
        AndroidUtils.closeInputKeyboard(inputForm);
        sendBtn.setVisibility(View.GONE);
        imageBtn.setVisibility(View.VISIBLE);
    }
    
    /**
     * 展示文字输入布局
     */
    private void showKeyboardInput(){
        speakLayout.setVisibility(View.GONE);
        formLayout.setVisibility(View.VISIBLE);
        inputForm.requestFocus();
        AndroidUtils.openInputKeyboard(inputForm);
        // Restores the send or image button for any text already typed.
        String text = inputForm.getText().toString().trim();
        updateSendButton(text);
    }
    
    /**
     * 根据文字输入框内容变更应该展示的button
     */
    private void updateSendButton(String text){
        // Callers pass trimmed text, so whitespace alone counts as empty and keeps the image
        // button.
        if(TextUtils.isEmpty(text)){
            imageBtn.setVisibility(View.VISIBLE);
            sendBtn.setVisibility(View.GONE);
        }else{
            imageBtn.setVisibility(View.GONE);
            sendBtn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 追问按钮被按下
     */
    private void onAddonClick(){
        // When follow-ups cost coins, type 1 offers paying for the follow-up, which only opens the
        // input bar, or upgrading through changeAnswerTypeFromAddon; type 2 only offers paying;
        // any other type, or no charge, goes straight to the input bar. Prices come from
        // preferences.
        if(question.isNeedCoinWhenAddon()){
            if(question.getType() == 1){
                int ideaPrice = preferences.getInteger("pref_ask_price_idea_expire");
                int difference = preferences.getInteger("pref_ask_answer_price")-preferences.getInteger("pref_ask_idea_price");
                // The left button carries the follow-up price and runs showSupplyState, while the
                // right one upgrades for the difference, for example 10 minus 4 gives 6 coins.
                PopupUtils.popGeneralAlertWindow(this, parentLayout, null, "第三次以后每次追问需要"+ideaPrice+"金币\n或花"+difference+"金币要详解", ideaPrice+"金币追问", this::showSupplyState, difference+"金币要详解", this::changeAnswerTypeFromAddon);
            }else if(question.getType() == 2){
                int answerPrice = preferences.getInteger("pref_ask_price_answer_expire");
                PopupUtils.popGeneralAlertWindow(this, parentLayout, null, "第三次以后每次追问需要"+answerPrice+"金币", "取消", null, answerPrice+"金币追问", this::showSupplyState);
            }else{
                showSupplyState();
            }
        }else{
            showSupplyState();
        }
    }
    
    /**
     * 更改解答类型接口
     */
    final void changeAnswerTypeFromAddon(){
        // Same request as changeAnswerType, reached from the follow-up price dialog.
        ProgressDialogs.showProgressDialog(this, false, "正在提交");
        CoreApplication.appServices.changeQuestionAnswerType(question.getSqid(), handler, MSG_CHANGE_TYPE_SUCCESS, MSG_CHANGE_TYPE_FAIL, MSG_COIN_NOT_ENOUGH);
    }
    
    /**
     * 追问
     * @param text
     * @param pic
     * @param audio
     */
    private void sendContent(String text, File pic, File audio){
        // Text-only follow-ups go straight to addToQuestion; with a picture or audio the inputs
        // are stored in fields and uploaded first, and the request is made in onUploadComplete or,
        // on failure, sendWithFallbackUpload.
        ProgressDialogs.showProgressDialog(this, false, "正在提交");
        addonText = text;
        if(pic == null && audio == null){
            // Text is sent with a null attachment string.
            CoreApplication.appServices.addToQuestion(question.getSqid(), question.getType(), text, null, handler, MSG_ADD_TO_QUESTION_SUCCESS, MSG_ADD_TO_QUESTION_FAIL, MSG_COIN_NOT_ENOUGH);
        }else{
            addonPic = pic;
            addonAudio = audio;
            
            // 多文件上传
            PrestoreUploader.uploadPrestore(pic, null, audio, this);
        }
    }
    
    @Override
    public void onUploadPrestoreFail() {
        // Both upload failure callbacks resend through the direct-file request.
        sendWithFallbackUpload();
    }
    
    @Override
    public void onUploadComplete(JSONArray pics, JSONArray audios) {
        // 有文件上传了，去服务器添加到问题详情
        boolean has_pic = !JsonUtils.isEmpty(pics) ? true : false;
        boolean has_audio = !JsonUtils.isEmpty(audios) ? true:false;
        
        if(has_pic|| has_audio){
            JSONObject attachments = new JSONObject();
            if(has_pic){
                attachments.put("pic", pics);
            }
            
            if(has_audio){
                attachments.put("audio", audios);
            }
            
            CoreApplication.appServices.addToQuestion(question.getSqid(), question.getType(), null, attachments.toString(), handler, MSG_ADD_TO_QUESTION_SUCCESS, MSG_ADD_TO_QUESTION_FAIL, MSG_COIN_NOT_ENOUGH);
        }
    }

    @Override
    public void onUploadFail() {
        sendWithFallbackUpload();
    }

    /**
     * 上传失败时，改用旧接口直接提交文件
     */
    private void sendWithFallbackUpload(){
        Logger.d("DYJ", "Upload Fail. Try old way.");
        // Uses the overload that takes files directly, with the text and files stored by
        // sendContent.
        CoreApplication.appServices.addToQuestion(question.getSqid(), question.getType(), addonText, addonPic, addonAudio, handler, MSG_ADD_TO_QUESTION_SUCCESS, MSG_ADD_TO_QUESTION_FAIL, MSG_COIN_NOT_ENOUGH);
    }
    
    /**
     * 发送文字
     */
    private void sendText(){
        // Whitespace-only input shows a toast and sends nothing.
        String text = inputForm.getText().toString().trim();
        if(TextUtils.isEmpty(text)){
            Toaster.show("请输入要发送的内容");
        }else{
            sendContent(text, null, null);
        }
    }
    
    /**弹出图片选择拍照或相册**/
    private void showImagePopup(){
        // Reuses the avatar chooser layout with a new title; a new popup is built on each tap, and
        // album or camera taps reach onClick.
        View dialog = LayoutInflater.from(this).inflate(R.layout.pop_user_modify_avatar, null);
        imagePopup = PopupUtils.createPopupWindow(dialog);
        
        TextView tv = (TextView)dialog.findViewById(R.id.pop_user_modify_avatar_title);
        tv.setText("添加图片");
        imagePopupParent = (RelativeLayout)dialog.findViewById(R.id.pop_user_modify_avatar_parent);
        albumView = (TextView)dialog.findViewById(R.id.pop_user_modify_avatar_from_album);
        cameraView = (TextView)dialog.findViewById(R.id.pop_user_modify_avatar_from_camera);
        
        imagePopupParent.setOnClickListener(dismissClickListener);
        albumView.setOnClickListener(this);
        cameraView.setOnClickListener(this);
        try {
            imagePopup.showAtLocation(parentLayout, Gravity.CENTER, 0, 0);
        } catch (WindowManager.BadTokenException e) {
            Logger.e("DYJ", "QuestionDetailActivity bad token exception", e);
        }
    }
    
    /**
     * 开始录音
     */
    private void startRecording(){
        // A press while already recording is ignored. The state is set to RECORDING before the
        // thread starts, because recordLoop exits as soon as it sees another state.
        if(recordState != RECORD_RECORDING){  // 非录音状态才能开始录音
            // Each recording gets a new save path and a new AudioRecorder.
            recordPath = MediaUtil.getAudioSavePath();
            audioRecorder = new AudioRecorder(recordPath);
            recordState = RECORD_RECORDING;
            showRecordDialog();
            audioRecorder.start();
            startRecordThread(handler);
        }
    }
    
    /**
     * 结束录音
     */
    private void stopRecording(){
        // Acts only while recording, so a finger lift after a drag-out stop or a timeout does
        // nothing.
        if(recordState == RECORD_RECORDING){
            recordState = RECORD_STOPPED;
            if(recordDialog.isShowing()){
                recordDialog.dismiss();
            }
            audioRecorder.stop();
            recordAmplitude = 0.0D;
            // Under one second, such as 0.8 s after four polls, the clip is discarded with a
            // warning; otherwise the file is sent as an audio follow-up if it exists.
            if(recordSeconds < 1){
                MediaUtil.showWarnToast(this);
                recordState = RECORD_IDLE;
                resetRecordState();
            }else{
                if(!TextUtils.isEmpty(recordPath)){
                    File file = new File(recordPath);
                    if(file.exists()){
                        sendContent(null, null, file);
                        return;
                    }
                }
                Toaster.show("录音失败，请稍后再试");
            }
        }
    }
    
    /**
     * 显示录音的悬浮窗
     */
    private void showRecordDialog(){
        // A new full-screen dialog each time; volumeView becomes its image button, which
        // MSG_RECORD_VOLUME updates.
        recordDialog = new Dialog(QuestionDetailActivity.this, R.style.DialogStyle);
        recordDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        recordDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        recordDialog.setContentView(R.layout.layout_dialog_audio_recorder);
        volumeView = (ImageButton) recordDialog.findViewById(R.id.talk_log);
        recordDialog.show();
    }
    
    /**
     * 开启录音计时线程
     */
    private void startRecordThread(Handler handler){
        // Runs recordLoop off the main thread, passing the handler so it can post messages back.
        recordThread = new Thread(() -> recordLoop(handler));
        recordThread.start();
    }
    
    /**
     * 录音线程循环
     * @param handler
     */
    void recordLoop(Handler handler){
        // Restarts the count for each recording. Every pass sleeps 200 ms, adds 0.2 s and, if
        // still recording, samples the amplitude and posts a volume message. Once 60 s is reached
        // it posts MSG_RECORD_TIMEOUT, and the loop ends when the main thread's stopRecording
        // changes recordState.
        recordSeconds = 0.0F;
        while (recordState == RECORD_RECORDING) {
            if (recordSeconds >= RECORD_MAX_SECONDS) {
                Message msg = handler.obtainMessage(MSG_RECORD_TIMEOUT);
                handler.sendMessage(msg);
            } else {
                try {
                    Thread.sleep(RECORD_POLL_UNIT*200);
                    recordSeconds += 0.2D;
                    // Checked again after the sleep, since the main thread may have stopped the
                    // recorder meanwhile.
                    if (recordState == RECORD_RECORDING) {
                        recordAmplitude = audioRecorder.getAmplitude();
                        Message msg = handler.obtainMessage(MSG_RECORD_VOLUME);
                        handler.sendMessage(msg);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    
    /**
     * 重置录音状态
     */
    private void resetRecordState(){
        // Clears path and duration after a discarded recording.
        recordPath = "";
        recordSeconds = 0.0F;
    }
    
    /**
     * 余额不足弹框
     * @param hint 服务器返回的提示
     */
    private void showCoinNotEnough(String hint){
        // An empty server hint falls back to the stored default text; the two buttons open the
        // recharge or invite page in WebActivity.
        PopupUtils.popGeneralAlertWindow(this, parentLayout, null, TextUtils.isEmpty(hint) ? preferences.getString("pref_coin_not_enough_hint") : hint, "去充值", this::gotoRecharge, "去邀请", this::gotoInvite);
    }
    
    /**
     * 跳转充值页面
     */
    final void gotoRecharge(){
        String url = "https://service.example/bill/wap/plan/android/";
        WebActivity.gotoWebActivity(QuestionDetailActivity.this, url, "充值余额");
    }
    
    // 邀请好友
    final void gotoInvite(){
        String url = "https://service.example/api/app/student/ios/invite/view/";
        WebActivity.gotoWebActivity(QuestionDetailActivity.this, url, "邀请好友");
    }
    
    /**
     * 显示语音通话细则说明
     */
    private void showAvRule(){
        // Shows the rule text saved by showAvChatCondition; confirming clears the update mark so
        // the prize icon returns to normal.
        String rule = preferences.getString("pref_current_av_rule_detail");
        PopupUtils.popGeneralAlertWindow(this, parentLayout, null, rule, null, null, "我知道了", this::clearRuleUpdateMark);
    }
    
    /**
     * 清除规则更新标识
     */
    final void clearRuleUpdateMark(){
        preferences.set("pref_is_av_rule_update", false);
        avPrizeBtn.setImageResource(R.drawable.question_btn_prize);
    }
    
    /**
     * 根据通话前检查结果弹窗
     */
    private void showAvChatCondition(){
        // When calling is not allowed, the alert's button resets the call state to 0. Otherwise a
        // changed rule version sets the update mark, which makes showAvChatPopup show the active
        // prize icon, and the version and text are saved before asking the user to confirm the
        // call length.
        if(!avChatCondition.isCanCall()){
            PopupUtils.popGeneralAlertWindow(this, parentLayout, null, "暂时无法联系该老师", null, null, "我知道了", this::resetAvChatStateA);
        }else{
            // 先判断规则是否有更新
            String version = preferences.getString("pref_current_av_rule_version");
            String newVersion = avChatCondition.getRuleVersion();
            // newVersion must be non-null here; the stored version may be null on first use, which
            // counts as an update.
            if(!newVersion.equals(version)){
                preferences.set("pref_is_av_rule_update", true);
            }
            // 持久化规则参数
            preferences.set("pref_current_av_rule_version", newVersion);
            preferences.set("pref_current_av_rule_detail", avChatCondition.getRuleDetail());
            // Cancel resets the state to 0; confirm calls inviteAvChat.
            PopupUtils.popGeneralAlertWindow(this, parentLayout, null, avChatCondition.getMaxDurationDesc(), "取消", this::resetAvChatStateB, "确定", this::inviteAvChat);
        }
    }
    
    /**
     * 重置语音通话状态
     */
    final void resetAvChatStateA(){
        // Both resets return the helper to state 0, undoing the state 3 set before the pre-call
        // check.
        avChatHelper.updateAVChatState(0);
    }
    
    final void resetAvChatStateB(){
        avChatHelper.updateAVChatState(0);
    }
    
    /**
     * runnable，弹出语音通话
     */
    private void postShowAvChatPopup(){
        // Posting defers showing the popup until parentLayout's queue runs, after the window is
        // attached.
        Runnable r = this::showAvChatPopup;
        parentLayout.post(r);
    }
    
    /**
     * 展示语音通话
     */
    final void showAvChatPopup(){
        // Header text follows the call state: 1 shows a calling label with a cancel button, 2
        // shows the elapsed time from AVChatTimer with a hang-up button, and other states keep the
        // previous text.
        int state = avChatHelper.getAVChatState();
        if (state == 1) {  // 呼叫中状态
            avStateView.setText("呼叫中...");
            avHangUpView.setText("取消");
        } else if (state == 2) {  // 呼叫成功状态
            avStateView.setText(StringUtils.formatAudioDuration(AVChatTimer.getInstance().getCurrentTime()));
            avHangUpView.setText("挂断");
        }
        // Teacher details come from the saved call preferences, not from question, so the popup
        // shows the teacher of the ongoing call.
        String portrait = preferences.getString("pref_current_av_teacher_portrait");
        String name = preferences.getString("pref_current_av_teacher_name");
        String college = preferences.getString("pref_current_av_teacher_college");
        if (!StringUtils.isEmpty(portrait)) {
            imageLoader.displayImage(portrait, avTeacherPortrait, portraitOptions);
        }
        avTeacherName.setText(name);
        avTeacherCollege.setText(college);
        avSpeakerBtn.setImageResource(avChatHelper.isSpeakerEnabled() ? R.drawable.question_btn_speaker_active : R.drawable.question_btn_speaker);
        if (preferences.getBoolean("pref_is_av_rule_update")) {
            avPrizeBtn.setImageResource(R.drawable.question_btn_prize_active);
        } else {
            avPrizeBtn.setImageResource(R.drawable.question_btn_prize);
        }
        // After showing under topView, the floating view is toggled with isShowing true.
        avChatPopup.showAsDropDown(topView);
        avChatHelper.toggleAVChatFloatingView(this, avChatPopup.isShowing());
    }
    
    /**
     * 关闭所有弹窗
     */
    private void dismissAllPopups(){
        // moreDialog, addCoinPopup and imagePopup are null until first opened, so the helpers may
        // receive null here.
        ViewUtils.dismissDialog(moreDialog);
        PopupUtils.dismissPopupWindow(addCoinPopup);
        PopupUtils.dismissPopupWindow(imagePopup);
        PopupUtils.dismissPopupWindow(avChatPopup);
    }
    
    /**
     * 检查网络后请求语音通话
     */
    private void checkNetworkAndCall(){
        // Without a network the state the caller set to 3 goes back to 0 and a toast is shown;
        // otherwise the pre-call check reports to the handler.
        if(AndroidUtils.isNetworkConnected(this)){
            CoreApplication.appServices.checkBeforeCall(question.getToken(), handler, MSG_CHECK_CALL_SUCCESS, MSG_CHECK_CALL_FAIL);
        }else{
            avChatHelper.updateAVChatState(0);
            Toaster.show("网络断开，请先连接网络");
        }
    }
    
    /**
     * 邀请通话
     */
    final void inviteAvChat(){
        // Max duration converts seconds to milliseconds, so 600 s becomes 600 000 ms. State 1 is
        // set before the popup is posted so it opens in the calling layout.
        avChatHelper.setMaxCallTime(avChatCondition.getMaxDuration() * 1000);
        avChatHelper.updateAVChatState(1);
        postShowAvChatPopup();
        // On success the handler starts waiting; on failure the state returns to 0 and the popup
        // closes.
        CoreApplication.appServices.inviteAVChat(question.getToken(), handler, MSG_INVITE_SUCCESS, MSG_INVITE_FAIL);
    }
    
    /**
     * 取消语音通话
     */
    private void cancelInviteAvChat(){
        // Uses the token saved for the active call, which may belong to another question than the
        // one on screen. State returns to 0 before the popup's dismiss listener re-evaluates the
        // floating view.
        avChatHelper.finishWaiting();
        String token = preferences.getString("pref_current_av_question_token");
        CoreApplication.appServices.cancelInviteAVChat(token, handler, MSG_CANCEL_INVITE_SUCCESS, MSG_CANCEL_INVITE_FAIL);
        avChatHelper.updateAVChatState(0);
        avChatPopup.dismiss();
    }
    
    /**
     * 挂断语音通话
     */
    private void hangupAvChat(){
        String token = preferences.getString("pref_current_av_question_token");
        // Same saved token; success reloads the question and shows the server's message.
        CoreApplication.appServices.hangupAVChat(token, 1, handler, MSG_HANGUP_SUCCESS, MSG_HANGUP_FAIL);
        avChatHelper.leaveChannel();
        avChatPopup.dismiss();
    }
    
    /**
     * 展示通话时长
     */
    private void showAvDuration(long time){
        avStateView.setText(StringUtils.formatAudioDuration(time));
    }
    
    /**
     * 问题分享
     */
    final void shareQuestion(){
        // The share window reports back through onShareStart and onShareSuccess.
        ShareHelper.showCustomSharePlatformWindow(this, socialService, parentLayout, question.getShareData(), this);
    }
    
    /**
     * Reports the share record as soon as sharing starts, with no handler, so its result is
     * ignored.
     */
    @Override
    public void onShareStart(SHARE_MEDIA share_media) {
        // 分享结果统计
        CoreApplication.appServices.shareSuccessReport(question.getShareRecordId(), null);
    }
    
    /**
     * Hides the share item in the current menu; the menu is rebuilt on the next open, where
     * refreshMoreMenu follows isCanShare again.
     */
    @Override
    public void onShareSuccess(SHARE_MEDIA share_media) {
        // 隐藏分享入口
        shareView.setVisibility(View.GONE);
    }
    
    @Override
    public void onShareFail() {
        
    }
    
    /**
     * Posts a force-refresh QuestionRequest before starting, so a detail screen already registered
     * with EventBus switches to this id and reloads on its next resume; fromAsk becomes the
     * first-open flag.
     */
    public static void gotoQuestionDetailActivity(Activity activity, int questionId, boolean fromAsk, int entry){
        if(activity != null){
            // 通知刷新该问题
            EventBus.getDefault().post(new QuestionRequest(questionId, true));
            
            Intent intent = new Intent(activity, QuestionDetailActivity.class);
            intent.putExtra(EXTRA_QUESTION_ID, questionId);
            intent.putExtra(EXTRA_FIRST_OPEN, fromAsk);
            intent.putExtra(EXTRA_ENTRY, entry);
            intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored for every request code.
        if(resultCode != Activity.RESULT_OK){
            return;
        }
        switch (requestCode) {
            case REQUEST_CHOOSE_TEACHER:  // 更改老师
                if(data != null){
                    TeacherModel teacher = (TeacherModel)data.getSerializableExtra("teacher");
                    // Picking the current teacher again sends nothing; otherwise the teacher is
                    // set locally before the change request.
                    if(!question.isSameTeacher(teacher)){
                        question.setTeacher(teacher);
                        changeTeacher();
                    }
                }
                break;
            // Pictures for a new question: both system cases open the cropper without asking for a
            // result, so its output is not handled in this method.
            case REQUEST_SYSTEM_ALBUM:
                if(data != null){
                    String picturePath = MediaUtil.resolveFilePathOnActivityResult(this, data);
                    if(TextUtils.isEmpty(picturePath)){
                        Toaster.show(R.string.hint_read_pic_from_album_fail);
                    }else{
                        Uri originalUri = Uri.fromFile(new File(picturePath));
                        shouldRefreshOnResume = false;
                        PicCropActivity.gotoActivity(QuestionDetailActivity.this, originalUri, 3);
                    }
                }
                break;
            case REQUEST_SYSTEM_CAMERA:  // camera
                // Uses the path stored in CoreApplication, not cameraPhotoPath, because the shot
                // was started by AskEntryHelper.
                if(!TextUtils.isEmpty(CoreApplication.cameraPhotoPath)){
                    Uri originalUri = Uri.fromFile(new File(CoreApplication.cameraPhotoPath));
                    shouldRefreshOnResume = false;
                    PicCropActivity.gotoActivity(this, originalUri, 3);
                }
                break;
            case REQUEST_CROP:  // 裁剪照片结束
                Logger.d("DYJ", "QuestionDetailActivity onActivityResult getCroppedPic");
                // The cropper leaves its output in CoreApplication.photoFile, which is sent as a
                // picture follow-up.
                if(CoreApplication.photoFile != null){
                    sendContent(null, CoreApplication.photoFile, null);
                }else{
                    Toaster.show("获取图片失败");
                }
                break;
            // Follow-up pictures: album and camera both go to the cropper for a result under
            // REQUEST_CROP.
            case REQUEST_ALBUM:
                if(data != null){
                    String picturePath = MediaUtil.resolveFilePathOnActivityResult(this, data);
                    if(TextUtils.isEmpty(picturePath)){
                        Toaster.show(R.string.hint_read_pic_from_album_fail);
                    }else{
                        Uri originalUri = Uri.fromFile(new File(picturePath));
                        shouldRefreshOnResume = false;
                        PicCropActivity.gotoActivityForResult(this, originalUri, 4, REQUEST_CROP);
                    }
                }
                break;
            case REQUEST_CAMERA:
                if(!TextUtils.isEmpty(cameraPhotoPath)){
                    Uri originalUri = Uri.fromFile(new File(cameraPhotoPath));
                    shouldRefreshOnResume = false;
                    PicCropActivity.gotoActivityForResult(QuestionDetailActivity.this, originalUri, 4, REQUEST_CROP);
                }
                break;
            default:
                break;
        }
    }
    
    /**
     * 监听问题请求
     * @param request
     */
    public void onEvent(QuestionRequest request){
        int sqid = request.getQuestionId();
        // A forced refresh loads nothing here: it records the new id and clears conversations so
        // the next onResume loads it. A non-forced request reloads at once, but only for the
        // question on screen.
        if (request.isForceRefresh()) {
            shouldRefreshOnResume = true;
            /**接收到刷新后，一定要先进行赋值，因为网络请求的速度不能保证，先赋值页面显示的详情是最准确的，请求时间越短，越接近问题详情在列表中的状态**/
            question.setSqid(sqid);
            conversations = null;
        }else if(sqid == question.getSqid()){
            loadQuestion(true);
        }
    }
    
    /**
     * 语音状态变更的消息
     * @param state
     */
    public void onEvent(SessionState state){
        // Type 0 may switch to another question and then starts a call: state 3 means a check is
        // already running and the event is ignored, state 0 becomes 3 and runs the network check,
        // and other states reopen the popup. Types 2 to 5 are forwarded to the handler so their UI
        // changes run on the main thread whatever thread posted the event.
        switch (state.getType()) {
            case 0:
                int qid = state.getQuestionId();
                if(qid > 0){
                    if(question == null || question.getSqid() != qid){  // 消息中带有问题id时，切换到该问题
                        question = new Question();
                        question.setSqid(qid);
                        conversations = null;
                        loadQuestion(true);
                    }
                }
                int state1 = avChatHelper.getAVChatState();
                if(state1 != 3){
                    if(state1 == 0){
                        avChatHelper.updateAVChatState(3);
                        checkNetworkAndCall();
                    }else{
                        postShowAvChatPopup();
                    }
                }
                break;
            case 2:  // 老师接受邀请
                sendEmptyHandlerMessage(handler, MSG_INVITE_ACCEPT);
                break;
            case 3:  // 老师拒绝邀请
                sendEmptyHandlerMessage(handler, MSG_INVITE_REJECT);
                break;
            case 4:  // 挂断消息
                sendEmptyHandlerMessage(handler, MSG_HANG_UP_NOTICE);
                break;
            case 5:  // 关闭邀请界面
                sendEmptyHandlerMessage(handler, MSG_DISMISS_AVCHAT);
                break;
            default:
                break;
        }
    }
    
    /**
     * Category 1 carries the call duration, converted with Long.valueOf for MSG_CALL_DURATION;
     * category 2 closes the call popup.
     */
    public void onEvent(TypedPayload payload){
        switch (payload.getCategory()) {
            case 1:
                sendHandlerMessage(handler, MSG_CALL_DURATION, Long.valueOf(payload.getExtraData()));
                break;
            case 2:
            	sendEmptyHandlerMessage(handler, MSG_DISMISS_AVCHAT);
                break;
            default:
                break;
        }
    }
    
    public void onEvent(AudioPlayerItem item){
        // Only items tagged with this class's simple name are handled, so players on other screens
        // are ignored. The seek bar and time views of the tapped item replace any previous ones.
        if(item.getTag().equals(QuestionDetailActivity.class.getSimpleName())){
        	playingIndex = item.getConversationIndex();
            String url = item.getAudioUrl();
            audioSeekBar = item.getSeekBar();
            audioCurrentTimeView = item.getTvCurrentTime();
            audioTotalTimeView = item.getTvTotalTime();
            audioSeek = item.getIsSeek();
            if(!StringUtils.isEmpty(url)){
                // A new URL always restarts the player; the same URL toggles, so state 3 (paused)
                // resumes, state 2 (playing) pauses or seeks, and state 1 (loading) or 0 does
                // nothing.
                if(!url.equals(playingAudioUrl)){  // 新链接，重置状态并显示播放状态
                    playingAudioUrl = url;
                    startAudioPlayer();
                }else{
                    if(playState == 3){  // 恢复播放
                        resumeAudioPlayer();
                    }else if(playState == 2){  // 显示暂停的状态
                        pauseAudioPlayer();
                    }
                }
            }
        }
    }
    
    public void onEvent(EmptyMarkerR marker){
    	// Stops the progress ticks without changing the player.
    	handler.removeMessages(MSG_UPDATE_PLAY_PROGRESS);
    }

    /**
     * 开始播放数据源
     */
    private void startAudioPlayer(){
        // Moves to state 1 and prepares asynchronously; onPrepared starts playback only if the
        // state is still 1. A failure in setDataSource or prepareAsync clears the URL and state so
        // the next tap starts fresh.
        if(mediaPlayer != null){
        	playState = 1;
        	mediaPlayer.reset();
            try {
            	mediaPlayer.setDataSource(playingAudioUrl);
            	mediaPlayer.prepareAsync();  // 异步模式，监听返回值，prepared以后再start
                refreshAudioAdapter();
            } catch (Exception e) {
                Logger.e("DYJ", "start player error, Exception: ", e);
                playingAudioUrl = null;
                playState = 0;
            }
        }
    }
    
    /**
     * 恢复播放
     */
    private void resumeAudioPlayer(){
        if(mediaPlayer != null){
            try {
            	mediaPlayer.start();
            	playState = 2;
                // For a seek-bar event, playback jumps to the bar's position, in milliseconds like
                // the maximum set in onPrepared.
                if(audioSeek && audioSeekBar != null){
                	mediaPlayer.seekTo(audioSeekBar.getProgress());
                }
                sendEmptyHandlerMessage(handler, MSG_UPDATE_PLAY_PROGRESS);
                refreshAudioAdapter();
            } catch (Exception e) {
                Logger.e("DYJ", "resume player error, Exception: ", e);
            }
        }
    }
    
    /**
     * 暂停播放
     */
    private void pauseAudioPlayer(){
        if(mediaPlayer != null){
            try {
                // A normal tap pauses; a seek-bar event only jumps to the new position and
                // restarts the progress ticks.
                if(!audioSeek){
                    if(mediaPlayer.isPlaying()){
                    	mediaPlayer.pause();
                    	playState = 3;
                    }
                }else{
                    if(audioSeekBar != null){
                    	mediaPlayer.seekTo(audioSeekBar.getProgress());
                        sendEmptyHandlerMessage(handler, MSG_UPDATE_PLAY_PROGRESS);
                    }
                }
                refreshAudioAdapter();
            } catch (Exception e) {
                Logger.e("DYJ", "pause player error, Exception: ", e);
            }
        }
    }
    
    /**
     * 重置播放器状态
     */
    private void resetAudioPlayerState(){
        // Clearing the URL makes the next tap on the same item start over.
        playingAudioUrl = null;
        audioSeekBar = null;
        playState = 0;
        handler.removeMessages(MSG_UPDATE_PLAY_PROGRESS);
        refreshAudioAdapter();
    }
    
    /**
     * 释放播放器
     */
    private void releaseAudioPlayer(){
        if(mediaPlayer != null){
            try {
            	// After release the field is null, so the null checks in the other player methods
            	// skip all work.
            	mediaPlayer.reset();
            	mediaPlayer.release();
            	playState = 0;
                handler.removeMessages(MSG_UPDATE_PLAY_PROGRESS);
            	mediaPlayer = null;
                audioSeekBar = null;
            } catch (Exception e) {
                Logger.e("DYJ", "release player error, Exception: ", e);
            }
        }
    }
    
    /**
     * 刷新播放进度的ui
     */
    private void refreshAudioAdapter(){
        // The adapter draws play state from the URL and state, so both are set before notifying.
        conversationAdapter.setPlayingAudioUrl(playingAudioUrl);
        conversationAdapter.setState(playState);
        conversationAdapter.notifyDataSetChanged();
    }
    
    /**
     * 音频播放进度更新
     */
    private void updatePlaybackProgress(){
        handler.removeMessages(MSG_UPDATE_PLAY_PROGRESS);
        // Stops ticking with no player or seek bar, when idle or when paused; otherwise stores the
        // position in the conversation item, shows it and schedules the next tick in 300 ms.
        if(mediaPlayer == null || audioSeekBar == null || playState == 0 || playState == 3){
            return;
        }
        int now = mediaPlayer.getCurrentPosition();
        // Storing the time in the item keeps the position when the adapter rebinds the row.
        conversations.get(playingIndex).setAudioCurrentTime(now);
        audioCurrentTimeView.setText(StringUtils.formatAudioDuration(now));
        audioSeekBar.setProgress(now);
        handler.sendEmptyMessageDelayed(MSG_UPDATE_PLAY_PROGRESS, 300);
    }
    
    @Override
    protected void onStop() {
        // Clearing audioSeek makes pauseAudioPlayer pause rather than seek when the screen stops.
        audioSeek = false;
        pauseAudioPlayer();
        super.onStop();
    }
    
    @Override
    protected void onDestroy() {
        // Releases the player and stops both timers before unregistering from EventBus.
        releaseAudioPlayer();
        if(changeTeacherTimer != null){
            changeTeacherTimer.cancel();
            changeTeacherTimer = null;
        }
        if(visitTimer != null){
            visitTimer.stop();
            visitTimer = null;
        }
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
    
    @Override
    public void onCompletion(MediaPlayer mp) {
        // Resets state and zeroes the stored and shown time for the finished item.
        resetAudioPlayerState();
        playState = 0;
        conversations.get(playingIndex).setAudioCurrentTime(0);
        if(audioCurrentTimeView != null){
            audioCurrentTimeView.setText(StringUtils.formatAudioDuration(0L));
        }
        if(audioSeekBar != null){
            audioSeekBar.setProgress(0);
        }
    }
    
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        resetAudioPlayerState();
        // Returning false makes MediaPlayer call onCompletion after this, so the item's time is
        // reset too. A generic error with an I/O extra gets a retry toast.
        if(what == MediaPlayer.MEDIA_ERROR_UNKNOWN && extra == MediaPlayer.MEDIA_ERROR_IO){
            Toaster.show("处理中，请稍后重试");
        }
        return false;
    }
    
    @Override
    public void onPrepared(MediaPlayer mp) {
        // Playback starts only if the state is still loading; the duration sets the seek bar
        // maximum and the item's total time, both in milliseconds.
        if(playState == 1){
            // 音频播放
        	playState = 2;
            mediaPlayer.start();
            int duration = mediaPlayer.getDuration();
            conversations.get(playingIndex).setAudioTotalTime(duration);
            audioTotalTimeView.setText(StringUtils.formatAudioDuration(duration));
            audioSeekBar.setMax(duration);
            if(audioSeek && audioSeekBar != null){
                mp.seekTo(audioSeekBar.getProgress());
            }
            sendEmptyHandlerMessage(handler, MSG_UPDATE_PLAY_PROGRESS);
            refreshAudioAdapter();
        }
    }
    
    /**handler处理所有布局更新与操作**/
    private Handler handler = new Handler(new Handler.Callback() {
        
        @Override
        public boolean handleMessage(Message msg) {
            // Every message first hides the progress dialog, including volume updates and progress
            // ticks.
            ProgressDialogs.hideProgressDialog();
            switch (msg.what) {
                case MSG_GET_QUESTION_SUCCESS:  // 获取问题详情成功
                    // A null result leaves the current question and screen as they are.
                    Question loaded = (Question)msg.obj;
                    if(loaded != null){
                        question = loaded;
                        refreshUi();
                    }
                    break;
                case MSG_DELETE_SUCCESS:  // 删除成功
                    Toaster.show("删除成功！");
                    finish();
                    break;
                case MSG_CHANGE_TEACHER_SUCCESS:  // 修改老师成功
                    Toaster.show("修改老师成功！");
                    // With elapsed set to 0, refreshTeacherInfo starts the countdown for the whole
                    // timeout, and the change time is then saved for later visits.
                    changeTeacherElapsed = 0;
                    refreshTeacherInfo();
                    saveChangeTeacherTime();  // 存库，记录更换时间
                    break;
                case MSG_FAV_SUCCESS:  // 收藏问题成功
                    Toaster.show("收藏问题成功！");
                    // The favorite flag is updated locally without reloading.
                    question.setIsFaved(true);
                    refreshMoreMenu();  // 本地刷新更多的点击
                    break;
                case MSG_UNFAV_SUCCESS:  // 取消收藏成功
                    Toaster.show("取消收藏问题成功！");
                    question.setIsFaved(false);
                    refreshMoreMenu();  // 本地刷新更多的点击
                    break;
                case MSG_CHANGE_TYPE_SUCCESS:  // 更改解答方式成功
                    Toaster.show("设置成功！");
                    loadQuestion(true);
                    break;
                case MSG_ADD_COIN_SUCCESS:  // 悬赏成功，刷新问题，重新设置按钮状态
                    Toaster.show("悬赏成功！");
                    loadQuestion(true);
                    break;
                case MSG_ADD_TO_QUESTION_SUCCESS:  // 追问成功，清空输入框并刷新界面
                    Toaster.show("发送成功！");
                    // Clearing the field also fires inputWatcher, which swaps the send button back
                    // for the image button.
                    inputForm.setText("");
                    loadQuestion(true);
                    break;
                case MSG_RECORD_TIMEOUT:  // 自动结束录音
                    stopRecording();
                    break;
                case MSG_RECORD_VOLUME:  // 更新音量大小
                    MediaUtil.setDialogImage(volumeView, recordAmplitude);
                    break;
                case MSG_WITHDRAW_SUCCESS:  // 撤回问题成功
                    Toaster.show("撤回成功！");
                    loadQuestion(true);
                    break;
                case MSG_UPDATE_PLAY_PROGRESS:
                    updatePlaybackProgress();
                    break;
                case MSG_CHECK_CALL_SUCCESS:  // 通话之前的检查返回
                    // Stored before showAvChatCondition reads it.
                    avChatCondition = (AVChatConditionModel)msg.obj;
                    showAvChatCondition();
                    break;
                case MSG_CHECK_CALL_FAIL:  // 通话之前的检查失败
                    avChatHelper.updateAVChatState(0);
                    String text1 = (String)msg.obj;
                    Toaster.show(text1 == null ? "系统繁忙，请稍后重试" : text1);
                    break;
                case MSG_INVITE_SUCCESS:  // 邀请老师通话成功
                    // The state is already 1 from inviteAvChat; startWaiting begins the wait for
                    // the teacher's answer.
                    avChatHelper.startWaiting();
                    Logger.d("DYJ", "invite avchat success");
                    break;
                case MSG_INVITE_FAIL:  // 邀请老师通话失败
                    avChatHelper.updateAVChatState(0);
                    avChatPopup.dismiss();
                    String text = (String)msg.obj;
                    Toaster.show(text == null ? "系统繁忙，请稍后重试" : text);
                    Logger.d("DYJ", "invite avchat fail, msg: " + msg.obj);
                    break;
                case MSG_INVITE_ACCEPT:  // 收到老师接受通话邀请的消息
                    Logger.d("DYJ", "invite avchat accept");
                    break;
                case MSG_INVITE_REJECT:  // 收到老师拒绝通话邀请的消息
                    avChatPopup.dismiss();
                    Logger.d("DYJ", "invite avchat reject");
                    break;
                case MSG_HANG_UP_NOTICE:  // 挂断消息
                    avHangUpView.setText("挂断");
                    break;
                case MSG_CALL_DURATION:  // 通话时长显示
                	// Unboxes the Long posted from the TypedPayload event.
                	long length = (Long)msg.obj;
                    showAvDuration(length);
                    break;
                case MSG_CANCEL_INVITE_SUCCESS:  // 取消发起呼叫成功
                	String text2 = (String)msg.obj;
                    Logger.d("DYJ", text2 == null ? "取消呼叫成功" : text2);
                    break;
                case MSG_CANCEL_INVITE_FAIL:  // 取消发起呼叫失败
                	String text3 = (String)msg.obj;
                    Logger.d("DYJ", text3 == null ? "取消呼叫失败" : text3);
                    break;
                case MSG_DISMISS_AVCHAT:  // 关闭邀请界面
                    avChatPopup.dismiss();
                    break;
                case MSG_HANGUP_SUCCESS:  // 成功挂断
                    loadQuestion(true);
                    String text4 = (String)msg.obj;
                    Toaster.show(text4 == null ? "挂断成功" : text4, Toast.LENGTH_LONG);
                    break;
                case MSG_HANGUP_FAIL:  // 挂断失败
                    String text5 = (String)msg.obj;
                    Logger.d("DYJ", text5 == null ? "挂断失败" : text5);
                    break;
                case MSG_LOCK_SUCCESS:  // 锁定操作成功
                    // The server accepted the opposite status, so the local status flips the same
                    // way.
                    if(question.getLockStatus() == 1){
                        question.setLockStatus(0);
                        Toaster.show("已解除锁定！");
                    }else{
                        question.setLockStatus(1);
                        Toaster.show("此道题目锁定为当前老师解答！");
                    }
                    break;
                case MSG_COIN_NOT_ENOUGH:  // 余额不足
                    String hint = (String)msg.obj;
                    showCoinNotEnough(hint);
                    break;
                case MSG_GET_QUESTION_FAIL:
                    // Each failure passes the message and its own fallback text to
                    // showMessageToast.
                    showMessageToast(msg, "获取问题失败");
                    break;
                case MSG_DELETE_FAIL:
                    showMessageToast(msg, "删除失败");
                    break;
                case MSG_CHANGE_TEACHER_FAIL:
                    showMessageToast(msg, "修改老师失败");
                    break;
                case MSG_FAV_FAIL:
                    showMessageToast(msg, "收藏问题失败");
                    break;
                case MSG_UNFAV_FAIL:
                    showMessageToast(msg, "取消收藏问题失败");
                    break;
                case MSG_CHANGE_TYPE_FAIL:
                    showMessageToast(msg, "操作失败");
                    break;
                case MSG_ADD_COIN_FAIL:
                    showMessageToast(msg, "操作失败");
                    break;
                case MSG_ADD_TO_QUESTION_FAIL:
                    showMessageToast(msg, "发送失败");
                    break;
                case MSG_WITHDRAW_FAIL:
                    showMessageToast(msg, "撤回失败");
                    break;
                case MSG_LOCK_FAIL:  // 锁定老师操作失败
                    showMessageToast(msg, "操作失败");
                    break;
                default:
                    break;
            }
            // Returning true marks every message as handled.
            return true;
        }
    });

    /**
     * Dismiss listener shared by popup backgrounds and the coin cancel button.
     */
    private View.OnClickListener dismissClickListener = this::dismissPopupsFromView;
    
    /**
     * 监听提问输入框事件
     */
    TextWatcher inputWatcher = new TextWatcher() {
        
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Trimmed so spaces alone keep the image button.
            String text = s.toString().trim();
            updateSendButton(text);
        }
        
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        }
        
        @Override
        public void afterTextChanged(Editable s) {
        }
    };
    
    /**监听录音点击**/
    View.OnTouchListener speakTouchListener = new View.OnTouchListener() {
        
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Press starts recording, lift stops and sends, cancel discards without sending, and
            // dragging more than 100 px above the button stops and sends early. Returning true
            // keeps the rest of the gesture coming to this listener.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:  // 开始录音
                    startRecording();
                    speakBtn.setBackgroundResource(R.drawable.question_btn_speak_bg_active);
                    break;
                case MotionEvent.ACTION_UP:  // 结束录音
                    stopRecording();
                    speakBtn.setBackgroundResource(R.drawable.question_btn_speak_bg);
                    break;
                case MotionEvent.ACTION_CANCEL:  // 取消录音，不发送
                    if(recordState == RECORD_RECORDING){
                        recordState = RECORD_IDLE;
                        // Discards the clip: the state goes to idle before the recorder stops so
                        // the recording thread exits.
                        recordDialog.dismiss();
                        audioRecorder.stop();
                        recordAmplitude = 0.0D;
                        resetRecordState();
                    }
                    speakBtn.setBackgroundResource(R.drawable.question_btn_speak_bg);
                    break;
                case MotionEvent.ACTION_MOVE:  // 上移超过100像素结束录音
                    // getY is relative to the button's top, so -100 means 100 px above it.
                    if(event.getY() < -100){  // 上移退出
                        stopRecording();
                    }
                    break;
                default:
                    break;
            }
            return true;
        }
    };
}
