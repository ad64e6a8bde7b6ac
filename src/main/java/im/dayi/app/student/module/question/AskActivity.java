/*
 * Lets a student compose and submit a question made of text, up to two pictures, an optional voice
 * clip, a required subject and an optional teacher. Pictures are held in public static fields,
 * which onRestart and onDestroy also read and reset, so they outlive the views that show them.
 * Recording runs through a touch listener, a 200 ms timer thread and mHandler; the handler also
 * turns the network callback's result into UI work. Leaving with content offers to save everything
 * as JSON under a per-user cache key, and the next launch offers to reopen that draft.
 */
package im.dayi.app.student.module.question;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.minevia.android.common.a.a_2;
import com.minevia.android.common.a.b_2;
import com.minevia.android.common.b.e;
import com.minevia.android.common.c.c_2;
import com.minevia.android.common.c.i;
import com.minevia.android.common.c.j;
import com.minevia.android.common.c.k;
import com.minevia.android.common.c.q;
import com.minevia.android.common.c.y;

import im.dayi.app.student.CoreApplication;
import im.dayi.app.student.R;
import im.dayi.app.student.activity.RegisterAct;
import im.dayi.app.student.activity.WebActivity;
import im.dayi.app.student.base.BaseSherlockActionbarActivity;
import im.dayi.app.student.core.AppConfig;
import im.dayi.app.student.core.AppUtil;
import im.dayi.app.student.core.UserUtils;
import im.dayi.app.student.exception.AppException;
import im.dayi.app.student.manager.webapi.BaseApi;
import im.dayi.app.student.model.Subject;
import im.dayi.app.student.model.TeacherModel;
import im.dayi.app.student.module.camera.PicCropActivity;
import im.dayi.app.student.module.camera.PicViewActivity;
import im.dayi.app.student.module.teacher.ChooseTeacherActivity;

import java.io.File;
import java.util.Map;

