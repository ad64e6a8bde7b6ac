/*
 * Lists teacher orderings as rows, colouring blue the text of the one whose id matches selectedId.
 * A tap on a row records that id, redraws the list and passes the chosen ordering to the search
 * fragment as the first argument of updateFilterTeacher, with the other two arguments null.
 */
package im.dayi.app.student.module.teacher.filter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import im.dayi.app.student.R;
import im.dayi.app.student.model.TeacherOrderModel;
import im.dayi.app.student.module.teacher.browse.TeacherSearchFragment;

import java.util.List;

public class OrderFilterAdapter extends BaseAdapter {

	private Context context;
	private List<TeacherOrderModel> orders;
	/**
	 * Id of the highlighted ordering. Nothing checks that any row carries it; if none does, no row
	 * is blue.
	 */
	private int selectedId;
	private TeacherSearchFragment callback;

	public OrderFilterAdapter(Context context, List<TeacherOrderModel> orders,
			int selectedId, TeacherSearchFragment callback) {
		this.context = context;
		this.selectedId = selectedId;
		this.orders = orders;
		this.callback = callback;
	}

	@Override
	public int getCount() {
		return orders == null ? 0 : orders.size();
	}

	@Override
	public TeacherOrderModel getItem(int position) {
		return position >= 0 && position < getCount() ? orders.get(position)
				: new TeacherOrderModel();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final TeacherOrderModel item = getItem(position);
		final int id = item.getId();
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.public_search_filter_item, null);
			holder = new ViewHolder();
			holder.container = (RelativeLayout) convertView
					.findViewById(R.id.search_filter_item_parent);
			holder.label = (TextView) convertView
					.findViewById(R.id.search_filter_item_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.label.setText(item.getName());
		if (id == selectedId) {
			holder.label.setTextColor(context.getResources().getColor(
					R.color.public_blue_new));
		} else {
			holder.label.setTextColor(context.getResources().getColor(
					R.color.main_home_hint));
		}

		// The listener is set again on every getView, so a recycled row reports the item now shown
		// in it, not the one it was first built for.
		holder.container.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                selectOrder(id, item, v);
                
            }});

		return convertView;
	}
	
    /**
     * Redrawing before the callback moves the highlight to the tapped row. The previous row turns
     * grey because getView compares each id against the new selectedId.
     */
    final void selectOrder(int id, TeacherOrderModel item, View view) {
        this.selectedId = id;
        notifyDataSetChanged();
        callback.updateFilterTeacher(item, null, null);
    }

	class ViewHolder {
		RelativeLayout container;
		TextView label;
	}
}
