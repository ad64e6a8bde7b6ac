/*
 * Plugs recommended-course messages into the RongIM conversation list: the ProviderTag binds this
 * provider to RecommendCourseMessage, newView inflates a row and caches its three views in a
 * ViewHolder tag, and bindView later fills that holder from each message. getContentSummary
 * supplies the one-line text for conversation summaries, and a tap opens CourseSubmitInfoActivity
 * without passing anything from the message.
 */
package im.dayi.app.student.module.im.provider;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.minevia.android.common.util.ImageUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import im.dayi.app.student.R;
import im.dayi.app.student.module.course.CourseSubmitInfoActivity;
import im.dayi.app.student.module.im.message.RecommendCourseMessage;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;

/**
 * Shows a recommended-course message in the conversation: title, description and picture. A tap
 * opens the course request form.
 */
@ProviderTag(messageContent = RecommendCourseMessage.class)
public class CourseMessageProvider extends IContainerItemProvider.MessageProvider<RecommendCourseMessage> {

    /**
     * One options object, built once with the default course drawable and reused by every bindView
     * call.
     */
    private DisplayImageOptions displayOptions = ImageUtils.getDisplayImageOptions(R.drawable.im_msg_course_default);

    @Override
    public View newView(Context context, ViewGroup group) {
        // Inflated with a null parent, so the layout attributes of the XML root element are not
        // applied.
        View view = LayoutInflater.from(context).inflate(R.layout.im_course_message, null);
        ViewHolder holder = new ViewHolder();
        holder.titleText = (TextView) view.findViewById(R.id.im_course_message_title);
        holder.contentText = (TextView) view.findViewById(R.id.im_course_message_content);
        holder.image = (ImageView) view.findViewById(R.id.im_course_message_image);
        view.setTag(holder);
        return view;
    }

    @Override
    public void bindView(View view, int position, RecommendCourseMessage content, UIMessage message) {
        // Relies on newView having set the tag; a view not made by newView would fail this cast.
        ViewHolder holder = (ViewHolder) view.getTag();
        holder.titleText.setText(content.getTitle());
        holder.contentText.setText(content.getContent());
        ImageLoader.getInstance().displayImage(content.getImgUrl(), holder.image, displayOptions);
    }

    @Override
    public Spannable getContentSummary(RecommendCourseMessage content) {
        // For a title Math the summary reads [推荐课程]Math; a null title gives [推荐课程]null through
        // string concatenation.
        return new SpannableString("[推荐课程]" + content.getTitle());
    }

    @Override
    public void onItemClick(View view, int position, RecommendCourseMessage content, UIMessage message) {
        Context context = view.getContext();
        context.startActivity(new Intent(context, CourseSubmitInfoActivity.class));
    }

    class ViewHolder {
        TextView titleText;
        TextView contentText;
        ImageView image;
    }
}
