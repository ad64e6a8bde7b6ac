/*
 * Binds QuestionConversation rows into recycled views: an optional header with portrait and name,
 * text that can be copied on long press, a thumbnail that opens a gallery, and an audio clip that
 * toggles playback. One MediaPlayer, supplied by the caller, plays at most one clip. toggleAudio
 * records the clip's URL and state, a background AudioPlayerThread resets and prepares the player,
 * and the player callbacks start playback or clear the state. Each change made by toggleAudio or
 * clearMediaPlayer calls notifyDataSetChanged, so getView redraws which row shows the playing
 * animation.
 */
package im.dayi.app.student.module.question.recommend;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.anchorer.lib.util.Logger;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.minevia.android.common.util.ImageUtils;
import com.minevia.android.common.util.PopupUtils;
import com.minevia.android.common.util.ViewUtils;
import com.minevia.android.common.view.ProgressImageView;

import im.dayi.app.student.R;
import im.dayi.app.student.base.BaseListAdapter;
import im.dayi.app.student.model.QuestionConversation;
import im.dayi.app.student.module.question.detail.MultiPicViewActivity;
import im.dayi.app.student.module.teacher.TeacherWebDetailActivity;

import java.util.ArrayList;
import java.util.List;

public class RecommendConversationAdapter extends BaseListAdapter<QuestionConversation> implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {

    /**
     * Space in dp subtracted from the screen width to get the widest an image may be drawn.
     */
    private final int paddingDp = 20;
    private ImageLoader imageLoader;
    private DisplayImageOptions loadingOptions;
    /**
     * Maximum pixel width passed to ViewUtils.setImageViewSize; for example, a 1080px-wide screen
     * at density 3 gives 1080 - 60 = 1020.
     */
    private int imageWidth;

    private DisplayImageOptions portraitOptions;

    /** 同时只播放一个音频，状态只对应当前播放的音频 */
    private MediaPlayer mediaPlayer;
    /**
     * Holds one of the PLAY_STATE_ constants. A value other than NONE together with a matching
     * playingAudioUrl marks that row as the one preparing or playing.
     */
    private int playState;
    private String playingAudioUrl;

    /**
     * The context must be an Activity, because it is cast here for the screen width and later for
     * starting activities and posting to the UI thread. The adapter registers itself as the
     * player's completion, error and prepared listener, replacing any listeners set before.
     */
    public RecommendConversationAdapter(Context context, List<QuestionConversation> list, MediaPlayer mediaPlayer) {
        super(context, list);

        playState = PLAY_STATE_NONE;
        imageLoader = ImageLoader.getInstance();
        loadingOptions = ImageUtils.getDisplayImageOptions(R.color.public_image_loading_bg);

        portraitOptions = ImageUtils.getDisplayImageOptions(R.drawable.default_user_image, 150);

        imageWidth = ViewUtils.getScreenWidthPixels((Activity)context) - ViewUtils.dp2px(context, paddingDp);

        this.mediaPlayer = mediaPlayer;
        this.mediaPlayer.setOnCompletionListener(this);
        this.mediaPlayer.setOnErrorListener(this);
        this.mediaPlayer.setOnPreparedListener(this);
    }

