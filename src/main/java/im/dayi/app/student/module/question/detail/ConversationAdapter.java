/*
 * Renders the rows of a question's conversation in a list: student and teacher messages, course
 * cards and recommendation banners, chosen per item by its src value. getView inflates or reuses a
 * row, caches its child views in a holder stored as the view tag, then hands that holder to one
 * bind method per row kind. Message rows show a portrait, a time, an optional image, text and
 * audio; the audio controls post AudioPlayerItem and AudioSeekStartEvent on the default EventBus
 * rather than playing sound here. The activity supplies shared state through setKeyPoint,
 * setPlayingAudioUrl and setState, which bindMessage reads, so a change shows only once rows are
 * bound again. Taps open teacher pages, web pages, an image viewer or a copy popup through the
 * Context cast to Activity, so the adapter needs an Activity context.
 */
package im.dayi.app.student.module.question.detail;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.anchorer.lib.util.Logger;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.minevia.android.common.util.ImageUtils;
import com.minevia.android.common.util.PopupUtils;
import com.minevia.android.common.util.StringUtils;
import com.minevia.android.common.util.ViewUtils;
import com.minevia.android.common.view.ProgressImageView;

import de.greenrobot.event.EventBus;
import im.dayi.app.student.R;
import im.dayi.app.student.base.BaseListAdapter;
import im.dayi.app.student.manager.params.AudioPlayerItem;
import im.dayi.app.student.manager.params.AudioSeekStartEvent;
import im.dayi.app.student.model.QuestionConversation;
import im.dayi.app.student.module.teacher.TeacherWebDetailActivity;
import im.dayi.app.student.module.web.WebActivity;

import java.util.ArrayList;

public class ConversationAdapter extends BaseListAdapter<QuestionConversation> {

    private final int typeStudent = 0;
    private final int typeTeacher = 1;
    private final int typeCourse = 2;
    private final int typeRecommend = 3;
    private final int typeNone = 4;
    /**
     * Horizontal space, in dp, taken off the screen width to get the widest an attached message
     * image may be drawn; see imageWidth.
     */
    private static final int horizontalPaddingDp = 51;

    /**
     * Player state for the row whose audio URL equals playingAudioUrl; bindMessage only tests for
     * 1 and 2, so the default 0 draws the ordinary play icon.
     */
    private int state = 0;
    /**
     * Text shown above the first row only, and only in the student layout, which is the only
     * layout with a key point view; empty or null hides it.
     */
    private String keyPoint;
    private LayoutInflater inflater;
    private ImageLoader imageLoader;
    private DisplayImageOptions loadingImageOptions;
    private DisplayImageOptions portraitImageOptions;
    private DisplayImageOptions courseImageOptions;
    /**
     * Cache of full image URLs for the image viewer, filled by getImageUrls; openImageViewer
     * resets it so each opening rescans dataList.
     */
    private ArrayList<String> imageUrls;
    /**
     * Width in pixels passed to ViewUtils.setImageViewSize for every message image.
     */
    private int imageWidth;
    /**
     * Audio URL most recently started from a play button or set by the activity; each row's audio
     * URL is compared with it when choosing the play button icon.
     */
    private String playingAudioUrl;

    public ConversationAdapter(Context context) {
        super(context);
        inflater = LayoutInflater.from(context);
        imageLoader = ImageLoader.getInstance();
        loadingImageOptions = ImageUtils.getDisplayImageOptions(R.color.public_image_loading_bg);
        portraitImageOptions = ImageUtils
                .getDisplayImageOptions(R.drawable.default_user_image, 150);
        courseImageOptions = ImageUtils.getDisplayImageOptions(
                R.drawable.question_conversation_course_img,
                150);
        // Screen width less 51dp: a 1080px-wide screen at density 3 gives 1080 - 153 = 927px. The
        // cast throws ClassCastException if the context is not an Activity.
        imageWidth = ViewUtils.getScreenWidthPixels((Activity) context) - ViewUtils
                .dp2px(context, horizontalPaddingDp);
    }

    public void setKeyPoint(String keyPoint) {
        this.keyPoint = keyPoint;
    }

    public void setPlayingAudioUrl(String audioUrl) {
        playingAudioUrl = audioUrl;
    }

