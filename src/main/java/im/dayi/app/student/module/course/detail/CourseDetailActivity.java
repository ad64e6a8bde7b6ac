/*
 * Shows one course's details, the student's rating, the teacher's reply, playback links and an
 * enter-classroom button, and sends taps to the teacher page, the rating screen, a video player or
 * the whiteboard. The launching intent supplies only a course type and id. onResume and matching
 * CourseInfo events then fetch the full record through appServices, whose reply comes back as a
 * Message to handler. On success the returned CourseModel replaces the placeholder and
 * bindCourseDetail redraws every section from it; on failure a toast is shown. The EventBus
 * registration made in onCreate is undone in onDestroy.
 */
package im.dayi.app.student.module.course.detail;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.minevia.android.common.util.AndroidUtils;
import com.minevia.android.common.util.ContextUtils;
import com.minevia.android.common.util.ImageUtils;
import com.minevia.android.common.util.ViewUtils;

import de.greenrobot.event.EventBus;
import im.dayi.app.library.utils.Toaster;
import im.dayi.app.library.view.ProgressDialogs;
import im.dayi.app.student.CoreApplication;
import im.dayi.app.student.R;
import im.dayi.app.student.base.BaseActivity;
import im.dayi.app.student.manager.params.CourseInfo;
import im.dayi.app.student.model.CourseModel;
import im.dayi.app.student.model.Subject;
import im.dayi.app.student.module.course.CourseTipHelper;
import im.dayi.app.student.module.teacher.TeacherWebDetailActivity;
import im.dayi.app.student.module.whiteboard.WhiteboardActivity;

import java.util.List;

import org.apmem.tools.layouts.FlowLayout;

