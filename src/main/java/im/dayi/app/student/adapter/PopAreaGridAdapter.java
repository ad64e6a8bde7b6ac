/*
 * Fills a grid with area names and highlights the area whose id equals the one passed at
 * construction. Each cell keeps its layout's original text colors, so cells that are not chosen
 * get them back after recycling.
 */
package im.dayi.app.student.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import im.dayi.app.student.R;
import im.dayi.app.student.model.json.Area;

import java.util.List;

public class PopAreaGridAdapter extends BaseAdapter {

	private LayoutInflater mInflater;

	private Context mContext;
	private List<Area> areas;
	/**
	 * May be null or have a null id, and then no cell is highlighted.
	 */
	private Area chooseArea;

	public PopAreaGridAdapter(Context context, List<Area> areaList, Area chooseArea) {
		this.mInflater = LayoutInflater.from(context);
		this.mContext = context;
		this.areas = areaList;
		this.chooseArea = chooseArea;
	}

	public int getCount() {
		return areas.size();
	}

	public Object getItem(int position) {
		return areas.get(position);
	}

	public long getItemId(int position) {
		// Returns the area's own id rather than the position, so item click listeners receive the
		// area id.
		return areas.get(position).getId();
	}

	static class ViewHolder {
		TextView subjectName;
		ColorStateList defaultColors;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();

			convertView = mInflater.inflate(R.layout.grid_item_area, null);
			holder.subjectName = (TextView) convertView.findViewById(R.id.tv_area_name);
			// Captured from the freshly inflated layout before any highlight is applied, so it
			// holds the layout default.
			holder.defaultColors = holder.subjectName.getTextColors();

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Area area = areas.get(position);
		holder.subjectName.setText(area.getName());
		if (chooseArea != null && chooseArea.getId() != null && chooseArea.getId().equals(area.getId())) {
			holder.subjectName.setTextColor(mContext.getResources().getColor(R.color.teacher_item_area_name_choose));
		} else {
			holder.subjectName.setTextColor(holder.defaultColors);
		}
		return convertView;
	}
}
