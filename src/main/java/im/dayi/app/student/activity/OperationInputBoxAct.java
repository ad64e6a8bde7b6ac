/*
 * Bottom-panel activity where a student writes a question or follow-up as text, one photo and one
 * voice clip, then submits it through the application's apiCenter. Draft photo and voice paths and
 * the voice length are read and written on the shared CoreApplication, and resetVaribles clears
 * them after a successful submit or when the user gives up. Recording state lives in static
 * AppConfig fields shared by the touch listener, voiceStart/voiceStop and a background timer
 * thread that reports each tick to mHandler. Network callbacks and layout size changes also post
 * to mHandler, which does the UI work. Photos go through onActivityResult request codes 1 and 2
 * into PhotoEditAct (code 3) and back into the preview.
 */
package im.dayi.app.student.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.minevia.android.common.a.a_2;
import com.minevia.android.common.a.b_2;
import com.minevia.android.common.a.c_2;
import com.minevia.android.common.b.e;
import com.minevia.android.common.c.h;
import com.minevia.android.common.c.k;
import com.minevia.android.common.c.w;
import com.minevia.android.common.view.CustomRelativeLayout;

import im.dayi.app.student.CoreApplication;
import im.dayi.app.student.R;
import im.dayi.app.student.base.BaseActivity;
import im.dayi.app.student.core.AppConfig;
import im.dayi.app.student.core.AppUtil;
import im.dayi.app.student.core.UserUtils;
import im.dayi.app.student.listener.OnDialogExitListener;
import im.dayi.app.student.model.QConversation;

import java.io.File;
import java.util.Map;

public class OperationInputBoxAct extends BaseActivity {
	private CustomRelativeLayout rootRelativeLayout;
	private EditText etInputText;
	private Button btnQvoicePreview;
	private Button btnSubmit;
	private ImageView ivSelectPhoto;
	private ImageView ivTakePhoto;
	ImageView ivSpeak;
	private ImageView ivPhotoPreview;

	private ImageView mChangeVoice;
	private ImageButton ibDeletePhoto;
	private ImageButton ibDeleteVoice;
	LinearLayout layoutOperationPhoto;
	RelativeLayout layoutOperationPhotoPreview;
	RelativeLayout layoutVoicePreview;

	private Long questionId;
	private NotificationManager nm;
	CoreApplication mApplication;

	/* 以下为handle what */
	private final int SUPPLY_RESULT_START = 25;
	/**
	 * These what codes share mHandler with the literal codes 128, 144 and 145, so any new value
	 * must avoid all six.
	 */
	private final int SUPPLY_RESULT_OK = 32;
	private final int SUPPLY_RESULT_FAIL = 33;

	// 录音
	private Dialog dialog;
	ImageButton dialog_image;
	a_2 recorder;
	private Thread timeThread;
	/**
	 * Set once in initData from k.a(), so every recording made while this activity lives uses the
	 * same name.
	 */
	private String voiceName;
	b_2 mp3Player;
	private ImageLoader mImageLoader;

