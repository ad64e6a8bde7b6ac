/*
 * Shows a teacher's profile and lets the student follow or unfollow the teacher, ask them a
 * question or open a chat. Opening the screen builds a stub TeacherModel from the intent's id and
 * name, then requests the full info; the listener swaps mTeacher for the returned model and posts
 * a message. Network and chat callbacks funnel through mHandler, so every view update after a
 * reply happens in its callback. Follow state and count live in mTeacher and are changed locally
 * from the server's is_follow answer rather than refetched.
 */
package im.dayi.app.student.module.teacher;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.minevia.android.common.b.g;
import com.minevia.android.common.c.e;
import com.minevia.android.common.c.h;
import com.minevia.android.common.c.z;
import com.minevia.android.common.view.b_2;

import im.dayi.app.student.CoreApplication;
import im.dayi.app.student.R;
import im.dayi.app.student.activity.PhotoViewerAct;
import im.dayi.app.student.base.BaseActivity;
import im.dayi.app.student.core.AppUtil;
import im.dayi.app.student.core.UserUtils;
import im.dayi.app.student.manager.webapi.BaseApi;
import im.dayi.app.student.model.ChatUserInfo;
import im.dayi.app.student.model.CommentModel;
import im.dayi.app.student.model.TeacherModel;
import im.dayi.app.student.module.question.ask.AskActivity;
import im.dayi.app.student.module.teacher.adapter.TeacherAwardListAdapter;
import im.dayi.app.student.module.teacher.adapter.TeacherCommentListAdapter;

import java.util.List;
import java.util.Map;

/**
 * The onGetTokenFail, onConnectSuccess and onConnectFail methods at the end only post to mHandler.
 */
public class TeacherDetailActivity extends BaseActivity implements View.OnClickListener, e.a_2 {

	/**
	 * Intent extra keys shared by gotoTeacherDetailActivity and initData; the id travels as an
	 * int, so a caller putting a String would leave initData reading 0.
	 */
	private static final String FIELD_TEACHER_ID = "teacher_id";
	private static final String FIELD_TEACHER_NAME = "teacher_name";

	private UserUtils mUserUtils;
	private ImageLoader mImageLoader;
	private DisplayImageOptions mImageOptions;

	private ScrollView mScrollView;

	/**
	 * Starts as a stub holding only id and name, then is replaced by the fetched model; the
	 * handler, click handlers and both listeners all read it.
	 */
	TeacherModel mTeacher;

	private ImageView mPortraitView;
	private TextView mNameView;
	private ImageView mExcellentFlag;
	private ImageView mOnlineFlag;
	private ImageView mSubjectTypeFlag;
	private LinearLayout mFollowLayout;
	ImageView mFollowIconView;
	TextView mFollowCountView;
	private TextView mAnswerCountView;
	private TextView mTeachTimeView;
	private TextView mGoodRatioView;
	private TextView mTeachStudentCountView;
	private TextView mPriceView;
	private TextView mCollegeView;
	private TextView mMajorView;
	private TextView mLocationView;
	private TextView mMidSchoolView;
	private TextView mExperienceTimeView;
	private TextView mExamScoreView;
	private LinearLayout mAwardLayout;
	private ListView mAwardListView;
	private LinearLayout mAchievementLayout;
	private TextView mAchievementView;
	private LinearLayout mGoodAtLayout;
	private TextView mGoodAtView;
	private LinearLayout mDesLayout;
	private TextView mDesView;
	private LinearLayout mCommentLayout;
	private ListView mCommentListView;
	private RelativeLayout mAskLayout;
	private RelativeLayout mChatLayout;

	/**
	 * Message codes for mHandler; each listener maps its outcome to one of these and never touches
	 * views itself.
	 */
	private final int MSG_GET_INFO_SUCCESS = 1;
	private final int MSG_GET_INFO_FAIL = 2;

	private final int MSG_FOLLOW_SUCCESS = 3;
	private final int MSG_UNFOLLOW_SUCCESS = 4;
	private final int MSG_FAIL = 5;

	private final int MSG_IM_FAIL = 6;
	private final int MSG_IM_SUCCESS = 7;

