/*
 * Binds a question's conversation into two row layouts, with student rows where getSrc() is 1 and
 * teacher rows otherwise. Each row gets a portrait, time, optional picture, text and audio. Audio
 * plays through one MediaPlayer passed in by the caller, and the adapter is its prepared,
 * completion and error listener. A tap on an audio button sets mState and mPlayingAudioUrl and
 * starts a PlayAudioThread that resets and prepares the player off the UI thread. onPrepared
 * starts playback, and completion or error calls clearMediaPlayer. Every state change calls
 * notifyDataSetChanged, so only the row whose URL matches mPlayingAudioUrl shows the animated play
 * icon.
 */
package im.dayi.app.student.module.question.detail;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.anchorer.lib.util.Logger;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.minevia.android.common.c.h;
import com.minevia.android.common.c.z;

import im.dayi.app.student.R;
import im.dayi.app.student.model.QuestionConversation;
import im.dayi.app.student.module.teacher.TeacherDetailActivity;

import java.util.List;

public class QuestionConversationAdapter extends BaseAdapter implements
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {
	private final int TYPE_STUDENT = 0;
	private final int TYPE_TEACHER = 1;
	/**
	 * Two view types make ListView recycle student rows only into student rows and teacher rows
	 * only into teacher rows, so a recycled tag always holds the holder built for that layout.
	 */
	private final int MAX_VIEW_TYPE = 2;
	private final int PIC_WIDTH_MARGIN = 51;
	
	private final int STATE_NONE = 0;
	private final int STATE_PREPARING = 1;
	private final int STATE_PLAYING = 2;

	Context mContext;
	private LayoutInflater mInflater;
	private ImageLoader mImageLoader;
	private DisplayImageOptions mImageOptions, mPortraitOptions;
	private List<QuestionConversation> mListData;
	private String mKeypoint;
	private int mPicWidth;
	
	/**
	 * NONE when idle, PREPARING from the tap until onPrepared, PLAYING after start. It only has
	 * meaning together with mPlayingAudioUrl, which names the audio the state belongs to.
	 */
	int mState = STATE_NONE;
	MediaPlayer mMediaPlayer;
	String mPlayingAudioUrl;

	public QuestionConversationAdapter(Context context,
			List<QuestionConversation> list, String keypoint, MediaPlayer mediaPlayer) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mImageLoader = ImageLoader.getInstance();
		mImageOptions = h.a(R.drawable.default_image_none);
		mPortraitOptions = h.a(R.drawable.default_user_image, 150);

		mListData = list;
		mKeypoint = keypoint;
		// The picture width is one z.a result minus another taken for PIC_WIDTH_MARGIN. The
		// context must be an Activity or this cast throws.
		mPicWidth = z.a((Activity) context)
				- z.a(mContext, PIC_WIDTH_MARGIN);
		
		mMediaPlayer = mediaPlayer;
		// These calls replace any listeners set earlier on the same MediaPlayer with this adapter.
		mMediaPlayer.setOnCompletionListener(this);
		mMediaPlayer.setOnErrorListener(this);
		mMediaPlayer.setOnPreparedListener(this);
	}

	@Override
	public int getCount() {
		return mListData == null ? 0 : mListData.size();
	}

	@Override
	public QuestionConversation getItem(int position) {
		if (position >= 0 && position < getCount()) return mListData.get(position);
		// Out of range gives an empty QuestionConversation instead of throwing.
		return new QuestionConversation();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return MAX_VIEW_TYPE;
	}
	
	@Override
	public int getItemViewType(int position) {
		QuestionConversation question = getItem(position);
		if (question.getSrc() == 1) {
			return TYPE_STUDENT;
		} else {
			return TYPE_TEACHER;
		}
	}

	@Override
	/**
	 * 实现ImageView动画，需要使用ImageView的background而不是resource
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemHolder studentHolder = null;
		ItemHolder teacherHolder = null;
		QuestionConversation conversation = getItem(position);
		// The view type decides which holder variable is filled, so only one of studentHolder and
		// teacherHolder is non-null in a call.
		int viewType = getItemViewType(position);

		if (convertView == null) {
			switch (viewType) {
			case TYPE_STUDENT:
				convertView = mInflater.inflate(R.layout.question_c_student, null);
				studentHolder = new ItemHolder();
				studentHolder.portraitView = (ImageView) convertView.findViewById(R.id.question_c_s_portrait);
				studentHolder.timeView = (TextView) convertView.findViewById(R.id.question_c_s_time);
				// Only the student layout has a keypoint view. Teacher holders leave mKeypointView
				// null, and displayItem checks for that before using it.
				studentHolder.mKeypointView = (TextView) convertView.findViewById(R.id.question_c_s_kp);
				studentHolder.picView = (ImageView) convertView.findViewById(R.id.question_c_s_image);
				studentHolder.textView = (TextView) convertView.findViewById(R.id.question_c_s_text);
				studentHolder.audioLayout = (RelativeLayout) convertView.findViewById(R.id.question_c_s_audio_layout);
				studentHolder.audioPlayView = (ImageView) convertView.findViewById(R.id.question_c_s_audio_play);
				studentHolder.audioTimeView = (TextView) convertView.findViewById(R.id.question_c_s_audio_time);
				convertView.setTag(studentHolder);
				break;
			case TYPE_TEACHER:
				convertView = mInflater.inflate(R.layout.question_c_teacher, null);
				teacherHolder = new ItemHolder();
				teacherHolder.portraitView = (ImageView) convertView.findViewById(R.id.question_c_t_portrait);
				teacherHolder.timeView = (TextView) convertView.findViewById(R.id.question_c_t_time);
				teacherHolder.picView = (ImageView) convertView.findViewById(R.id.question_c_t_image);
				teacherHolder.textView = (TextView) convertView.findViewById(R.id.question_c_t_text);
				teacherHolder.audioLayout = (RelativeLayout) convertView.findViewById(R.id.question_c_t_audio_layout);
				teacherHolder.audioPlayView = (ImageView) convertView.findViewById(R.id.question_c_t_audio_play);
				teacherHolder.audioTimeView = (TextView) convertView.findViewById(R.id.question_c_t_audio_time);
				convertView.setTag(teacherHolder);
				break;
			}
		} else {
			switch (viewType) {
			case TYPE_STUDENT:
				studentHolder = (ItemHolder) convertView.getTag();
				break;
			case TYPE_TEACHER:
				teacherHolder = (ItemHolder) convertView.getTag();
				break;
			}
		}

		//填充item数据
		switch (viewType) {
		case TYPE_STUDENT:
			// Only the first row passes showKeypoint as true, so the keypoint appears once at the
			// top.
			displayItem(studentHolder, conversation, position == 0);
			break;
		case TYPE_TEACHER:
			displayItem(teacherHolder, conversation, position == 0);
			break;
		}

		return convertView;
	}



	class ItemHolder {
		ImageView portraitView;
		TextView timeView;
		TextView mKeypointView;
		ImageView picView;
		TextView textView;
		RelativeLayout audioLayout;
		ImageView audioPlayView;
		TextView audioTimeView;
	}



	/**
	 * 根据问题问题的不同类型，填充item
	 * @param holder 复用的view的holder
	 * @param conversation 问题item数据
	 * @param showKeypoint 是否显示知识点
	 */
	private void displayItem(ItemHolder holder, final QuestionConversation conversation, boolean showKeypoint) {

		if (conversation.getSrc() == 1) {
			mImageLoader.displayImage(conversation.getStudentPortrait(),
					new com.nostra13.universalimageloader.core.imageaware.ImageViewAware(holder.portraitView, false), mPortraitOptions);
			holder.timeView.setText(conversation.getTime());
		} else {
			mImageLoader.displayImage(conversation.getTeacherPortrait(),
					new com.nostra13.universalimageloader.core.imageaware.ImageViewAware(holder.portraitView, false), mPortraitOptions);
			// Only teacher rows get a portrait click listener. Student rows are never recycled as
			// teacher rows, so a teacher listener never lingers on a student portrait.
			holder.portraitView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					QuestionDetailActivity.mNeedRefresh = false;
					TeacherDetailActivity.gotoTeacherDetailActivity((Activity) mContext, conversation.getTeacherId(), conversation.getTeacherName());
				}
			});
			holder.timeView.setText(conversation.getTeacherName() + "  " + conversation.getTime());
		}

		if (holder.mKeypointView != null) {
			if (showKeypoint) {
				if (TextUtils.isEmpty(mKeypoint)) {
					holder.mKeypointView.setVisibility(View.GONE);
				} else {
					holder.mKeypointView.setVisibility(View.VISIBLE);
					holder.mKeypointView.setText(mKeypoint);
				}
			} else {
				holder.mKeypointView.setVisibility(View.GONE);
			}
		}

		String thumbUrl = conversation.getImageThumbUrl();
		if (TextUtils.isEmpty(thumbUrl)) {
			holder.picView.setVisibility(View.GONE);
		} else {
			holder.picView.setVisibility(View.VISIBLE);
			ViewGroup.LayoutParams lp = holder.picView.getLayoutParams();
			lp.width = mPicWidth;
			// The height keeps the image's aspect ratio at mPicWidth. For example, an 800x600
			// image with mPicWidth 1000 gives 600 * 1000 / 800 = 750. Float math keeps
			// height*width from overflowing int and keeps the fraction until the final cast. The
			// ratio is used only for a positive width; otherwise the fixed z.a(mContext, 110)
			// height applies.
			if (conversation.getImageWidth() > 0) {
				lp.height = (int) ((float) conversation.getImageHeight()
						* mPicWidth / conversation.getImageWidth());
			} else {
				lp.height = z.a(mContext, 110);
			}
			holder.picView.setLayoutParams(lp);

			mImageLoader.displayImage(
					thumbUrl,
					new com.nostra13.universalimageloader.core.imageaware.ImageViewAware(holder.picView, false),
					mImageOptions);
			holder.picView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					QuestionDetailActivity.mNeedRefresh = false;
					PicViewActivity.gotoPicViewActivity((Activity) mContext, conversation.getImageUrl());
				}

			});
		}

		final String text = conversation.getText();
		if (TextUtils.isEmpty(text)) {
			holder.textView.setVisibility(View.GONE);
		} else {
			holder.textView.setVisibility(View.VISIBLE);
			holder.textView.setText(text);
		}
		
		// The length label is set even when the audio layout is hidden below.
		holder.audioTimeView.setText(conversation.getAudioLength() + "\"");
		
		final String audioUrl = conversation.getAudioUrl();
		if (TextUtils.isEmpty(audioUrl)) {
			holder.audioLayout.setVisibility(View.GONE);
		} else {
			holder.audioLayout.setVisibility(View.VISIBLE);
			// The animation lives in the background AnimationDrawable, so the background resource
			// is set, not the image. A recycled row showing a different URL gets the still icon
			// back.
			if (mState != STATE_NONE && audioUrl.equals(mPlayingAudioUrl)) {
				holder.audioPlayView.setBackgroundResource(R.drawable.question_audio_play_anim);
				AnimationDrawable animationDrawable = (AnimationDrawable) holder.audioPlayView.getBackground();
				animationDrawable.start();
			} else {
				holder.audioPlayView.setBackgroundResource(R.drawable.question_audio_play);
			}
			holder.audioPlayView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Logger.d("DYJ", "Play Audio: " + audioUrl);
					// Tapping the audio that is preparing or playing pauses it and returns to
					// NONE. Tapping any other audio takes over mPlayingAudioUrl and starts a new
					// prepare, so only one URL is marked active at a time.
					if (mState != STATE_NONE && audioUrl.equals(mPlayingAudioUrl)) {
						//停止播放
						mMediaPlayer.pause();
						mPlayingAudioUrl = null;
						mState = STATE_NONE;
					} else {
						mState = STATE_PREPARING;
						mPlayingAudioUrl = audioUrl;
						//开始播放
						PlayAudioThread thread = new PlayAudioThread(audioUrl);
						thread.start();
					}
					// Redraws all rows so the previous icon stops animating and the new one
					// starts.
					notifyDataSetChanged();
				}
			});
		}
	}
	
	class PlayAudioThread extends Thread {
		private String audioUrl;
		public PlayAudioThread(String url) {
			audioUrl = url;
		}

		@Override
		public void run() {
			// Locking the shared player keeps two threads from resetting and preparing it at once.
			// prepare() blocks, which is why it runs on this thread rather than the UI thread.
			synchronized (mMediaPlayer) {
				mMediaPlayer.reset();
				try {
					mMediaPlayer.setDataSource(audioUrl);  
					mMediaPlayer.prepare();
				} catch (Exception e) {
					Logger.e("DYJ", "Play Audio Exception", e);
					((Activity) mContext).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (audioUrl.equals(mPlayingAudioUrl)) {
								clearMediaPlayer();
							}
						}
					});
				}
			}
		}
		
	}
	
	/**
	 * Drops the active URL and returns to NONE without calling the player. It then redraws so
	 * every row shows the still icon.
	 */
	public void clearMediaPlayer() {
		mPlayingAudioUrl = null;
		mState = STATE_NONE;
		notifyDataSetChanged();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		clearMediaPlayer();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		clearMediaPlayer();
		// Returning false makes MediaPlayer also call onCompletion, which clears the same state
		// again.
		return false;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// A tap that paused during preparation already set NONE, so a prepare finishing afterwards
		// does not start playback.
		if (mState == STATE_PREPARING) {
			mState = STATE_PLAYING;
			mMediaPlayer.start();
		}
	}
}
