/*
 * Renders teacher comments as rows showing the student name, comment type, date and body, and
 * colors the type text by its value. A fresh row is inflated and its four text views are cached in
 * a holder stored as the view tag. Later binds take the holder from the tag and overwrite the
 * text.
 */
package im.dayi.app.student.module.teacher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import im.dayi.app.student.R;
import im.dayi.app.student.model.CommentModel;

import java.util.List;

/**
 * 老师信息的 评论 适配器
 */
public class TeacherCommentListAdapter extends BaseAdapter {
	
    private Context mContext;
    private List<CommentModel> mCommentList;

    public TeacherCommentListAdapter(Context context, List<CommentModel> list) {
        mContext = context;
        mCommentList = list;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the list view shows nothing instead of failing.
        return mCommentList == null ? 0 : mCommentList.size();
    }

    @Override
    public CommentModel getItem(int position) {
        // Returns null for positions outside 0..count-1 rather than throwing.
        return ((position < 0) || (position >= getCount())) ? null : mCommentList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemHolder holder;
        CommentModel model = getItem(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.teacher_comment_list_item, null);
            holder = new ItemHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.teacher_comment_list_item_name);
            holder.typeView = (TextView) convertView.findViewById(R.id.teacher_comment_list_item_type);
            holder.dateView = (TextView) convertView.findViewById(R.id.teacher_comment_list_item_date);
            holder.contentView = (TextView) convertView.findViewById(R.id.teacher_comment_list_item_content);
            // Storing the holder on the row lets the else branch skip the four findViewById
            // lookups when the list view hands back a recycled row.
            convertView.setTag(holder);
        } else {
            holder = (ItemHolder) convertView.getTag();
        }
        
        // set data
        holder.nameView.setText(model.getStudentName());
        // Date and content are set on every bind, as the row may be a recycled one still showing
        // another comment.
        holder.dateView.setText(model.getDate());
        holder.contentView.setText(model.getContent());
        
        String commentType = model.getCommentType();
        holder.typeView.setText(commentType);
        // Only the three literal values 好评, 中评 and 差评 pick a color, from the good, so-so and bad
        // color resources. Any other value leaves the text color as the reused row already had it.
        switch (commentType) {
        case "好评":
        	holder.typeView.setTextColor(mContext.getResources().getColor(R.color.teacher_detail_comment_good));
			break;
        case "中评":
        	holder.typeView.setTextColor(mContext.getResources().getColor(R.color.teacher_detail_comment_soso));
			break;
        case "差评":
        	holder.typeView.setTextColor(mContext.getResources().getColor(R.color.teacher_detail_comment_bad));
			break;
        }
        
        return convertView;
    }

    class ItemHolder {
        TextView nameView;
        TextView typeView;
        TextView dateView;
        TextView contentView;
    }

}
