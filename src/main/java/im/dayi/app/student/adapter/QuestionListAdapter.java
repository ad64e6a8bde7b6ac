/*
 * Lists questions on the home screen. Each row shows a subject icon, a status line and an
 * operation time, plus a sample text and a thumbnail when present. Rows are recycled through a
 * ViewHolder, and every bind sets all section visibilities again, so a reused row never shows
 * parts of an earlier question. Thumbnails load through the shared ImageLoader with options built
 * once in the constructor.
 */
package im.dayi.app.student.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.minevia.android.common.c.w;

import im.dayi.app.student.R;
import im.dayi.app.student.model.json.GradeSubject;
import im.dayi.app.student.model.json.QuestionListResponse;

import java.util.List;

/**
 * 首页问题列表适配器
 */
public class QuestionListAdapter extends BaseAdapter {

    private List<QuestionListResponse> questions;
    private Context mContext;

    private ImageLoader mImageLoader;
    /**
     * One option set serves every thumbnail. It caches in memory and on disk, honours EXIF
     * orientation, stretches to fit exactly and uses a rounded displayer with radius 0.
     */
    private DisplayImageOptions options;

    public QuestionListAdapter(List<QuestionListResponse> data, Context context) {
        this.mContext = context;
        this.questions = data;

        mImageLoader = ImageLoader.getInstance();
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(0)).build();
    }

    @Override
    public int getCount() {
        return questions.size();
    }

    @Override
    public Object getItem(int position) {
        return questions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Two view types give the list two separate recycling pools.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Row 0 is its own type, so its view is reused only for row 0 and never swapped with other
        // rows, even though both types inflate the same layout.
        if (position == 0) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        QuestionListResponse mQuestion;

        mQuestion = questions.get(position);

        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(this.mContext).inflate(
                    R.layout.home_list_item_question, null);
            holder.ivSubjectIcon = (ImageView) convertView.findViewById(R.id.iv_subject_icon);
            holder.tvSubjectStatus = (TextView) convertView.findViewById(R.id.tv_home_subject_status);
            holder.tvOptTime = (TextView) convertView.findViewById(R.id.tv_opttime);

            holder.ivQctype = (ImageView) convertView.findViewById(R.id.iv_home_ctype);
            holder.layoutQtext = (LinearLayout) convertView.findViewById(R.id.home_layout_question_text);
            holder.tvQtext = (TextView) convertView.findViewById(R.id.tv_home_question_text);

            holder.layoutQpic = (LinearLayout) convertView.findViewById(R.id.home_layout_question_pic);
            holder.ivQpic = (ImageView) convertView.findViewById(R.id.iv_home_question_pic);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        int subjectIcon = GradeSubject.getSubjectIconById(mQuestion.getSubject());
        holder.ivSubjectIcon.setImageResource(subjectIcon);

        String subjectStatus;
        // When w.e returns false for the status name, the line is "Q", the sqid, a dash and the
        // name. For example, sqid 12 with name S gives "Q12 - S". Otherwise the line is just
        // "Q12".
        if (!w.e(mQuestion.getStatusName())) {
            subjectStatus = new StringBuilder().append("Q").append(mQuestion.getSqid()).append(" - ").append(mQuestion.getStatusName()).toString();
        } else {
            subjectStatus = new StringBuilder().append("Q").append(mQuestion.getSqid()).toString();
        }
        holder.tvSubjectStatus.setText(subjectStatus);

        holder.tvOptTime.setText(mQuestion.getOptTime());


        // Only cType 4 shows the ctype icon. intValue is called on getcType, so it must be
        // non-null.
        if (mQuestion.getcType().intValue() == 4) {
            holder.ivQctype.setVisibility(View.VISIBLE);
        } else {
            holder.ivQctype.setVisibility(View.GONE);
        }

        // The sample text and the thumbnail sections are each shown or hidden on their own, by the
        // same w.e test applied to their strings.
        if (!w.e(mQuestion.getSampleText())) {
            holder.layoutQtext.setVisibility(View.VISIBLE);
            holder.tvQtext.setText(mQuestion.getSampleText());
        } else {
            holder.layoutQtext.setVisibility(View.GONE);
        }

        if (!w.e(mQuestion.getPosterThumbnail())) {
            holder.layoutQpic.setVisibility(View.VISIBLE);
            // The placeholder is set before the load, so a recycled row does not keep an old
            // thumbnail.
            holder.ivQpic.setImageResource(R.drawable.default_question_pic);
            mImageLoader.displayImage(mQuestion.getPosterThumbnail(),
                    holder.ivQpic, options);
        } else {
            holder.layoutQpic.setVisibility(View.GONE);
        }

        return convertView;
    }

    static class ViewHolder {
        ImageView ivSubjectIcon;
        TextView tvSubjectStatus;
        TextView tvOptTime;

        ImageView ivQctype;

        LinearLayout layoutQtext;
        TextView tvQtext;

        LinearLayout layoutQpic;
        ImageView ivQpic;

    }

}
