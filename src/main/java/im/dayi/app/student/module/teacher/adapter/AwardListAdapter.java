/*
 * Shows each string of a list as one text row, reusing recycled row views through a holder kept in
 * the view's tag, so each row looks up its TextView only once.
 */
package im.dayi.app.student.module.teacher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import im.dayi.app.student.R;

import java.util.List;

/**
 * 教师获奖记录展示列表适配器
 */
public class AwardListAdapter extends BaseAdapter {

	private Context context;
	private List<String> items;

	public AwardListAdapter(Context context, List<String> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list shows no rows instead of failing.
		return items == null ? 0 : items.size();
	}

	@Override
	public String getItem(int position) {
		// Positions outside 0..getCount()-1 yield null instead of an index exception.
		return position >= 0 && position < getCount() ? items.get(position)
				: null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final String item = getItem(position);
		ViewHolder viewHolder;

		// Only a fresh view is inflated and wired to a new holder; a recycled view already carries
		// its holder in its tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.teacher_award_list_item, null);
			viewHolder = new ViewHolder();
			viewHolder.text = (TextView) convertView
					.findViewById(R.id.teacher_award_list_item_text);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.text.setText(item);

		return convertView;
	}

	class ViewHolder {
		TextView text;
	}
}
