/*
 * Shows one saved question-book entry: its text, up to two pictures in a swipeable pager, and an
 * optional voice note, and lets the user mark it understood or not, edit it, delete it, or start a
 * new question from it. The entry arrives as an intent extra and is merged into the matching
 * locally stored record, which keeps the cached picture and audio file paths. Server operations
 * report back as messages to one main-thread handler. Audio runs through a three-state machine: a
 * tap requests playback, a background thread prepares the player, and the prepared callback starts
 * it only if the request still stands.
 */
package im.dayi.app.student.module.question.book.detail;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.activeandroid.query.Select;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.anchorer.lib.utils.Logger;
import com.minevia.android.common.util.ImageUtils;
import com.minevia.android.common.util.MediaUtil;
import com.minevia.android.common.util.PopupUtils;

import im.dayi.app.library.utils.FormatUtils;
import im.dayi.app.library.utils.Toaster;
import im.dayi.app.library.view.ProgressDialogs;
import im.dayi.app.student.CoreApplication;
import im.dayi.app.student.R;
import im.dayi.app.student.base.BaseActivity;
import im.dayi.app.student.model.AskModel;
import im.dayi.app.student.model.QuestionBook;
import im.dayi.app.student.model.Subject;
import im.dayi.app.student.module.question.ask.AskActivity;
import im.dayi.app.student.module.question.book.AddQuestionBookActivity;
import im.dayi.app.student.module.question.detail.MultiPicViewActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Listens to its own media player, pager and views, so most callbacks land in the methods below;
 * onClick tells sources apart by comparing the view with the stored references.
 */
public class QuestionBookDetailActivity extends BaseActivity implements MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, ViewPager.OnPageChangeListener, View.OnClickListener {
	
	/**
	 * Extra key under which gotoActivity stores the serialized entry and initData reads it back.
	 */
	static final String EXTRA_QUESTION = "question";
	
	private ImageLoader imageLoader;
	private DisplayImageOptions displayOptions;
	private MediaPlayer mediaPlayer;
	
	private QuestionBook questionBook;
	/**
	 * Copy received through the intent; every screen update reads questionBook, the stored record
	 * merged from it.
	 */
	private QuestionBook question;
	
	private RelativeLayout parentLayout;
	private RelativeLayout pagerLayout;
	private RelativeLayout audioLayout;
	
	private TextView gotButton;
	private TextView notGotButton;
	private TextView contentText;
	private TextView audioLengthText;
	
	private ImageView firstDot;
	private ImageView secondDot;
	private ImageView audioIcon;
	private ImageView askButton;
	
	private ViewPager pager;
	
	private RelativeLayout popupLayout;
	private TextView popupEditButton;
	private TextView popupDeleteButton;
	private PopupWindow morePopup;
	
	// Audio playback states: idle, waiting for prepare, playing
	private final int STATE_IDLE = 0;
	private final int STATE_REQUESTED = 1;
	private final int STATE_PREPARED = 2;
	private int playState = STATE_IDLE;
	
	/**
	 * Message codes passed to the server call and switched on in handleOperationResult; failures
	 * carry their own code per operation so the toast text can differ.
	 */
	private final int MSG_MARK_GOT_OK = 1;
	private final int MSG_MARK_NOT_GOT_OK = 2;
	private final int MSG_OPERATION_FAILED = 3;
	private final int MSG_DELETE_OK = 11;
	private final int MSG_DELETE_FAILED = 12;
	private Handler handler;
	
