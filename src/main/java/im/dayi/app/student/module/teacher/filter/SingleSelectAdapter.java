/*
 * Backs a grid in which one entry is highlighted: the row whose id equals selectedId. Taps call
 * toggleItem, and outside code sets or reads the id through updateSelectId and getSelectedId. Each
 * change calls notifyDataSetChanged so that getView repaints the background and text colour.
 */
package im.dayi.app.student.module.teacher.filter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import im.dayi.app.student.R;
import im.dayi.app.student.base.idname.IdNameModel;

import java.util.List;

public class SingleSelectAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private Context context;

	private List<IdNameModel> items;
	/**
	 * Id of the highlighted entry; it starts as the default id given to the constructor.
	 */
	private int selectedId;

	public SingleSelectAdapter(Context context, List<IdNameModel> items,
			int selectedId) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.items = items;
		this.selectedId = selectedId;
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public IdNameModel getItem(int position) {
		return position >= 0 && position < getCount() ? items.get(position)
				: new IdNameModel();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		IdNameModel item = getItem(position);
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.search_tip_item, null);
			holder = new ViewHolder();
			holder.label = (TextView) convertView
					.findViewById(R.id.search_tip_item);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.label.setText(item.getName());
		if (selectedId == item.getId()) {
			holder.label.setBackgroundResource(R.drawable.search_tip_active);
			holder.label.setTextColor(context.getResources().getColor(
					R.color.public_blue_new));
		} else {
			holder.label
					.setBackgroundResource(android.R.color.transparent);
			holder.label.setTextColor(context.getResources().getColor(
					R.color.main_home_hint));
		}

		return convertView;
	}

	/**
	 * The id is not checked against items; an id that no row carries leaves every row
	 * unhighlighted.
	 */
	public void updateSelectId(int id) {
		this.selectedId = id;
		notifyDataSetChanged();
	}

	public int getSelectedId() {
		return selectedId;
	}

	/**
	 * Despite the name, this only selects. Tapping the row that is already chosen keeps it chosen,
	 * so a tap cannot clear the selection.
	 */
	public void toggleItem(int position) {
		selectedId = items.get(position).getId();
		notifyDataSetChanged();
	}

	class ViewHolder {
		TextView label;
	}
}