    /**
     * Inflates the layout only when no recycled view is given and caches its children in a holder
     * stored as the tag. A recycled view keeps its old holder, so bindConversation must reset
     * every view state it may have set for an earlier row.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ConversationViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.question_recommend_conversation_item, null);
            holder = new ConversationViewHolder();
            holder.dividerLayout = (RelativeLayout) convertView.findViewById(R.id.question_c_item_top_divider);
            holder.topLayout = (RelativeLayout) convertView.findViewById(R.id.question_c_item_top_layout);
            holder.portrait = (ImageView) convertView.findViewById(R.id.question_c_item_portrait);
            holder.imageLayout = (ProgressImageView) convertView.findViewById(R.id.question_c_item_image_layout);
            holder.image = (ImageView) convertView.findViewById(R.id.question_c_item_image);
            holder.imageProgress = (ProgressBar) convertView.findViewById(R.id.question_c_item_image_progress);
            holder.title = (TextView) convertView.findViewById(R.id.question_c_item_title);
            holder.date = (TextView) convertView.findViewById(R.id.question_c_item_date);
            holder.college = (TextView) convertView.findViewById(R.id.question_c_item_college);
            holder.text = (TextView) convertView.findViewById(R.id.question_c_item_text);
            holder.audioLayout = (RelativeLayout) convertView.findViewById(R.id.question_c_item_audio_layout);
            holder.audioIcon = (ImageView) convertView.findViewById(R.id.question_c_item_audio_icon);
            holder.audioLength = (TextView) convertView.findViewById(R.id.question_c_item_audio_len);

            // Hands the image view, progress bar, loading options and loader to the
            // ProgressImageView once per inflated view, so binding later only passes a URL.
            holder.imageLayout.init(holder.image, holder.imageProgress, loadingOptions, imageLoader);

            convertView.setTag(holder);
        } else {
            holder = (ConversationViewHolder) convertView.getTag();
        }

        final QuestionConversation conversation = getItem(position);

        bindConversation(conversation, holder, position);

        return convertView;
    }

    private void bindConversation(final QuestionConversation conversation, ConversationViewHolder holder, int position) {

        // Rows with src 2 get the teacher header with a clickable portrait. The divider shows only
        // on the first such row; for src values [1, 2, 2], only position 1 shows it.
        if (conversation.getSrc() == 2) {
            holder.topLayout.setVisibility(View.VISIBLE);
            imageLoader.displayImage(conversation.getTeacherPortrait(), holder.portrait, portraitOptions);
            holder.portrait.setOnClickListener(v -> openTeacher(conversation, v));
            holder.title.setText(conversation.getTeacherName());
            holder.college.setText(conversation.getTeacherCollege());
            holder.dividerLayout.setVisibility(isBeforeFirstTeacher(position) ? View.VISIBLE : View.GONE);
        } else {
            // Other rows show a fixed follow-up header when isAddon is true and no header
            // otherwise. The portrait listener is cleared because this view may have been recycled
            // from a teacher row.
            if (conversation.isAddon()) {
                holder.topLayout.setVisibility(View.VISIBLE);
                holder.portrait.setImageResource(R.drawable.question_recommend_icon_addon);
                holder.portrait.setOnClickListener(null);
                holder.title.setText("追问");
                holder.college.setText("");
            } else {
                holder.topLayout.setVisibility(View.GONE);
            }
            holder.dividerLayout.setVisibility(View.GONE);
        }

        holder.date.setText(conversation.getTime());

        final String text = conversation.getText();
        if (TextUtils.isEmpty(text)) {
            holder.text.setVisibility(View.GONE);
        } else {
            holder.text.setText(text);
            holder.text.setVisibility(View.VISIBLE);
        }
        // The long-click listener is set even when the text is hidden; copyText returns false, so
        // the event is not marked as consumed.
        holder.text.setOnLongClickListener(v -> copyText(text, v));

        final String imageThumbUrl = conversation.getImageThumbUrl();
        // The image is rebound when nothing is bound yet, the URL changed, or the view has no
        // drawable, and is skipped otherwise. The bound URL is stored even when it is empty, and
        // an empty value always re-enters this block.
        if (TextUtils.isEmpty(holder.boundImageUrl) || !holder.boundImageUrl.equals(imageThumbUrl) || holder.image.getDrawable() == null) {
            if (TextUtils.isEmpty(imageThumbUrl)) {
                holder.imageLayout.setVisibility(View.GONE);
            } else {
                holder.imageLayout.setVisibility(View.VISIBLE);
                // Sizes the layout from the available width and the image's own width and height
                // before the URL is set.
                ViewUtils.setImageViewSize(context, holder.imageLayout, imageWidth, conversation.getImageWidth(), conversation.getImageHeight());
                holder.imageLayout.setImageUrl(imageThumbUrl);
                holder.image.setOnClickListener(v -> openImages(conversation, v));
            }
            holder.boundImageUrl = imageThumbUrl;
        }

        final int audioLen = conversation.getAudioLength();
        // Positive lengths are shown followed by a double-quote mark, so 12 becomes 12"; zero or
        // negative lengths show nothing.
        holder.audioLength.setText(audioLen > 0 ? (audioLen + "\"") : "");

        final String audioUrl = conversation.getAudioUrl();
        if (TextUtils.isEmpty(audioUrl)) {
            holder.audioLayout.setVisibility(View.GONE);
        } else {
            holder.audioLayout.setVisibility(View.VISIBLE);

            // Only the row matching the clip being prepared or played gets the animated
            // background, which is started once it is set. Other rows get the static icon, which
            // also resets a recycled view that was animating.
            if (playState != PLAY_STATE_NONE && audioUrl.equals(playingAudioUrl)) {
                holder.audioIcon.setBackgroundResource(R.drawable.question_recommend_audio_play_anim);
                ((AnimationDrawable)holder.audioIcon.getBackground()).start();
            } else {
                holder.audioIcon.setBackgroundResource(R.drawable.question_recommend_voice_3);
            }

            holder.audioLayout.setOnClickListener(v -> toggleAudio(audioUrl, v));
        }
    }

    /**
     * Returns true when no earlier row has src 2, so position 0 always returns true. Each call
     * scans from the start of the list up to position.
     */
    private boolean isBeforeFirstTeacher(int position) {
        for (int i=0; i<position; i++) {
            if (getItem(i).getSrc() == 2)
                return false;
        }
        return true;
    }

    private void openTeacher(final QuestionConversation conversation, View v) {
        TeacherWebDetailActivity.gotoTeacherDetailActivity((Activity)context, conversation.getTeacherId(), conversation.getTeacherName());
    }

    /**
     * Shows the copy popup anchored to the pressed view and returns false, leaving the long click
     * unconsumed.
     */
    private boolean copyText(String text, View v) {
        PopupUtils.popCopyWindow((Activity)context, v, text);
        return false;
    }

