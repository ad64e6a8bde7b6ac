/*
 * Runs a student's live whiteboard lesson screen. It reads a lesson token and course type from the
 * launch intent, then requests lesson info and an audio signature; both replies come back through
 * messageHandler into handleMessage. Socket events arrive through EventBus in onEventMainThread,
 * which drives the page list, the teacher's strokes and pictures, class state, the running clock
 * and joining the audio room. Page history is parked in pendingPageData until its page is
 * displayed. Pictures go from album or camera to cropping, then to upload, then to whiteUploadPic,
 * and finally to the socket.
 */
package im.dayi.app.student.module.whiteboard;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.alibaba.fastjson.JSONObject;
import com.minevia.android.common.util.AndroidUtils;
import com.minevia.android.common.util.ContextUtils;
import com.minevia.android.common.util.ViewUtils;
import com.minevia.android.common.util.MediaUtil;
import com.minevia.android.common.util.PopupUtils;
import com.anchorer.lib.util.LogUtils;
import de.greenrobot.event.EventBus;
import im.dayi.app.library.utils.Toaster;
import im.dayi.app.library.upload.UploadListener;
import im.dayi.app.library.utils.JsonUtils;
import im.dayi.app.library.view.ProgressDialogs;
import im.dayi.app.student.CoreApplication;
import im.dayi.app.student.R;
import im.dayi.app.student.base.BaseActivity;
import im.dayi.app.student.manager.upload.PrestoreUploader;
import im.dayi.app.student.module.camera.PicCropActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Every tappable view shares the single onClick below, which tells them apart by identity.
 * UploadListener delivers the results of the prestore upload started after cropping.
 */
public class WhiteboardActivity extends BaseActivity implements OnClickListener, UploadListener {
	/**
	 * Kept apart from codes 1 (album) and 2 (camera), so onActivityResult can tell the three
	 * returning screens apart.
	 */
	private final int REQUEST_CROP_PIC = 41;
	/**
	 * These three values only serve as switch keys that tell formatTime which part of a seconds
	 * count to return.
	 */
	private final int HOURS_FIELD = 11;
	private final int MINUTES_FIELD = 22;
	private final int SECONDS_FIELD = 33;
	/**
	 * At or above this many seconds, times are shown as hh:mm:ss; below it they are shown as
	 * mm:ss.
	 */
	private final int ONE_HOUR_SECONDS = 3600;
	/**
	 * These are the msg.what codes handled in handleMessage. MSG_PAGE_LOADED is passed to userSig
	 * as its failure code, so it signals a failed signature request.
	 */
	private final int MSG_PIC_SAVED = 1;
	private final int MSG_UPLOAD_FAILED = 2;
	private final int MSG_LESSON_LOADED = 3;
	private final int MSG_DATA_FAILED = 4;
	private final int MSG_CURRENT_TIME = 5;
	private final int MSG_SIGN_READY = 6;
	private final int MSG_PAGE_LOADED = 7;
	/**
	 * Set first from the album result, then replaced by the path the crop screen returns.
	 * MSG_PIC_SAVED later shows this local file on the current page.
	 */
	private String picPath;//目标图片
	/**
	 * Holds the path returned by startCamera, which is read back when request code 2 returns.
	 */
	private String cameraPicPath;//拍照图片
	private TextView courseText, teacherText, courseTimeText, loadRoomText, speakerText, timeDesText, pageNumText, pageSizeText;
	private TextView fromCameraView;// 通过相机应用获取
	private TextView fromAlbumView;// 通过相册应用获取
	private TextView durationText;// 持续时间
	private TextView atTimeText;// 当前时间
	private TextView titleText2;
	/**
	 * Set by the page-list event (type 7) and used when history (type 4) arrives, to decide which
	 * page is shown first.
	 */
	private String currentPageUid;
	/**
	 * loadState becomes 5 on a classLeave event or on a classAttend event with no array.
	 * classState is 12 after classStart, 13 after classStop and 0 after classPause or destroy.
	 * finishTime is the seconds count shown in the clock.
	 */
	private int loadState, classState, courseType, finishTime;
	private RelativeLayout showPopView, rootLayout;
	/**
	 * uid and sig are filled on MSG_SIGN_READY and passed to avAudio.startContext. They stay null
	 * until then.
	 */
	private String lessonToken, uid, sig;
	private LinearLayout totalLayout;