	/**
	 * Views are bound before initData starts the info request, so a reply handled later finds
	 * every view field set.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.teacher_detail);
		initView();
		initData();
	}

	private void initView() {

		// These two fields are inherited from BaseActivity and must be bound before
		// initMenuActionbar is called in initData.
		mAbBackView = (ImageView) this.findViewById(R.id.public_ab_general_backicon);
		mAbTitleView = (TextView) this.findViewById(R.id.public_ab_general_title);
		mScrollView = (ScrollView) this.findViewById(R.id.teacher_detail_scrollview);

		mPortraitView = (ImageView) this.findViewById(R.id.teacher_detail_portrait);
		mNameView = (TextView) this.findViewById(R.id.teacher_detail_name);
		mExcellentFlag = (ImageView) this.findViewById(R.id.teacher_detail_flag_excellent);
		mOnlineFlag = (ImageView) this.findViewById(R.id.teacher_detail_flag_online);
		mSubjectTypeFlag = (ImageView) this.findViewById(R.id.teacher_detail_flag_subject_type);
		mFollowLayout = (LinearLayout) this.findViewById(R.id.teacher_detail_follow_layout);
		mFollowIconView = (ImageView) this.findViewById(R.id.teacher_detail_follow_icon);
		mFollowCountView = (TextView) this.findViewById(R.id.teacher_detail_follow_count);
		mAnswerCountView = (TextView) this.findViewById(R.id.teacher_detail_answer_count);
		mTeachTimeView = (TextView) this.findViewById(R.id.teacher_detail_teach_time);
		mGoodRatioView = (TextView) this.findViewById(R.id.teacher_detail_good_radio);
		mTeachStudentCountView = (TextView) this.findViewById(R.id.teacher_detail_teach_count);
		mPriceView = (TextView) this.findViewById(R.id.teacher_detail_price);
		mCollegeView = (TextView) this.findViewById(R.id.teacher_detail_college);
		mMajorView = (TextView) this.findViewById(R.id.teacher_detail_major);
		mLocationView = (TextView) this.findViewById(R.id.teacher_detail_location);
		mMidSchoolView = (TextView) this.findViewById(R.id.teacher_detail_mid_school);
		mExperienceTimeView = (TextView) this.findViewById(R.id.teacher_detail_experience_time);
		mExamScoreView = (TextView) this.findViewById(R.id.teacher_detail_exam_score);
		mAwardLayout = (LinearLayout) this.findViewById(R.id.teacher_detail_award_layout);
		mAwardListView = (ListView) this.findViewById(R.id.teacher_detail_award_list);
		mAchievementLayout = (LinearLayout) this.findViewById(R.id.teacher_detail_achievement_layout);
		mAchievementView = (TextView) this.findViewById(R.id.teacher_detail_achievement);
		mGoodAtLayout = (LinearLayout) this.findViewById(R.id.teacher_detail_goodat_layout);
		mGoodAtView = (TextView) this.findViewById(R.id.teacher_detail_goodat);
		mDesLayout = (LinearLayout) this.findViewById(R.id.teacher_detail_des_layout);
		mDesView = (TextView) this.findViewById(R.id.teacher_detail_des);
		mCommentLayout = (LinearLayout) this.findViewById(R.id.teacher_detail_comment_layout);
		mCommentListView = (ListView) this.findViewById(R.id.teacher_detail_comment_list);
		mAskLayout = (RelativeLayout) this.findViewById(R.id.teacher_detail_btn_ask);
		mChatLayout = (RelativeLayout) this.findViewById(R.id.teacher_detail_btn_chat);

		// Only these four views react to taps; onClick tells them apart by reference.
		mPortraitView.setOnClickListener(this);
		mAskLayout.setOnClickListener(this);
		mChatLayout.setOnClickListener(this);
		mFollowLayout.setOnClickListener(this);
	}

	private void initData() {

		mUserUtils = UserUtils.getInstance();
		mImageLoader = ImageLoader.getInstance();
		// Built once and reused for every portrait load.
		mImageOptions = h.a(R.drawable.teacher_default_image, 15);

		Intent createIntent = getIntent();
		mTeacher = new TeacherModel();
		// A missing id extra becomes 0 and is stored as the string "0"; the name stays null if the
		// extra is absent.
		mTeacher.setId(String.valueOf(createIntent.getIntExtra(FIELD_TEACHER_ID, 0)));
		mTeacher.setName(createIntent.getStringExtra(FIELD_TEACHER_NAME));

		// The title is set from the passed name now and set again in setTeacherInfoDisplay from
		// the fetched model.
		initMenuActionbar(mTeacher.getName());

		b_2.a(this, false, "获取老师信息");
		// The reply comes back through mGetTeacherInfoListener, which posts MSG_GET_INFO_SUCCESS
		// or MSG_GET_INFO_FAIL.
		CoreApplication.apiCenter.getTeacherInfo(mGetTeacherInfoListener, mTeacher.getId());
	}

	/**
	 * Created during construction with no looper given, so it binds to the main thread's looper;
	 * callbacks from any thread post here and the views change on that thread.
	 */
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler(new Handler.Callback() {

		public boolean handleMessage(Message msg) {
			// Runs for every message type before the switch, so each outcome of a request started
			// with b_2.a(this, false, label) passes through it.
			b_2.a();
			switch (msg.what) {
			case MSG_GET_INFO_SUCCESS:
				setTeacherInfoDisplay();
				break;
			case MSG_UNFOLLOW_SUCCESS:
				// Unfollow clamps the count at zero: 3 becomes 2, and 0 stays 0.
				int followCount = mTeacher.getFollowCount();
				mTeacher.setFollowed(false);
				mTeacher.setFollowCount(followCount > 0 ? (followCount - 1) : 0);
				mFollowIconView.setImageResource(R.drawable.teacher_detail_follow);
				mFollowCountView.setText(mTeacher.getFollowCount() + "");
				Toast.makeText(TeacherDetailActivity.this, "取消关注成功！", Toast.LENGTH_SHORT).show();
				break;
			case MSG_GET_INFO_FAIL:
				// From the listener's onError this is an empty string, so the toast ends right
				// after the colon.
				String msg2 = (String) msg.obj;
				AppUtil.toastMessage(TeacherDetailActivity.this, "获取失败：" + msg2);
				break;
			case MSG_FOLLOW_SUCCESS:

				int followCount2 = mTeacher.getFollowCount();
				mTeacher.setFollowed(true);
				// Follow adds one with no upper check: 5 becomes 6.
				mTeacher.setFollowCount(followCount2 + 1);
				mFollowIconView.setImageResource(R.drawable.teacher_detail_follow_active);
				mFollowCountView.setText(mTeacher.getFollowCount() + "");
				Toast.makeText(TeacherDetailActivity.this, "关注成功！", Toast.LENGTH_SHORT).show();
				break;
			case MSG_FAIL:
				String errorMsg = (String) msg.obj;
				// A null obj, as sent by sendEmptyMessage from the follow listener's onError,
				// yields the bare failure text.
				if (TextUtils.isEmpty(errorMsg))
					errorMsg = "操作失败";
				else
					errorMsg = "操作失败：" + errorMsg;
				Toast.makeText(TeacherDetailActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
				break;
			case MSG_IM_FAIL:
				com.minevia.android.common.c.b_2.e(TeacherDetailActivity.this, "初始化聊天失败，请稍后再试");
				break;
			case MSG_IM_SUCCESS:
				// Posted by onConnectSuccess, so a chat requested while IM was offline continues
				// here.
				startChat();
				break;
			default:
				break;
			}
			// Returning false lets Handler also run its own handleMessage, which does nothing for
			// a plain Handler.
			return false;
		}
	});

	/**
	 * Puts optional text in msg.obj; the handler casts obj to String for the failure codes.
	 */
	final void sendMessageToHandler(int action, String message) {
		Message msg = new Message();
		msg.what = action;
		msg.obj = message;
		mHandler.sendMessage(msg);
	}

	/**
	 * Called only from the handler after a successful fetch, so every field is read from the
	 * replaced mTeacher.
	 */
	final void setTeacherInfoDisplay() {
		initMenuActionbar(mTeacher.getName());

		mImageLoader.displayImage(mTeacher.getPortrait(), mPortraitView, mImageOptions);

		mNameView.setText(mTeacher.getName());
		mExcellentFlag.setVisibility(mTeacher.isExcellent() ? View.VISIBLE : View.GONE);
		mOnlineFlag.setImageResource(mTeacher.isOnline() ? R.drawable.teacher_icon_online
				: R.drawable.teacher_icon_offline);
		// Any value other than exactly "理科", including null, shows the other subject icon.
		mSubjectTypeFlag.setImageResource("理科".equals(mTeacher.getSeniorMajor()) ? R.drawable.teacher_detail_subject_like
				: R.drawable.teacher_detail_wenke);
		mAnswerCountView.setText(mTeacher.getAnswerCount() + "道题");
		mTeachTimeView.setText(mTeacher.getO2oTime() + "小时");
		mFollowCountView.setText(String.valueOf(mTeacher.getFollowCount()));
		int followIcon = mTeacher.isFollowed() ? R.drawable.teacher_detail_follow_active
				: R.drawable.teacher_detail_follow;
		mFollowIconView.setImageResource(followIcon);

		mGoodRatioView.setText(mTeacher.getGoodCommentRatioStr());
		mTeachStudentCountView.setText(String.valueOf(mTeacher.getTeachStudentCount()));
		mPriceView.setText(mTeacher.getTeachPrice() + "元/小时");
		mCollegeView.setText(mTeacher.getCollege());
		mMajorView.setText(mTeacher.getMajor());
		mLocationView.setText(mTeacher.getHometown());
		mMidSchoolView.setText(mTeacher.getSeniorSchool());
		mExperienceTimeView.setText(mTeacher.getTeachExperienceStr());
		mExamScoreView.setText(mTeacher.getExamScoreStr());

		// 奖状
		List<String> awardList = mTeacher.getAwards();
		// Each optional section below is hidden when its data is null or empty and made visible
		// otherwise, so a later call with data shows it again.
		if (awardList == null || awardList.size() == 0) {
			mAwardLayout.setVisibility(View.GONE);
		} else {
			mAwardListView.setAdapter(new TeacherAwardListAdapter(this, awardList));
			z.a(mAwardListView);
			mAwardLayout.setVisibility(View.VISIBLE);
		}

		// 教学成就
		String achievement = mTeacher.getTeachAchievement();
		if (TextUtils.isEmpty(achievement)) {
			mAchievementLayout.setVisibility(View.GONE);
		} else {
			mAchievementView.setText(achievement);
			mAchievementLayout.setVisibility(View.VISIBLE);
		}

		// 擅长
		String goodAt = mTeacher.getGoodAt();
		if (TextUtils.isEmpty(goodAt)) {
			mGoodAtLayout.setVisibility(View.GONE);
		} else {
			mGoodAtView.setText(goodAt);
			mGoodAtLayout.setVisibility(View.VISIBLE);
		}

		// 介绍
		String des = mTeacher.getDes();
		if (TextUtils.isEmpty(des)) {
			mDesLayout.setVisibility(View.GONE);
		} else {
			mDesView.setText(des);
			mDesLayout.setVisibility(View.VISIBLE);
		}

		// 教学评论
		List<CommentModel> commentList = mTeacher.getComments();
		if (commentList == null || commentList.size() == 0) {
			mCommentLayout.setVisibility(View.GONE);
		} else {
			mCommentListView.setAdapter(new TeacherCommentListAdapter(this, commentList));
			z.a(mCommentListView);
			mCommentLayout.setVisibility(View.VISIBLE);
		}

		// Returns the scroll position to the top once the content has been filled in.
		mScrollView.smoothScrollTo(0, 0);
	}

	/**
	 * Views other than the four registered in initView are ignored.
	 */
	public void onClick(View v) {
		if (v == mPortraitView) {
			viewPortrait();
		} else if (v == mFollowLayout) {
			followTeacher();
		} else if (v == mAskLayout) {
			askQuestion();
		} else if (v == mChatLayout) {
			// When IM is offline the activity passes itself to e.a and waits; onConnectSuccess,
			// onConnectFail or onGetTokenFail then posts the result to the handler.
			if (CoreApplication.isIMOnline) {
				startChat();
			} else {
				b_2.a(this, false, "初始化聊天");
				e.a(this, null);
			}
		}
	}

	private void viewPortrait() {
		// The portrait URL is handed to PhotoViewerAct under the mImagePath key.
		if (mTeacher != null) {
			Intent intent = new Intent(this, PhotoViewerAct.class);
			intent.putExtra("mImagePath", mTeacher.getPortrait());
			startActivity(intent);
		}
	}

	final void startChat() {
		// The teacher id must parse as an int here, or parseInt throws; the parsed value goes
		// through e.a to build the ChatUserInfo.
		ChatUserInfo chatInfo = new ChatUserInfo(e.a(Integer.parseInt(mTeacher.getId())));
		chatInfo.setName(mTeacher.getName());
		chatInfo.setPortrait(mTeacher.getPortrait());

		e.a(chatInfo);

		String title = "和" + chatInfo.getName() + "老师对话中";
		String uri = "rong://im.dayi.app.student/conversation/private?targetId="
				+ chatInfo.getUserId() + "&title=" + title;
		Intent intent = new Intent();
		intent.setData(Uri.parse(uri));
		startActivity(intent);
	}

	// 提问
	private void askQuestion() {
		// The teacher's name is formatted into the string resource before the ask screen opens.
		AppUtil.toastMessage(this, this.getString(R.string.this_question_will_be_answered_by_the_teacher,
				mTeacher.getName()));
		Intent intent = new Intent(this, AskActivity.class);
		// The id is sent as a String here, unlike the int this activity expects under the same key
		// name.
		intent.putExtra("teacher_id", mTeacher.getId());
		intent.putExtra("teacher_name", mTeacher.getName());
		startActivity(intent);
	}

	// 关注老师
	private void followTeacher() {

		// Each outcome is posted to mHandler rather than touching views from the callback.
		g followListner = new g() {
			@Override
			public void onStart() {

			}

			@Override
			public void onError(int errorCode) {
				mHandler.sendEmptyMessage(MSG_FAIL);
			}

			@SuppressWarnings("unchecked")
			@Override
			public void onComplete(Object what, Map<String, Object> data) {
				// what carries the return code as text; is_follow must be present as an Integer,
				// since unboxing a missing value throws NullPointerException.
				int ret = Integer.parseInt(what.toString());
				String msg = (String) data.get("msg");
				int isFollow = (Integer) data.get("is_follow");

				if (ret == BaseApi.RETCODE_SUCCESS) {
					// On success, is_follow 1 means now followed and 0 means unfollowed; any other
					// value posts nothing, so the handler never runs for that reply.
					if (isFollow == 1) {
						mHandler.sendEmptyMessage(MSG_FOLLOW_SUCCESS);
					} else if (isFollow == 0) {
						mHandler.sendEmptyMessage(MSG_UNFOLLOW_SUCCESS);
					}
				} else {
					Message message = new Message();
					message.what = MSG_FAIL;
					message.obj = msg;
					mHandler.sendMessage(message);
				}
			}
		};

		b_2.a(this, false, "正在操作");

		// The request asks for the opposite of the current state: followed sends 0 to unfollow,
		// not followed sends 1 to follow. Before the info arrives, the state is read from the stub
		// built in initData.
		int type = mTeacher.isFollowed() ? 0 : 1;
		CoreApplication.apiCenter.followTeacher(followListner, mTeacher.getId(), type);
	}

	// 跳转到老师详情页
	public static void gotoTeacherDetailActivity(Activity activity, int teacherId, String teacherName) {
		// A null activity makes this a no-op; otherwise the keys match those initData reads.
		if (activity != null) {
			Intent intent = new Intent(activity, TeacherDetailActivity.class);
			intent.putExtra(FIELD_TEACHER_ID, teacherId);
			intent.putExtra(FIELD_TEACHER_NAME, teacherName);
			activity.startActivity(intent);
		}
	}

	/**
	 * On success mTeacher is replaced wholesale, so the stub's id and name give way to the
	 * server's values.
	 */
	private g mGetTeacherInfoListener = new g() {
		@Override
		public void onStart() {

		}

		@Override
		public void onError(int errorCode) {
			sendMessageToHandler(MSG_GET_INFO_FAIL, "");
		}

		@SuppressWarnings("unchecked")
		@Override
		public void onComplete(Object what, Map<String, Object> data) {
			int ret = Integer.parseInt(what.toString());
			if (ret == BaseApi.RETCODE_SUCCESS) {
				// Cast from the data map under the key teacher; the handler then reads it to fill
				// every view.
				mTeacher = (TeacherModel) data.get("teacher");
				sendMessageToHandler(MSG_GET_INFO_SUCCESS, null);
			} else {
				// The server's message goes into msg.obj and is shown after 获取失败：.
				sendMessageToHandler(MSG_GET_INFO_FAIL, (String) data.get("msg"));
			}
		}
	};

	/**
	 * These three methods only post to mHandler, keeping chat results on the handler's thread;
	 * both failure paths share MSG_IM_FAIL.
	 */
	public void onGetTokenFail() {
		mHandler.sendEmptyMessage(MSG_IM_FAIL);
	}

	public void onConnectSuccess() {
		mHandler.sendEmptyMessage(MSG_IM_SUCCESS);
	}

	public void onConnectFail() {
		mHandler.sendEmptyMessage(MSG_IM_FAIL);
	}
}
