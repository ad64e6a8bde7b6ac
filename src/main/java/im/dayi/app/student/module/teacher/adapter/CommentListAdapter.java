/*
 * Binds comment records to list rows showing the student name, date, text and a comment type whose
 * colour follows the type value. Rows are recycled through a holder kept in the view tag, so each
 * getView call only resets the texts and the colour.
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
 * 教师评价列表适配器
 */
public class CommentListAdapter extends BaseAdapter {

	private Context context;
	private List<CommentModel> comments;

	public CommentListAdapter(Context context, List<CommentModel> comments) {
		this.context = context;
		this.comments = comments;
	}

	@Override
	public int getCount() {
		// A null list is treated as having no rows.
		return comments == null ? 0 : comments.size();
	}

	@Override
	public CommentModel getItem(int position) {
		// Out-of-range positions return null rather than throwing.
		return position >= 0 && position < getCount() ? comments.get(position)
				: null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final CommentModel item = getItem(position);
		ViewHolder viewHolder;

		// Inflating and looking up the four text views happens once per new row; later binds read
		// them back from the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.teacher_comment_list_item, null);
			viewHolder = new ViewHolder();
			viewHolder.nameView = (TextView) convertView
					.findViewById(R.id.teacher_comment_list_item_name);
			viewHolder.typeView = (TextView) convertView
					.findViewById(R.id.teacher_comment_list_item_type);
			viewHolder.dateView = (TextView) convertView
					.findViewById(R.id.teacher_comment_list_item_date);
			viewHolder.contentView = (TextView) convertView
					.findViewById(R.id.teacher_comment_list_item_content);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.nameView.setText(item.getStudentName());
		viewHolder.dateView.setText(item.getDate());
		viewHolder.contentView.setText(item.getContent());
		String type = item.getCommentType();
		viewHolder.typeView.setText(type);

		// The type string itself picks the colour: the three listed values map to the good,
		// middling and bad colour resources, and any other value changes no colour.
		switch (type) {
		case "好评":
			viewHolder.typeView.setTextColor(context.getResources().getColor(
					R.color.teacher_detail_comment_good));
			break;
		case "中评":
			viewHolder.typeView.setTextColor(context.getResources().getColor(
					R.color.teacher_detail_comment_soso));
			break;
		case "差评":
			viewHolder.typeView.setTextColor(context.getResources().getColor(
					R.color.teacher_detail_comment_bad));
			break;

		default:
			break;
		}

		return convertView;
	}

	class ViewHolder {
		TextView nameView;
		TextView typeView;
		TextView dateView;
		TextView contentView;
	}
}
