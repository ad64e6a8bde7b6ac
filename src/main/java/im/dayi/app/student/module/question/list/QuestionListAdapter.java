/*
 * Binds a list of Question objects to recycled question_item rows. Each row shows the subject, the
 * time, an optional sized image, optional text, an optional audio row with a seek bar, and a
 * footer with teacher, status and evaluate controls. Row widgets are looked up once and cached in
 * a ViewHolder kept as the view tag, and bindItem rewrites every field on each getView. Playback
 * is not done here: the play button and seek bar post AudioPlayerItem and EmptyMarkerR events on
 * the default EventBus. The owner reports back through setPlayingAudioUrl and setIsPlaying, then
 * calls notifyDataSetChanged. Header and footer clicks open a detail screen, and status changes
 * are written into the Question objects in place.
 */
package im.dayi.app.student.module.question.list;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.anchorer.lib.util.Logger;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.minevia.android.common.util.ImageUtils;
import com.minevia.android.common.util.StringUtils;
import com.minevia.android.common.util.ViewUtils;
import com.minevia.android.common.view.ProgressImageView;

import de.greenrobot.event.EventBus;
import im.dayi.app.student.R;
import im.dayi.app.student.manager.params.AudioPlayerItem;
import im.dayi.app.student.manager.params.EmptyMarkerR;
import im.dayi.app.student.model.Question;
import im.dayi.app.student.model.Subject;
import im.dayi.app.student.module.question.detail.QuestionDetailActivity;
import im.dayi.app.student.module.question.detail.QuestionEvaluateActivity;
import im.dayi.app.student.module.question.recommend.RecommendQuestionDetailActivity;

import java.util.List;

public class QuestionListAdapter extends BaseAdapter {

    /**
     * Total horizontal list padding in dp, 17 on each side, subtracted from the screen width to
     * get the image width limit.
     */
    private final int listPaddingDp = 17 * 2;
    private Context context;
    private List<Question> questions;
    private ImageLoader imageLoader;
    private DisplayImageOptions displayOptions;
    /**
     * Widest an image slot may be, in pixels. On a 1080 px screen at density 3 this is 1080 - 102
     * = 978.
     */
    private int imageMaxWidth;
    /**
     * Set by the owner. A row shows the pause icon only when this is true and its audio URL equals
     * playingAudioUrl.
     */
    private boolean isPlaying = false;
    private String playingAudioUrl;

    public QuestionListAdapter(Context context, List<Question> questions) {
        super();
        this.context = context;
        this.imageLoader = ImageLoader.getInstance();
        this.displayOptions = ImageUtils.getDisplayImageOptions(R.color.public_image_loading_bg);
        this.questions = questions;
        // The context is cast to Activity, so the adapter must be built with an Activity or it
        // throws ClassCastException.
        imageMaxWidth = ViewUtils.getScreenWidthPixels((Activity) context) - ViewUtils.dp2px(context, listPaddingDp);
    }

    public void setPlayingAudioUrl(String url) {
        playingAudioUrl = url;
    }

    public void setIsPlaying(boolean playing) {
        isPlaying = playing;
    }

    @Override
    public int getCount() {
        // A null list counts as empty rather than failing.
        return questions == null ? 0 : questions.size();
    }

    @Override
    public Question getItem(int position) {
        // Positions out of range get a fresh empty Question, so bindItem always receives an
        // object.
        return position >= 0 && position < getCount() ? questions.get(position) : new Question();
    }

    @Override
    public long getItemId(int position) {
        // The id is only the position, so ids are not stable when the data changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Question question = getItem(position);
        ViewHolder holder;
        // Views are inflated and looked up only for a new row. Recycled rows reuse the holder
        // stored in their tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.question_item, null);
            holder = new ViewHolder();
            holder.topLayout = (LinearLayout) convertView.findViewById(R.id.question_item_top_layout);
            holder.subjectView = (TextView) convertView.findViewById(R.id.question_item_subject);
            holder.timeView = (TextView) convertView.findViewById(R.id.question_item_time);
            holder.imageLayout = (ProgressImageView) convertView.findViewById(R.id.question_item_image_layout);
            holder.imageView = (ImageView) convertView.findViewById(R.id.question_item_image);
            holder.imageProgress = (ProgressBar) convertView.findViewById(R.id.question_item_image_progress);
            holder.textView = (TextView) convertView.findViewById(R.id.question_item_text);
            holder.audioLayout = (RelativeLayout) convertView.findViewById(R.id.question_item_audio_layout);
            holder.audioPlayButton = (ImageView) convertView.findViewById(R.id.question_item_audio_play);
            holder.audioSeekBar = (SeekBar) convertView.findViewById(R.id.question_item_audio_seek_bar);
            holder.audioCurrentTimeView = (TextView) convertView.findViewById(R.id.question_item_audio_current_time);
            holder.audioTotalTimeView = (TextView) convertView.findViewById(R.id.question_item_audio_total_time);
            holder.bottomLayout = (RelativeLayout) convertView.findViewById(R.id.question_item_bottom_layout);
            holder.teacherView = (TextView) convertView.findViewById(R.id.question_item_teacher);
            holder.statusView = (TextView) convertView.findViewById(R.id.question_item_status);
            holder.evaluateView = (TextView) convertView.findViewById(R.id.question_item_evaluate);

            // The image layout is wired once to its child image view, its progress bar and the
            // shared loader options, so binding only has to pass a URL.
            holder.imageLayout.init(holder.imageView, holder.imageProgress, displayOptions, imageLoader);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        bindItem(holder, question, position);
        return convertView;
    }