public class CourseDetailActivity extends BaseActivity implements
        View.OnClickListener {

    private static final String TAG = "CourseDetailActivity";

    /**
     * Intent extra keys read by readIntent and written by gotoActivity; a missing extra reads as
     * 0.
     */
    public static final String EXTRA_COURSE_TYPE = "course_type";
    public static final String EXTRA_COURSE_ID = "course_id";

    /**
     * Holds only type and id until the first successful load, then is replaced by the object the
     * service returns; all bind and click code reads from it.
     */
    private CourseModel courseModel;
    
    /**
     * Playback addresses captured by bindCourseDetail; each button built from this list passes its
     * zero-based position back into it.
     */
    private List<String> backplayUrls;
    /**
     * Room state from the last bind: 1 lets the classroom button open the whiteboard, 0 only shows
     * a wait toast, and any other value leaves the button's look unchanged and makes taps do
     * nothing.
     */
    private int gotoRoomType;

    private ImageLoader imageLoader;
    /**
     * Built once in initViews with a default user drawable and reused for every portrait load.
     */
    private DisplayImageOptions displayOptions;
    private Resources resources;

    // UI
    private ImageView portrait;
    private TextView teacherName;
    private TextView status;
    private ImageView subjectIcon;
    private TextView subjectTitle;
    private TextView desc;
    private TextView date;
    private TextView time;

    private TextView evaluateLevel;
    private TextView evaluateContent;
    private TextView editEvaluate;
    private TextView addEvaluate;
    private LinearLayout evaluateTipsLayout;
    private FlowLayout evaluateTips;
    private TextView evaluateTime;

    private LinearLayout replyLayout;
    private TextView replyContent;
    private LinearLayout replyTipsLayout;
    private FlowLayout replyTips;
    private TextView replyTime;
    
    private LinearLayout playbackLayout;
    private LinearLayout playbackButtons;
    
    private RelativeLayout loadRoomButton;
    private TextView loadRoomDesc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.course_detail);
        // Views and listeners must exist before readIntent runs; nothing is loaded here because
        // onResume, which follows onCreate, performs the first load.
        initViews();
        readIntent();
        // Lets onEvent receive CourseInfo events; paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);
    }

    private void initViews() {
        imageLoader = ImageLoader.getInstance();
        displayOptions = ImageUtils.getDisplayImageOptions(
                R.drawable.default_user_image, 150);
        resources = getResources();
        initTitleBar();
        showTitle("课程详情");
        portrait = (ImageView) findViewById(R.id.course_detail_portrait);
        teacherName = (TextView) findViewById(R.id.course_detail_name);
        status = (TextView) findViewById(R.id.course_detail_status);
        subjectIcon = (ImageView) findViewById(R.id.course_detail_subject);
        subjectTitle = (TextView) findViewById(R.id.course_detail_subject_title);
        desc = (TextView) findViewById(R.id.course_detail_desc);
        date = (TextView) findViewById(R.id.course_detail_date);
        time = (TextView) findViewById(R.id.course_detail_time);

        evaluateLevel = (TextView) findViewById(R.id.course_detail_evaluate_level);
        evaluateContent = (TextView) findViewById(R.id.course_detail_evaluate_content);
        editEvaluate = (TextView) findViewById(R.id.course_detail_edit_evaluate);
        addEvaluate = (TextView) findViewById(R.id.course_detail_add_evaluate);
        evaluateTipsLayout = (LinearLayout) findViewById(R.id.course_detail_evaluate_tips_layout);
        evaluateTips = (FlowLayout) findViewById(R.id.course_detail_evaluate_tips);
        evaluateTime = (TextView) findViewById(R.id.course_detail_evaluate_time);

        replyLayout = (LinearLayout) findViewById(R.id.course_detail_reply_layout);
        replyContent = (TextView) findViewById(R.id.course_detail_reply_content);
        replyTipsLayout = (LinearLayout) findViewById(R.id.course_detail_reply_tips_layout);
        replyTips = (FlowLayout) findViewById(R.id.course_detail_reply_tips);
        replyTime = (TextView) findViewById(R.id.course_detail_reply_time);
        
        playbackLayout = (LinearLayout) findViewById(R.id.course_detail_playback_show);
        playbackButtons = (LinearLayout) findViewById(R.id.course_detail_back_count);
        
        loadRoomButton = (RelativeLayout) findViewById(R.id.course_detail_loadroom);
        loadRoomDesc = (TextView) findViewById(R.id.course_detail_loadroom_des);

        portrait.setOnClickListener(this);
        teacherName.setOnClickListener(this);
        addEvaluate.setOnClickListener(this);
        editEvaluate.setOnClickListener(this);
        loadRoomButton.setOnClickListener(this);
    }

    private void readIntent() {
        Intent intent = getIntent();
        // Missing extras default to 0, which gives a model for course type 0 and id 0 that the
        // service is still asked to load.
        int courseType = intent.getIntExtra(EXTRA_COURSE_TYPE, 0);
        int courseId = intent.getIntExtra(EXTRA_COURSE_ID, 0);
        courseModel = new CourseModel(courseType, courseId);
    }

    /**
     * EventBus calls this by its onEvent naming convention for each posted CourseInfo; a reload
     * happens only when both id and type equal the shown course, so events for other courses are
     * ignored.
     */
    public void onEvent(CourseInfo info) {
        int courseId = info.getCourseId();
        int courseType = info.getCourseType();
        if (courseModel != null && courseModel.getCourseId() == courseId
                && courseModel.getCourseType() == courseType) {
            loadCourseDetail();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume also refreshes the screen after returning from the rating
        // screen or the classroom.
        loadCourseDetail();
    }

    private void loadCourseDetail() {
        // The dialog stays up until onHandlerMessage hides it, whichever of the two message codes
        // arrives.
        ProgressDialogs.showProgressDialog(this, true, "正在加载");
        // The service reports back through handler, using MSG_SUCCESS or MSG_FAILED as the message
        // code.
        CoreApplication.appServices.getCourseDetail(courseModel.getCourseType(),
                courseModel.getCourseId(), handler, MSG_SUCCESS, MSG_FAILED);
    }

    private void bindCourseDetail() {
        imageLoader.displayImage(courseModel.getTeacherPortrait(), portrait,
                displayOptions);
        teacherName.setVisibility(View.VISIBLE);
        teacherName.setText(courseModel.getTeacherName());

        status.setText(CourseModel.getStatusStr(courseModel.getStatus()));

        // Type 4 gets a fixed phone icon and label instead of a subject lookup; every other type
        // maps its subject id through Subject.
        if (courseModel.getType() == 4) {
            subjectIcon.setImageResource(R.drawable.course_phone);
            subjectTitle.setText("语音通话");
        } else {
            Subject subject = Subject.getCourseSubjectById(courseModel
                    .getSubjectId());
            subjectIcon.setImageResource(subject.getResId());
            subjectTitle.setText(subject.getName());
        }

        desc.setText(courseModel.getDesc());
        date.setText(courseModel.getDate());
        time.setText(courseModel.getTime());

        // Both branches render comment and reply the same way; they differ only in which of the
        // add and edit entries is shown.
        boolean hasComment = hasComment();
        int commentCount = courseModel.getCommentCount();
        boolean isSytemComment = courseModel.isSystemComment();

        if (hasComment) {
            showComment();
            showReply();
            addEvaluate.setVisibility(View.GONE);
            // Edit is offered only when the count is exactly 1, so a course with a comment and a
            // count of 2 shows neither add nor edit.
            editEvaluate
                    .setVisibility(commentCount == 1 ? View.VISIBLE : View.GONE);
        } else {
            showComment();
            showReply();
            // Add needs all three conditions: not a system comment, status 4 and a count of 0;
            // with status 4 but a count of 1, both entries stay hidden.
            addEvaluate
                    .setVisibility(!isSytemComment && courseModel.getStatus() == 4
                            && (commentCount == 0) ? View.VISIBLE : View.GONE);
            editEvaluate.setVisibility(View.GONE);
        }
        
        // An empty or absent list hides the whole playback section and leaves any earlier buttons
        // inside it.
        backplayUrls = courseModel.getBackplays();
        if(backplayUrls != null && backplayUrls.size() > 0)
        {
        	playbackLayout.setVisibility(View.VISIBLE);
        	addPlaybackButtons();
        }
        else 
        	playbackLayout.setVisibility(View.GONE);
        
        // Values other than 0 and 1 keep the button's previous background and text.
        gotoRoomType = courseModel.getGotoRoom();
        if (gotoRoomType == 1) {
			loadRoomButton.setBackgroundResource(R.color.course_detail_loadroom_off);
			loadRoomDesc.setText(R.string.course_detail_loadroomdes);
		} else if (gotoRoomType == 0) {
			loadRoomButton.setBackgroundResource(R.color.course_detail_loadroom_on);
			loadRoomDesc.setText(courseModel.getRoomTip());
		}

    }
    /**
     * 动态生成课程播放按钮
     */
    private void addPlaybackButtons() {
    	// Clearing first keeps repeated binds, one per resume, from stacking duplicate buttons.
    	playbackButtons.removeAllViews();
    	for(int i=0; i<backplayUrls.size(); i++){
    		TextView button = new TextView(ContextUtils.getContext());
    		button.setGravity(Gravity.CENTER);
    		// Addition runs before concatenation, so i = 0 gives the label "1" and i = 2 gives
    		// "3".
    		button.setText(i+1+"");
    		int width = ViewUtils.dp2px(ContextUtils.getContext(), 28);
    		int height = ViewUtils.dp2px(ContextUtils.getContext(), 28);
    		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
    		params.leftMargin = ViewUtils.dp2px(ContextUtils.getContext(), 12);
    		button.setLayoutParams(params);
    		button.setBackgroundResource(R.drawable.shape_course_play_count);
			playbackButtons.addView(button);
			int textColor = getResources().getColor(R.color.course_detail_loadroom_des);
			// Copying the loop index into a final local gives each listener its own position; with
			// three addresses, the button labelled 2 passes 1.
			final int position = i;
			View.OnClickListener playbackButtonsClick = new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					onPlaybackClicked(position, view);
				}
			};
			ViewUtils.setTextColorAndListener(button, textColor, playbackButtonsClick);
    	}
    }
    
    /**
     * 播放点击的按钮对应的回放地址
     * @param bufferPosition 点击的按钮的序号,与回放地址列表一一对应
     * @param view 被点击的按钮
     */
    void onPlaybackClicked(final int bufferPosition, View view) {
    	// bufferPosition is zero-based, one less than the button label.
    	openVideoUrl(backplayUrls.get(bufferPosition));
    	Log.i(TAG, "play url = " + backplayUrls.get(bufferPosition));
	}

    /**
	 * 调用系统播放软件播放视频
	 */
	private void openVideoUrl(String videoUrl) {
		Uri uri = Uri.parse(videoUrl);
		Intent intentPlayer = new Intent(Intent.ACTION_VIEW);
		// The mp4 MIME type lets the system pick a video player app for the address.
		intentPlayer.setDataAndType(uri, "video/mp4");
		startActivity(intentPlayer);
	}

	/**
	 * Fills a FlowLayout with one white 13sp label per tag, each on a random background from
	 * CourseTipHelper, and shows the wrapping layout. A null or empty list hides the wrapper and
	 * leaves any old labels in place.
	 */
	private void fillTags(LinearLayout layout, FlowLayout tagsLayout,
            List<String> tags) {
        if (tags != null && tags.size() != 0) {
            layout.setVisibility(View.VISIBLE);
            // Removing old labels first makes each call replace the tags rather than append to
            // them.
            tagsLayout.removeAllViews();
            int margin = ViewUtils.dp2px(this, 5);
            int padding = ViewUtils.dp2px(this, 6);
            for (String tag : tags) {
                FlowLayout.LayoutParams lp = new FlowLayout.LayoutParams(
                        FlowLayout.LayoutParams.WRAP_CONTENT,
                        FlowLayout.LayoutParams.WRAP_CONTENT);
                lp.rightMargin = margin;
                TextView tagView = new TextView(this);
                tagView.setLayoutParams(lp);
                tagView.setText(tag);
                tagView.setTextColor(resources.getColor(R.color.white));
                tagView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                tagView.setBackgroundResource(CourseTipHelper
                        .generateRandomCourseTipBgRes());
                tagView.setPadding(padding, 0, padding, 0);
                tagsLayout.addView(tagView);
            }
        } else {
            layout.setVisibility(View.GONE);
        }
    }

    /**
     * Null and empty content both count as no comment.
     */
    private boolean hasComment() {
        return !TextUtils.isEmpty(courseModel.getCommentContent());
    }

    private void showComment() {
        String content = courseModel.getCommentContent();
        evaluateContent.setVisibility(View.VISIBLE);
        // Without content the placeholder text stays visible while time, tags and level are
        // hidden.
        if (TextUtils.isEmpty(content)) {
            evaluateContent.setText("暂无");
            evaluateTime.setVisibility(View.GONE);
            evaluateTipsLayout.setVisibility(View.GONE);
            evaluateLevel.setVisibility(View.GONE);
        } else {
            evaluateContent.setText(content);
            evaluateTime.setVisibility(View.VISIBLE);
            evaluateTime.setText(courseModel.getCommentTime());
            evaluateLevel.setVisibility(View.VISIBLE);
            showCommentLevel();
            fillTags(evaluateTipsLayout, evaluateTips,
                    courseModel.getCommentTags());
        }
    }

    /**
     * Levels 3, 2 and 1 pick the good, so-so and bad face and text; any other value keeps the
     * drawable and text from an earlier bind.
     */
    private void showCommentLevel() {
        int level = courseModel.getCommentLevel();
        evaluateLevel.setVisibility(View.VISIBLE);
        if (level == 3) {
            evaluateLevel.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.course_face_good_small, 0, 0, 0);
            evaluateLevel.setText(getResources().getString(
                    R.string.course_evaluate_level_good));
        } else if (level == 2) {
            evaluateLevel.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.course_face_soso_small, 0, 0, 0);
            evaluateLevel.setText(getResources().getString(
                    R.string.course_evaluate_level_soso));
        } else if (level == 1) {
            evaluateLevel.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.course_face_bad_small, 0, 0, 0);
            evaluateLevel.setText(getResources().getString(
                    R.string.course_evaluate_level_bad));
        }
    }

    private void showReply() {
        String replyContentStr = courseModel.getResponseContent();
        // The reply section appears only when reply content is non-empty; its tags are filled the
        // same way as the comment's.
        if (TextUtils.isEmpty(replyContentStr)) {
            replyLayout.setVisibility(View.GONE);
        } else {
            replyLayout.setVisibility(View.VISIBLE);
            replyContent.setText(replyContentStr);
            replyTime.setText(courseModel.getResponseTime());
            fillTags(replyTipsLayout, replyTips,
                    courseModel.getResponseTags());
        }
    }

    @Override
    public void onClick(View v) {
        if (v == portrait || v == teacherName) {
            openTeacherDetail();
        } else if (v == addEvaluate || v == editEvaluate) {
            // Both add and edit open the rating screen with level 3 and the current content and
            // tags, so an edit starts from the existing text.
            CourseEvaluateActivity.gotoCourseEvaluateActivity(this,
                    courseModel.getCourseId(), courseModel.getCourseType(), 3,
                    courseModel.getCommentContent(), courseModel.getCommentTags());
        } else if (v == loadRoomButton) {
            if (gotoRoomType == 1) {
        		// Network is checked before opening the whiteboard with the lesson token; when
        		// offline, only a toast is shown.
        		if(AndroidUtils.isNetworkConnected(ContextUtils.getContext()))
        			WhiteboardActivity.gotoWhiteboardActivity(this, courseModel.getLessonToken(), courseModel.getCourseType());
        		else
        			Toaster.show("当前没有网络");
        	} else if(gotoRoomType == 0) {
        		Toaster.show("提前30分钟才能进入教室哦");
        	}
        }
    }

    private void openTeacherDetail() {
        TeacherWebDetailActivity.gotoTeacherDetailActivity(this,
                courseModel.getTeacherId(), courseModel.getTeacherName());
    }

    /**
     * Does nothing when from is null; otherwise packs type and id into the extras readIntent
     * expects.
     */
    public static void gotoActivity(Activity from, int courseType, int courseId) {
        if (from != null) {
            Intent intent = new Intent(from, CourseDetailActivity.class);
            intent.putExtra(EXTRA_COURSE_TYPE, courseType);
            intent.putExtra(EXTRA_COURSE_ID, courseId);
            from.startActivity(intent);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Message codes handed to the service call in loadCourseDetail and matched in
     * onHandlerMessage.
     */
    private final int MSG_FAILED = 1;
    private final int MSG_SUCCESS = 2;

    /**
     * Created while the activity is constructed on the main thread, so replies are handled on the
     * UI thread where views may be touched.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            return onHandlerMessage(msg);
        }
    });

    /**
     * Returning false lets Handler go on to its own handleMessage, which adds nothing here.
     */
    private boolean onHandlerMessage(Message msg) {
        ProgressDialogs.hideProgressDialog();
        switch (msg.what) {
            case MSG_SUCCESS:
                CourseModel loaded = (CourseModel) msg.obj;
                // A null payload is ignored, keeping the current model and screen.
                if (loaded != null) {
                    courseModel = loaded;
                    bindCourseDetail();
                }
                break;

            case MSG_FAILED:
                String errMsg = (String) msg.obj;
                // The server's message is preferred; a null or empty one falls back to a fixed
                // retry text.
                Toaster.show(TextUtils.isEmpty(errMsg) ? "获取课程数据失败，请稍后再试..."
                        : errMsg);
                break;

            default:
                break;
        }
        return false;
    }

}
