/*
 * Generic list adapter that shows the name of each id-name model in a list_place_item row; the
 * province, city and district fragments all use it.
 */
package im.dayi.app.student.module.user.place;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import im.dayi.app.student.R;
import im.dayi.app.student.base.idname.IdNameModel;

import java.util.List;

public class PlaceAdapter<T extends IdNameModel> extends BaseAdapter {

	private Context context;
	private List<T> items;
	
	public PlaceAdapter(Context context, List<T> items){
		this.context = context;
		this.items = items;
	}
	
	@Override
	public int getCount() {
		// A null list counts as empty, so a fragment whose argument list is missing shows no rows.
		return items == null ? 0 : items.size();
	}

	@Override
	public T getItem(int position) {
		// Out-of-range positions give null instead of throwing.
		return position >= 0 && position < getCount() ? items.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so they shift if the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		T item = getItem(position);
		ViewHolder viewHolder = new ViewHolder();
		// Rows are inflated once and their name view stored in the tag; recycled rows reuse it.
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.list_place_item, null);
			viewHolder = new ViewHolder();
			viewHolder.nameView = (TextView) convertView.findViewById(R.id.list_place_item);
			
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		
		viewHolder.nameView.setText(item.getName());
		
		return convertView;
	}
	
	
	class ViewHolder{
		TextView nameView;
	}
}