	private ImageView voiceIcon, backIcon2, picButton;

	private ViewFlipper canvasFlipper;

	private PopupWindow titlePopup, albumPopup;
	private View titleView;

	/**
	 * audioReady becomes true on event 10; until then the voice icon calls startAudio instead of
	 * toggling the mic. roomPending becomes false when event 9 arrives before lesson info, so
	 * bindLessonInfo then enters the room. Whichever of the two arrives last performs enterRoom.
	 */
	private boolean audioReady = false, micOn = true, roomPending = true;

	private SocketListener socketListener;
	private AvRoomManager avAudio;
	private WhiteboardModel lessonModel;

	/**
	 * List order gives the displayed page number, index plus one.
	 */
	private List<WhiteboardPage> pages = new ArrayList<WhiteboardPage>();
	/**
	 * Keyed by page UID. Entries are added only for UIDs already in pages, and are replayed and
	 * removed the first time that page is displayed.
	 */
	private Map<String, WhiteboardPageData> pendingPageData = new HashMap<String, WhiteboardPageData>();// 等到page显示时处理

	/**
	 * Both point into the page currently shown and are reassigned on every page switch. The
	 * setCanvas and picture delegates below draw into whichever page they reference.
	 */
	private CanvasView canvasView;
	private CanvasPicView canvasPicView;