	// 操作类型
	private int currentOperate = 1;// 1提问，2追问

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_bottom_popup_input);

		// Full width with content height keeps the window only as tall as the inflated
		// bottom-popup layout.
		getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);

		mApplication = (CoreApplication) getApplication();

		nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		// setListener must run before initData in this order only loosely: mp3Player is built in
		// setListener and voiceName in initData, and no listener can fire before onCreate returns.
		initView();
		setListener();
		initData();
	}

	@Override
	protected void initView() {
		rootRelativeLayout = (CustomRelativeLayout) findViewById(R.id.layout_root);
		etInputText = (EditText) findViewById(R.id.et_q_operation_input);

		btnQvoicePreview = (Button) findViewById(R.id.btn_q_operation_voice_preview);
		btnSubmit = (Button) findViewById(R.id.btn_q_operation_submit);
		ivSelectPhoto = (ImageView) findViewById(R.id.iv_q_operation_select_photo);
		ivTakePhoto = (ImageView) findViewById(R.id.iv_q_operation_take_photo);
		ivSpeak = (ImageView) findViewById(R.id.iv_q_operation_speak);
		ivPhotoPreview = (ImageView) findViewById(R.id.iv_q_operation_photo_preview);
		mChangeVoice = (ImageView) findViewById(R.id.btn_q_publish_change_voice);

		ibDeletePhoto = (ImageButton) findViewById(R.id.ib_delete_photo);
		ibDeleteVoice = (ImageButton) findViewById(R.id.ib_delete_voice);
		layoutOperationPhoto = (LinearLayout) findViewById(R.id.layout_q_operation_photo);
		layoutOperationPhotoPreview = (RelativeLayout) findViewById(R.id.layout_q_operation_photo_preview);

		layoutVoicePreview = (RelativeLayout) findViewById(R.id.layout_voice_preview);
	}

	@Override
	protected void initData() {
		voiceName = k.a();
		mImageLoader = ImageLoader.getInstance();
		// 取得默认配置
		ImageLoaderConfiguration mImageLoaderConfiguration = ImageLoaderConfiguration
				.createDefault(this);
		// 初始化ImageLoader
		mImageLoader.init(mImageLoaderConfiguration);

		// A missing extra gives 0, which is autoboxed into the Long field and later passed to
		// syncSupplymentQ unchanged.
		questionId = getIntent().getLongExtra("questionId", 0);
		currentOperate = getIntent().getIntExtra("currentOperate", 0);
	}

	private void setListener() {

		rootRelativeLayout
				.setOnSizeChangedListener(new CustomRelativeLayout.a_2() {

					@Override
					public void onSizeChanged(int w, int h, int oldw, int oldh) {
						// A height drop, for example from 800 to 500 pixels, posts true; growing
						// back from 500 to 800 posts false, and mHandler code 128 passes the value
						// to changeShowVoiceBtn.
						boolean isShow = h < oldh;
						Message msg = new Message();
						msg.what = 128;
						msg.obj = isShow;
						mHandler.sendMessage(msg);
					}

				});

		/**
		 * 点击键盘切换按钮
		 */
		mChangeVoice.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				com.minevia.android.common.c.b_2.c(OperationInputBoxAct.this);
			}
		});

		ivSelectPhoto.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				com.minevia.android.common.c.b_2.c(OperationInputBoxAct.this);
				// The third argument, 2, is the same number onActivityResult switches on; its
				// branch 2 reads an image Uri from the returned Intent.
				k.a(mApplication, OperationInputBoxAct.this, 2);
			}
		});

		ivTakePhoto.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				com.minevia.android.common.c.b_2.c(OperationInputBoxAct.this);
				// The value 1 matches the onActivityResult branch that reads
				// mApplication.mImagePath instead of the returned Intent.
				k.a(mApplication, OperationInputBoxAct.this, 1);

			}
		});

		ibDeletePhoto.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Passes the current path to d_2.i and then blanks the shared field, so
				// submitMedias and showHidePhotoVoice treat the photo as absent.
				com.minevia.android.common.c.d_2.i(mApplication.currPhotoPath);
				mApplication.currPhotoPath = "";
				layoutOperationPhotoPreview.setVisibility(View.GONE);
				layoutOperationPhoto.setVisibility(View.VISIBLE);
			}
		});

		ibDeleteVoice.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				com.minevia.android.common.c.d_2.i(mApplication.currVoicePath);
				mApplication.currVoicePath = "";
				layoutVoicePreview.setVisibility(View.GONE);
				ivSpeak.setVisibility(View.VISIBLE);
			}
		});

		ivSpeak.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// getY is relative to ivSpeak, so a move with y below -100 means the finger went
				// more than 100 pixels above the button's top edge, which ends recording just as
				// lifting the finger does.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					voiceStart();
					break;
				case MotionEvent.ACTION_UP:
					voiceStop();
					break;
				case MotionEvent.ACTION_MOVE:
					if (event.getY() < -100) {
						voiceStop();
					}
					break;
				}

				return false;
			}
		});

		btnQvoicePreview.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Calls b() when d() reports true and otherwise a() with the saved voice path, so
				// repeated clicks alternate between the two calls.
				if (mp3Player.d()) {
					mp3Player.b();
				} else {
					mp3Player.a(mApplication.currVoicePath);
				}
			}
		});

		mp3Player = new b_2(new c_2() {

			@Override
			public void onCompletion(MediaPlayer mp) {
			}

			@Override
			public void onPrepared(MediaPlayer mp) {
			}
		});

		// 点击提交问题，追问提交问题操作
		btnSubmit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				submitMedias();
			}
		});
	}

	// 提交问题、追问流程
	final void submitMedias() {

		String text = etInputText.getText().toString();

		// Only when w.e holds for the text, the photo path and the voice path is submission
		// refused with the question_post_tip toast.
		if (w.e(text) && w.e(mApplication.currPhotoPath)
				&& w.e(mApplication.currVoicePath)) {
			com.minevia.android.common.c.b_2.e(getApplicationContext(),
					getString(R.string.question_post_tip));
			return;
		}

		QConversation question = new QConversation();
		question.setQuestionId(this.questionId);
		question.setText(text);
		question.setSrc(1);// 1学生说的

		question.setPic(mApplication.currPhotoPath);
		question.setAudio(mApplication.currVoicePath);
		// currVoiceLen is the whole-second length stored by voiceStop, for example 7 for a
		// 7.6-second clip.
		question.setAudioLen(mApplication.currVoiceLen);

		// 追问流程
		syncSupplymentQ(question);
	}

	// 提交提问、追问操作
	private void syncSupplymentQ(QConversation conversation) {
		CoreApplication mApplication = this.mApplication;
		// Every callback posts to mHandler, so the UI work runs on the thread that created the
		// handler, the one that constructed this activity.
		mApplication.apiCenter.syncSupplymentQ(new e() {

			@Override
			public void onStart() {
				mHandler.sendEmptyMessage(SUPPLY_RESULT_START);
			}

			@Override
			public void onError(int error_code) {
				mHandler.sendEmptyMessage(SUPPLY_RESULT_FAIL);
			}

			@Override
			public void onComplete(Object data) {
				@SuppressWarnings("unchecked")
				Map<String, Object> result = (Map<String, Object>) data;

				Message msg = new Message();
				msg.what = SUPPLY_RESULT_OK;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}

		}, UserUtils.getInstance()
				.getUserToken(), this.questionId, conversation, mApplication);
	}

	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SUPPLY_RESULT_START:
				// The START case calls a_2.a with the Submission string, and both OK and FAIL call
				// the no-argument a_2.a before reporting the result.
				com.minevia.android.common.view.a_2.a(OperationInputBoxAct.this, false,
						getString(R.string.Submission));
				break;
			case SUPPLY_RESULT_OK:
				com.minevia.android.common.view.a_2.a();

				@SuppressWarnings("unchecked")
				Map<String, Object> result = (Map<String, Object>) msg.obj;
				toast4Sync(result);

				break;
			case SUPPLY_RESULT_FAIL:
				com.minevia.android.common.view.a_2.a();
				com.minevia.android.common.c.b_2.e(
						getApplicationContext(),
						getString(R.string.data_submission_failed));
				break;
			case 128:

				// Unboxes the Boolean posted by the size-changed listener.
				boolean isShow = (Boolean) msg.obj;
				changeShowVoiceBtn(isShow);

				break;

			case 145:
				@SuppressWarnings("unused")
				float i = AppConfig.VOICE_MAX_TIME - AppConfig.recodeTime;
				// Sent every 200 ms tick by the timer thread, with AppConfig.voiceValue just set
				// from recorder.c().
				k.a(dialog_image,
						AppConfig.voiceValue);
				break;
			case 144:
				// Sent by the timer thread once recodeTime reaches VOICE_MAX_TIME, so the clip
				// stops at the limit even while the finger stays down.
				voiceStop();
				break;

			default:
				break;
			}
		};
	};

	final void toast4Sync(Map<String, Object> result) {
		String relyOnFailure = "";
		// The failure text is chosen up front because both failure dialogs below use it.
		if (currentOperate == 1) {// 提问
			relyOnFailure = getString(R.string.ask_failure);
		} else {
			relyOnFailure = getString(R.string.supplement_failure);
		}
		if (result != null && result.size() > 0) {
			// retmsg is always shown first, whether retcode signals success or not.
			String msg = String.valueOf(result.get("retmsg"));
			com.minevia.android.common.c.b_2.e(getApplicationContext(), msg);
			if (((Integer) result.get("retcode")).intValue() == 1) {

				String notificationContent = "";
				// 提交成功
				if (currentOperate == 1) {// 提交问题
					notificationContent = getString(R.string.notification_ask_question_content);
				} else {// 追问
					notificationContent = getString(R.string.notification_supply_question_content);
				}
				com.minevia.android.common.c.b_2.e(getApplicationContext(),
						notificationContent);

				// Clearing the shared draft before finish keeps the next panel from starting with
				// the submitted photo and voice; isRefresh tells the caller to reload.
				mApplication.resetVaribles();
				Intent intent = new Intent();
				intent.putExtra("isRefresh", true);
				setResult(RESULT_OK, intent);
				finish();
				overridePendingTransition(0, R.anim.roll_down);
			} else {
				// A non-1 retcode and a null or empty map both end in the same dialog, whose
				// confirm action only calls resetVaribles and leaves the activity open.
				AppUtil.customConfirm(new OnDialogExitListener() {

					@Override
					public void onSureExit() {
						mApplication.resetVaribles();
					}
				}, this, getString(R.string.try_again_later),
						getString(R.string.give_up_evaluation), relyOnFailure);
			}
		} else {
			AppUtil.customConfirm(new OnDialogExitListener() {
				@Override
				public void onSureExit() {
					mApplication.resetVaribles();
				}
			}, this, getString(R.string.try_again_later),
					getString(R.string.give_up_evaluation), relyOnFailure);
		}
	}

	private void startPhotoEditAct(String imagePath) {
		Intent intent = new Intent(OperationInputBoxAct.this, PhotoEditAct.class);
		intent.putExtra("mCurrentPhotoPath", imagePath);
		// Request code 3 returns to onActivityResult, which takes the edited image from the
		// "picHigh" extra.
		startActivityForResult(intent, 3);
		overridePendingTransition(R.anim.roll_up, R.anim.roll);
	}

	/**
	 * 改变音频按钮的显示
	 */
	final void changeShowVoiceBtn(boolean isShow) {
		// true shows mChangeVoice in place of ivSpeak; false swaps them back, so exactly one of
		// the two is visible after each call.
		if (isShow) {
			mChangeVoice.setVisibility(View.VISIBLE);
			ivSpeak.setVisibility(View.GONE);
		} else {
			ivSpeak.setVisibility(View.VISIBLE);
			mChangeVoice.setVisibility(View.GONE);
		}
	}

	// 录音后，显示隐藏音频，多媒体按钮状态
	private void showHidePhotoVoice() {
		// Four cases cover photo and voice present or absent: the photo area shows either its
		// preview or the picker buttons, and the voice area shows either its preview or ivSpeak.
		if (!w.e(mApplication.currPhotoPath)
				&& !w.e(mApplication.currVoicePath)) {
			layoutOperationPhotoPreview.setVisibility(View.VISIBLE);
			layoutVoicePreview.setVisibility(View.VISIBLE);
			// Labels the preview with whole seconds, for example a currVoiceLen of 7 gives 7".
			btnQvoicePreview.setText(mApplication.currVoiceLen + "\"");
			layoutOperationPhoto.setVisibility(View.GONE);
			ivSpeak.setVisibility(View.GONE);
		} else if (!w.e(mApplication.currPhotoPath)
				&& w.e(mApplication.currVoicePath)) {
			layoutOperationPhotoPreview.setVisibility(View.VISIBLE);
			ivSpeak.setVisibility(View.VISIBLE);
			layoutOperationPhoto.setVisibility(View.GONE);
			layoutVoicePreview.setVisibility(View.GONE);
			btnQvoicePreview.setText("");
		} else if (w.e(mApplication.currPhotoPath)
				&& !w.e(mApplication.currVoicePath)) {
			layoutOperationPhoto.setVisibility(View.VISIBLE);
			layoutVoicePreview.setVisibility(View.VISIBLE);
			btnQvoicePreview.setText(mApplication.currVoiceLen + "\"");
			layoutOperationPhotoPreview.setVisibility(View.GONE);
			ivSpeak.setVisibility(View.GONE);
		} else {
			layoutOperationPhotoPreview.setVisibility(View.GONE);
			layoutVoicePreview.setVisibility(View.GONE);
			btnQvoicePreview.setText("");
			layoutOperationPhoto.setVisibility(View.VISIBLE);
			ivSpeak.setVisibility(View.VISIBLE);
		}
	}

	// 开始录音
	final void voiceStart() {
		// The static state check stops a second ACTION_DOWN from creating another recorder while
		// one is running.
		if (AppConfig.VOICE_RECODE_STATE != AppConfig.VOICE_RECORD_ING) {

			recorder = new a_2(voiceName);

			// The state must be set before startTimerThread, because the thread loop exits at once
			// unless VOICE_RECODE_STATE equals VOICE_RECORD_ING.
			AppConfig.VOICE_RECODE_STATE = AppConfig.VOICE_RECORD_ING;
			showVoiceDialog();
			recorder.a();
			startTimerThread(mHandler);
		}
	}

	// 录音停止
	final void voiceStop() {
		if (AppConfig.VOICE_RECODE_STATE == AppConfig.VOICE_RECORD_ING) {
			// Leaving the recording state first makes the timer loop end and stops further 145
			// ticks from updating the dialog.
			AppConfig.VOICE_RECODE_STATE = AppConfig.VOICE_RECODE_END;
			if (dialog.isShowing())
				dialog.dismiss();

			recorder.b();
			AppConfig.voiceValue = 0;
			// A clip shorter than VOICE_MIN_TIME is dropped by nulling the shared voice path and
			// resetting the state to VOICE_RECORD_NO.
			if (AppConfig.recodeTime < AppConfig.VOICE_MIN_TIME) {
				k.a(OperationInputBoxAct.this);
				AppConfig.VOICE_RECODE_STATE = AppConfig.VOICE_RECORD_NO;
				mApplication.currVoicePath = null;
			} else {
				// intValue truncates, so a recodeTime of 3.8 stores 3.
				mApplication.currVoiceLen = Float.valueOf(AppConfig.recodeTime)
						.intValue();
				mApplication.currVoicePath = voiceName;

				showHidePhotoVoice();
			}
		}
	}

	/**
	 * 录音提示界面
	 */
	private void showVoiceDialog() {
		// A new dialog is built for each recording, and dialog_image is re-bound to it so code 145
		// updates the one currently shown.
		dialog = new Dialog(OperationInputBoxAct.this, R.style.DialogStyle);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		dialog.setContentView(R.layout.layout_dialog_audio_recorder);
		dialog_image = (ImageButton) dialog.findViewById(R.id.talk_log);
		dialog.show();
	}

	private void startTimerThread(final Handler handler) {
		timeThread = new Thread(new Runnable() {
			@Override
			public void run() {
				// Each run resets the shared counter, so the length always counts from this
				// recording's start.
				AppConfig.recodeTime = 0.0f;
				while (AppConfig.VOICE_RECODE_STATE == AppConfig.VOICE_RECORD_ING) {
					if (AppConfig.VOICE_MAX_TIME != 0
							&& AppConfig.recodeTime >= AppConfig.VOICE_MAX_TIME) {

						handler.sendEmptyMessage(144);
					} else {
						try {
							Thread.sleep(200);
							// Each pass adds 0.2 after a 200 ms sleep, so 15 passes give about 3.0
							// seconds.
							AppConfig.recodeTime += 0.2;
							// Checked again after the sleep, since voiceStop may have ended
							// recording during it.
							if (AppConfig.VOICE_RECODE_STATE == AppConfig.VOICE_RECORD_ING) {
								AppConfig.voiceValue = recorder.c();
								handler.sendEmptyMessage(145);
							}
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}
		});

		timeThread.start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case 1:
			if (resultCode == RESULT_OK) {
				// d_2.c() is checked before the photo is used; when it fails the method returns
				// without opening PhotoEditAct.
				if (!com.minevia.android.common.c.d_2.c()) {
					com.minevia.android.common.c.b_2.e(getApplicationContext(),
							getString(R.string.sd_card_is_not_available));
					return;
				}

				startPhotoEditAct(mApplication.mImagePath);

			} else {
				com.minevia.android.common.c.b_2.e(getApplicationContext(),
						getString(R.string.cancel_pictures));

			}
			break;
		case 2:

			// A null Intent is reported as a cancelled upload before resultCode is looked at.
			if (data == null) {
				com.minevia.android.common.c.b_2.e(getApplicationContext(),
						getString(R.string.cancel_the_upload));
			} else {
				if (resultCode == RESULT_OK) {
					Uri selectedImage = data.getData();

					if (!com.minevia.android.common.c.d_2.c()) {
						com.minevia.android.common.c.b_2.e(getApplicationContext(),
								getString(R.string.sd_card_is_not_available));
						return;
					}
					// Whatever h.a returns for the Uri is stored on the application, and a null
					// result ends with the picture_is_not_found toast.
					mApplication.mImagePath = h
							.a(getApplicationContext(), selectedImage);

					if (mApplication.mImagePath == null) {
						com.minevia.android.common.c.b_2.e(getApplicationContext(),
								getString(R.string.picture_is_not_found));
					} else {
						startPhotoEditAct(mApplication.mImagePath);
					}

				} else {
					com.minevia.android.common.c.b_2.e(getApplicationContext(),
							getString(R.string.image_acquisition_error));
				}
			}
			break;

		case 3:
			if (resultCode == RESULT_OK) {
				// The edited image path from PhotoEditAct becomes the draft photo that
				// submitMedias sends.
				String photoPath = data.getExtras().getString("picHigh");

				mApplication.currPhotoPath = photoPath;

				String uri = Uri.fromFile(new File(photoPath)).toString();

				// The placeholder is shown until ImageLoader finishes loading the file Uri into
				// the same view.
				ivPhotoPreview.setImageResource(R.drawable.default_question_pic);

				// 加载图片
				mImageLoader.displayImage(uri, ivPhotoPreview);
				showHidePhotoVoice();
			} else {
				com.minevia.android.common.c.b_2.e(getApplicationContext(),
						getString(R.string.cancel_editing));

			}
			break;

		default:
			break;
		}

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		boolean flag = false;
		// Activity.onTouchEvent is reached only for touches no view consumed; the panel closes
		// only when nothing has been entered, and reports the event handled only then.
		if (w.e(mApplication.currPhotoPath)
				&& w.e(mApplication.currVoicePath)
				&& w.e(etInputText.getText().toString())) {
			finish();
			overridePendingTransition(0, R.anim.roll_down);
			flag = true;
		}
		return flag;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Back is always reported as handled, so when a draft exists the default back action is
		// replaced by the confirm dialog.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			if (w.e(mApplication.currPhotoPath)
					&& w.e(mApplication.currVoicePath)
					&& w.e(etInputText.getText().toString())) {
				finish();
				overridePendingTransition(0, R.anim.roll_down);
			} else {

				String text = "";
				if (currentOperate == 1) {// 提问
					text = getString(R.string.determined_to_give_up_ask);
				} else {
					text = getString(R.string.determined_to_give_up_supplement);
				}

				// The confirm listener only calls resetVaribles; the prompt text depends on
				// whether currentOperate marks a question or a follow-up.
				AppUtil.confirm(new OnDialogExitListener() {

					@Override
					public void onSureExit() {
						mApplication.resetVaribles();
					}
				}, this, text);
			}
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	protected void onDestroy() {
		// Calls b() when d() is true before handing teardown to the superclass.
		if (mp3Player.d()) {
			mp3Player.b();
		}
		super.onDestroy();
	}

}
