/*
 * Builds and sends a question made of a type (idea or full answer), text, up to two pictures, one
 * voice clip, a subject and an optional teacher, all kept in the static askModel. On start it
 * either restores a JSON draft from a file cache or takes the model held by CoreApplication, then
 * redraws the views from the model. submit checks the input, and doAsk either sends the text
 * directly or first uploads the attachments through PrestoreUploader; if that upload fails,
 * askInOldWay sends the files with the request instead. Results from the server and from the
 * recording thread all come back as messages to the main-thread handler, which updates the views.
 * Unsent content can be saved as a draft on back, and the draft is deleted after a successful ask.
 */
package im.dayi.app.student.module.question.ask;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.anchorer.lib.log.Logger;
import com.minevia.android.common.util.AndroidUtils;
import com.minevia.android.common.util.AppPreferences;
import com.minevia.android.common.util.FileCache;
import com.minevia.android.common.util.MediaUtil;
import com.minevia.android.common.util.PopupUtils;

import im.dayi.app.library.audio.AudioPlayer;
import im.dayi.app.library.audio.AudioRecorder;
import im.dayi.app.library.upload.UploadListener;
import im.dayi.app.library.utils.FormatUtils;
import im.dayi.app.library.utils.JsonUtils;
import im.dayi.app.library.utils.Toaster;
import im.dayi.app.library.view.ProgressDialogs;
import im.dayi.app.student.CoreApplication;
import im.dayi.app.student.R;
import im.dayi.app.student.base.BaseActivity;
import im.dayi.app.student.manager.prefs.AppConstants;
import im.dayi.app.student.manager.prefs.UserPrefs;
import im.dayi.app.student.manager.upload.PrestoreUploader;
import im.dayi.app.student.model.AskModel;
import im.dayi.app.student.model.Subject;
import im.dayi.app.student.model.TeacherModel;
import im.dayi.app.student.module.camera.PicCropActivity;
import im.dayi.app.student.module.camera.PicViewActivity;
import im.dayi.app.student.module.question.ChooseSubjectActivity;
import im.dayi.app.student.module.question.detail.QuestionDetailActivity;
import im.dayi.app.student.module.teacher.choose.ChooseTeacherActivity;
import im.dayi.app.student.module.user.account.RegisterActivity;
import im.dayi.app.student.module.web.WebActivity;

import java.io.File;

/**
 * 提问
 */