    public void setState(int state) {
        this.state = state;
    }

    /**
     * Has to cover every value getItemViewType returns (0 to 3), because the list only passes back
     * a recycled row of the same type; that is what lets getView cast the tag without checking.
     */
    @Override
    public int getViewTypeCount() {
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        QuestionConversation conversation = getItem(position);
        // src 1: student, 2: teacher, 4: recommend, anything else: course
        if (conversation.getSrc() == 1) {
            return typeStudent;
        } else if (conversation.getSrc() == 2) {
            return typeTeacher;
        } else if (conversation.getSrc() == 4) {
            return typeRecommend;
        } else {
            return typeCourse;
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final QuestionConversation conversation = getItem(position);
        int type = getItemViewType(position);
        ConversationHolder teacherHolder = null;
        ConversationHolder studentHolder = null;
        CourseHolder courseHolder = null;
        RecommendHolder recommendHolder = null;
        // A fresh row: inflate the layout for its type, look up each child once and store the
        // holder as the tag so later reuse skips findViewById.
        if (convertView == null) {
            switch (type) {
                case typeTeacher:
                    convertView = inflater.inflate(R.layout.question_c_teacher, null);
                    teacherHolder = new ConversationHolder();
                    teacherHolder.portrait = (ImageView) convertView
                            .findViewById(R.id.question_c_t_portrait);
                    teacherHolder.time = (TextView) convertView
                            .findViewById(R.id.question_c_t_time);
                    teacherHolder.imageLayout = (ProgressImageView) convertView
                            .findViewById(R.id.question_c_t_image_layout);
                    teacherHolder.image = (ImageView) convertView
                            .findViewById(R.id.question_c_t_image);
                    teacherHolder.imageProgress = (ProgressBar) convertView
                            .findViewById(R.id.question_c_t_image_progress);
                    teacherHolder.text = (TextView) convertView
                            .findViewById(R.id.question_c_t_text);
                    teacherHolder.audioLayout = (RelativeLayout) convertView
                            .findViewById(R.id.question_c_t_audio_layout);
                    teacherHolder.audioPlayButton = (ImageView) convertView
                            .findViewById(R.id.question_c_t_audio_play);
                    teacherHolder.audioSeekBar = (SeekBar) convertView
                            .findViewById(R.id.question_c_t_audio_seek_bar);
                    teacherHolder.audioTotalTime = (TextView) convertView
                            .findViewById(R.id.question_c_t_audio_total_time);
                    teacherHolder.audioCurrentTime = (TextView) convertView
                            .findViewById(R.id.question_c_t_audio_current_time);
                    teacherHolder.bottomDivider = convertView
                            .findViewById(R.id.question_c_t_bottom_divider);
                    // Ties the image view and its progress bar to the shared loader and loading
                    // options, so later setImageUrl calls on the layout go through them.
                    teacherHolder.imageLayout.init(
                            teacherHolder.image,
                            teacherHolder.imageProgress,
                            loadingImageOptions,
                            imageLoader);
                    convertView.setTag(teacherHolder);
                    break;
                case typeStudent:
                    convertView = inflater.inflate(R.layout.question_c_student, null);
                    studentHolder = new ConversationHolder();
                    studentHolder.portrait = (ImageView) convertView
                            .findViewById(R.id.question_c_s_portrait);
                    studentHolder.time = (TextView) convertView
                            .findViewById(R.id.question_c_s_time);
                    // Only the student layout has a key point view; in teacher holders this field
                    // stays null, which bindMessage checks before using it.
                    studentHolder.keyPointText = (TextView) convertView
                            .findViewById(R.id.question_c_s_kp);
                    studentHolder.imageLayout = (ProgressImageView) convertView
                            .findViewById(R.id.question_c_s_image_layout);
                    studentHolder.image = (ImageView) convertView
                            .findViewById(R.id.question_c_s_image);
                    studentHolder.imageProgress = (ProgressBar) convertView
                            .findViewById(R.id.question_c_s_image_progress);
                    studentHolder.text = (TextView) convertView
                            .findViewById(R.id.question_c_s_text);
                    studentHolder.audioLayout = (RelativeLayout) convertView
                            .findViewById(R.id.question_c_s_audio_layout);
                    studentHolder.audioPlayButton = (ImageView) convertView
                            .findViewById(R.id.question_c_s_audio_play);
                    studentHolder.audioSeekBar = (SeekBar) convertView
                            .findViewById(R.id.question_c_s_audio_seek_bar);
                    studentHolder.audioTotalTime = (TextView) convertView
                            .findViewById(R.id.question_c_s_audio_total_time);
                    studentHolder.audioCurrentTime = (TextView) convertView
                            .findViewById(R.id.question_c_s_audio_current_time);
                    studentHolder.bottomDivider = convertView
                            .findViewById(R.id.question_c_s_bottom_divider);
                    studentHolder.imageLayout.init(
                            studentHolder.image,
                            studentHolder.imageProgress,
                            loadingImageOptions,
                            imageLoader);
                    convertView.setTag(studentHolder);
                    break;
                case typeRecommend:
                    convertView = inflater.inflate(R.layout.question_c_recommend, null);
                    recommendHolder = new RecommendHolder();
                    recommendHolder.image = (ImageView) convertView
                            .findViewById(R.id.question_c_recommend_img);
                    convertView.setTag(recommendHolder);
                    break;
                case typeCourse:
                    convertView = inflater.inflate(R.layout.question_c_course, null);
                    courseHolder = new CourseHolder();
                    courseHolder.contentLayout = (LinearLayout) convertView
                            .findViewById(R.id.question_c_c_content_layout);
                    courseHolder.portrait = (ImageView) convertView
                            .findViewById(R.id.question_c_c_portrait);
                    courseHolder.title = (TextView) convertView
                            .findViewById(R.id.question_c_c_title);
                    courseHolder.price = (TextView) convertView
                            .findViewById(R.id.question_c_c_price);
                    courseHolder.count = (TextView) convertView
                            .findViewById(R.id.question_c_c_count);
                    courseHolder.check = (TextView) convertView
                            .findViewById(R.id.question_c_c_check);
                    courseHolder.desc = (TextView) convertView
                            .findViewById(R.id.question_c_c_desc);
                    courseHolder.divider = convertView
                            .findViewById(R.id.question_c_c_bottom_divider);
                    convertView.setTag(courseHolder);
                    break;
            }
        } else {
            // Recycled row: the list hands back a view of the same type, so its tag holds the
            // matching holder kind.
            switch (type) {
                case typeTeacher:
                    teacherHolder = (ConversationHolder) convertView.getTag();
                    break;
                case typeStudent:
                    studentHolder = (ConversationHolder) convertView.getTag();
                    break;
                case typeCourse:
                    courseHolder = (CourseHolder) convertView.getTag();
                    break;
                case typeRecommend:
                    recommendHolder = (RecommendHolder) convertView.getTag();
                    break;
            }
        }
        // Only the holder variable for this row's type was filled above, so each branch passes
        // that one.
        switch (type) {
            case typeTeacher:
                bindMessage(teacherHolder, conversation, position);
                break;
            case typeStudent:
                bindMessage(studentHolder, conversation, position);
                break;
            case typeCourse:
                bindCourse(courseHolder, conversation, position);
                break;
            case typeRecommend:
                bindRecommend(recommendHolder, conversation);
                break;
        }
        return convertView;
    }

    /**
     * Shows the banner image and makes it open the course page only when both the image URL and
     * the course URL are non-empty; the listener is cleared first because a recycled view may
     * still carry the previous item's link.
     */
    private void bindRecommend(RecommendHolder holder, QuestionConversation conversation) {
        String url = conversation.getImageUrl();
        imageLoader.displayImage(url, holder.image);
        holder.image.setOnClickListener(null);
        if (!TextUtils.isEmpty(url)) {
            url = conversation.getCourseUrl();
            if (!TextUtils.isEmpty(url)) {
                final String courseUrl = url;
                holder.image.setOnClickListener(v -> {
                    openTrialLesson(courseUrl, v);
                });
            }
        }
    }

    /**
     * Fills a student or teacher row. The portrait and thumbnail are reloaded only when the URL
     * remembered in the holder is empty, differs, or the view has no drawable, so rebinding the
     * same row does not start a new load.
     */
    private void bindMessage(ConversationHolder holder,
            QuestionConversation conversation,
            int position) {
        boolean isFirst = position == 0;
        // The bottom divider shows only under the last row.
        boolean isLast = position == dataList.size() - 1;
        if (isLast) {
            holder.bottomDivider.setVisibility(View.VISIBLE);
        } else {
            holder.bottomDivider.setVisibility(View.GONE);
        }
        String photoUrl;
        // src 1 is the student's own message and uses the student portrait; the other src reaching
        // here (2) uses the teacher portrait.
        if (conversation.getSrc() == 1) {
            photoUrl = conversation.getStudentPortrait();
        } else {
            photoUrl = conversation.getTeacherPortrait();
        }
        if (TextUtils.isEmpty(holder.portraitUrl) ||
                !holder.portraitUrl.equals(photoUrl) ||
                holder.portrait.getDrawable() == null) {
            imageLoader.displayImage(photoUrl, holder.portrait, portraitImageOptions);
            holder.portraitUrl = photoUrl;
        }
        if (conversation.getSrc() == 1) {
            holder.time.setText(conversation.getTime());
        } else {
            // Only teacher rows get a portrait click that opens the teacher page; student rows are
            // a separate view type, so they never inherit this listener.
            holder.portrait.setOnClickListener(v -> {
                openTeacherDetail(conversation, v);
            });
            // Teacher rows put the teacher name and two spaces before the time.
            holder.time.setText(conversation.getTeacherName() + "  " + conversation.getTime());
        }
        if (holder.keyPointText != null) {
            if (isFirst) {
                if (TextUtils.isEmpty(keyPoint)) {
                    holder.keyPointText.setVisibility(View.GONE);
                } else {
                    holder.keyPointText.setVisibility(View.VISIBLE);
                    holder.keyPointText.setText(keyPoint);
                }
            } else {
                holder.keyPointText.setVisibility(View.GONE);
            }
        }
        String thumbUrl = conversation.getImageThumbUrl();
        // Rebinding is skipped when the same thumbnail is already drawn; an empty remembered URL
        // always rebinds, which is how rows without images get their image layout hidden.
        if (TextUtils.isEmpty(holder.imageThumbUrl) ||
                !holder.imageThumbUrl.equals(thumbUrl) ||
                holder.image.getDrawable() == null) {
            if (TextUtils.isEmpty(thumbUrl)) {
                holder.imageLayout.setVisibility(View.GONE);
            } else {
                holder.imageLayout.setVisibility(View.VISIBLE);
                ViewUtils.setImageViewSize(
                        context,
                        holder.imageLayout,
                        imageWidth,
                        conversation.getImageWidth(),
                        conversation.getImageHeight());
                holder.imageLayout.setImageUrl(thumbUrl);
                // The viewer opens on the whole image list, positioned by this item's full-size
                // URL rather than its thumbnail.
                holder.image.setOnClickListener(v -> {
                    openImageViewer(conversation, v);
                });
            }
            holder.imageThumbUrl = thumbUrl;
        }
        String text = conversation.getText();
        if (TextUtils.isEmpty(text)) {
            holder.text.setVisibility(View.GONE);
        } else {
            holder.text.setVisibility(View.VISIBLE);
            // Linkify.ALL turns web, email, phone and map addresses in the message into tappable
            // links.
            holder.text.setAutoLinkMask(Linkify.ALL);
            holder.text.setText(text);
        }
        // The copy popup is attached even when the text view is hidden; copyText returns false so
        // the long press is not reported as consumed.
        holder.text.setOnLongClickListener(v -> {
            return copyText(text, v);
        });
        String audioUrl = conversation.getAudioUrl();
        if (TextUtils.isEmpty(audioUrl)) {
            holder.audioLayout.setVisibility(View.GONE);
        } else {
            holder.audioLayout.setVisibility(View.VISIBLE);
            // The length is scaled by 1000 for the seek bar and label, so 12 gives a maximum of
            // 12000 and a total time formatted from 12000.
            int length = conversation.getAudioLength();
            if (length < 0) { // no length
                holder.audioCurrentTime.setVisibility(View.GONE);
                holder.audioTotalTime.setVisibility(View.GONE);
                holder.audioSeekBar.setVisibility(View.GONE);
                holder.audioCurrentTime.setVisibility(View.GONE);
                holder.audioTotalTime.setVisibility(View.GONE);
            } else {
                holder.audioCurrentTime.setVisibility(View.VISIBLE);
                holder.audioTotalTime.setVisibility(View.VISIBLE);
                holder.audioSeekBar.setVisibility(View.VISIBLE);
                holder.audioCurrentTime.setText(StringUtils.formatAudioDuration(0));
                holder.audioTotalTime.setText(StringUtils.formatAudioDuration(length * 1000));
                holder.audioSeekBar.setMax(length * 1000);
            }
            // for the audio being played: state 2 shows the pause icon, state 1 a disabled play icon
            if (audioUrl.equals(playingAudioUrl) && state == 2) {
                holder.audioPlayButton.setBackgroundResource(R.drawable.question_audio_pause);
            } else if (audioUrl.equals(playingAudioUrl) && state == 1) {
                holder.audioPlayButton.setBackgroundResource(R.drawable.question_audio_play_disabled);
            } else {
                holder.audioPlayButton.setBackgroundResource(R.drawable.question_audio_play);
            }
            // The listener captures this row's holder and position so the player event can drive
            // this row's seek bar and time labels.
            holder.audioPlayButton.setOnClickListener(v -> {
                playAudio(audioUrl, position, holder, v);
            });
            // A non-zero total time stored on the item overrides the length-based maximum and
            // label, e.g. 12500 replaces 12000.
            length = conversation.getAudioTotalTime();
            if (length != 0) {
                holder.audioSeekBar.setMax(length);
                holder.audioTotalTime.setText(StringUtils.formatAudioDuration(length));
            }
            // Restores the stored position, so a row scrolled out and back shows where playback or
            // a drag left it; 0 resets the bar and label.
            length = conversation.getAudioCurrentTime();
            holder.audioSeekBar.setProgress(length);
            holder.audioCurrentTime.setText(StringUtils.formatAudioDuration(length));
            holder.audioSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Only user drags are written back to the item; setProgress calls from code,
                    // including the one above, leave it alone.
                    if (fromUser) {
                        conversation.setAudioCurrentTime(progress);
                        holder.audioCurrentTime.setText(StringUtils.formatAudioDuration(progress));
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    // Posted when a drag begins, before any position is written back.
                    EventBus.getDefault().post(new AudioSeekStartEvent());
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // Posted when the drag ends, with this row's views and true as its flag;
                    // playAudio posts the same kind of item with false.
                    EventBus.getDefault().post(new AudioPlayerItem(
                            position,
                            audioUrl,
                            holder.audioSeekBar,
                            holder.audioCurrentTime,
                            holder.audioTotalTime,
                            true,
                            QuestionDetailActivity.class.getSimpleName()));
                }
            });
        }
    }

    /**
     * Clears the static QuestionDetailActivity.shouldRefreshOnResume, shared by every instance,
     * before opening the teacher page by id and name.
     */
    final void openTeacherDetail(QuestionConversation conversation, View v) {
        QuestionDetailActivity.shouldRefreshOnResume = false;
        TeacherWebDetailActivity.gotoTeacherDetailActivity((Activity) context,
                conversation.getTeacherId(), conversation.getTeacherName());
    }

    private void openTrialLesson(String url, View v) {
        WebActivity.gotoWebActivity((Activity) context, url, "一对一试听课");
    }

    /**
     * Java evaluates arguments left to right, so getImageUrls fills the list before indexOfImage
     * searches it; with images on items 0 and 2 the list is [a, b] and tapping item 2 opens at
     * index 1.
     */
    private void openImageViewer(QuestionConversation conversation, View v) {
        QuestionDetailActivity.shouldRefreshOnResume = false;
        imageUrls = null;
        MultiPicViewActivity.gotoMultiPicViewActivity(
                (Activity) context,
                getImageUrls(),
                indexOfImage(conversation.getImageUrl()));
    }

    private boolean copyText(String text, View v) {
        PopupUtils.popCopyWindow((Activity) context, v, text);
        return false;
    }

    /**
     * Records the URL before posting so the next bind gives this row's button the playing icon;
     * the event carries this row's views and false as its flag.
     */
    final void playAudio(String audioUrl, int position, ConversationHolder holder, View v) {
        Logger.d("DYJ", "Play Audio: " + audioUrl);
        playingAudioUrl = audioUrl;
        EventBus.getDefault().post(new AudioPlayerItem(
                position,
                audioUrl,
                holder.audioSeekBar,
                holder.audioCurrentTime,
                holder.audioTotalTime,
                false,
                QuestionDetailActivity.class.getSimpleName()));
    }

    /**
     * Built lazily from the current dataList. openImageViewer clears it first, so each opening sees
     * the current items. It keeps list order
     * and skips items with no image URL.
     */
    private ArrayList<String> getImageUrls() {
        // An empty cached list counts as missing, so a list with no images is rescanned on every
        // call.
        if (imageUrls == null || imageUrls.size() == 0) {
            imageUrls = new ArrayList<>();
            String url;
            for (QuestionConversation conversation : dataList) {
                url = conversation.getImageUrl();
                if (!TextUtils.isEmpty(url)) {
                    imageUrls.add(url);
                }
            }
        }
        return imageUrls;
    }

    /**
     * Linear search of the cached list; no list or no match gives 0, so the viewer then opens on
     * the first image.
     */
    private int indexOfImage(String url) {
        if (imageUrls != null) {
            int size = imageUrls.size();
            for (int i = 0; i < size; i++) {
                if (imageUrls.get(i).equals(url)) {
                    return i;
                }
            }
            return 0;
        } else {
            return 0;
        }
    }

    /**
     * Fills a course card; the bottom divider shows only on the last row.
     */
    private void bindCourse(
            CourseHolder holder,
            QuestionConversation conversation,
            int position) {
        boolean isLast = position == dataList.size() - 1;
        if (isLast) {
            holder.divider.setVisibility(View.VISIBLE);
        } else {
            holder.divider.setVisibility(View.GONE);
        }
        // The false argument tells the loader not to measure the view's actual size when choosing
        // how large to decode the image.
        imageLoader.displayImage(
                conversation.getCourseImage(),
                new ImageViewAware(holder.portrait, false),
                courseImageOptions);
        holder.title.setText(conversation.getCourseTitle());
        holder.price.setText(String.valueOf(conversation.getCoursePrice()));
        holder.count.setText(conversation.getCourseSales());
        String desc = conversation.getCourseDesc();
        if (TextUtils.isEmpty(desc)) {
            holder.desc.setVisibility(View.GONE);
        } else {
            holder.desc.setVisibility(View.VISIBLE);
            holder.desc.setText(desc);
        }
        // One listener serves both the card body and the check button, each opening the course URL
        // with the course title.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCourse(conversation, v);
            }
        };
        holder.contentLayout.setOnClickListener(listener);
        holder.check.setOnClickListener(listener);
    }

    private void openCourse(QuestionConversation conversation, View v) {
        WebActivity.gotoWebActivity((Activity) context,
                conversation.getCourseUrl(),
                conversation.getCourseTitle());
    }

    /**
     * Holder for both student and teacher rows; portraitUrl and imageThumbUrl remember what was
     * last drawn so bindMessage can skip reloads.
     */
    class ConversationHolder {
        ImageView portrait;
        TextView time;
        TextView keyPointText;
        ProgressImageView imageLayout;
        ImageView image;
        TextView text;
        RelativeLayout audioLayout;
        ImageView audioPlayButton;
        SeekBar audioSeekBar;
        TextView audioCurrentTime;
        TextView audioTotalTime;
        ProgressBar imageProgress;
        View bottomDivider;
        String portraitUrl;
        String imageThumbUrl;
    }

    /**
     * Child views of a course card, looked up once per inflated row.
     */
    private class CourseHolder {
        LinearLayout contentLayout;
        ImageView portrait;
        TextView title;
        TextView price;
        TextView count;
        TextView check;
        TextView desc;
        View divider;
    }

    private class RecommendHolder {
        ImageView image;
    }

}
