/*
 * Adapts a list of notifications to rows showing a portrait, title, date, content and an unread
 * marker. The adapter keeps the caller's list by reference. getUnreadIds builds the id string for
 * the unread rows, and updateReadFlags marks the given ids as read in that same list and redraws
 * it.
 */
package im.dayi.app.student.module.msg;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.minevia.android.common.c.h;

import im.dayi.app.student.R;
import im.dayi.app.student.model.NotificationModel;

import java.util.List;

public class NotificationListAdapter extends BaseAdapter {

	private Context mContext;
	private ImageLoader mImageLoader;
	private DisplayImageOptions mImageOptions;
	private List<NotificationModel> mNotificationList;
	
	public NotificationListAdapter(Context context, List<NotificationModel> notificationList) {
		mContext = context;
		mImageLoader = ImageLoader.getInstance();
		mImageOptions = h.a(R.drawable.msg_icon_dayi, 10);
		mNotificationList = notificationList;
	}
	
	@Override
	public int getCount() {
		// A null list counts as empty rather than failing.
		return mNotificationList == null ? 0 : mNotificationList.size();
	}

	@Override
	public NotificationModel getItem(int position) {
		// Positions outside the list give null.
		if (position >= 0 && position < getCount()) {
			return mNotificationList.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows reuse the holder stored in their tag, so findViewById runs only when a row
		// is first inflated.
		ItemHolder mHolder = null;
		NotificationModel model = getItem(position);
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.msg_list, null);
			mHolder = new ItemHolder();
			mHolder.portraitView = (ImageView) convertView.findViewById(R.id.msg_list_portrait);
			mHolder.titleView = (TextView) convertView.findViewById(R.id.msg_list_title);
			mHolder.dateView = (TextView) convertView.findViewById(R.id.msg_list_date);
			mHolder.readView = (ImageView) convertView.findViewById(R.id.msg_list_flag_new);
			mHolder.contentView = (TextView) convertView.findViewById(R.id.msg_list_content);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ItemHolder) convertView.getTag();
		}

		mImageLoader.displayImage(model.getPortrait(), new com.nostra13.universalimageloader.core.imageaware.ImageViewAware(mHolder.portraitView, false), mImageOptions);
		mHolder.titleView.setText(model.getTitle());
		mHolder.dateView.setText(model.getDate());
		// The new marker is shown only for unread items.
		mHolder.readView.setVisibility(model.isRead() ? View.GONE : View.VISIBLE);
		mHolder.contentView.setText(model.getContent());
		
		return convertView;
	}
	
	/**
	 * Ids of the unread notifications, formatted as "[id1,id2,...]".
	 */
	public String getUnreadIds() {
		// Example: ids 3 unread, 5 read, 8 unread give "[3,8]"; with nothing unread the result is
		// "[]".
		String ids = "[";
		int index = 0;
		for (NotificationModel nm : mNotificationList) {
			if (nm.isRead() == false) {
				// A comma is added only before the second and later unread ids.
				if (index > 0) {
					ids += ",";
				}
				ids += nm.getId();
				index += 1;
			}
		}
		return ids + "]";
	}
	
	public void updateReadFlags(List<Integer> ids) {
		// A null or empty id list changes nothing and skips the redraw.
		if (ids != null && ids.size() > 0) {
			for (NotificationModel nm : mNotificationList) {
				if (ids.contains(nm.getId())) {
					// Flags are set on the shared model objects, so the caller's list sees the
					// change too.
					nm.setRead(true);
				}
			}
			
			// Redraws the rows so the new markers disappear for the items just marked read.
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Caches a row's child views in its tag to avoid repeated lookups.
	 */
	class ItemHolder {
		ImageView portraitView, readView;
		TextView titleView, dateView, contentView;
	}

}