    /**
     * Opens the gallery with the full-size URLs of all rows and the index of this row's full-size
     * URL. The thumbnail URL only drives display here.
     */
    private void openImages(QuestionConversation conversation, View v) {
        MultiPicViewActivity.gotoMultiPicViewActivity((Activity)context, getImageUrls(), indexOfImageUrl(conversation.getImageUrl()));
    }

    /**
     * Tapping the clip that is preparing or playing pauses the player and clears the state.
     * Tapping any other clip marks it as preparing and starts a loader thread. The redraw updates
     * the icons at once, before preparation finishes.
     */
    private void toggleAudio(String audioUrl, View v) {
        Logger.d("DYJ", "Play Audio: " + audioUrl);
        if (playState != PLAY_STATE_NONE && audioUrl.equals(playingAudioUrl)) {
            mediaPlayer.pause();
            playingAudioUrl = null;
            playState = PLAY_STATE_NONE;
        } else {
            // State and URL are set before the thread starts, because the thread returns early if
            // playingAudioUrl no longer matches its clip.
            playState = PLAY_STATE_PREPARING;
            playingAudioUrl = audioUrl;
            new AudioPlayerThread(audioUrl).start();
        }
        notifyDataSetChanged();
    }

    /**
     * NONE means no clip is wanted, PREPARING means a clip is loading, and PREPARED means
     * onPrepared has started it.
     */
    private static final int PLAY_STATE_NONE = 0;
    private static final int PLAY_STATE_PREPARING = 1;
    private static final int PLAY_STATE_PREPARED = 2;

    /**
     * Runs the blocking reset, setDataSource and prepare off the UI thread. Each run holds the
     * player's monitor, so two loader threads do not interleave on it.
     */
    class AudioPlayerThread extends Thread {
        private String audioUrl;

        public AudioPlayerThread(String audioUrl) {
            this.audioUrl = audioUrl;
        }

        @Override
        public void run() {
            synchronized (mediaPlayer) {
                // A later tap changes playingAudioUrl, so a thread whose clip is no longer current
                // leaves the player alone.
                if (!audioUrl.equals(playingAudioUrl))
                    return;
                mediaPlayer.reset();
                try {
                    mediaPlayer.setDataSource(audioUrl);
                    // Playback is started only by onPrepared, and only while the state is still
                    // preparing.
                    mediaPlayer.prepare();
                } catch (Exception e) {
                    // State is cleared on the UI thread because clearMediaPlayer calls
                    // notifyDataSetChanged, which must run there.
                    Logger.e("DYJ", "Play Audio Exception", e);
                    ((Activity)context).runOnUiThread(() -> clearMediaPlayer());
                }
            }
        }
    }

    /**
     * Cache of full-size image URLs in list order, skipping rows without one. It is built on first
     * use and rebuilt only while it is empty.
     */
    private ArrayList<String> imageUrls;

    private ArrayList<String> getImageUrls() {
        if (imageUrls == null || imageUrls.size() == 0) {
            imageUrls = new ArrayList<>();
            for (QuestionConversation conversation : dataList) {
                String imageUrl = conversation.getImageUrl();
                if (!TextUtils.isEmpty(imageUrl))
                    imageUrls.add(imageUrl);
            }
        }

        return imageUrls;
    }

    /**
     * Searches only the cache, so getImageUrls must run first; openImages does this, because Java
     * evaluates its earlier argument first. Returns 0 when no entry equals the URL.
     */
    private int indexOfImageUrl(String imageUrl) {
        if (imageUrls != null) {
            for (int i = 0, size = imageUrls.size(); i < size; i++) {
                if (imageUrls.get(i).equals(imageUrl))
                    return i;
            }
        }

        return 0;
    }

    /**
     * Resets the play state without touching the player, then redraws so the playing row returns
     * to its static icon. It is called on completion, on error and when loading fails.
     */
    public void clearMediaPlayer() {
        playingAudioUrl = null;
        playState = PLAY_STATE_NONE;

        notifyDataSetChanged();
    }

    class ConversationViewHolder {

        RelativeLayout dividerLayout;

        RelativeLayout topLayout;
        ImageView portrait;
        ProgressImageView imageLayout;
        ImageView image;
        ProgressBar imageProgress;
        TextView title;
        TextView college;

        TextView date;
        TextView text;

        RelativeLayout audioLayout;
        ImageView audioIcon;
        TextView audioLength;

        /**
         * URL last bound to this view; bindConversation compares it to decide whether to reload
         * the image.
         */
        String boundImageUrl;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        clearMediaPlayer();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        clearMediaPlayer();
        // Returning false makes the player also report completion, which calls clearMediaPlayer a
        // second time.
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // A pause or failure before this callback sets the state back to NONE, so a clip that is
        // no longer wanted is not started.
        if (playState == PLAY_STATE_PREPARING) {
            playState = PLAY_STATE_PREPARED;
            mediaPlayer.start();
        }
    }
}