	public QuestionBookDetailActivity() {
		// A Handler built without a looper binds to the constructing thread, which for an activity
		// is the main thread, so handleOperationResult may touch views.
		handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				return handleOperationResult(msg);
			}
		});
	}
	
	/**
	 * Hides the progress dialog first for every code, so each started operation ends its dialog
	 * whether it succeeded or failed.
	 */
	private boolean handleOperationResult(Message msg) {
		ProgressDialogs.hideProgressDialog();
		switch (msg.what) {
		case MSG_MARK_GOT_OK:
			Toaster.show("操作成功！");
			// Status 1 means understood and 0 not understood, matching the values sent by markGot
			// and markNotGot; the local record changes only after the server confirms.
			questionBook.setStatus(1);
			updateStatusButtons();
			break;
		case MSG_MARK_NOT_GOT_OK:
			Toaster.show("操作成功！");
			questionBook.setStatus(0);
			updateStatusButtons();
			break;
		case MSG_OPERATION_FAILED:
			showMessageToast(msg, "操作失败");
			break;
		case MSG_DELETE_OK:
			Toaster.show("删除成功！");
			// Broadcasts before finishing so list screens can drop the row while this one closes.
			broadcastDeleted();
			finish();
			break;
		case MSG_DELETE_FAILED:
			showMessageToast(msg, "删除失败");
			break;
		}
		// Returning false lets the Handler's own handleMessage run as well, which does nothing
		// here.
		return false;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qbook_detail);
		bindViews();
		// Views must be bound before initData, because initData ends in refreshViews, which writes
		// to them.
		initData();
	}
	
	private void bindViews() {
		initTitleBarWithIcon();
		// The icon button becomes menuIcon, whose clicks onClick routes to showMoreMenu.
		setupTitleBarWithIcon("详情", true, R.drawable.selector_question_btn_more, this);
		parentLayout = (RelativeLayout)findViewById(R.id.qbook_detail_parent);
		gotButton = (TextView)findViewById(R.id.qbook_detail_btn_got);
		notGotButton = (TextView)findViewById(R.id.qbook_detail_btn_not_got);
		pagerLayout = (RelativeLayout)findViewById(R.id.qbook_detail_pager_layout);
		pager = (ViewPager)findViewById(R.id.qbook_detail_pager);
		firstDot = (ImageView)findViewById(R.id.qbook_detail_dot1);
		secondDot = (ImageView)findViewById(R.id.qbook_detail_dot2);
		contentText = (TextView)findViewById(R.id.qbook_detail_content);
		audioLayout = (RelativeLayout)findViewById(R.id.qbook_detail_audio_layout);
		audioIcon = (ImageView)findViewById(R.id.qbook_detail_audio_icon);
		audioLengthText = (TextView)findViewById(R.id.qbook_detail_audio_len);
		askButton = (ImageView)findViewById(R.id.qbook_detail_btn_ask);
		
		gotButton.setOnClickListener(this);
		notGotButton.setOnClickListener(this);
		audioLayout.setOnClickListener(this);
		askButton.setOnClickListener(this);
	}
	
	private void initData() {
		imageLoader = ImageLoader.getInstance();
		displayOptions = ImageUtils.getDisplayImageOptions(R.drawable.default_banner);
		
		// The player is created once per screen and reused by every PlayAudioThread through
		// reset().
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnCompletionListener(this);
		mediaPlayer.setOnErrorListener(this);
		mediaPlayer.setOnPreparedListener(this);
		
		// The extra must be present; a null here fails on the next line.
		question = (QuestionBook)getIntent().getSerializableExtra(EXTRA_QUESTION);
		
		// Merge the passed-in question into the locally stored record
		questionBook = new Select().from(QuestionBook.class).where("qbid=?", String.valueOf(question.getQbid())).executeSingle();
		// With no stored row a blank record is created; the copies below then fill every server
		// field, while the cached file paths stay empty.
		if (questionBook == null) {
			questionBook = new QuestionBook();
		}
		// Only server-side fields are overwritten, so cached picture and audio paths from an
		// existing stored row survive the merge.
		questionBook.setQbid(question.getQbid());
		questionBook.setStatus(question.getStatus());
		questionBook.setRelatedQid(question.getRelatedQid());
		questionBook.setSubjectId(question.getSubjectId());
		questionBook.setCreateTime(question.getCreateTime());
		questionBook.setModifyTime(question.getModifyTime());
		questionBook.setText(question.getText());
		questionBook.setViewCount(question.getViewCount());
		questionBook.setLastViewTime(question.getLastViewTime());
		questionBook.setAudioUrl(question.getAudioUrl());
		questionBook.setAudioLength(question.getAudioLength());
		questionBook.setFirstPicUrl(question.getFirstPicUrl());
		questionBook.setFirstPicThumbUrl(question.getFirstPicThumbUrl());
		questionBook.setFirstPicWidth(question.getFirstPicWidth());
		questionBook.setFirstPicHeight(question.getFirstPicHeight());
		questionBook.setSecondPicUrl(question.getSecondPicUrl());
		questionBook.setSecondPicThumbUrl(question.getSecondPicThumbUrl());
		questionBook.setSecondPicWidth(question.getSecondPicWidth());
		questionBook.setSecondPicHeight(question.getSecondPicHeight());
		// File checks and saving come before refreshViews so the views see the cleaned, persisted
		// record.
		checkLocalFiles();
		refreshViews();
	}
	
	// Clears cached paths whose files are gone, downloads the audio if it isn't cached, then saves
	private void checkLocalFiles() {
		String firstPicPath = questionBook.getFirstPicPath();
		if (!TextUtils.isEmpty(firstPicPath)) {
			File f = new File(firstPicPath);
			// A recorded path whose file was deleted is cleared, so the record never points at a
			// gone file.
			if (f == null || !f.exists()) {
				questionBook.setFirstPicPath(null);
			}
		}
		
		String secondPicPath = questionBook.getSecondPicPath();
		if (!TextUtils.isEmpty(secondPicPath)) {
			File f = new File(secondPicPath);
			if (f == null || !f.exists()) {
				questionBook.setSecondPicPath(null);
			}
		}
		
		String audioFilePath = questionBook.getAudioFilePath();
		if (!TextUtils.isEmpty(audioFilePath)) {
			File f = new File(audioFilePath);
			if (f == null || !f.exists()) {
				questionBook.setAudioFilePath(null);
				// A stale audio path triggers a fresh download; the thread itself does nothing
				// when the entry has no audio URL.
				new DownloadAudioThread().start();
			}
		} else {
			// An empty audio path also starts a download.
			new DownloadAudioThread().start();
		}
		// Persists the merged record at once; a download finishing later saves again with the new
		// path.
		questionBook.save();
	}
	
	/**
	 * Runs on restart so the screen reflects the stored row as it now is, for example after
	 * returning from the edit screen.
	 */
	private void reloadData() {
		if (questionBook != null) {
			// Rereads by qbid, replacing the in-memory record, including any bitmaps set on it by
			// the pager.
			questionBook = new Select().from(QuestionBook.class).where("qbid=?", String.valueOf(questionBook.getQbid())).executeSingle();
			checkLocalFiles();
			Logger.d("DYJ", "Detail Question Load: " + questionBook.getQbid() + ", " 
					+ questionBook.getFirstPicPath() + ", " + questionBook.getSecondPicPath());
			refreshViews();
		}
	}
	
	private void refreshViews() {
		updateStatusButtons();
		updateText();
		updatePictures();
		updateAudioViews();
	}
	
	private void updateStatusButtons() {
		// Exactly one of the two buttons looks active: status 1 activates "got", any other value
		// activates "not got".
		boolean got = (questionBook.getStatus() == 1);
		gotButton.setBackgroundResource(got ? R.drawable.qbook_btn_yellow_active : R.drawable.qbook_btn_yellow);
		gotButton.setTextColor(getResources().getColor(got ? R.color.white : R.color.qbook_yellow));
		notGotButton.setBackgroundResource(got ? R.drawable.qbook_btn_yellow : R.drawable.qbook_btn_yellow_active);
		notGotButton.setTextColor(getResources().getColor(got ? R.color.qbook_yellow : R.color.white));
	}
	
	private void updateText() {
		String text = questionBook.getText();
		if (TextUtils.isEmpty(text)) {
			contentText.setVisibility(View.GONE);
		} else {
			contentText.setVisibility(View.VISIBLE);
			contentText.setText(text);
		}
	}
	
	/**
	 * One dot per picture: a count of 1 shows only the first dot, 2 shows both, and 0 hides the
	 * pager.
	 */
	private void updatePictures() {
		int c = questionBook.getPicCount();
		firstDot.setVisibility(c > 0 ? View.VISIBLE : View.GONE);
		secondDot.setVisibility(c > 1 ? View.VISIBLE : View.GONE);
		
		if (c <= 0) {
			pagerLayout.setVisibility(View.GONE);
		} else {
			pagerLayout.setVisibility(View.VISIBLE);
			// Keeping one neighbouring page alive means that with two pictures both pages stay
			// inflated and loaded.
			pager.setOffscreenPageLimit(1);
			pager.addOnPageChangeListener(this);
			pager.setAdapter(new ImagePagerAdapter(c));
			pager.setCurrentItem(0);
			// onPageSelected is not called for the initial page, so the indicator is set by hand.
			updatePageIndicator(0);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int page) {
		updatePageIndicator(page);
	}
	
	/**
	 * Page indices are zero-based but the title counts from one: page 0 of 2 pictures shows
	 * "详情1/2", page 1 shows "详情2/2".
	 */
	private void updatePageIndicator(int page) {
		int c = questionBook.getPicCount();
		if (c == 0) {
			titleText.setText("详情");
		} else {
			titleText.setText("详情" + (page+1) + "/" + c);
			
			firstDot.setImageResource(page == 0 ? R.drawable.qbook_dot_blue : R.drawable.qbook_dot_white);
			secondDot.setImageResource(page == 1 ? R.drawable.qbook_dot_blue : R.drawable.qbook_dot_white);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
	
	private void updateAudioViews() {
		// The audio row shows whenever the record has audio, while the length label shows only for
		// a positive length, so a zero length leaves the row without a duration.
		audioLayout.setVisibility(questionBook.hasAudio() ? View.VISIBLE : View.GONE);
		float f = questionBook.getAudioLength();
		if (f > 0) {
			audioLengthText.setVisibility(View.VISIBLE);
			audioLengthText.setText(FormatUtils.formatFloat(f, 1) + "\"");
		} else {
			audioLengthText.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Puts the state machine back to idle and restores the static speaker icon, which also ends
	 * the frame animation started in toggleAudio.
	 */
	public void clearMediaPlayer() {
		playState = STATE_IDLE;
		audioIcon.setBackgroundResource(R.drawable.question_recommend_voice_3);
	}

	@Override
	public void onCompletion(MediaPlayer player) {
		clearMediaPlayer();
	}

	@Override
	public boolean onError(MediaPlayer player, int what, int extra) {
		clearMediaPlayer();
		// Returning false tells MediaPlayer the error was not handled, after which it calls
		// onCompletion, which resets the state again.
		return false;
	}

	@Override
	public void onPrepared(MediaPlayer player) {
		// A tap that stopped playback while preparation was running sets the state back to idle,
		// so a late prepare then does not start sound.
		if (playState == STATE_REQUESTED) {
			playState = STATE_PREPARED;
			mediaPlayer.start();
		}
	}

	@Override
	public void onClick(View v) {
		if (v == menuIcon) {
			showMoreMenu();
		} else if (v == popupEditButton) {
			PopupUtils.dismissPopupWindow(morePopup);
			// Opens the add/edit screen for this entry; changes show up through reloadData when
			// this screen restarts.
			AddQuestionBookActivity.gotoActivity(this, 2, questionBook.getQbid());
		} else if (v == popupDeleteButton) {
			PopupUtils.dismissPopupWindow(morePopup);
			showDeleteConfirm();
        } else if (v == popupLayout) {
        	PopupUtils.dismissPopupWindow(morePopup);
        } else if (v == gotButton) {
        	markGot();
        } else if (v == notGotButton) {
        	markNotGot();
        } else if (v == audioLayout) {
        	toggleAudio();
        } else if (v == askButton) {
        	askAboutQuestion();
        }
	}
	
	private void showMoreMenu() {
		createMoreMenu();
		try {
			// Errors from showing the popup, such as one raised when the window is no longer
			// valid, are logged instead of crashing.
			morePopup.showAtLocation(parentLayout, Gravity.CENTER, 0, 0);
		} catch (Exception e) {
			Logger.e("DYJ", "QuestionBookDetailActivity show more window Exception", e);
		}
	}
	
	private void createMoreMenu() {
		// The popup is inflated once and reused; later calls only show it again.
		if (morePopup == null) {
			View v = LayoutInflater.from(this).inflate(R.layout.pop_qbook_detail_more, null);
			popupLayout = (RelativeLayout)v.findViewById(R.id.pop_qbook_detail_parent);
			popupEditButton = (TextView)v.findViewById(R.id.pop_qbook_detail_edit);
			popupDeleteButton = (TextView)v.findViewById(R.id.pop_qbook_detail_delete);
			morePopup = PopupUtils.createPopupWindow(v);
			
			popupLayout.setOnClickListener(this);
			popupEditButton.setOnClickListener(this);
			popupDeleteButton.setOnClickListener(this);
		}
	}
	
	private void showDeleteConfirm() {
		PopupWindow pw = PopupUtils.createCustomAlertDialog(this);
		// Deletion runs only from the confirm button; the cancel button has no action and just
		// closes the dialog.
		PopupUtils.displayCustomAlertDialog(this, pw, parentLayout, "您确定要删除该问题吗？", 
				"确认删除", R.color.question_pop_text_blue, v -> deleteQuestionBook(pw, v), 
				"取消", R.color.question_pop_text_gray, null);
	}
	
	void deleteQuestionBook(PopupWindow pw, View v) {
		PopupUtils.dismissPopupWindow(pw);
		ProgressDialogs.showProgressDialog(this, false, "正在删除");
		// Status -1 requests deletion; the timestamp is sent in whole seconds since the epoch.
		CoreApplication.appServices.opeQuestionBook(questionBook.getQbid(), -1, System.currentTimeMillis()/1000, handler, MSG_DELETE_OK, MSG_DELETE_FAILED);
	}
	
	private void markGot() {
		// A tap on the already active button sends nothing, so no request or dialog appears.
		if (questionBook.getStatus() != 1) {
			ProgressDialogs.showProgressDialog(this, true, "正在操作");
			CoreApplication.appServices.opeQuestionBook(questionBook.getQbid(), 1, System.currentTimeMillis()/1000, 
					handler, MSG_MARK_GOT_OK, MSG_OPERATION_FAILED);
		}
	}
	
	private void markNotGot() {
		if (questionBook.getStatus() != 0) {
			ProgressDialogs.showProgressDialog(this, true, "正在操作");
			CoreApplication.appServices.opeQuestionBook(questionBook.getQbid(), 0, System.currentTimeMillis()/1000, 
					handler, MSG_MARK_NOT_GOT_OK, MSG_OPERATION_FAILED);
		}
	}
	
	private void toggleAudio() {
		// Any non-idle state, requested or playing, is treated as playing, so the tap pauses and
		// resets to idle.
		if (playState != STATE_IDLE) {
			mediaPlayer.pause();
			playState = STATE_IDLE;
			audioIcon.setBackgroundResource(R.drawable.question_recommend_voice_3);
		} else {
			// The state is set before the thread starts, so onPrepared sees the request even if
			// preparation ends very quickly.
			playState = STATE_REQUESTED;
			new PlayAudioThread().start();
			audioIcon.setBackgroundResource(R.drawable.question_recommend_audio_play_anim);
			// The background drawable must be an AnimationDrawable for this cast; start() runs the
			// speaker animation until clearMediaPlayer swaps it back.
			AnimationDrawable anim = (AnimationDrawable)audioIcon.getBackground();
			anim.start();
		}
	}
	
	private void broadcastDeleted() {
		// Receivers must register this exact action string; the item is identified only by its
		// qbid, the only field set on the sent copy.
		Intent intent = new Intent("action_delete_questioni_book_list_item");
		QuestionBook qb = new QuestionBook();
		qb.setQbid(questionBook.getQbid());
		intent.putExtra("question", qb);
		sendBroadcast(intent);
	}
	
	private void askAboutQuestion() {
		AskModel ask = new AskModel();
		ask.setText(questionBook.getText());
		ask.setSubject(Subject.getSubjectById(questionBook.getSubjectId()));
		ask.setFirstPicFile(questionBook.getFirstPicFile());
		ask.setFirstBitmap(questionBook.getFirstPicBitmap());
		ask.setSecondPicFile(questionBook.getSecondPicFile());
		ask.setSecondBitmap(questionBook.getSecondPicBitmap());
		ask.setRecordPath(questionBook.getAudioFilePath());
		ask.setRecordTime(questionBook.getAudioLength());
		// The draft is handed over through the application-wide field, which AskActivity is opened
		// right after to read.
		CoreApplication.askModel = ask;
		AskActivity.gotoActivity(this, 1, 0, null);
	}
	
	/**
	 * Downloads the voice note on a background thread into a fresh save path and records that path
	 * only once the whole body is written.
	 */
	class DownloadAudioThread extends Thread {
		
		@Override
		public void run() {
			// Reads the shared record from this thread; entries with no audio URL skip the
			// download entirely.
			String audioUrl = questionBook.getAudioUrl();
			if (!TextUtils.isEmpty(audioUrl)) {
				String audioSavePath = MediaUtil.getAudioSavePath();
				try {
					File file = new File(audioSavePath);
					URL url = new URL(audioUrl);
					HttpURLConnection conn = (HttpURLConnection)url.openConnection();
					conn.setRequestMethod("GET");
					conn.setDoInput(true);
					conn.setDoOutput(false);
					conn.setUseCaches(false);
					conn.addRequestProperty("Accept", "image/gif, image/x-xbitmap, image/jpeg, " +
							"image/pjpeg, application/msword, application/vnd.ms-excel, " +
							"application/vnd.ms-powerpoint, application/x-shockwave-flash, */*");
					conn.addRequestProperty("Accept-Language", "en-us,zh-cn;q=0.5");
					conn.addRequestProperty("Accept-Encoding", "identity");
					conn.connect();
					
					// Both streams close before the connection is disconnected in finally, even
					// when copying fails.
					try (InputStream is = conn.getInputStream();
							OutputStream os = new FileOutputStream(file)) {
						byte[] buffer = new byte[1024];
						// Copies in 1 KB chunks until read returns -1 at end of stream.
						int len = is.read(buffer);
						while(len != -1) {
							os.write(buffer, 0, len);
							len = is.read(buffer);
						}
					} finally {
						conn.disconnect();
					}
					// The path is set and saved on the main thread, where the rest of the screen
					// changes the same record, and only after a complete copy.
					runOnUiThread(() -> {
						questionBook.setAudioFilePath(audioSavePath);
						questionBook.save();
					});
					Logger.d("DYJ", "Download Audio File Success: " + audioSavePath);
				} catch (Exception e) {
					Logger.e("DYJ", "QuestionBookDetailActivity Download Audio Exception", e);
				}
			}
		}
	}
	
	/**
	 * Prepares the player off the main thread because prepare() blocks until the source is ready;
	 * playback itself starts in onPrepared.
	 */
	class PlayAudioThread extends Thread {
		@Override
		public void run() {
			try {
				// Inside the try: a screen destroyed meanwhile has released the player.
				mediaPlayer.reset();
				String uri = questionBook.getAudioUrl();
				Logger.d("DYJ", "Play Audio: " + uri + ", " + questionBook.getAudioUri());
				// Plays from getAudioUri(), while the log line also shows the remote URL for
				// comparison.
				mediaPlayer.setDataSource(questionBook.getAudioUri());
				mediaPlayer.prepare();
			} catch(Exception e) {
				Logger.e("DYJ", "Play Audio Exception", e);
				// A failed preparation returns the icon and state to idle on the main thread, so
				// the next tap tries again.
				runOnUiThread(() -> clearMediaPlayer());
			}
		}
	}
	
	/**
	 * Serves a page per picture, at most two, since any position other than 0 loads the second
	 * picture.
	 */
	class ImagePagerAdapter extends PagerAdapter {
		
		private int pageCount;
		
		public ImagePagerAdapter(int count) {
			pageCount = count;
		}
		
		@Override
		public int getCount() {
			return pageCount;
		}
		
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Each page is inflated fresh; destroyItem removes it from the container again.
			View v = LayoutInflater.from(QuestionBookDetailActivity.this).inflate(R.layout.qbook_detail_image, null);
			ImageView image = (ImageView)v.findViewById(R.id.qbook_detail_image);
			image.setOnClickListener(clicked -> onImageClick(position, clicked));
			// Loads via the shared image loader with the default banner options set in initData;
			// the listener only logs failures and caches successes.
			imageLoader.displayImage(position == 0 ? questionBook.getFirstPicUri() : questionBook.getSecondPicUri(), image, displayOptions,
					new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {
				}
				
				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason reason) {
					Logger.e("DYJ", "Image Load Fail: " + imageUri, reason.getCause());
				}
				
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					if (loadedImage != null) {
						// Cache the loaded picture locally and remember its path
						File file = MediaUtil.getOutputMediaFile("QB" + position);
						FileOutputStream fos = null;
						try {
							fos = new FileOutputStream(file);
							loadedImage.compress(Bitmap.CompressFormat.JPEG, 90, fos);
						} catch (FileNotFoundException e) {
							Logger.e("DYJ", "PicCropActivity cropPic FileNotFoundException", e);
							// If the file cannot be opened nothing is recorded; the finally block
							// still runs and closes any stream.
							return;
						} finally {
							if (fos != null) {
								try {
									fos.close();
								} catch (IOException e) {
								}
							}
						}
						// On success the file, the bitmap and its path are stored on the matching
						// picture slot, and the path is persisted so checkLocalFiles can reuse it
						// later.
						if (file != null) {
							String path = file.getPath();
							if (position == 0) {
								questionBook.setFirstPicFile(file);
								questionBook.setFirstPicBitmap(loadedImage);
								questionBook.setFirstPicPath(path);
							} else {
								questionBook.setSecondPicFile(file);
								questionBook.setSecondPicBitmap(loadedImage);
								questionBook.setSecondPicPath(path);
							}
							Logger.d("DYJ", "Detail Question Save: " + questionBook.getId() + ", " + questionBook.getQbid()
									+ "," + questionBook.getText() + "," + questionBook.getFirstPicPath() 
									+ ", " + questionBook.getSecondPicPath());
							questionBook.save();
						}
					}
				}
				
				@Override
				public void onLoadingCancelled(String imageUri, View view) {
				}
			});
			container.addView(v);
			return v;
		}
		
		/**
		 * Opens the full-screen viewer on the tapped picture, passing every picture URI so the
		 * user can swipe between them.
		 */
		final void onImageClick(int position, View view) {
			MultiPicViewActivity.gotoMultiPicViewActivity(QuestionBookDetailActivity.this, questionBook.getPicUriList(), position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes only objects created as views by instantiateItem.
			if (object instanceof View) {
				container.removeView((View)object);
			}
		}
		
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// onRestart runs only when coming back from a stopped state, not on first creation.
		reloadData();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Stops only a playing player; clearMediaPlayer then resets state and icon so a returning
		// user starts from idle.
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.stop();
		}
		clearMediaPlayer();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mediaPlayer != null) {
			// Releasing and clearing the field makes a PlayAudioThread still running fail inside
			// its try instead of touching a released player.
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	/**
	 * A null caller is ignored; the entry must not be null, since initData reads its qbid straight
	 * away.
	 */
	public static void gotoActivity(Activity fromActivity, QuestionBook question) {
		if (fromActivity != null) {
			Intent intent = new Intent(fromActivity, QuestionBookDetailActivity.class);
			intent.putExtra(EXTRA_QUESTION, question);
			fromActivity.startActivity(intent);
		}
	}

}