public class AskActivity extends BaseSherlockActionbarActivity implements
		OnClickListener {

	/**
	 * Handler message codes; they share the value 11 with REQUEST_CODE_CHOOSE_SUBJECT without
	 * conflict, because message codes and activity request codes are matched in separate places.
	 */
	private final int MSG_RECORD_OVER = 1;
	private final int MSG_RECORD_UPDATE_VOLUMN = 2;
	private final int MSG_ASK_SUCCESS = 11;
	private final int MSG_ASK_FAIL = 12;
	private final int MSG_ASK_FAIL_PAY = 13;
	private final int MSG_ASK_FAIL_BIND_PHONE = 14;

	/**
	 * Server return codes handled specially in the submit callback; any other non-success code
	 * becomes MSG_ASK_FAIL.
	 */
	private final int RETCODE_PAY = -1;
	private final int RETCODE_BIND_PHONE = -6;

	private final int REQUEST_CODE_CHOOSE_SUBJECT = 11;
	private final int REQUEST_CODE_SELECT_IMAGE = 21;
	private final int REQUEST_CODE_TAKE_PHOTO = 31;
	private final int REQUEST_CODE_CHOOSE_TEACHER = 41;

	/**
	 * JSON keys of the saved draft; onBackPressed writes them and loadDraft reads them back, so a
	 * renamed key makes older drafts load blank in that field.
	 */
	private final String DRAFT_FIELD_PIC_FIRST = "first_pic";
	private final String DRAFT_FIELD_PIC_SECOND = "second_pic";
	private final String DRAFT_FIELD_AUDIO = "audio";
	private final String DRAFT_FIELD_AUDIO_TIME = "audio_time";
	private final String DRAFT_FIELD_TEXT = "text";
	private final String DRAFT_FIELD_SUBJECT_ID = "subject_id";
	private final String DRAFT_FIELD_SUBJECT_TITLE = "subject_title";
	private final String DRAFT_FIELD_TEACHER_ID = "teacher_id";
	private final String DRAFT_FIELD_TEACHER_NAME = "teacher_name";

	/**
	 * Static, so the bitmaps and files outlive this instance; initData empties both slots on each
	 * start, and onDestroy recycles and clears them.
	 */
	public static Bitmap mFirstPicBitmap, mSecondPicBitmap;
	public static File mFirstPicFile, mSecondPicFile;

	private RelativeLayout mParentLayout;
	private EditText mEditText;
	private ImageView mPic1View, mPic2View;
	private RelativeLayout mAudioLayout;
	ImageView mAudioBtn;
	private TextView mAudioIntervalView;
	private ImageView mAudioCancelView;
	private RelativeLayout mSubjectLayout;
	private TextView mSubjectView;
	private RelativeLayout mTeacherLayout;
	private TextView mTeacherView;
	private ImageView mTeacherClearView;
	private ImageButton mSpeakView;

	private PopupWindow mPopupWindow;
	private RelativeLayout mPopParentLayout;
	private TextView mPopFromAlbumView;
	private TextView mPopFromCameraView;

	private PopupWindow mPayWindow;

	private AlertDialog mDialog;

	/**
	 * Which picture slot is being filled, 1 or 2; it is set before the picker popup opens and
	 * forwarded to the crop screen as the "des" extra.
	 */
	private int mCurrentPicDes;

	Subject mSelectedSubject;
	TeacherModel mSelectedTeacher;

	c_2 mFileCache;

	a_2 mRecorder;
	private b_2 mPlayer;
	private final int RECORD_MAX_TIME = 60;
	private final int RECORD_MIN_TIME = 1;
	private final int RECORD_STATE_NONE = 0;
	private final int RECORD_STATE_DOING = 1;
	private final int RECORD_STATE_OVER = 2;
	private Thread mRecordThread;
	private Dialog mRecordDialog;
	ImageButton mRecordImageView;
	String mRecordPath;
	/**
	 * Moves NONE to DOING in startRecord, then to OVER in stopRecord, or back to NONE when the
	 * clip was too short; the timer thread polls this field to know when to quit.
	 */
	int mRecordState = RECORD_STATE_NONE;
	/**
	 * Elapsed seconds, advanced by the timer thread in 0.2 steps and read on the main thread for
	 * the length label and the minimum-length check.
	 */
	float mRecordTime = 0;
	double mVoiceVolumn = 0;

	UserUtils mUserUtils;

	private String mPicFilePath;

	/**
	 * Created during construction, so messages from the timer thread and the network callback are
	 * handled on the thread that built the activity.
	 */
	Handler mHandler = new Handler(new Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			com.minevia.android.common.view.a_2.a();
			switch (msg.what) {
			case MSG_ASK_SUCCESS:
				String message = msg.obj == null ? "" : msg.obj.toString();
				AppUtil.toastMessage(AskActivity.this, message);
				// On success the per-user draft key is handed to the cache so the submitted
				// question is not offered as a draft later.
				mFileCache.c("cache_question_draft_"
						+ mUserUtils.getUserToken());
				finish();
				break;
			case MSG_ASK_FAIL:
			case MSG_ASK_FAIL_BIND_PHONE:
				String message0 = msg.obj == null ? "" : msg.obj.toString();
				displayFailDialog(msg.what, message0);
				break;
			case MSG_ASK_FAIL_PAY:
				displayNotEnoughCoinWindow();
				break;
			// Sent by the timer thread once the maximum time is reached; stopRecord acts only
			// while the state is DOING, so repeats of this message do nothing.
			case MSG_RECORD_OVER:
				stopRecord();
				break;
			case MSG_RECORD_UPDATE_VOLUMN:
				k.a(mRecordImageView, mVoiceVolumn);
				break;
			}
			return false;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.question_ask);

		// Views must exist before initData, because it may fill the teacher label and load a draft
		// into them.
		initView();
		initData();
		// Also called from onRestart, so a dialog shown here is dismissed once an account appears
		// after returning from the binding screen.
		checkMobile();
	}

	private void initView() {
		setAbTitle("");
		setAbMenuTitle("");
		setAbMenuOnClickListener(this);
		setAbMenuVisibility(View.VISIBLE);

		mParentLayout = (RelativeLayout) findViewById(R.id.question_ask_parent);
		mEditText = (EditText) findViewById(R.id.question_ask_edittext);
		mPic1View = (ImageView) findViewById(R.id.question_ask_pic_1);
		mPic2View = (ImageView) findViewById(R.id.question_ask_pic_2);
		mAudioLayout = (RelativeLayout) findViewById(R.id.question_ask_audio_layout);
		mAudioBtn = (ImageView) findViewById(R.id.question_ask_audio_btn);
		mAudioIntervalView = (TextView) findViewById(R.id.question_ask_audio_interval);
		mAudioCancelView = (ImageView) findViewById(R.id.question_ask_audio_cancel);
		mSubjectLayout = (RelativeLayout) findViewById(R.id.question_ask_subject_layout);
		mSubjectView = (TextView) findViewById(R.id.question_ask_subject);
		mTeacherLayout = (RelativeLayout) findViewById(R.id.question_ask_teacher_layout);
		mTeacherView = (TextView) findViewById(R.id.question_ask_teacher);
		mTeacherClearView = (ImageView) findViewById(R.id.question_ask_teacher_clear);
		mSpeakView = (ImageButton) findViewById(R.id.question_ask_btn_speak);

		mPic1View.setOnClickListener(this);
		mPic2View.setOnClickListener(this);
		mAudioBtn.setOnClickListener(this);
		mAudioCancelView.setOnClickListener(this);
		mSubjectLayout.setOnClickListener(this);
		mTeacherLayout.setOnClickListener(this);
		mTeacherClearView.setOnClickListener(this);
		mSpeakView.setOnTouchListener(new VoiceTouchListener());
	}

	private void initData() {
		mPlayer = new b_2(playListener);
		mFileCache = c_2.a(this, "DayiStudent");
		mUserUtils = UserUtils.getInstance();

		Intent intent = getIntent();
		String teacherId = intent.getStringExtra("teacher_id");
		String teacherName = intent.getStringExtra("teacher_name");
		if (!TextUtils.isEmpty(teacherId) && !TextUtils.isEmpty(teacherName)) {
			mSelectedTeacher = new TeacherModel();
			mSelectedTeacher.setId(teacherId);
			mSelectedTeacher.setName(teacherName);
			setTeacherDisplay();
		}

		// Clearing the second slot first and then the first leaves both empty, since clearFirstPic
		// copies the already-null second slot into the first.
		clearSecondPic();
		clearFirstPic();
		loadDraftPop();
	}

	private void checkMobile() {
		String mobile = mUserUtils.getUserAccount();
		if (TextUtils.isEmpty(mobile)) {
			// The guard stops a second dialog stacking on one already showing; the dialog cannot
			// be cancelled, so the user must either bind a phone or leave through onBackPressed,
			// which may offer to save a draft.
			if (mDialog == null || !mDialog.isShowing()) {
				mDialog = new AlertDialog.Builder(this)
						.setMessage("您还没有绑定手机，绑定手机后即可进行提问")
						.setNegativeButton("", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								AskActivity.this.onBackPressed();
							}
						}).setPositiveButton("", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Intent intent = new Intent(AskActivity.this, RegisterAct.class);
								intent.putExtra("type", "bindMobile");
								AskActivity.this.startActivity(intent);
							}
						}).create();
				mDialog.setCancelable(false);
				mDialog.show();
			}
		} else {
			if (mDialog != null && mDialog.isShowing()) {
				mDialog.dismiss();
			}
		}
	}

	/**
	 * Offers the stored draft in a dialog: the positive button restores it, the neutral button
	 * passes the same key to the cache's c method, and the negative button only closes the dialog.
	 */
	private void loadDraftPop() {
		String content = mFileCache.b("cache_question_draft_"
				+ mUserUtils.getUserToken());
		if (!TextUtils.isEmpty(content)) {
			try {
				final JSONObject json = i.b(content);
				if (json != null) {
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setMessage("是否打开你的草稿");
					builder.setPositiveButton("", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							loadDraft(json);
						}
					});
					builder.setNegativeButton("", null);
					builder.setNeutralButton("", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							mFileCache.c("cache_question_draft_"
									+ mUserUtils.getUserToken());
						}
					});
					AlertDialog dialog = builder.create();
					dialog.show();
				}
			} catch (AppException e) {
			}
		}
	}

	/**
	 * A picture is restored only when its path is non-empty, the file exists and it decodes; a
	 * missing picture leaves that slot unchanged.
	 */
	final void loadDraft(JSONObject json) {
		if (json != null) {
			Bitmap pic;
			File file;
			String firstPic = json.getString(DRAFT_FIELD_PIC_FIRST);
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
			if (!TextUtils.isEmpty(firstPic)) {
				file = new File(firstPic);
				pic = BitmapFactory.decodeFile(firstPic, opts);
				if (file != null && file.exists() && pic != null) {
					mFirstPicFile = file;
					mFirstPicBitmap = pic;
				}
			}
			String secondPic = json.getString(DRAFT_FIELD_PIC_SECOND);
			if (!TextUtils.isEmpty(secondPic)) {
				file = new File(secondPic);
				pic = BitmapFactory.decodeFile(secondPic, opts);
				if (file != null && file.exists() && pic != null) {
					mSecondPicFile = file;
					mSecondPicBitmap = pic;
				}
			}
			setPicsDisplay();

			// Audio path and length are taken as stored; setAudioDisplay then shows the clip only
			// when the path is non-empty.
			mRecordPath = json.getString(DRAFT_FIELD_AUDIO);
			mRecordTime = json.getFloat(DRAFT_FIELD_AUDIO_TIME);
			setAudioDisplay();
			mEditText.setText(json.getString(DRAFT_FIELD_TEXT));
			// A subject is restored only with a positive id and a non-empty title; a missing id
			// reads as 0 here, which leaves the previous subject in place.
			int subjectId = json.getIntValue(DRAFT_FIELD_SUBJECT_ID);
			String subjectTitle = json.getString(DRAFT_FIELD_SUBJECT_TITLE);
			if (subjectId > 0 && !TextUtils.isEmpty(subjectTitle)) {
				mSelectedSubject = new Subject();
				mSelectedSubject.setId(subjectId);
				mSelectedSubject.setTitle(subjectTitle);
			}
			setSubjectDisplay();

			// A teacher passed in the launching intent takes priority over the one in the draft.
			if (mSelectedTeacher == null) {
				String teacherId = json.getString(DRAFT_FIELD_TEACHER_ID);
				String teacherName = json.getString(DRAFT_FIELD_TEACHER_NAME);
				if (!TextUtils.isEmpty(teacherId)
						&& !TextUtils.isEmpty(teacherName)) {
					mSelectedTeacher = new TeacherModel();
					mSelectedTeacher.setId(teacherId);
					mSelectedTeacher.setName(teacherName);
					setTeacherDisplay();
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v == abMenuView) {
			verifyAndSubmit();
		} else if (v == mPic1View) {
			// Index 0 is the first slot and index 1 the second; openPic turns these into slot
			// numbers 1 and 2.
			openPic(0);
		} else if (v == mPic2View) {
			openPic(1);
		} else if (v == mAudioBtn) {
			playRecord();
		} else if (v == mAudioCancelView) {
			deleteRecord();
		} else if (v == mSubjectLayout) {
			startActivityForResult(new Intent(this, ChooseSubjectActivity.class),
					REQUEST_CODE_CHOOSE_SUBJECT);
		} else if (v == mTeacherLayout) {
			startActivityForResult(new Intent(this,
					ChooseTeacherActivity.class), REQUEST_CODE_CHOOSE_TEACHER);
		} else if (v == mTeacherClearView) {
			mSelectedTeacher = null;
			setTeacherDisplay();
		} else if (v == mPopFromCameraView) {
			// The source popup is passed to y.a before the camera or gallery starts;
			// mCurrentPicDes still holds the slot chosen in startGetPic.
			y.a(mPopupWindow);
			startCameraActivity(mCurrentPicDes);
		} else if (v == mPopFromAlbumView) {
			y.a(mPopupWindow);
			Intent pickIntent = new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(pickIntent, REQUEST_CODE_SELECT_IMAGE);
		}
	}

	/**
	 * Returns false so the event is not consumed here; the ImageButton is clickable, so it still
	 * takes the gesture and the later MOVE and UP events keep reaching this listener.
	 */
	class VoiceTouchListener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				startRecord();
				break;
			case MotionEvent.ACTION_UP:
				stopRecord();
				break;
			case MotionEvent.ACTION_MOVE:
				// sliding far above the button ends the recording
				if (event.getY() < -100)
					stopRecord();
				break;
			}
			return false;
		}
	}

	private void startRecord() {
		// Ignores a second press while recording; from OVER or NONE a new clip replaces the
		// previous path.
		if (mRecordState != RECORD_STATE_DOING) {
			mRecordPath = k.a();
			mRecorder = new a_2(mRecordPath);
			// The state must be DOING before the timer thread starts, or its loop would exit at
			// once; the dialog is shown before that thread runs because volume updates draw into
			// mRecordImageView from it.
			mRecordState = RECORD_STATE_DOING;

			showVoiceDialog();
			mRecorder.a();
			startTimerThread(mHandler);
		}
	}

	final void stopRecord() {
		if (mRecordState == RECORD_STATE_DOING) {
			// Setting OVER first makes the timer thread stop reading the volume and leave its loop
			// at the next check.
			mRecordState = RECORD_STATE_OVER;
			if (mRecordDialog.isShowing())
				mRecordDialog.dismiss();
			mRecorder.b();
			mVoiceVolumn = 0;
			// With RECORD_MIN_TIME at 1, a release after four 0.2 s ticks (0.8 s) discards the
			// clip and resets the state to NONE.
			if (mRecordTime < RECORD_MIN_TIME) {
				k.a(AskActivity.this);
				mRecordState = RECORD_STATE_NONE;
				deleteRecord();
			} else {
				setAudioDisplay();
			}
		}
	}

	private void showVoiceDialog() {
		mRecordDialog = new Dialog(this, R.style.DialogStyle);
		mRecordDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mRecordDialog.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		mRecordDialog.setContentView(R.layout.layout_dialog_audio_recorder);
		mRecordImageView = (ImageButton) mRecordDialog
				.findViewById(R.id.talk_log);
		mRecordDialog.show();
	}

	private void startTimerThread(final Handler handler) {
		// every 200 ms: advance the elapsed time and report the volume
		mRecordThread = new Thread(new Runnable() {
			@Override
			public void run() {
				// The time is reset on the worker thread itself, so each recording counts from
				// zero.
				mRecordTime = 0;
				while (mRecordState == RECORD_STATE_DOING) {
					// At the maximum time the loop keeps posting MSG_RECORD_OVER without sleeping
					// until the handler's stopRecord changes the state.
					if (mRecordTime >= AppConfig.VOICE_MAX_TIME) {
						handler.sendEmptyMessage(MSG_RECORD_OVER);
					} else {
						try {
							Thread.sleep(200);
							mRecordTime += 0.2;
							if (mRecordState == RECORD_STATE_DOING) {
								mVoiceVolumn = mRecorder.c();
								handler.sendEmptyMessage(MSG_RECORD_UPDATE_VOLUMN);
							}
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}
		});
		mRecordThread.start();
	}

	private void setAudioDisplay() {
		if (!TextUtils.isEmpty(mRecordPath)) {
			mAudioLayout.setVisibility(View.VISIBLE);
			mAudioBtn.setImageResource(R.drawable.selector_ask_audio_play);
			// Rounds to two decimals for the label, e.g. 7.4000006 becomes 740 hundredths, then
			// 7.4, shown followed by a double-quote sign.
			mAudioIntervalView.setText(Math.round(mRecordTime * 100) / 100f
					+ "\"");
		} else {
			mAudioLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Toggles playback of the current clip through mPlayer and swaps the icon; playListener
	 * restores the play icon when playback ends.
	 */
	private void playRecord() {
		if (!TextUtils.isEmpty(mRecordPath)) {
			if (mPlayer.d()) {
				mPlayer.b();
				mAudioBtn.setImageResource(R.drawable.selector_ask_audio_play);
			} else {
				mPlayer.a(mRecordPath);
				mAudioBtn.setImageResource(R.drawable.selector_ask_audio_pause);
			}
		}
	}

	/**
	 * Only clears the path and length; the state is left unchanged, which still lets startRecord
	 * begin a new clip.
	 */
	private void deleteRecord() {
		mRecordPath = "";
		mRecordTime = 0f;
		mAudioLayout.setVisibility(View.GONE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_SELECT_IMAGE:
				if (data != null) {
					Uri mImageCaptureUri = data.getData();
					String[] proj = { MediaStore.Images.Media.DATA };
					Cursor cursor = getContentResolver().query(
							mImageCaptureUri, proj, null, null, null);
					// The path comes from the media store's DATA column; an empty cursor gives
					// null and the pick is dropped without opening the crop screen.
					String path = cursor.moveToFirst() ? cursor.getString(cursor
							.getColumnIndex(proj[0])) : null;
					cursor.close();
					if (path == null) {
						break;
					}
					Uri uri = Uri.fromFile(new File(path));

					Intent intent = new Intent(this, PicCropActivity.class);
					intent.putExtra("", uri);
					intent.putExtra("des", mCurrentPicDes);
					startActivity(intent);
				}
				break;
			case REQUEST_CODE_TAKE_PHOTO:
				try {
					// The photo path comes from the field set in startCameraActivity, because with
					// EXTRA_OUTPUT the camera writes to that file and the returned intent may
					// carry no data.
					if (!TextUtils.isEmpty(mPicFilePath)) {
						Uri uri = Uri.fromFile(new File(mPicFilePath));
						Intent intent = new Intent(this, PicCropActivity.class);
						intent.putExtra("", uri);
						intent.putExtra("des", mCurrentPicDes);
						j.b("", "AskActivity goto Crop: " + mPicFilePath
								+ ", " + mCurrentPicDes);
						startActivity(intent);
					}
				} catch (RuntimeException e) {
					j.e("", "AskActivity onActivityResult TAKE_PHOTO Exception", e);
					Toast.makeText(this, "", Toast.LENGTH_SHORT).show();
				}
				break;
			case REQUEST_CODE_CHOOSE_SUBJECT:
				if (data != null) {
					// The chosen subject replaces the previous one; a result with no data leaves
					// the selection unchanged.
					mSelectedSubject = (Subject) data
							.getSerializableExtra("subject");
					setSubjectDisplay();
				}
				break;
			case REQUEST_CODE_CHOOSE_TEACHER:
				if (data != null) {
					mSelectedTeacher = (TeacherModel) data
							.getSerializableExtra("teacher");
					setTeacherDisplay();
				}
				break;
			}
		}
		// Called for every result, including cancelled ones, which skip all the cases above.
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void setSubjectDisplay() {
		if (mSelectedSubject != null) {
			mSubjectView.setText(mSelectedSubject.getTitle());
		}
	}

	private void setTeacherDisplay() {
		if (mSelectedTeacher != null) {
			mTeacherView.setText(mSelectedTeacher.getName());
			mTeacherClearView.setVisibility(View.VISIBLE);
		} else {
			mTeacherView.setText("");
			mTeacherClearView.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Rereads the static picture fields so the views match whatever they hold on return to
		// this screen.
		setPicsDisplay();
		checkMobile();
	}

	private void setPicsDisplay() {
		// With both bitmaps set, both views show them; with neither, only the first view shows, as
		// the add placeholder; otherwise the first view gets mFirstPicBitmap and the second view
		// becomes the add placeholder.
		if (mFirstPicBitmap != null && mSecondPicBitmap != null) {
			mPic1View.setImageBitmap(mFirstPicBitmap);
			mPic2View.setVisibility(View.VISIBLE);
			mPic2View.setImageBitmap(mSecondPicBitmap);
		} else if (mFirstPicBitmap == null && mSecondPicBitmap == null) {
			mPic2View.setVisibility(View.GONE);
			mPic1View.setImageResource(R.drawable.selector_ask_pic);
		} else {
			mPic1View.setImageBitmap(mFirstPicBitmap);
			mPic2View.setVisibility(View.VISIBLE);
			mPic2View.setImageResource(R.drawable.selector_ask_pic);
		}
	}

	private void openPic(int index) {
		switch (index) {
		case 0:
			// A filled slot opens the viewer; an empty one opens the source picker for that slot.
			if (mFirstPicBitmap != null)
				startPicViewActivity(1);
			else
				startGetPic(index, 1);
			break;
		case 1:
			if (mSecondPicBitmap != null)
				startPicViewActivity(2);
			else
				startGetPic(index, 2);
			break;
		}
	}

	private void startGetPic(int index, int des) {
		mCurrentPicDes = des;
		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.pop_user_modify_avatar, null);
		mPopupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, false);
		// A background drawable is set so that, on older platform versions, touches outside the
		// popup and the back key can dismiss it.
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setAnimationStyle(R.style.pop_style_fade);
		mPopupWindow.showAtLocation(mParentLayout, Gravity.CENTER, 0, 0);

		TextView titleView = (TextView) view
				.findViewById(R.id.pop_user_modify_avatar_title);
		titleView.setText("");

		mPopParentLayout = (RelativeLayout) view
				.findViewById(R.id.pop_user_modify_avatar_parent);
		mPopFromAlbumView = (TextView) view
				.findViewById(R.id.pop_user_modify_avatar_from_album);
		mPopFromCameraView = (TextView) view
				.findViewById(R.id.pop_user_modify_avatar_from_camera);
		mPopParentLayout.setOnClickListener(this);
		mPopFromAlbumView.setOnClickListener(this);
		mPopFromCameraView.setOnClickListener(this);
	}

	private void startCameraActivity(int des) {
		Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
		intent.putExtra("fullScreen", false);
		intent.putExtra("showActionIcons", false);
		// The path is kept in mPicFilePath before launching, because onActivityResult reads the
		// captured image from that path.
		File file = k.a(1);
		mPicFilePath = file.getAbsolutePath();
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		j.b("", "Start Camera: " + mPicFilePath);
		startActivityForResult(intent, REQUEST_CODE_TAKE_PHOTO);
	}

	private void startPicViewActivity(int index) {
		Intent intent = new Intent(this, PicViewActivity.class);
		intent.putExtra("entry", index);
		startActivity(intent);
	}

	/**
	 * Shifts the second picture into the first slot, keeping the pictures packed from slot 1; e.g.
	 * removing the first of two leaves the old second as the only picture. The removed bitmap is
	 * recycled, so it must not be drawn afterwards.
	 */
	public static void clearFirstPic() {
		if (mFirstPicBitmap != null) {
			mFirstPicBitmap.recycle();
		}
		mFirstPicBitmap = mSecondPicBitmap;
		mFirstPicFile = mSecondPicFile;
		mSecondPicBitmap = null;
		mSecondPicFile = null;
	}

	public static void clearSecondPic() {
		if (mSecondPicBitmap != null) {
			mSecondPicBitmap.recycle();
			mSecondPicBitmap = null;
		}
		mSecondPicFile = null;
	}

	private void verifyAndSubmit() {
		String content = mEditText.getText().toString();
		File audioFile = null;
		if (!TextUtils.isEmpty(mRecordPath))
			audioFile = new File(mRecordPath);

		// A question needs at least one of text, a picture or a voice clip; the subject check
		// comes after it.
		if (TextUtils.isEmpty(content) && mFirstPicFile == null
				&& mSecondPicFile == null && audioFile == null) {
			AppUtil.toastMessage(this, "");
			return;
		}

		if (mSelectedSubject == null) {
			AppUtil.toastMessage(this, "");
			return;
		}

		e callback = new e() {

			@Override
			public void onStart() {
			}

			@Override
			public void onError(int error) {
				Message message = new Message();
				message.what = MSG_ASK_FAIL;
				message.obj = "";
				mHandler.sendEmptyMessage(MSG_ASK_FAIL);
			}

			@Override
			public void onComplete(Object result,
					Map<String, Object> params) {
				// The result is parsed as an integer return code and the server text is taken from
				// params "msg"; everything is handed to mHandler so dialogs and finish() run on
				// the handler's thread.
				int retcode = Integer.parseInt(result.toString());
				String message = (String) params.get("msg");
				Message msg = new Message();
				msg.obj = message;
				if (retcode == BaseApi.RETCODE_SUCCESS) {
					msg.what = MSG_ASK_SUCCESS;
				} else if (retcode == RETCODE_PAY) {
					msg.what = MSG_ASK_FAIL_PAY;
				} else if (retcode == RETCODE_BIND_PHONE) {
					msg.what = MSG_ASK_FAIL_BIND_PHONE;
				} else {
					msg.what = MSG_ASK_FAIL;
				}
				mHandler.sendMessage(msg);
			}
		};

		com.minevia.android.common.view.a_2.a(AskActivity.this, false, "");
		CoreApplication.apiCenter.askQuestion(callback,
				mSelectedTeacher == null ? "" : mSelectedTeacher.getId(),
				mSelectedSubject.getId(), content, mFirstPicFile,
				mSecondPicFile, audioFile);
	}

	final void displayFailDialog(int msg, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("");
		builder.setMessage(message);
		builder.setNegativeButton("", null);
		// The positive button depends on the failure: plain failures only close the dialog, while
		// the phone-binding case opens the same registration screen as checkMobile.
		switch (msg) {
		case MSG_ASK_FAIL:
			builder.setPositiveButton("", null);
			break;
		case MSG_ASK_FAIL_BIND_PHONE:
			builder.setPositiveButton("", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent(AskActivity.this,
							RegisterAct.class);
					intent.putExtra("type", "bindMobile");
					startActivity(intent);
				}
			});
			break;
		case MSG_ASK_FAIL_PAY:
			builder.setPositiveButton("", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent(AskActivity.this,
							WebActivity.class);
					intent.putExtra("title",
							getString(R.string.i_want_to_recharge));
					intent.putExtra(
							"url",
							"https://qa-service.example/bill/plan?user_token="
									+ UserUtils.getInstance().getUserToken());
					startActivity(intent);
				}
			});
			break;
		}
		builder.create().show();
	}

	final void displayNotEnoughCoinWindow() {
		// q.a gets three listeners: recharge, invite and close, each defined below.
		mPayWindow = q.a(this, mParentLayout,
				R.drawable.pop_share_nocoin,
				"", new PayListener(), "", new InviteListener(),
				new DismissListener());
	}

	class PayListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			WebActivity.gotoWebActivity(AskActivity.this, "https://qa-service.example/bill/plan", "");
		}
	}

	class InviteListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			final String INVITE_FRIEND_URL = "https://qa-service.example/api/app/student/ios/invite/view/";
			WebActivity.gotoWebActivity(AskActivity.this,
					INVITE_FRIEND_URL, "");
		}
	}

	class DismissListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			// mPayWindow is the window that displayNotEnoughCoinWindow stored.
			y.a(mPayWindow);
		}
	}

	@Override
	public void onBackPressed() {
		final String firstPath, secondPath;
		if (mFirstPicFile == null)
			firstPath = null;
		else
			firstPath = mFirstPicFile.getPath();
		if (mSecondPicFile != null)
			secondPath = mSecondPicFile.getPath();
		else
			secondPath = null;

		final String text = mEditText.getText().toString();
		// The subject and teacher alone do not count as content, so with no pictures, audio or
		// text the screen closes without asking.
		if (TextUtils.isEmpty(firstPath) && TextUtils.isEmpty(secondPath)
				&& TextUtils.isEmpty(mRecordPath) && TextUtils.isEmpty(text)) {
			super.onBackPressed();
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("是否保存草稿？");
			builder.setPositiveButton("", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Picture paths, text and audio were captured when the dialog opened, while
					// subject and teacher are read when the button is pressed.
					JSONObject json = new JSONObject();
					json.put(DRAFT_FIELD_PIC_FIRST, firstPath);
					json.put(DRAFT_FIELD_PIC_SECOND, secondPath);
					json.put(DRAFT_FIELD_AUDIO, mRecordPath);
					json.put(DRAFT_FIELD_AUDIO_TIME, Float.valueOf(mRecordTime));
					json.put(DRAFT_FIELD_TEXT, text);
					if (mSelectedSubject != null) {
						json.put(DRAFT_FIELD_SUBJECT_ID, Integer.valueOf(mSelectedSubject.getId()));
						json.put(DRAFT_FIELD_SUBJECT_TITLE,
								mSelectedSubject.getTitle());
					}
					if (mSelectedTeacher != null) {
						json.put(DRAFT_FIELD_TEACHER_ID, mSelectedTeacher.getId());
						json.put(DRAFT_FIELD_TEACHER_NAME,
								mSelectedTeacher.getName());
					}

					mFileCache.a(json.toString(), "cache_question_draft_"
							+ mUserUtils.getUserToken());
					AskActivity.this.finish();
				}
			});
			builder.setNegativeButton("", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Declining stores an empty string under the draft key in place of the JSON
					// before closing.
					mFileCache.a("", "cache_question_draft_"
							+ mUserUtils.getUserToken());
					AskActivity.this.finish();
				}
			});
			AlertDialog dialog = builder.create();
			dialog.show();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Recycles and clears the static pictures so the next instance does not start with stale
		// bitmaps.
		if (mFirstPicBitmap != null) {
			mFirstPicBitmap.recycle();
			mFirstPicBitmap = null;
		}
		if (mSecondPicBitmap != null) {
			mSecondPicBitmap.recycle();
			mSecondPicBitmap = null;
		}
		mFirstPicFile = null;
		mSecondPicFile = null;
	}

	/**
	 * Only playback completion matters here: it restores the play icon set by playRecord.
	 */
	com.minevia.android.common.a.c_2 playListener = new com.minevia.android.common.a.c_2() {

		@Override
		public void onPrepared(MediaPlayer mp) {
		}

		@Override
		public void onCompletion(MediaPlayer mp) {
			mAudioBtn.setImageResource(R.drawable.selector_ask_audio_play);
		}
	};
}