    class ViewHolder {
        LinearLayout topLayout;

        TextView subjectView;
        TextView timeView;

        ProgressImageView imageLayout;
        ImageView imageView;
        ProgressBar imageProgress;
        /**
         * Holds the image URL last bound into this row, and is compared in bindItem to skip
         * reloading the same picture.
         */
        String audioUrl;

        TextView textView;

        RelativeLayout audioLayout;
        ImageView audioPlayButton;
        SeekBar audioSeekBar;
        TextView audioCurrentTimeView;
        TextView audioTotalTimeView;

        RelativeLayout bottomLayout;

        TextView teacherView;
        TextView statusView;
        TextView evaluateView;
    }

    /**
     * Every visible field and listener is rewritten here because rows are recycled. Any field left
     * unset would keep the previous question's value.
     */
    private void bindItem(final ViewHolder holder, final Question question, final int position) {
        Subject subject = Subject.getSubjectById(question.getSubjectId());
        holder.subjectView.setText(subject.getName());
        holder.timeView.setText(question.getTime());

        String imageUrl = question.getImageUrl();
        // The image is reloaded unless this row already holds the same non-empty URL and its image
        // view has a drawable. That avoids reloading on every notifyDataSetChanged. An empty
        // stored URL always enters the branch, so image-less rows are hidden each time.
        if (TextUtils.isEmpty(holder.audioUrl) || !holder.audioUrl.equals(imageUrl) || holder.imageView.getDrawable() == null) {
            if (TextUtils.isEmpty(imageUrl)) {
                holder.imageLayout.setVisibility(View.GONE);
            } else {
                holder.imageLayout.setVisibility(View.VISIBLE);
                // The slot is sized from the question's thumbnail width and height, limited by
                // imageMaxWidth, before the URL is set.
                ViewUtils.setImageViewSize(context, holder.imageLayout, imageMaxWidth, question.getImageWidth(), question.getImageHeight());
                holder.imageLayout.setImageUrl(imageUrl);
            }
            holder.audioUrl = imageUrl;
        }

        String questionText = question.getText();
        if (TextUtils.isEmpty(questionText)) {
            holder.textView.setVisibility(View.GONE);
        } else {
            holder.textView.setText(questionText);
            holder.textView.setVisibility(View.VISIBLE);
        }

        final String audioUrl = question.getAudioUrl();
        if (TextUtils.isEmpty(audioUrl)) {
            holder.audioLayout.setVisibility(View.GONE);
        } else {
            holder.audioLayout.setVisibility(View.VISIBLE);
            // The stored length is scaled by 1000 below to milliseconds, the unit MediaPlayer
            // positions use. For example, 12 becomes a seek bar max of 12000.
            int audioDuration = question.getAudioLength();
            // A length of zero or less hides the time labels and the seek bar but keeps the play
            // button.
            if (audioDuration <= 0) {
                holder.audioCurrentTimeView.setVisibility(View.GONE);
                holder.audioTotalTimeView.setVisibility(View.GONE);
                holder.audioSeekBar.setVisibility(View.GONE);
                holder.audioCurrentTimeView.setVisibility(View.GONE);
                holder.audioTotalTimeView.setVisibility(View.GONE);
            } else {
                holder.audioCurrentTimeView.setVisibility(View.VISIBLE);
                holder.audioTotalTimeView.setVisibility(View.VISIBLE);
                holder.audioSeekBar.setVisibility(View.VISIBLE);
                holder.audioCurrentTimeView.setText(StringUtils.formatAudioDuration(0));
                holder.audioTotalTimeView.setText(StringUtils.formatAudioDuration(audioDuration * 1000));
                holder.audioSeekBar.setMax(audioDuration * 1000);
            }
            // Pause icon only for the row whose URL matches what the owner reports as currently
            // playing.
            if (audioUrl.equals(playingAudioUrl) && isPlaying) {
                holder.audioPlayButton.setBackgroundResource(R.drawable.question_audio_pause);
            } else {
                holder.audioPlayButton.setBackgroundResource(R.drawable.question_audio_play);
            }

            // The listener is replaced on each bind so the captured URL, position and holder
            // belong to the question now shown in this row.
            holder.audioPlayButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View clickedView) {
                    playAudio(audioUrl, position, holder, clickedView);
                }
            });

            // A non-zero total time is the real duration recorded by the player in milliseconds,
            // and it overrides the length-based values set above.
            int totalTime = question.getAudioTotalTime();
            if (totalTime != 0) {
                holder.audioSeekBar.setMax(totalTime);
                holder.audioTotalTimeView.setText(StringUtils.formatAudioDuration(totalTime));
            }
            // Progress comes from the Question, not the view, so a row scrolled away and back
            // shows the stored position.
            int currentTime = question.getAudioCurrentTime();
            holder.audioSeekBar.setProgress(currentTime);
            holder.audioCurrentTimeView.setText(StringUtils.formatAudioDuration(currentTime));
            holder.audioSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Only user drags are written back. Progress set by code does not come in with
                    // fromUser true and leaves the Question alone.
                    if (fromUser) {
                        question.setAudioCurrentTime(progress);
                        holder.audioCurrentTimeView.setText(StringUtils.formatAudioDuration(progress));
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    // Posting EmptyMarkerR stops the player's periodic progress updates so they
                    // don't move the bar under the user's finger.
                    EventBus.getDefault().post(new EmptyMarkerR());
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // The event is posted with the seek flag true, so the receiver seeks to the
                    // bar's progress instead of toggling play and pause.
                    EventBus.getDefault().post(
                            new AudioPlayerItem(position, audioUrl, holder.audioSeekBar, holder.audioCurrentTimeView,
                                    holder.audioTotalTimeView, true, QuestionListFragment.class.getSimpleName()));
                }
            });
        }

        // Bottom
        String status = question.getStatusStr();
        String teacherName = question.getTeacherName();
        // For this status the teacher line gets an "@" prefix, and a fixed literal is used when
        // the teacher name is empty.
        if ("未认领".equals(status)) {
            StringBuilder sb = new StringBuilder();
            sb.append("@").append(StringUtils.isEmpty(teacherName) ? "所有老师" : teacherName);
            holder.teacherView.setText(sb.toString());
        } else holder.teacherView.setText(teacherName);
        // For this status the evaluate button is suppressed, and the status text is drawn in the
        // blue color instead of gray.
        final boolean isNotViewed = "未查看".equals(status);
        if (isNotViewed) question.setIsWaitingEvaluate(false);
        if (question.isWaitingEvaluate()) {
            holder.statusView.setVisibility(View.GONE);
            holder.evaluateView.setVisibility(View.VISIBLE);
            holder.evaluateView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    openEvaluate(question, v);
                }
            });
        } else {
            holder.statusView.setVisibility(View.VISIBLE);
            holder.statusView.setText(status);
            if (isNotViewed) holder.statusView.setTextColor(context.getResources().getColor(R.color.public_blue_new));
            else holder.statusView.setTextColor(context.getResources().getColor(R.color.public_bright_gray));
            holder.evaluateView.setVisibility(View.GONE);
        }

        // One listener serves both header and footer. It captures isNotViewed as computed at bind
        // time.
        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openQuestionDetail(question, isNotViewed, v);
            }
        };

        holder.topLayout.setOnClickListener(listener);
        holder.bottomLayout.setOnClickListener(listener);

    }

    /**
     * The URL is recorded right away. The event goes out with the seek flag false, so the receiver
     * starts, pauses or resumes.
     */
    final void playAudio(String audioUrl, int position, ViewHolder holder, View clickedView) {
        Logger.d("DYJ", "Play Audio: " + audioUrl);
        playingAudioUrl = audioUrl;
        EventBus.getDefault().post(
                new AudioPlayerItem(position, audioUrl, holder.audioSeekBar, holder.audioCurrentTimeView,
                        holder.audioTotalTimeView, false, QuestionListFragment.class.getSimpleName()));
    }

    final void openEvaluate(Question question, View clickedView) {
        // The evaluation screen is opened by the question's sqid.
        QuestionEvaluateActivity.gotoActivity((Activity) context, question.getSqid());
    }

    /**
     * Own questions open QuestionDetailActivity by sqid. Others open the recommended-question
     * screen by token and subject id.
     */
    private void openQuestionDetail(Question question, boolean isNotViewed, View clickedView) {
        if (question.isMyQuestion()) {
            QuestionDetailActivity
                    .gotoQuestionDetailActivity((Activity) context, question.getSqid(), false, 1);
        } else {
            RecommendQuestionDetailActivity.gotoActivity((Activity) context, question.getToken(), question.getSubjectId());
        }
        // A question opened while in the not-viewed status is moved locally to waiting-evaluate.
        // The redraw then shows the evaluate button without waiting for a reload.
        if (isNotViewed) {
            question.setIsWaitingEvaluate(true);
            question.setStatusStr("待评价");
            notifyDataSetChanged();
        }
    }

    /**
     * Every question with a matching sqid loses its waiting flag and gets the finished status. The
     * list is redrawn once, after the loop.
     */
    public void evaluateSuccess(int sqid) {
        for (Question question : questions) {
            if (question.getSqid() == sqid) {
                question.setIsWaitingEvaluate(false);
                question.setStatusStr("已结束");
            }
        }
        notifyDataSetChanged();
    }
}
