/*
 * Renders a side menu list from SlidingMenuItem entries: icon, title, a selection marker for the
 * item whose id matches the current selection, and a count badge for two menu ids.
 * updateSelectedMenu stores a new selected id and asks the list to rebind, so the marker moves.
 * Row views are recycled through an ItemHolder stored as the view tag.
 */
package im.dayi.app.student.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.minevia.android.common.c.m;

import im.dayi.app.student.R;
import im.dayi.app.student.model.SlidingMenuItem;

import java.util.List;

public class DesktopAdapter extends BaseAdapter {
	private Context mContext;
	private List<SlidingMenuItem> mMenuList;
	private int mSelectedMenu;
	private m mMsgUtil;

	public DesktopAdapter(Context context, List<SlidingMenuItem> list,
			int selectedMenu) {
		this.mContext = context;
		mMsgUtil = m.b();
		this.mMenuList = list;
		this.mSelectedMenu = selectedMenu;
	}

	@Override
	public int getCount() {
		// A null list is treated as empty.
		return mMenuList == null ? 0 : mMenuList.size();
	}

	@Override
	public SlidingMenuItem getItem(int position) {
		// Out-of-range positions yield null instead of throwing.
		return (position >= 0 && position < getCount()) ? mMenuList
				.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final SlidingMenuItem itemMenu = getItem(position);

		ItemHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.desktop_list_item, null);
			holder = new ItemHolder();
			holder.selectedView = (TextView) convertView
					.findViewById(R.id.desktop_list_item_selected);
			holder.iconView = (ImageView) convertView
					.findViewById(R.id.desktop_list_item_icon);
			holder.titleView = (TextView) convertView
					.findViewById(R.id.desktop_list_item_title);
			holder.newView = (TextView) convertView
					.findViewById(R.id.desktop_list_item_newcount);
			convertView.setTag(holder);
		} else {
			holder = (ItemHolder) convertView.getTag();
		}

		// Visibility is set in both cases because a recycled row may still show the marker from
		// another item.
		holder.selectedView
				.setVisibility(mSelectedMenu == itemMenu.getId() ? View.VISIBLE
						: View.GONE);
		holder.iconView.setImageResource(itemMenu.getResId());
		holder.titleView.setText(itemMenu.getTitle());
		
		// 新消息数，超过99显示为"n"
		holder.newView.setVisibility(View.GONE);
		// Id 6 takes its count from mMsgUtil.k() and id 2 from mMsgUtil.f(). Other ids keep the
		// badge hidden, and the reset above clears it on recycled rows. Example: 5 shows "5", and
		// 0 leaves it hidden.
		if (itemMenu.getId() == 6) {
			int count = mMsgUtil.k();

			if (count > 0) {
				holder.newView.setVisibility(View.VISIBLE);
				holder.newView.setText(count > 99 ? "n" : String.valueOf(count));
			}
		} else if (itemMenu.getId() == 2) {
			int count = mMsgUtil.f();
			if (count > 0) {
				holder.newView.setVisibility(View.VISIBLE);
				holder.newView.setText(count > 99 ? "n" : String.valueOf(count));
			}
		}

		return convertView;
	}

	public void updateSelectedMenu(int menuId) {
		this.mSelectedMenu = menuId;
		notifyDataSetChanged();
	}

	/**
	 * Caches the four child views so findViewById runs only when a row is first inflated.
	 */
	class ItemHolder {
		TextView selectedView;
		ImageView iconView;
		TextView titleView;
		TextView newView;
	}

}
