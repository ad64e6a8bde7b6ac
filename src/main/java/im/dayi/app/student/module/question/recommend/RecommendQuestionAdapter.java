/*
 * Shows recommended questions with a key point, a count, optional text and an optional image, and
 * opens the detail screen when a row's content is tapped. Views are recycled through a
 * QuestionViewHolder kept as the tag. An image is reloaded only when its URL changes, nothing is
 * bound yet, or the view has no drawable. Opening the detail can require login, depending on a
 * stored preference. addQuestionReviewCount lets the caller raise a row's count by one.
 */
package im.dayi.app.student.module.question.recommend;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.minevia.android.common.util.AppPreferences;
import com.minevia.android.common.util.ImageUtils;
import com.minevia.android.common.util.ViewUtils;
import com.minevia.android.common.view.ProgressImageView;

import im.dayi.app.library.utils.Toaster;
import im.dayi.app.student.R;
import im.dayi.app.student.base.BaseListAdapter;
import im.dayi.app.student.manager.prefs.UserPrefs;
import im.dayi.app.student.model.Question;
import im.dayi.app.student.module.user.account.LoginActivity;

import java.util.List;

public class RecommendQuestionAdapter extends BaseListAdapter<Question> {

    /**
     * Space in dp subtracted from the screen width to get the widest an image may be drawn.
     */
    private final int paddingDp = 20;

    private ImageLoader imageLoader;

    private DisplayImageOptions loadingOptions;

    /**
     * For example, a 1080px-wide screen at density 3 gives 1080 - 60 = 1020.
     */
    private int imageWidth;

    /**
     * The context must be an Activity, because it is cast here for the screen width and later to
     * open the detail screen.
     */
    public RecommendQuestionAdapter(Context context, List<Question> list) {
        super(context, list);

        imageLoader = ImageLoader.getInstance();
        loadingOptions = ImageUtils.getDisplayImageOptions(R.color.public_image_loading_bg);

        imageWidth = ViewUtils.getScreenWidthPixels((Activity)context) - ViewUtils.dp2px(context, paddingDp);
    }

    /**
     * Inflates the layout only when no recycled view is given; otherwise it reuses the holder
     * stored as the view's tag.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        QuestionViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.question_recommend_item, null);
            holder = new QuestionViewHolder();
            holder.contentLayout = (LinearLayout) convertView.findViewById(R.id.question_recommend_item_content_layout);
            holder.title = (TextView) convertView.findViewById(R.id.question_recommend_item_title);
            holder.count = (TextView) convertView.findViewById(R.id.question_recommend_item_count);
            holder.content = (TextView) convertView.findViewById(R.id.question_recommend_item_content);
            holder.imageLayout = (ProgressImageView) convertView.findViewById(R.id.question_recommend_item_image_layout);
            holder.image = (ImageView) convertView.findViewById(R.id.question_recommend_item_image);
            holder.progress = (ProgressBar) convertView.findViewById(R.id.question_recommend_item_progress);

            holder.imageLayout.init(holder.image, holder.progress, loadingOptions, imageLoader);

            convertView.setTag(holder);
        } else {
            holder = (QuestionViewHolder) convertView.getTag();
        }

        final Question question = getItem(position);

        bindQuestion(question, holder);

        return convertView;
    }

    private void bindQuestion(final Question question, QuestionViewHolder holder) {

        holder.title.setText(question.getKeyPoint());
        holder.count.setText(String.valueOf(question.getCount()));

        final String text = question.getText();
        if (TextUtils.isEmpty(text)) {
            holder.content.setVisibility(View.GONE);
        } else {
            holder.content.setVisibility(View.VISIBLE);
            holder.content.setText(text);
        }

        final String imageUrl = question.getImageUrl();
        // The bound URL is stored even when it is empty, and an empty value always re-enters this
        // block. So rows without an image hide the layout on every bind.
        if (TextUtils.isEmpty(holder.boundImageUrl) || !holder.boundImageUrl.equals(imageUrl) || holder.image.getDrawable() == null) {
            if (TextUtils.isEmpty(imageUrl)) {
                holder.imageLayout.setVisibility(View.GONE);
            } else {
                holder.imageLayout.setVisibility(View.VISIBLE);
                ViewUtils.setImageViewSize(context, holder.imageLayout, imageWidth, question.getImageWidth(), question.getImageHeight());
                holder.imageLayout.setImageUrl(imageUrl);
            }
            holder.boundImageUrl = imageUrl;
        }

        // The listener is set on every bind, so a recycled view always opens the question it
        // currently shows.
        holder.contentLayout.setOnClickListener(v -> openDetail(question, v));
    }

    /**
     * When the stored preference is true and the user is not logged in, this starts the login
     * screen and shows a toast. Otherwise it opens the detail screen with the question's token and
     * subject id.
     */
    private void openDetail(final Question question, View v) {
        if (AppPreferences.getInstance().getBoolean("pref_recommend_question_detail_need_login")
                && !UserPrefs.getInstance().isLogin()) {

            context.startActivity(new Intent(context, LoginActivity.class));
            Toaster.show("需要登录后查看");

        } else {
            RecommendQuestionDetailActivity.gotoActivity((Activity)context, question.getToken(), question.getSubjectId());
        }
    }

    class QuestionViewHolder {

        LinearLayout contentLayout;
        TextView title;
        TextView count;

        TextView content;
        ProgressImageView imageLayout;
        ImageView image;
        ProgressBar progress;

        /**
         * URL last bound to this view; bindQuestion compares it to decide whether to reload the
         * image.
         */
        String boundImageUrl;
    }

    /**
     * Adds one to the count of the first question with this token, for example 4 becomes 5, then
     * redraws. An empty or null token does nothing. An unmatched token still triggers a redraw
     * with no change.
     */
    public void addQuestionReviewCount(String token) {
        if (!TextUtils.isEmpty(token)) {
            for (Question question : dataList) {
                if (token.equals(question.getToken())) {
                    question.setCount(question.getCount() + 1);
                    break;
                }
            }
            notifyDataSetChanged();
        }
    }
}