public class AskActivity extends BaseActivity implements View.OnClickListener, UploadListener,
		AudioRecordView.OnRecordDeleteListener {

	/** 灵感 & 解答 */
	public static final int TYPE_IDEA = 1;
	public static final int TYPE_ANSWER = 2;

	/** AskActivity的Entry */
	public static final String EXTRA_TEACHER_ID = "teacher_id";
	public static final String EXTRA_TEACHER_NAME = "teacher_name";
	/**
	 * Value 2, which is also the default, restores the saved draft; any other value takes
	 * CoreApplication.askModel. openPicView reuses this key to pass slot 1 or 2 to
	 * PicViewActivity.
	 */
	public static final String EXTRA_ENTRY = "entry";

	/** 当前活动的全局问题数据实例 */
	public static AskModel askModel = null;

	private AudioRecorder recorder;
	private AudioPlayer audioPlayer;
	private Thread recordThread;
	/**
	 * Written by the recording thread every 200 ms and read on the main thread when the level bar
	 * is redrawn.
	 */
	private double amplitude;	// 当前录音振幅

	private RelativeLayout rootLayout;

	private LinearLayout ideaButton;
	private LinearLayout answerButton;
	private TextView ideaText;
	private TextView ideaHint;
	private TextView answerText;
	private TextView answerHint;

	private EditText contentEdit;

	private ImageView pic1View;
	private ImageView pic2View;

	private AudioRecordView audioPanel;
	private RelativeLayout recordLayout;
	private ImageView recordButton;
	private TextView recordTimeText;
	private TextView recordBar;
	private TextView recordBarProgress;

	private RelativeLayout subjectLayout;
	private TextView subjectText;
	private RelativeLayout teacherLayout;
	private TextView teacherText;

	/**
	 * Picture slot, 1 or 2, remembered by showPicMenu so that the album or camera result can be
	 * sent to the crop screen for the right slot.
	 */
	private int picTarget;

	private PopupWindow popupWindow;
	private RelativeLayout popupParent;
	private TextView popupAlbumText;
	private TextView popupCameraText;
	/**
	 * File path returned when the camera starts; the REQ_CAMERA result reads it because that
	 * result does not carry the path itself.
	 */
	private String cameraPath;

	/** 提问类型，灵感 or 解答 */
	private int questionType;

	/**
	 * Stays 0 until recordBar has been measured, so the level bar has no width before the first
	 * layout.
	 */
	private int barWidth; // 录音条的长度

	/** 提问成功后服务端返回的问题ID */
	private int lastQuestionId;

	/**
	 * Set in onCreate and cleared in onDestroy; showAskError builds its popup on it.
	 */
	private Context alertContext;

	/**
	 * CODE_ONE and CODE_TWO are what-codes that the recording code posts to handler so that view
	 * updates happen on the main thread.
	 */
	private final int CODE_ONE = 1; // 录音结束
	private final int CODE_TWO = 2; // 刷新录音进度
	private final int REQ_ALBUM_PIC = 11;
	/**
	 * Passed to askQuestion as the what-code for a reply that is not a success; the handler sends
	 * it through handleAskResult, which picks the real error message from arg1.
	 */
	private final int MSG_ASK_OK = 12; // 提问请求返回错误码
	private final int MSG_ASK_FAIL = 13; // 提问失败
	private final int MSG_ASK_ERROR = 14; // 余额不足
	private final int MSG_NOT_ENOUGH_COIN = 15;
	/**
	 * Both result codes are compared with msg.arg1 in handleAskResult. RESULT_OK_CODE also equals
	 * Activity.RESULT_OK and gates onActivityResult.
	 */
	private final int RESULT_OK_CODE = -1;
	private final int RESULT_CANCELED_CODE = -6;
	/**
	 * Request code for the subject picker. The same value is also passed to askQuestion as the
	 * success what-code, so the handler case with this value handles a successful ask.
	 * REQ_ALBUM_PIC has the same value.
	 */
	private final int REQ_SUBJECT = 11; // 选择科目
	private final int REQ_ALBUM = 21; // 从相册获取
	private final int REQ_CAMERA = 31; // 从相机获取
	private final int REQ_TEACHER = 41; // 选择老师

	/**
	 * Example: with an amplitude of 14000 and barWidth 600, the progress bar gets 14000 * 600 /
	 * 28000 = 300 px. Louder input gives a wider bar than recordBar.
	 */
	private final double MAX_AMPLITUDE = 28000.0; // 录音条满宽时对应的振幅

	private File recordFile;

	/**
	 * The limit is reached after about 300 steps of 0.2 s. Because it sits just under 60, a float
	 * sum that rounding leaves slightly below 60 still ends the recording.
	 */
	private final float MAX_RECORD_SECONDS = 59.99f;

	private int entryType;

	/**
	 * JSON keys of the draft. saveDraft writes them and restoreDraft reads them, so any change
	 * must be made on both sides.
	 */
	private final String KEY_TYPE = "type";            // 问题类型
	private final String KEY_FIRST_PIC = "first_pic";  // 图片1的地址
	private final String KEY_SECOND_PIC = "second_pic"; // 图片2的地址
	private final String KEY_AUDIO = "audio";			// 语音路径地址
	private final String KEY_AUDIO_TIME = "audio_time";   // 语音时长
	private final String KEY_TEXT = "text";			// 文字
	private final String KEY_SUBJECT_ID = "subject_id";	// 科目ID
	private final String KEY_SUBJECT_TITLE = "subject_title"; // 科目名称
	private final String KEY_TEACHER_ID = "teacher_id";  // 老师ID
	private final String KEY_TEACHER_NAME = "teacher_name";  // 老师名称

	/**
	 * Only one draft exists, stored under the name "cache_question_draft_". loadDraft reads it,
	 * saveDraft overwrites it, and the success handler deletes it.
	 */
	private FileCache draftCache;

	private final int STATE_IDLE = 0;
	private final int STATE_RECORDING = 1;
	private final int STATE_STOPPING = 2;
	/**
	 * Shared by the main thread and the recording thread. STATE_STOPPING is held while
	 * recorder.stop runs, so the loop stops reading the amplitude and exits.
	 */
	private volatile int recordState = STATE_IDLE;

	private UserPrefs loginManager;
	private AppPreferences prefs;

	/**
	 * Set to false once a science subject is chosen; the idea button then shows the disabled
	 * style.
	 */
	private boolean ideaEnabled = true;
	/**
	 * Makes the idea-type tip pop up at most once for each instance of this screen.
	 */
	private boolean ideaTipShown = false;

	/**
	 * The handler is created on the main thread, so messages from the recording thread and from
	 * network replies run on the UI thread. Every message first hides any progress dialog.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			ProgressDialogs.hideProgressDialog();
			switch (msg.what) {
			// The recording has stopped: reset the level bar and show the saved clip in the audio
			// panel.
			case CODE_ONE:
				resetRecordViews();
				showAudio(askModel.getRecordPath(), askModel.getRecordTime());
				break;
			case CODE_TWO:
				updateRecordProgress();
				break;
			case MSG_ASK_OK:
				handleAskResult(msg);
				break;
			case MSG_ASK_FAIL:
			// MSG_ASK_FAIL carries no text when onUploadComplete gets no attachments, so the
			// default hint is used.
			case MSG_NOT_ENOUGH_COIN: {
				String hint = msg.obj == null ? "提问失败" : msg.obj.toString();
				showAskError(msg.what, hint);
				break;
			}
			// Shows the recharge and invite popup, with a hint from prefs if the server sent none.
			case MSG_ASK_ERROR:
				String hint = msg.obj == null ? null : (String) msg.obj;
				showNotEnoughCoin(hint);
				break;
			// Success: arg1 is the new question id. The draft is removed and the chosen type is
			// stored as the default for the next question before the screen closes.
			case REQ_SUBJECT: { // 提问成功
				lastQuestionId = msg.arg1;
				QuestionDetailActivity
						.gotoQuestionDetailActivity(AskActivity.this, lastQuestionId, true, 1);
				Toaster.show(msg.obj == null ? "提问成功！" : msg.obj.toString());
				draftCache.deleteFile("cache_question_draft_");
				prefs.set("pref_ask_default_type", questionType);
				finish();
				break;
			}
			}
			return false;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		alertContext = this;
		setContentView(R.layout.question_ask);
		// initViews must run first, because loadIntentData writes into these views and into the
		// askModel created there.
		initViews();
		loadIntentData();
	}

	private void initViews() {
		initTitleBar();
		// The send action in the title bar is matched as menuText in onClick and starts submit.
		setupTitleBar("提问", true, "发送", this);
		backIcon.setOnClickListener(this);

		audioPlayer = new AudioPlayer(null);
		draftCache = FileCache.getInstanc(this, "DayiStudent");
		loginManager = UserPrefs.getInstance();
		prefs = AppPreferences.getInstance();

		askModel = new AskModel();

		rootLayout = (RelativeLayout) findViewById(R.id.question_ask_parent);

		ideaButton = (LinearLayout) findViewById(R.id.question_ask_btn_idea);
		ideaText = (TextView) findViewById(R.id.question_ask_btn_idea_text);
		ideaHint = (TextView) findViewById(R.id.question_ask_btn_idea_hint);
		answerButton = (LinearLayout) findViewById(R.id.question_ask_btn_answer);
		answerText = (TextView) findViewById(R.id.question_ask_btn_answer_text);
		answerHint = (TextView) findViewById(R.id.question_ask_btn_answer_hint);

		contentEdit = (EditText) findViewById(R.id.question_ask_edittext);

		pic1View = (ImageView) findViewById(R.id.question_ask_pic_1);
		pic2View = (ImageView) findViewById(R.id.question_ask_pic_2);

		// Passing this as the delete listener routes the panel's delete action to onDeleteRecord.
		audioPanel = new AudioRecordView(this,
				rootLayout,
				(RelativeLayout) findViewById(R.id.question_ask_audio_layout),
				(ImageView) findViewById(R.id.question_ask_audio_play),
				(TextView) findViewById(R.id.question_ask_audio_time),
				(ImageView) findViewById(R.id.question_ask_audio_delete),
				audioPlayer,
				this);
		recordLayout = (RelativeLayout) findViewById(R.id.question_ask_record_layout);
		recordButton = (ImageView) findViewById(R.id.question_ask_record);
		recordTimeText = (TextView) findViewById(R.id.question_ask_record_time);
		recordBar = (TextView) findViewById(R.id.question_ask_record_bar);
		recordBarProgress = (TextView) findViewById(R.id.question_ask_record_bar_progress);

		subjectLayout = (RelativeLayout) findViewById(R.id.question_ask_subject_layout);
		subjectText = (TextView) findViewById(R.id.question_ask_subject);

		teacherLayout = (RelativeLayout) findViewById(R.id.question_ask_teacher_layout);
		teacherText = (TextView) findViewById(R.id.question_ask_teacher);

		ideaButton.setOnClickListener(this);
		answerButton.setOnClickListener(this);

		pic1View.setOnClickListener(this);
		pic2View.setOnClickListener(this);

		recordButton.setOnClickListener(this);

		subjectLayout.setOnClickListener(this);
		teacherLayout.setOnClickListener(this);
	}

	private void loadIntentData() {
		// The saved default type is 1 or 2; any other value is stored as it is, but neither button
		// is styled.
		questionType = prefs.getInteger("pref_ask_default_type");
		setQuestionType(questionType);

		Intent intent = getIntent();
		entryType = intent.getIntExtra(EXTRA_ENTRY, 2);
		int teacherId = intent.getIntExtra(EXTRA_TEACHER_ID, 0);
		String teacherName = intent.getStringExtra(EXTRA_TEACHER_NAME);
		// The teacher from the intent is applied before the draft loads. restoreDraft only uses
		// the draft's teacher when none is selected, so the intent takes precedence.
		if (teacherId != 0 && !TextUtils.isEmpty(teacherName)) {
			askModel.setTeacherByValue(teacherId, teacherName);
			refreshTeacher();
		}

		// refresh ask type button display
		ideaText.setText(prefs.getString("pref_ask_idea_title"));
		ideaHint.setText(prefs.getString("pref_ask_idea_price_desc"));
		answerText.setText(prefs.getString("pref_ask_answer_title"));
		answerHint.setText(prefs.getString("pref_ask_answer_price_desc"));

		// Starts with both picture slots empty; restoreDraft refills them only from files that
		// still exist.
		askModel.clearSecondPic();
		askModel.clearFirstPic();
		if (entryType == 2) {
			loadDraft();
		} else {
			// This replaces the model built above with the application's instance, so the teacher
			// from the intent has to be applied again to it.
			askModel = CoreApplication.askModel;
			refreshUi();
			if (teacherId != 0 && !TextUtils.isEmpty(teacherName)) {
				askModel.setTeacherByValue(teacherId, teacherName);
				refreshTeacher();
			}
		}
	}

	/* 从文件缓存加载草稿 */
	private void loadDraft() {
		// A missing or empty draft leaves the model empty. A parse error is logged, and the screen
		// starts blank.
		String draft = draftCache.readStrFromFile("cache_question_draft_");
		if (!TextUtils.isEmpty(draft)) {
			try {
				JSONObject draftObject = JsonUtils.toJSONObject(draft);
				if (draftObject != null) {
					restoreDraft(draftObject);
				}
			} catch (Exception e) {
				Logger.e("DYJ", "AskActivity load draft Exception", e);
			}
		}
	}

	/* 根据草稿加载问题 */
	private void restoreDraft(JSONObject draftObject) {
		if (draftObject != null) {
			// getIntValue gives 0 when the key is missing, which sets the type to 0 and styles
			// neither button.
			setQuestionType(draftObject.getIntValue(KEY_TYPE));

			String filePath = draftObject.getString(KEY_FIRST_PIC);
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The same options object is used to decode both pictures.
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			if (!TextUtils.isEmpty(filePath)) {
				File picFile = new File(filePath);
				Bitmap bitmap = null;
				try {
					// Catching Error as well keeps an OutOfMemoryError from decoding a large file
					// from ending the restore.
					bitmap = BitmapFactory.decodeFile(filePath, options);
				} catch (Exception | Error e) {
					Logger.e("DYJ", "AskActivity LoadDraft decodeFile Exception", e);
				}
				// A picture comes back only if its file still exists and decodes; otherwise that
				// slot stays empty.
				if (picFile.exists() && bitmap != null) {
					askModel.setFirstPicFile(picFile);
					askModel.setFirstBitmap(bitmap);
				}
			}

			String filePath2 = draftObject.getString(KEY_SECOND_PIC);
			if (!TextUtils.isEmpty(filePath2)) {
				File picFile = new File(filePath2);
				Bitmap bitmap = null;
				try {
					bitmap = BitmapFactory.decodeFile(filePath2, options);
				} catch (Exception | Error e) {
					Logger.e("DYJ", "AskActivity LoadDraft decodeFile Exception", e);
				}
				if (picFile.exists() && bitmap != null) {
					askModel.setSecondPicFile(picFile);
					askModel.setSecondBitmap(bitmap);
				}
			}

			// The audio path and length are restored without checking that the file still exists.
			askModel.setRecordPath(draftObject.getString(KEY_AUDIO));
			askModel.setRecordTime(draftObject.getFloatValue(KEY_AUDIO_TIME));
			askModel.setText(draftObject.getString(KEY_TEXT));

			int subjectId = draftObject.getIntValue(KEY_SUBJECT_ID);
			String subjectTitle = draftObject.getString(KEY_SUBJECT_TITLE);
			// The subject is applied only as a pair, matching saveDraft, which writes both keys or
			// neither.
			if (subjectId > 0 && !TextUtils.isEmpty(subjectTitle)) {
				askModel.setSubjectId(subjectId);
				askModel.setSubjectTitle(subjectTitle);
			}

			if (!askModel.hasSelectedTeacher()) {
				int teacherId = draftObject.getIntValue(KEY_TEACHER_ID);
				String teacherName = draftObject.getString(KEY_TEACHER_NAME);
				if (teacherId != 0 && !TextUtils.isEmpty(teacherName)) {
					askModel.setTeacherByValue(teacherId, teacherName);
				}
			}

			refreshUi();
		}
	}

	private void refreshUi() {
		// Falls back to an empty model when CoreApplication.askModel was null.
		if (askModel == null) {
			askModel = new AskModel();
		}

		contentEdit.setText(askModel.getText());

		refreshPics(); // 显示图片
		refreshAudio(); // 显示录音
		refreshSubject();
		refreshTeacher();
	}

	@Override
	public void onActivityReenter(int resultCode, Intent data) {
		super.onActivityReenter(resultCode, data);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Views are matched by identity. The popup's album and camera views are the ones set by the
	 * latest showPicMenu call.
	 */
	@Override
	public void onClick(View v) {
		if (v == menuText) {
			submit();
		} else if (v == backIcon) {
			onBackPressed();
		} else if (v == ideaButton) {
			setQuestionType(TYPE_IDEA);
		} else if (v == answerButton) {
			setQuestionType(TYPE_ANSWER);
		} else if (v == pic1View) {
			// Slot index 0 or 1 here becomes picture target 1 or 2 in onPicClick.
			onPicClick(0);
		} else if (v == pic2View) {
			onPicClick(1);
		} else if (v == recordButton) {
			onRecordClick();
		} else if (v == subjectLayout) {
			startActivityForResult(new Intent(this, ChooseSubjectActivity.class), REQ_SUBJECT);
		} else if (v == teacherLayout) {
			ChooseTeacherActivity.gotoActivityForResult(this, askModel.getTeacherId(),
					askModel.getTeacherName(), REQ_TEACHER);
		} else if (v == popupCameraText) {
			PopupUtils.dismissPopupWindow(popupWindow);
			startCameraCapture();
		} else if (v == popupAlbumText) {
			PopupUtils.dismissPopupWindow(popupWindow);
			MediaUtil.startMediaPicActivity(this, REQ_ALBUM);
		}
	}

	/**
	 * 设置提问类型并刷新按钮样式
	 */
	private void setQuestionType(int type) {
		// Any value is stored. Only TYPE_IDEA and TYPE_ANSWER change the styling, and in answer
		// mode the idea button looks disabled when ideaEnabled is false.
		questionType = type;
		if (type == TYPE_IDEA) { // 灵感
			setIdeaStyle(R.drawable.ask_btn_selected, R.color.public_blue_new,
					R.color.public_blue_new);
			setAnswerStyle(R.drawable.ask_btn_enabled, R.color.public_gray, R.color.public_gray);
		} else if (type == TYPE_ANSWER) { // 解答
			if (ideaEnabled) {
				setIdeaStyle(R.drawable.ask_btn_enabled, R.color.public_gray, R.color.public_gray);
			} else {
				setIdeaStyle(R.drawable.ask_btn_disabled, R.color.public_divider_new,
						R.color.public_divider_new);
			}
			setAnswerStyle(R.drawable.ask_btn_selected, R.color.public_blue_new,
					R.color.public_blue_new);
		}
	}

	private void setIdeaStyle(int btnResId, int titleResId, int hintResId) {
		ideaButton.setBackgroundResource(btnResId);
		ideaText.setTextColor(getResources().getColor(titleResId));
		ideaHint.setTextColor(getResources().getColor(hintResId));
	}

	private void setAnswerStyle(int btnResId, int titleResId, int hintResId) {
		answerButton.setBackgroundResource(btnResId);
		answerText.setTextColor(getResources().getColor(titleResId));
		answerHint.setTextColor(getResources().getColor(hintResId));
	}

	/* ===== 录音相关的处理 ===== */
	private void onRecordClick() {
		// The same button starts and stops the recording, and its icon shows which action comes
		// next.
		if (recordState == STATE_RECORDING) {
			recordButton.setImageResource(R.drawable.ask_record_start);
			stopRecording();
		} else {
			recordButton.setImageResource(R.drawable.ask_record_finish);
			startRecording();
		}
	}

	private void startRecording() {
		if (recordState != STATE_RECORDING) {
			// Each recording gets a new save path, which replaces the path of the previous clip in
			// the model.
			askModel.setRecordPath(MediaUtil.getAudioSavePath());
			recorder = new AudioRecorder(askModel.getRecordPath());
			// The state is set before the thread starts, so the loop condition is true when
			// recordLoop first checks it.
			recordState = STATE_RECORDING;
			recorder.start();
			startRecordThread(handler);
		}
	}

	/**
	 * Synchronized because both the main thread (button, onPause) and the recording thread (time
	 * limit) call it; the state check under the lock lets only one of them stop the recorder.
	 */
	private synchronized void stopRecording() {
		if (recordState == STATE_RECORDING) {
			recordState = STATE_STOPPING;
			recorder.stop();
			amplitude = 0;
			recordState = STATE_IDLE;
			// Views are not updated here, because this may run on the recording thread; CODE_ONE
			// moves that work to the main thread.
			handler.sendEmptyMessage(CODE_ONE);
		}
	}

	private void startRecordThread(Handler handler) {
		recordThread = new Thread(() -> recordLoop(handler));
		recordThread.start();
	}

	/* 录音线程：累计时长并定时刷新振幅，超过最大时长时结束录音 */
	void recordLoop(Handler handler) {
		// Runs on the recording thread. The recorded time restarts at 0 for each new clip.
		askModel.setRecordTime(0.0f);
		while (recordState == STATE_RECORDING) {
			// stopRecording sets the state to idle, so continue goes back to the loop condition,
			// which then ends the loop.
			if (askModel.getRecordTime() >= MAX_RECORD_SECONDS) {
				stopRecording();
				continue;
			}
			try {
				// Time advances a fixed 0.2 s per step and is not measured from the clock. An
				// interrupt is printed and the loop goes on.
				Thread.sleep(200);
				askModel.increaseRecordTime(0.2f);
				// Checked again because a stop may have happened during the sleep; this avoids
				// reading the amplitude from a stopped recorder.
				if (recordState == STATE_RECORDING) {
					amplitude = recorder.getAmplitude();
					handler.sendEmptyMessage(CODE_TWO);
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/* 刷新录音的显示状态 */
	private void refreshAudio() {
		if (askModel == null) {
			audioPanel.displayAudio(null, 0f);
		} else {
			showAudio(askModel.getRecordPath(), askModel.getRecordTime());
		}
	}

	/* 重置录音条相关的显示内容 */
	private void resetRecordViews() {
		ViewGroup.LayoutParams params = recordBarProgress.getLayoutParams();
		params.width = 0;
		recordBarProgress.setLayoutParams(params);

		recordTimeText.setTextColor(getResources()
				.getColor(R.color.question_ask_record));
		// The time text shows 0 seconds while idle; during recording it shows the time left.
		recordTimeText.setText("0\"");

		recordButton.setImageResource(R.drawable.ask_record_start);
	}

	private void updateRecordProgress() {
		// Measured on every tick, because recordBar only has a width after layout.
		measureRecordBar();

		ViewGroup.LayoutParams params = recordBarProgress.getLayoutParams();
		params.width = (int) (amplitude * barWidth / MAX_AMPLITUDE);
		recordBarProgress.setLayoutParams(params);

		// Example: after 55.2 s, 59.99 - 55.2 = 4.79 s are left. That is not more than 5, so the
		// countdown turns red.
		float timeLeft = MAX_RECORD_SECONDS - askModel.getRecordTime();
		recordTimeText.setTextColor(timeLeft > 5f ? getResources()
				.getColor(R.color.question_ask_record) : getResources()
				.getColor(R.color.question_ask_record_red));
		recordTimeText.setText(FormatUtils.formatFloat(timeLeft, 1) + "\"");
	}

	/* 录音完成后界面显示 */
	private void showAudio(String filePath, float recordTime) {
		audioPanel.displayAudio(filePath, recordTime);
		updateAudioVisibility();
	}

	private void updateAudioVisibility() {
		// The recorder controls are hidden while a clip exists, so only one recording is kept at a
		// time.
		if (audioPanel.hasRecord()) {
			recordLayout.setVisibility(View.GONE);
		} else {
			recordLayout.setVisibility(View.VISIBLE);
		}
	}

	private void measureRecordBar() {
		// If recordBar is not yet measured, the last known width, or 0, is kept.
		if (recordBarProgress != null && recordBar.getMeasuredWidth() > 0) {
			barWidth = recordBar.getMeasuredWidth();
		}
	}

	@Override
	public void onDeleteRecord() {
		// Deleting clears the path and length in the model and then shows the recorder again.
		askModel.clearRecord();
		audioPanel.clear();
		updateAudioVisibility();
	}

	/* ===== 页面返回结果处理 ===== */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		Logger.d("DYJ", "AskActivity -- onActivityResult: " + requestCode + ", " + resultCode);
		// Canceled or failed results are ignored for every request.
		if (resultCode == RESULT_OK_CODE) {
			switch (requestCode) {
			case REQ_SUBJECT:
				if (intent != null) {
					askModel.setSubject((Subject) intent.getSerializableExtra("subject"));
					refreshSubject();
				}
				break;
			case REQ_ALBUM: {
				// The picture is not added here. It goes to the crop screen for picTarget, and
				// refreshPics in onRestart redraws from askModel when the user comes back.
				String picFilePath = MediaUtil.resolveFilePathOnActivityResult(this, intent);
				if (TextUtils.isEmpty(picFilePath)) {
					Toaster.show(R.string.hint_read_pic_from_album_fail);
				} else {
					PicCropActivity.gotoActivity(this, Uri
							.fromFile(new File(picFilePath)), picTarget);
				}
				break;
			}
			case REQ_CAMERA: {
				try {
					if (!TextUtils.isEmpty(cameraPath)) {
						PicCropActivity.gotoActivity(this, Uri.fromFile(new File(cameraPath)),
								picTarget);
						// Returning here skips super.onActivityResult for this case only.
						return;
					} else {
						Toaster.show(R.string.hint_read_pic_from_camera_fail);
					}
				} catch (Exception | Error e) {
					Logger.e("DYJ", "AskActivity onActivityResult TAKE_PHOTO Exception", e);
					Toaster.show(R.string.hint_read_pic_from_camera_fail);
				}
				break;
			}
			case REQ_TEACHER:
				if (intent != null) {
					askModel.setTeacher((TeacherModel) intent.getSerializableExtra("teacher"));
					refreshTeacher();
				}
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

	private void refreshSubject() {
		String subjectTitle = askModel.getSubjectTitle();
		if (!TextUtils.isEmpty(subjectTitle)) {
			subjectText.setText(subjectTitle);
			// A science subject disables the idea type and forces answer mode; any other subject
			// enables it again and restyles the current type. An empty title changes nothing.
			setIdeaEnabled(!Subject.isScienceSubject(askModel.getSubjectId()));
		}
	}

	private void setIdeaEnabled(boolean enabled) {
		ideaEnabled = enabled;
		if (enabled) {
			ideaButton.setClickable(true);
			setQuestionType(questionType);
		} else {
			ideaButton.setClickable(false);
			setQuestionType(TYPE_ANSWER);
		}
	}

	private void refreshTeacher() {
		if (askModel.hasSelectedTeacher()) {
			// With no teacher selected, the placeholder says the question goes to all teachers.
			teacherText.setText(askModel.getTeacherName() + "老师");
		} else {
			teacherText.setText("所有老师(响应快)");
		}
	}

	/* ===== 图片处理 ===== */
	@Override
	protected void onRestart() {
		super.onRestart();
		// Coming back from the crop or picture-view screen redraws both slots from askModel.
		refreshPics();
	}

	private void refreshPics() {
		// The second slot becomes visible only once a picture exists. An empty slot shows the
		// add-picture drawable, even the first slot when only the second is filled.
		if (askModel.hasFirstBitmap() && askModel.hasSecondBitmap()) {
			pic1View.setImageBitmap(askModel.getFirstBitmap());
			pic2View.setVisibility(View.VISIBLE);
			pic2View.setImageBitmap(askModel.getSecondBitmap());
		} else if (askModel.hasFirstBitmap() || askModel.hasSecondBitmap()) {
			if (askModel.hasFirstBitmap()) {
				pic1View.setImageBitmap(askModel.getFirstBitmap());
			} else {
				pic1View.setImageResource(R.drawable.selector_ask_pic);
			}
			pic2View.setVisibility(View.VISIBLE);
			if (askModel.hasSecondBitmap()) {
				pic2View.setImageBitmap(askModel.getSecondBitmap());
			} else {
				pic2View.setImageResource(R.drawable.selector_ask_pic);
			}
		} else {
			pic2View.setVisibility(View.GONE);
			pic1View.setImageResource(R.drawable.selector_ask_pic);
		}
	}

	/**
	 * A filled slot opens the viewer, and an empty slot opens the album or camera menu for that
	 * slot.
	 */
	private void onPicClick(int target) {
		switch (target) {
		case 0:
			if (askModel.hasFirstBitmap()) {
				openPicView(1);
			} else {
				showPicMenu(1);
			}
			break;
		case 1:
			if (askModel.hasSecondBitmap()) {
				openPicView(2);
			} else {
				showPicMenu(2);
			}
			break;
		default:
			break;
		}
	}

	private void showPicMenu(int target) {
		picTarget = target;
		View popView = LayoutInflater.from(this).inflate(
				R.layout.pop_user_modify_avatar, null);
		// Each call builds a new full-screen popup and reassigns the popup view fields that
		// onClick compares against.
		popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, false);
		// A background is set so that touches outside the content dismiss the popup.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setAnimationStyle(R.style.pop_style_fade);
		popupWindow.showAtLocation(rootLayout, Gravity.CENTER, 0, 0);

		((TextView) popView.findViewById(R.id.pop_user_modify_avatar_title))
				.setText("选择图片");
		popupParent = (RelativeLayout) popView
				.findViewById(R.id.pop_user_modify_avatar_parent);
		popupAlbumText = (TextView) popView
				.findViewById(R.id.pop_user_modify_avatar_from_album);
		popupCameraText = (TextView) popView
				.findViewById(R.id.pop_user_modify_avatar_from_camera);

		popupParent.setOnClickListener(this);
		popupAlbumText.setOnClickListener(this);
		popupCameraText.setOnClickListener(this);
	}

	private void startCameraCapture() {
		cameraPath = MediaUtil.startCamera(this, REQ_CAMERA);
	}

	private void openPicView(int target) {
		Intent intent = new Intent(this, PicViewActivity.class);
		intent.putExtra(EXTRA_ENTRY, target);
		startActivity(intent);
	}

	/* ===== 发送提问 ===== */
	private void submit() {
		// The checks run in order, and only the first that fails is shown. Example: the text
		// "abcdef" (6 characters) with no picture or clip is too short, while the same text with a
		// picture passes. A user who is not logged in gets the draft saved before the login popup
		// appears.
		if (loginManager.isLogin()) {
			String text = contentEdit.getText().toString();
			// recordFile is set once here and reused by doAsk and askInOldWay.
			recordFile = askModel.hasRecordPath() ? new File(askModel.getRecordPath()) : null;
			if (TextUtils.isEmpty(text) && !askModel.hasFirstPicFile()
					&& !askModel.hasSecondPicFile() && recordFile == null) {
				Toaster.show("请输入内容");
			} else if (recordFile != null && recordFile.length() == 0) {
				PopupUtils
						.popGeneralAlertWindow(this, rootLayout, null,
								"语音录制失败，请确保该应用获取了录音权限之后再试，查看方法："
										+ "设置-应用管理-示例应用-权限管理-录音（小米手机）。",
								"我知道了", null);
			} else if (!askModel.hasFirstPicFile() && !askModel.hasSecondPicFile()
					&& recordFile == null && text.length() < 7) {
				Toaster.show("文字太少，请更加详细描述您的问题");
			} else if (!askModel.hasSubject()) {
				Toaster.show("请选择科目");
			} else if (!prefs.getBoolean("pref_ask_do_not_show_idea_window")
					&& !ideaTipShown && questionType == TYPE_IDEA) {
				String hint = prefs.getString("pref_ask_idea_tip");
				boolean show = PopupUtils.popGeneralAlertWindowWithNoRemind(this, rootLayout,
						"给个思路", hint, "确定",
						doNotRemind -> askWithoutTip(text, doNotRemind), "我要详解",
						doNotRemind -> askAsAnswer(text, doNotRemind), this::saveNoTipPref);
				if (show) {
					ideaTipShown = true;
				} else {
					doAsk(text);
				}
			} else {
				doAsk(text);
			}
		} else {
			if (hasUnsavedContent()) {
				saveDraft();
			}
			PopupUtils.popLoginWindow(this, rootLayout);
		}
	}

	/* 按灵感方式提问，并记录是否不再提示 */
	final void askWithoutTip(String text, boolean doNotRemindNextTime) {
		saveNoTipPref(doNotRemindNextTime);
		doAsk(text);
	}

	/* 改为解答方式提问，并记录是否不再提示 */
	void askAsAnswer(String text, boolean doNotRemindNextTime) {
		saveNoTipPref(doNotRemindNextTime);
		// The type is changed without restyling the buttons, because the question is sent right
		// away.
		questionType = TYPE_ANSWER;
		doAsk(text);
	}

	void saveNoTipPref(boolean noTip) {
		prefs.set("pref_ask_do_not_show_idea_window", noTip);
	}

	private void doAsk(String text) {
		// The dialog is closed by the handler on any reply, or in the exception branches of the
		// ask methods.
		ProgressDialogs.showProgressDialog(this, false, "正在提问");
		// With any attachment, the files are uploaded first, and the upload callbacks continue the
		// ask; a text-only question is sent with no attachment JSON.
		if (askModel.hasFirstPicFile() || askModel.hasSecondPicFile() || recordFile != null) {
			PrestoreUploader.uploadPrestore(askModel.getFirstPicFile(),
					askModel.getSecondPicFile(), recordFile, this);
		} else {
			askQuestion(text, null);
		}
	}

	/**
	 * Remaps the server code in arg1: -1 becomes MSG_ASK_ERROR (recharge popup), -6 becomes
	 * MSG_NOT_ENOUGH_COIN (bind-mobile confirm), and any other code becomes MSG_ASK_FAIL. The
	 * server text goes along as the hint.
	 */
	private void handleAskResult(Message msg) {
		int code = msg.arg1;
		String record = (String) msg.obj;
		// A new Message is built because the incoming one is still being dispatched and cannot be
		// sent again.
		Message message = new Message();
		message.obj = record;
		if (code == RESULT_OK_CODE) {
			message.what = MSG_ASK_ERROR;
		} else if (code == RESULT_CANCELED_CODE) {
			message.what = MSG_NOT_ENOUGH_COIN;
		} else {
			message.what = MSG_ASK_FAIL;
		}
		handler.sendMessage(message);
	}

	private void askQuestion(String text, String prestoreAttachment) {
		try {
			CoreApplication.appServices.askQuestion(questionType, askModel.getTeacherSubmitId(),
					askModel.getSubjectId(), text, prestoreAttachment, handler, REQ_SUBJECT,
					MSG_ASK_OK);
		} catch (Exception e) {
			ProgressDialogs.hideProgressDialog();
			Toaster.show("提问失败，请稍后再试");
			Logger.e("DYJ", "AskActivity Ask Exception", e);
		}
	}

	/**
	 * Used when the upload fails. It sends the files with the question itself, and the text is
	 * taken from the edit box without trimming.
	 */
	private void askInOldWay() {
		Logger.d("DYJ", "Ask Upload Fail. Try old way.");
		try {
			String text = contentEdit.getText().toString();
			CoreApplication.appServices.askQuestion(questionType, askModel.getTeacherSubmitId(),
					askModel.getSubjectId(), text, askModel.getFirstPicFile(),
					askModel.getSecondPicFile(), recordFile, handler, REQ_SUBJECT, MSG_ASK_OK);
		} catch (Exception e) {
			ProgressDialogs.hideProgressDialog();
			Toaster.show("提问失败，请稍后再试");
			Logger.e("DYJ", "AskActivity AskInOldWay Exception", e);
		}
	}

	@Override
	public void onUploadPrestoreFail() {
		askInOldWay();
	}

	@Override
	public void onUploadComplete(JSONArray prestorePics, JSONArray prestoreAudios) {
		// Builds {"pic": [...], "audio": [...]} and leaves out empty arrays. If both are empty,
		// the ask fails with the default hint.
		boolean hasPic = !JsonUtils.isEmpty(prestorePics);
		boolean hasAudio = !JsonUtils.isEmpty(prestoreAudios);
		if (hasPic || hasAudio) {
			JSONObject jsonObject = new JSONObject();
			if (hasPic) {
				jsonObject.put("pic", prestorePics);
			}
			if (hasAudio) {
				jsonObject.put("audio", prestoreAudios);
			}
			askQuestion(contentEdit.getText().toString().trim(), jsonObject.toString());
		} else {
			handler.sendEmptyMessage(MSG_ASK_FAIL);
		}
	}

	@Override
	public void onUploadFail() {
		askInOldWay();
	}

	/* ===== 异常处理 ===== */
	private void showAskError(int type, String message) {
		String confirm = "";
		PopupUtils.TriggerListener listener = null;
		switch (type) {
		case MSG_ASK_FAIL:
			confirm = "我知道了";
			break;
		case MSG_ASK_ERROR:
			confirm = "去充值";
			listener = this::openRechargePage;
			break;
		case MSG_NOT_ENOUGH_COIN:
			confirm = "确定";
			listener = this::openBindMobile;
			break;
		}

		// Uses alertContext, which is null after onDestroy, so a late reply after this point
		// reaches the popup without an activity.
		PopupUtils.popGeneralAlertWindow(alertContext, rootLayout, null,
				message, "取消", null, confirm, listener);
	}

	final void openBindMobile() {
		Intent intent = new Intent(this, RegisterActivity.class);
		intent.putExtra("type", "bindMobile");
		startActivity(intent);
	}

	final void openRechargePage() {
		Intent intent = new Intent(this, WebActivity.class);
		intent.putExtra("title", getString(R.string.i_want_to_recharge));
		// The page address carries the current user token as a query parameter.
		intent.putExtra("url",
				"https://app.example/bill/plan?user_token=" + UserPrefs.getInstance().getUserToken());
		startActivity(intent);
	}

	private void showNotEnoughCoin(String hint) {
		if (TextUtils.isEmpty(hint)) {
			hint = prefs.getString("pref_coin_not_enough_hint");
		}
		PopupUtils.popGeneralAlertWindow(this, rootLayout, null,
				hint, "去充值", this::openRechargeWap, "去邀请", this::openInvitePage);
	}

	final void openRechargeWap() {
		WebActivity.gotoWebActivity(this, "https://app.example/bill/wap/plan/android/", "充值余额");
	}

	final void openInvitePage() {
		WebActivity.gotoWebActivity(this, "https://app.example/api/app/student/ios/invite/view/", "邀请好友");
	}

	/* ===== 草稿处理 ===== */
	@Override
	public void onBackPressed() {
		// Both cancel and dismissing the dialog close the screen without saving; "保存" writes the
		// draft first.
		if (hasUnsavedContent()) {
			AndroidUtils.closeInputKeyboard(contentEdit);
			PopupUtils.TriggerListener exitListener = this::finish;
			PopupUtils.popGeneralAlertWindow(this, rootLayout, null,
					"是否保存草稿？", "取消", exitListener, "保存",
					this::saveDraftAndFinish, exitListener);
		} else {
			super.onBackPressed();
		}
	}

	final void saveDraftAndFinish() {
		saveDraft();
		finish();
	}

	/**
	 * Only pictures, a recording path or any text count as content; a subject or teacher alone
	 * does not.
	 */
	private boolean hasUnsavedContent() {
		String picFile1 = askModel.getFirstPicPath();
		String picFile2 = askModel.getSecondPicPath();
		String text = contentEdit.getText().toString();
		return !TextUtils.isEmpty(picFile1) || !TextUtils.isEmpty(picFile2)
				|| askModel.hasRecordPath() || !TextUtils.isEmpty(text);
	}

	private void saveDraft() {
		JSONObject jsonObject = new JSONObject();
		// Pictures are saved as file paths only, and their bitmaps are decoded again on restore.
		// Subject and teacher keys are written only when set, matching the checks in restoreDraft.
		jsonObject.put(KEY_TYPE, questionType);
		jsonObject.put(KEY_FIRST_PIC, askModel.getFirstPicPath());
		jsonObject.put(KEY_SECOND_PIC, askModel.getSecondPicPath());
		jsonObject.put(KEY_AUDIO, askModel.getRecordPath());
		jsonObject.put(KEY_AUDIO_TIME, askModel.getRecordTime());
		jsonObject.put(KEY_TEXT, contentEdit.getText().toString());
		if (askModel.hasSubject()) {
			jsonObject.put(KEY_SUBJECT_ID, askModel.getSubjectId());
			jsonObject.put(KEY_SUBJECT_TITLE, askModel.getSubjectTitle());
		}
		if (askModel.hasSelectedTeacher()) {
			jsonObject.put(KEY_TEACHER_ID, askModel.getTeacherId());
			jsonObject.put(KEY_TEACHER_NAME, askModel.getTeacherName());
		}

		draftCache.writeStrToFile(jsonObject.toString(), "cache_question_draft_");
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops playback and any recording in progress when the screen leaves the foreground;
		// stopRecording does nothing when idle.
		if (audioPlayer != null) {
			audioPlayer.stop();
		}
		stopRecording();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		alertContext = null;
		if (askModel != null) {
			askModel.clear();
		}
		// The application-held model is cleared and replaced, so the next entry that is not a
		// draft starts empty. When entry was not 2, it is the same object as askModel.
		if (CoreApplication.askModel != null) {
			CoreApplication.askModel.clear();
			CoreApplication.askModel = new AskModel();
		}
	}

	/**
	 * Entry
	 */
	public static void gotoActivity(Activity activity, int entry, int teacherId, String teacherName) {
		// A null activity is ignored. An entry of 2 opens the saved draft.
		if (activity != null) {
			Intent intent = new Intent(activity, AskActivity.class);
			intent.putExtra(EXTRA_ENTRY, entry);
			intent.putExtra(EXTRA_TEACHER_ID, teacherId);
			intent.putExtra(EXTRA_TEACHER_NAME, teacherName);
			activity.startActivity(intent);
		}
	}
}