	private ClockTicker clockTicker;
	private IntentFilter networkFilter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_whiteboard);

		// Cleared again in onDestroy.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		socketListener = new SocketListener(this);
		// The audio manager lives on the application object, so this activity forwards its pause,
		// resume and teardown calls to it.
		avAudio = ((CoreApplication) getApplication()).getAvAudio();

		// The extras are the ones packed by gotoWhiteboardActivity.
		Bundle bundle = getIntent().getExtras();
		lessonToken = bundle.getString("lesson_token");// 课堂代码
		courseType = bundle.getInt("course_type");// 课堂类型

		// 类型1与2互换
		if (courseType == 1) {
			courseType = 2;
		} else if (courseType == 2) {
			courseType = 1;
		}

		// 初始化popwindow
		showTitlePopup();
		// 初始化图片选择窗
		showAlbumPopup();
		bindViews();
		initRoom();

		// The receiver is unregistered in onDestroy, which checks that networkFilter was set.
		registerNetworkReceiver();
		// Routes WhiteboardEvent posts to onEventMainThread; onDestroy unregisters it.
		EventBus.getDefault().register(this);
	}

	/**
	 * Each connectivity broadcast re-checks the connection. When none remains it finishes the
	 * activity, and onDestroy then closes the socket and audio.
	 */
	private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (!AndroidUtils.isNetworkConnected(context)) {
				// 关闭音视频
				finish();
			}

		}
	};

	private void registerNetworkReceiver() {
		networkFilter = new IntentFilter();
		networkFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(networkReceiver, networkFilter);
	}

	/**
	 * The first call builds the popup; later calls only dismiss it. The same pattern applies to
	 * showTitlePopup.
	 */
	private void showAlbumPopup() {
		if (albumPopup != null) {
			albumPopup.dismiss();
		} else {
			initAlbumPopup();
		}
	}

	private void showTitlePopup() {
		if (titlePopup != null) {
			titlePopup.dismiss();
		} else {
			initTitlePopup();
		}
	}

	/**
	 * Fills the screen header and the title popup from lessonModel. handleMessage calls it only
	 * after checking that lessonModel is not null.
	 */
	private void bindLessonInfo() {
		speakerText.setText(R.string.whiteboard_speaker);
		timeDesText.setText(R.string.whiteboard_istime);
		titleText2.setText(ContextUtils.getString(R.string.whiteboard_displaWhiteboard, lessonModel.getClass_info().getSubject(), lessonModel.getClass_info()
				.getSummary()));
		courseText.setText(ContextUtils.getString(R.string.whiteboard_displaWhiteboard, lessonModel.getClass_info().getSubject(), lessonModel.getClass_info().getSummary()));
		teacherText.setText(ContextUtils.getString(R.string.whiteboard_teacher, lessonModel.getTeacher_name()));
		courseTimeText.setText(lessonModel.getClass_info().getTime_range());

		// total_time is in seconds: 125 gives "02:05", and 3725 gives "01:02:05".
		int total_time_temp = lessonModel.getClass_info().getTotal_time();
		if (total_time_temp < ONE_HOUR_SECONDS) {
			durationText.setText(formatTime(total_time_temp, MINUTES_FIELD) + ":" + formatTime(total_time_temp, SECONDS_FIELD));
		} else {
			durationText.setText(formatTime(total_time_temp, HOURS_FIELD) + ":" + formatTime(total_time_temp, MINUTES_FIELD) + ":" + formatTime(total_time_temp, SECONDS_FIELD));
		}
		// refresh clock
		finishTime = lessonModel.getClass_info().getFinish_time();
		refreshClock(finishTime);

		// enterRoom
		if (!roomPending) {
			avAudio.enterRoom(lessonModel.getClass_info().getLesson_id(), lessonToken);
		}
	}

	/**
	 * Uses the same format rule as the duration, based on ONE_HOUR_SECONDS.
	 */
	private void refreshClock(int finish_time_temp) {
		if (finish_time_temp >= ONE_HOUR_SECONDS) {
			atTimeText.setText(formatTime(finish_time_temp, HOURS_FIELD) + ":" + formatTime(finish_time_temp, MINUTES_FIELD) + ":" + formatTime(finish_time_temp, SECONDS_FIELD));
		} else {
			atTimeText.setText(formatTime(finish_time_temp, MINUTES_FIELD) + ":" + formatTime(finish_time_temp, SECONDS_FIELD));
		}
	}

	/**
	 * Splits a seconds count and pads single digits with a zero. For 3725: hours 3725/3600 gives
	 * "01", minutes 3725/60%60 = 2 gives "02", seconds 3725%60 gives "05". Hours of 100 or more
	 * keep all their digits. An unknown field returns an empty string.
	 */
	private String formatTime(int time, int field) {
		String minTime = "";
		switch (field) {
		case HOURS_FIELD:
			minTime = "" + time / 60 / 60;
			break;
		case MINUTES_FIELD:
			minTime = "" + time / 60 % 60;
			break;
		case SECONDS_FIELD:
			minTime = "" + time % 60;
			break;
		}
		return minTime.length() == 1 ? "0" + minTime : minTime;
	}

	@Override
	public void onClick(View v) {
		if (v == showPopView) {
			titlePopup.showAtLocation(titleView, Gravity.TOP, 0, 0);
		} else if (v == backIcon2) {
			onExitRequested();
		} else if (v == voiceIcon) {
			// The mic is toggled only once audio is initialised, with the icon tracking micOn.
			// Before that, a tap retries startAudio.
			if (audioReady) {
				micOn = !micOn;
				if (micOn) {
					voiceIcon.setImageResource(R.drawable.nav_button_voice_n);
					avAudio.enableMic(true);
				} else {
					voiceIcon.setImageResource(R.drawable.nav_button_silence_n);
					avAudio.enableMic(false);
				}
			} else {
				startAudio();
			}
		} else if (v == picButton) {
			// A picture is placed on the current page, so picking one is refused until at least
			// one page exists.
			if (pages != null && pages.size() > 0) {
				albumPopup.showAtLocation(canvasFlipper, Gravity.CENTER, 0, 0);
			} else {
				Toaster.show(R.string.whiteboard_picusable);
			}
		} else if (v == fromAlbumView) {// 本地相册获取
			PopupUtils.dismissPopupWindow(albumPopup);
			// 打开本地相集
			MediaUtil.startMediaPicActivity(this, 1);
		} else if (v == fromCameraView) {// 通过相机应用获取
			PopupUtils.dismissPopupWindow(albumPopup);
			openCamera();
		}
	}

	/**
	 * The confirm button finishes the activity; the cancel button has no listener attached here.
	 */
	private void showConfirmDialog(String content) {
		PopupUtils.TriggerListener listener = new PopupUtils.TriggerListener() {
			@Override
			public void onTrigger() {
				finish();
			}
		};
		PopupUtils.popGeneralAlertWindow(this, rootLayout, null, content, "取消", null, "确定", listener, null, true);
	}

	/**
	 * The returned path is kept because the camera result is matched against it in
	 * onActivityResult.
	 */
	private void openCamera() {
		cameraPicPath = MediaUtil.startCamera(WhiteboardActivity.this, 2);
	}

	/**
	 * Only RESULT_OK is acted on. Album (1) and camera (2) both lead to the crop screen, and the
	 * crop result (41) starts the upload. The camera case returns early, so super.onActivityResult
	 * is not reached on that path.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogUtils.d("DYJ", "WhiteboardActivity -- onActivityResult: " + requestCode + ", " + resultCode);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:
				picPath = MediaUtil.resolveFilePathOnActivityResult(ContextUtils.getContext(), data);
				// 获取图片路径
				if (TextUtils.isEmpty(picPath)) {
					Toaster.show(R.string.hint_read_pic_from_album_fail);
					break;
				}
				PicCropActivity.gotoActivityForResult(WhiteboardActivity.this, Uri.fromFile(new File(picPath)), 0, false, REQUEST_CROP_PIC);
				break;
			case 2:
				try {
					if (!TextUtils.isEmpty(cameraPicPath)) {
						Log.i("DYJ", "WhiteboardActivity Get PHONE Pic Path: " + cameraPicPath);
						PicCropActivity.gotoActivityForResult(WhiteboardActivity.this, Uri.fromFile(new File(cameraPicPath)), 0, false, REQUEST_CROP_PIC);
						return;
					} else {
						Toaster.show(R.string.hint_read_pic_from_camera_fail);
					}
				} catch (Exception | Error e) {
					LogUtils.e("DYJ", "AskActivity onActivityResult TAKE_PHOTO Exception", e);
					Toaster.show(R.string.hint_read_pic_from_camera_fail);
				}
				break;
			// The cropped file is uploaded with this activity as listener; the outcome arrives in
			// onUploadComplete, onUploadFail or onUploadPrestoreFail.
			case REQUEST_CROP_PIC:
				if (data != null) {
					picPath = data.getStringExtra("path");
					LogUtils.i("DYJ", "WhiteboardActivity Get Pic Path: " + picPath);
					PrestoreUploader.uploadPrestore(new File(picPath), null, null, WhiteboardActivity.this);
				}
				break;
			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Builds a 48dp full-width top bar that is focusable and dismissable from outside. It holds
	 * the back, voice and picture buttons, plus the title and time texts that bindLessonInfo
	 * fills.
	 */
	private void initTitlePopup() {
		titleView = getLayoutInflater().inflate(R.layout.pop_whiteboard_title, null, false);
		titleView.setFocusableInTouchMode(true);
		backIcon2 = (ImageView) titleView.findViewById(R.id.pop_whiteboard_backicon);
		titleText2 = (TextView) titleView.findViewById(R.id.pop_whiteboard_title);
		atTimeText = (TextView) titleView.findViewById(R.id.pop_whiteboard_attime);
		durationText = (TextView) titleView.findViewById(R.id.pop_whiteboard_duration);
		voiceIcon = (ImageView) titleView.findViewById(R.id.pop_whiteboard_voice);
		picButton = (ImageView) titleView.findViewById(R.id.pop_whiteboard_pic);

		// 返回按钮
		backIcon2.setOnClickListener(this);
		// 话筒按钮
		voiceIcon.setOnClickListener(this);
		// 图片按钮
		picButton.setOnClickListener(this);

		// 标题弹出框
		titlePopup = new PopupWindow(titleView, LayoutParams.MATCH_PARENT, ViewUtils.dp2px(ContextUtils.getContext(), 48.0F), true);
		titlePopup.setFocusable(true);
		titlePopup.setTouchable(true);
		titlePopup.setOutsideTouchable(true);
		titlePopup.setAnimationStyle(R.style.AnimationFadeUpDown);
		// A touch on the bar outside its buttons dismisses it; returning true consumes that touch.
		titleView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (titlePopup != null && titlePopup.isShowing()) {
					titlePopup.dismiss();
				}
				return true;
			}
		});
		// Because the popup is focusable it receives key events itself, so a back key release is
		// routed here to the same exit path. Returning false leaves the event unconsumed.
		titleView.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View arg0, int keyCode, final KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
					onExitRequested();
				}
				return false;
			}
		});
	}

	/**
	 * A confirmation is asked only while classState is 12 (set by classStart) or 13 (set by
	 * classStop). In any other state, such as 0 after classPause, the activity finishes at once.
	 */
	private void onExitRequested() {
		if (classState == 12) {
			showConfirmDialog(ContextUtils.getString(R.string.whiteboard_classstart_dialog));
		} else if (classState == 13) {
			showConfirmDialog(ContextUtils.getString(R.string.whiteboard_classstop_dialog));
		} else {
			finish();
		}
	}

	/**
	 * Reuses the avatar picker layout as a full-screen, transparent-background chooser between
	 * album and camera.
	 */
	private void initAlbumPopup() {
		// 选择图片弹出窗口，包含相册跟拍照
		View view = getLayoutInflater().inflate(R.layout.pop_user_modify_avatar, null, false);
		((TextView) view.findViewById(R.id.pop_user_modify_avatar_title)).setText("选择图片");
		fromAlbumView = (TextView) view.findViewById(R.id.pop_user_modify_avatar_from_album);
		fromCameraView = (TextView) view.findViewById(R.id.pop_user_modify_avatar_from_camera);
		fromAlbumView.setOnClickListener(this);
		fromCameraView.setOnClickListener(this);

		// The constructor creates it non-focusable, but the next calls make it focusable.
		albumPopup = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, false);
		albumPopup.setBackgroundDrawable(new ColorDrawable(0));
		albumPopup.setFocusable(true);
		albumPopup.setTouchable(true);
		albumPopup.setOutsideTouchable(true);
		albumPopup.setAnimationStyle(R.style.pop_style_fade);

		// 点击空白处关闭弹出窗口
		view.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (albumPopup != null && albumPopup.isShowing()) {
					albumPopup.dismiss();
				}
				return true;
			}
		});
	}

	private void bindViews() {
		rootLayout = (RelativeLayout) findViewById(R.id.whiteboard_relativelayout);
		courseText = (TextView) findViewById(R.id.whiteboard_course);
		teacherText = (TextView) findViewById(R.id.whiteboard_teacher);
		courseTimeText = (TextView) findViewById(R.id.whiteboard_coursetime);
		loadRoomText = (TextView) findViewById(R.id.whiteboard_isloadroom);
		totalLayout = (LinearLayout) findViewById(R.id.whiteboard_total);
		speakerText = (TextView) findViewById(R.id.whiteboard_speaker);// 发言人
		timeDesText = (TextView) findViewById(R.id.whiteboard_timedes);
		canvasFlipper = (ViewFlipper) findViewById(R.id.whiteboard_canvas_page);

		pageNumText = (TextView) findViewById(R.id.whiteboard_newpagecount);
		pageSizeText = (TextView) findViewById(R.id.whiteboard_newpagesize);

		// 白板弹出栏
		showPopView = (RelativeLayout) findViewById(R.id.whitteboard_showpop);
		showPopView.setOnClickListener(this);
	}

	/**
	 * Sends screen height, width and the token over the socket, and creates the clock, which stays
	 * idle until classStart. It then fires both server requests, whose replies arrive separately
	 * through messageHandler.
	 */
	private void initRoom() {
		socketListener.sendSocket(ViewUtils.getScreenHeightPixels(this), ViewUtils.getScreenWidthPixels(this), lessonToken);
		if (null == clockTicker) {
			clockTicker = new WhiteboardActivity.ClockTicker();
		}

		requestCourseRoom();
		requestSign();
	}

	/**
	 * Appends a new page view built with this activity as context. The page count text is updated
	 * by the callers.
	 */
	private void addPage(String pageUid) {
		WhiteboardPage page = new WhiteboardPage(this, pageUid);
		pages.add(page);
	}

	/**
	 * On success a JSON object with sig and uid arrives as MSG_SIGN_READY; on failure
	 * MSG_PAGE_LOADED arrives.
	 */
	private void requestSign() {
		CoreApplication.appServices.userSig(messageHandler, MSG_SIGN_READY, MSG_PAGE_LOADED);
	}

	/**
	 * The handler is created while the activity is constructed, so its callbacks and the
	 * ClockTicker runnable run on that thread's looper.
	 */
	private Handler messageHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			return WhiteboardActivity.this.handleMessage(msg);
		}
	});

	boolean handleMessage(Message msg) {
		switch (msg.what) {
		// Tells the socket the server URL, then shows the local cropped file on the current page's
		// picture view.
		case MSG_PIC_SAVED:// 上传成功
			// 提交课堂图片成功
			String url = (String) msg.obj;
			socketListener.leavaPic(url);
			canvasPicView.setPathPic(picPath);
			break;
		case MSG_UPLOAD_FAILED:// 上传失败
			showMessageToast(msg, "提交失败");
			break;
		case MSG_LESSON_LOADED:
			lessonModel = (WhiteboardModel) msg.obj;
			if (lessonModel != null) {
				bindLessonInfo();
			}
			break;
		case MSG_DATA_FAILED:
			String text = (String) msg.obj;
			Toaster.show(TextUtils.isEmpty(text) ? "获取课程数据失败，请稍后再试..." : text);
			break;
		case MSG_CURRENT_TIME:
			refreshClock(finishTime);
			break;
		case MSG_PAGE_LOADED:// 签名获取失败
			showMessageToast(msg, "语音连接失败，请稍后再试");
			break;
		// Stores the credentials and starts the audio context immediately.
		case MSG_SIGN_READY:
			JSONObject obj = (JSONObject) msg.obj;
			sig = obj.getString("sig");
			uid = obj.getString("uid");
			startAudio();
			break;
		}
		return false;
	}

	/**
	 * If this runs before MSG_SIGN_READY, both uid and sig are still null.
	 */
	private void startAudio() {
		avAudio.startContext(uid, sig);
	}

	@Override
	protected void onResume() {
		super.onResume();
		avAudio.onAudioResume();
	}

	private void requestCourseRoom() {
		ProgressDialogs.showProgressDialog(this, true, "加载数据");
		CoreApplication.appServices.whiteCourseRoom(courseType, lessonToken, messageHandler, MSG_LESSON_LOADED, MSG_DATA_FAILED);
	}

	@Override
	public void onBackPressed() {
		onExitRequested();
	}

	@Override
	protected void onPause() {
		// Also dismisses the title bar so it is not left showing when the activity leaves the
		// foreground.
		avAudio.onAudioPause();
		PopupUtils.dismissPopupWindow(titlePopup);
		super.onPause();
	}

	/**
	 * Stops the socket, audio service, room and context, then the ticker, and finally unregisters
	 * the receiver. classState is reset to 0 here.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		EventBus.getDefault().unregister(this);

		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		classState = 0;
		if (canvasPicView != null) {
			canvasPicView.recycled();
		}

		if (socketListener != null) {
			socketListener.leavaDestroy();
		}
		if (avAudio != null) {
			avAudio.stopVideoService();
			avAudio.exitRoom();
			avAudio.stopContext();
		}

		if (clockTicker != null) {
			clockTicker.stop();
			clockTicker = null;
		}

		if (networkFilter != null) {
			unregisterReceiver(networkReceiver);
		}
	}

	/**
	 * Each upload outcome is posted as a message so it is handled in handleMessage on the
	 * handler's thread.
	 */
	@Override
	public void onUploadPrestoreFail() {
		messageHandler.sendEmptyMessage(MSG_UPLOAD_FAILED);
	}

	@Override
	public void onUploadComplete(com.alibaba.fastjson.JSONArray imgUrls, com.alibaba.fastjson.JSONArray picSizeUrls) {
		// Only a non-empty URL list is registered with the lesson; success comes back as
		// MSG_PIC_SAVED and anything else as MSG_UPLOAD_FAILED.
		if (!JsonUtils.isEmpty(imgUrls)) {
			CoreApplication.appServices.whiteUploadPic(courseType + "", lessonToken, imgUrls.toString(), messageHandler, MSG_PIC_SAVED, MSG_UPLOAD_FAILED);
		} else {
			messageHandler.sendEmptyMessage(MSG_UPLOAD_FAILED);
		}
	}

	@Override
	public void onUploadFail() {
		messageHandler.sendEmptyMessage(MSG_UPLOAD_FAILED);
	}

	/**
	 * These socket-facing delegates act on the canvas views of whichever page handlePageEvent last
	 * displayed.
	 */
	public void setCanvasDown(int startX, int startY, int color, int width, String onLeavePageUID) {
		canvasView.setCanvasDown(startX, startY, color, width, onLeavePageUID);
	}

	public void setCanvasMove(int x, int y) {
		canvasView.setCanvasMove(x, y);
	}

	public void setCanvasUp(int startX, int startY, String onLeavePageUID) {
		canvasView.setCanvasUp(startX, startY, onLeavePageUID);
	}

	public void doCanvas(int doType) {
		canvasView.setdoCanvas(doType);
	}

	public void setLoadPic(String path, int angle) {
		canvasPicView.setLoadPic(path, angle);
	}

	public void setResizePic(int x, int y) {
		canvasPicView.setResizePic(x, y);
	}

	public void setRotatePic(int rotate) {
		canvasPicView.setRotatePic(rotate);
	}

	public void setRemovePic() {
		canvasPicView.setRemovePic();
	}

	/**
	 * start clears any pending post and schedules run one second later; run increments finishTime,
	 * refreshes the clock and reschedules itself. The result is one tick per second until stop is
	 * called; for example 59 becomes 60, shown as "01:00".
	 */
	private class ClockTicker implements Runnable {
		public void start() {
			stop();
			messageHandler.postDelayed(this, 1000);
		}

		public void stop() {
			messageHandler.removeCallbacks(this);
		}

		@Override
		public void run() {
			finishTime++;
			sendEmptyHandlerMessage(messageHandler, MSG_CURRENT_TIME);
			start();
		}
	}

	// SOCKET 返回数据
	public void onEventMainThread(WhiteboardEvent whiteboardEvent) {
		switch (whiteboardEvent.getType()) {
		// History is only parked for pages already known from event 7, and then currentPageUid is
		// shown. When loadState is 5, a non-empty history hides totalLayout and shows a toast,
		// while an empty one shows totalLayout.
		case 4:// 加载历史数据
			JSONArray jsonArray_socket_local = whiteboardEvent.getTeacherOrPageArray();
			if (jsonArray_socket_local != null && jsonArray_socket_local.length() > 0) {
				loadPages(jsonArray_socket_local, false);
				handlePageEvent(currentPageUid, 4);
				if (loadState == 5) {
					if (totalLayout.getVisibility() == View.VISIBLE) {
						totalLayout.setVisibility(View.GONE);
					}
					Toaster.show(R.string.whiteboard_noteacherloadroom);
				}
			} else {
				if (loadState == 5) {
					totalLayout.setVisibility(View.VISIBLE);
				}
			}
			ProgressDialogs.hideProgressDialog();
			break;
		// The toast differs by class state. While the class is running (12) the clock also stops.
		case 5:// classLeave
			String earsmultipleid = whiteboardEvent.getUserNameOrNewUID();
			if (earsmultipleid != null) {
				loadState = 5;
				if (classState == 12) {
					Toaster.show(ContextUtils.getString(R.string.whiteboard_lost_connection, earsmultipleid));
					clockTicker.stop();
				} else {
					Toaster.show(ContextUtils.getString(R.string.whiteboard_leaveroom, earsmultipleid));
				}
			}
			break;
		// A null array marks loadState 5. Otherwise a toast is shown, chosen by whether loadState
		// was 5, and totalLayout is hidden.
		case 6:// classAttend
			JSONArray jsonArray_earsmultiple = whiteboardEvent.getTeacherOrPageArray();
			if (jsonArray_earsmultiple == null) {
				loadState = 5;
				loadRoomText.setText(R.string.whiteboard_noteacherloadroom);
			} else {
				if (loadState == 5) {
					Toaster.show(R.string.whiteboard_teacherloadroom);
				} else {
					Toaster.show(R.string.whiteboard_already_show);
				}
				if (totalLayout.getVisibility() == View.VISIBLE) {
					totalLayout.setVisibility(View.GONE);
				}
			}
			break;
		// The clock restarts from the event's time rather than from the lesson info value.
		case 12:// classStart
			classState = 12;
			finishTime = whiteboardEvent.getTime();
			refreshClock(finishTime);
			clockTicker.start();
			Toaster.show(R.string.whiteboard_classstart);
			break;
		// classState is set before onExitRequested, so the stop confirmation dialog appears.
		case 13:// classStop
			classState = 13;
			clockTicker.stop();
			onExitRequested();
			break;
		// Resetting classState to 0 lets back exit without a dialog while the class is paused.
		case 14:// classPause
			Toaster.show(R.string.whiteboard_classpause);
			clockTicker.stop();
			classState = 0;
			break;
		case 15:// pageNew
			addPage(whiteboardEvent.getPageUIDOrCurrentPage());
			pageSizeText.setText(ContextUtils.getString(R.string.whiteboard_pagecount, pages.size()));
			break;
		case 16:// pageActive
			PopupUtils.dismissPopupWindow(titlePopup);
			handlePageEvent(whiteboardEvent.getUserNameOrNewUID(), 16);
			break;
		case 17:// pageRemove
			handlePageEvent(whiteboardEvent.getUserNameOrNewUID(), 17);
			break;
		// This list must arrive before history (type 4), because loadPages in history mode only
		// keeps data for UIDs already in pages.
		case 7:// 加载页面列表
			JSONArray jsonArray_projector = whiteboardEvent.getTeacherOrPageArray();
			if (jsonArray_projector != null && jsonArray_projector.length() > 0) {
				currentPageUid = whiteboardEvent.getPageUIDOrCurrentPage();
				loadPages(jsonArray_projector, true);
				pageSizeText.setText(ContextUtils.getString(R.string.whiteboard_pagecount, pages.size()));
			}
			break;
		case 8:// socket连接
			socketListener.lesten();
			Toaster.show(R.string.whiteboard_reconnection);
			break;
		// This enters the room now if lesson info is already loaded; otherwise it defers the entry
		// to bindLessonInfo through roomPending.
		case 9:// 音视频
			avAudio.startAudioSerice();
			if (lessonModel != null && lessonModel.getClass_info() != null) {
				avAudio.enterRoom(lessonModel.getClass_info().getLesson_id(), lessonToken);
			} else {
				roomPending = false;
			}
			break;
		case 10:// 初始化音视频
			avAudio.initAVAudio();
			audioReady = true;
			break;
		// The audio context is restarted, requesting a new signature first when uid or sig is
		// missing.
		case 11:// 重进
			if (uid == null || sig == null) {
				requestSign();
			} else {
				startAudio();
			}
			break;
		}
	}

	// 翻页支持队列
	private void loadPages(JSONArray jSONArray_local, boolean isNewPages) {
		for (int i = 0; i < jSONArray_local.length(); i++) {
			if (isNewPages) {
				try {
					addPage(jSONArray_local.getJSONObject(i).getString("pageUID"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				// 加入请求,等到打开此页时加入
				try {
					String PageUID = jSONArray_local.getJSONObject(i).getString("pageUID");
					for (int i2 = 0; i2 < pages.size(); i2++) {
						if (pages.get(i2).boardId.equals(PageUID)) {
							WhiteboardPageData page2 = JSONObject.parseObject("" + jSONArray_local.getJSONObject(i), WhiteboardPageData.class);
							pendingPageData.put(PageUID, page2);
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Scans pages for a boardId equal to the UID; when nothing matches, nothing happens. Show
	 * events (4 and 16) make that page the only child of the flipper, rebind the canvas
	 * references, show its 1-based number (index 2 shows "3"), and replay its parked history once.
	 * Remove events (17) drop it from the list and refresh the count.
	 */
	private void handlePageEvent(String eventPageUid, int type) {
		View page;
		for (int i = 0; i < pages.size(); i++) {
			if (pages.get(i).boardId.equals(eventPageUid)) {
				switch (type) {
				case 4:// 加载历史数据
				case 16:// pageActive
					// Clearing the flipper first means it only ever holds the page being shown.
					canvasFlipper.removeAllViews();
					page = pages.get(i).pageView;
					canvasView = (CanvasView) page.findViewById(R.id.whiteboard_canvas_page);
					canvasPicView = (CanvasPicView) page.findViewById(R.id.whiteboard_pic_page);
					canvasFlipper.addView(page);
					pageNumText.setText("" + (i + 1));
					// 把list已经加载了的绘图重新画一遍
					if (pendingPageData.containsKey(eventPageUid)) {
						pages.get(i).initData(pendingPageData.get(eventPageUid), canvasView, canvasPicView);
						pendingPageData.remove(eventPageUid);
					}
					break;
				case 17:// pageRemove
					pages.remove(i);
					pageSizeText.setText(ContextUtils.getString(R.string.whiteboard_pagecount, pages.size()));
					break;
				}
			}
		}
	}

	/**
	 * A null activity is ignored. courseType is passed through unchanged, and onCreate swaps 1 and
	 * 2.
	 */
	public static void gotoWhiteboardActivity(Activity activity, String lessonToken, int courseType) {
		if (null != activity) {
			Intent intent = new Intent(activity, WhiteboardActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("lesson_token", lessonToken);
			bundle.putInt("course_type", courseType);
			intent.putExtras(bundle);
			activity.startActivity(intent);
		}
	}
}
