/*
 * Binds notification rows and keeps the per-item read and selection flags on the NotificationModel
 * objects in the data list. In normal mode a row tap marks the item read, reports its id and opens
 * a screen chosen by category. In selection mode a tap flips the item's selected flag, redraws and
 * posts an EmptyMarkerK event, so the activity's label and the fragment's bottom bar can recount.
 * The query and bulk methods are called by the fragment, and the bulk setters leave redrawing to a
 * later notifyDataSetChanged.
 */
package im.dayi.app.student.module.msg.notification;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.minevia.android.common.util.ImageUtils;

import de.greenrobot.event.EventBus;

import im.dayi.app.student.CoreApplication;
import im.dayi.app.student.R;
import im.dayi.app.student.base.BaseListAdapter;
import im.dayi.app.student.manager.params.EmptyMarkerK;
import im.dayi.app.student.model.NotificationModel;
import im.dayi.app.student.module.course.detail.CourseDetailActivity;
import im.dayi.app.student.module.msg.NotificationDetailActivity;
import im.dayi.app.student.module.question.detail.QuestionDetailActivity;
import im.dayi.app.student.module.user.invite.MyInviteActivity;
import im.dayi.app.student.module.web.WebActivity;

import java.util.List;

public class NotificationListAdapter extends BaseListAdapter<NotificationModel> {

	/**
	 * Decides whether rows show checkboxes and tap to select; it changes only through
	 * updateListMode, which also redraws.
	 */
	private boolean selectionMode = false;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions imageOptions = ImageUtils.getDisplayImageOptions(R.drawable.ic_launcher, 10);

	public NotificationListAdapter(Context context, List<NotificationModel> notiList, boolean selectMode) {
		super(context, notiList);
		this.selectionMode = selectMode;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final NotificationModel noti = this.getItem(position);

		ViewHolder viewHolder = null;
		// Views are looked up once per inflated row and cached in the tag, so recycled rows skip
		// findViewById.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.msg_list_item, null);
			viewHolder = new ViewHolder();
			viewHolder.itemParent = (RelativeLayout) convertView.findViewById(R.id.msg_list_item_parent);
			viewHolder.checkbox = (ImageView) convertView.findViewById(R.id.msg_list_item_checkbox);
			viewHolder.portrait = (ImageView) convertView.findViewById(R.id.msg_list_item_portrait);
			viewHolder.titleView = (TextView) convertView.findViewById(R.id.msg_list_item_title);
			viewHolder.dateView = (TextView) convertView.findViewById(R.id.msg_list_item_date);
			viewHolder.newFlag = (ImageView) convertView.findViewById(R.id.msg_list_item_flag_new);
			viewHolder.contentView = (TextView) convertView.findViewById(R.id.msg_list_item_content);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		bindViewHolder(viewHolder, noti);
		return convertView;
	}

	private void bindViewHolder(ViewHolder holder, final NotificationModel noti) {
		imageLoader.displayImage(noti.getPortrait(), new ImageViewAware(holder.portrait, false), imageOptions);
		holder.titleView.setText(noti.getTitle());
		holder.dateView.setText(noti.getDate());
		holder.contentView.setText(noti.getContent());
		holder.newFlag.setVisibility(noti.isRead() ? View.GONE : View.VISIBLE);

		// Listeners are reattached on every bind because a recycled row may last have been bound
		// to another item or mode.
		if (this.selectionMode) {
			holder.checkbox.setVisibility(View.VISIBLE);
			// This captured state is current at bind time; toggleSelection redraws, which rebinds
			// the row with the new value before the next tap.
			final boolean selected = noti.isSelected();
			holder.checkbox.setImageResource(selected ? R.drawable.msg_radio_checked : R.drawable.msg_radio_unchecked);
			OnClickListener clickListener = new OnClickListener() {
				@Override
				public void onClick(View v) {
					toggleSelection(noti, selected, v);
				}
			};
			holder.itemParent.setOnClickListener(clickListener);
			holder.checkbox.setOnClickListener(clickListener);
		} else {
			holder.checkbox.setVisibility(View.GONE);
			holder.itemParent.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					onItemClick(noti, v);
				}
			});
		}
	}

	private void toggleSelection(NotificationModel noti, boolean selected, View v) {
		noti.setIsSelected(!selected);
		notifyDataSetChanged();
		// The event carries no data; the activity and fragment handlers call back into
		// hasUnSelectedItem and hasSelectedMsg to recount.
		EventBus.getDefault().post(new EmptyMarkerK());
	}

	private void onItemClick(NotificationModel noti, View v) {
		noti.setRead(true);
		notifyDataSetChanged();

		// The single id is wrapped in brackets, the same list format getSelectedIds builds.
		CoreApplication.appServices.reportNotificationRead("[" + noti.getId() + "]");

		
		// The category picks the destination: 7 opens the invite screen, 5 the course detail, 1
		// the question detail for the target id, 3 opens nothing, 6, 8 and 9 open the
		// notification's web page, and any other value opens the generic detail screen with the
		// whole model as the extra.
		switch (noti.getCategory()) {
		case 7:
			context.startActivity(new Intent(context, MyInviteActivity.class));
			break;
		case 5:
			// These casts require the adapter's context to be an Activity; the fragment builds the
			// adapter with getActivity().
			CourseDetailActivity.gotoActivity((Activity) context, 2, noti.getTargetId());
			break;
		case 1:
			int questionId = noti.getTargetId();
			QuestionDetailActivity.gotoQuestionDetailActivity((Activity) context, questionId, false,1);
			break;
		case 3:
			// do nothing
			break;
		case 6:
		case 8:
		case 9:
			WebActivity.gotoWebActivity((Activity) context, noti.getWebUrl(), noti.getWebTitle());
			break;
		
		default:
			Intent intent = new Intent(context, NotificationDetailActivity.class);
			intent.putExtra("noti", noti);
			context.startActivity(intent);
			break;
		}
		
	}

	public void updateListMode(boolean selectMode) {
		this.selectionMode = selectMode;
		notifyDataSetChanged();
	}

	public boolean hasUnreadMsg() {
		for (NotificationModel noti : this.dataList) {
			if (!noti.isRead()) {
				return true;
			}
		}
		return false;
	}

	public boolean hasSelectedMsg() {
		for (NotificationModel noti : this.dataList) {
			if (noti.isSelected()) {
				return true;
			}
		}
		return false;
	}

	public boolean hasSelectedUnreadMsg() {
		for (NotificationModel noti : this.dataList) {
			if (noti.isSelected() && !noti.isRead()) {
				return true;
			}
		}
		return false;
	}

	public void updateReadFlags(List<Integer> ids) {
		// Null or empty input changes nothing; matching items are marked read, but no redraw is
		// issued here.
		if (ids == null || ids.size() <= 0) {
			return;
		}

		for (NotificationModel noti : this.dataList) {
			if (ids.contains(noti.getId())) {
				noti.setRead(true);
			}
		}

	}

	public void readAll() {
		for (NotificationModel noti : this.dataList) {
			noti.setRead(true);
		}
	}

	public void clearSelections() {
		for (NotificationModel noti : this.dataList) {
			noti.setIsSelected(false);
		}
	}

	/**
	 * Builds a bracketed id list from the selected items in list order, for example selected ids 3
	 * and 8 give "[3,8]" and no selection gives "[]".
	 */
	public String getSelectedIds() {
		String ids = "[";
		boolean first = true;
		for (NotificationModel noti : this.dataList) {
			if (noti.isSelected()) {
				if (first) {
					ids += noti.getId();
					first = false;
				} else {
					ids += "," + noti.getId();
				}
			}
		}
		ids += "]";
		return ids;
	}

	public void changeAllSelection() {
		// If any item is unselected, every item becomes selected, otherwise every item becomes
		// unselected; for an empty list only the redraw and the event happen.
		boolean select = hasUnSelectedItem();
		for (NotificationModel noti : this.dataList) {
			noti.setIsSelected(select);
		}
		notifyDataSetChanged();
		EventBus.getDefault().post(new EmptyMarkerK());

	}

	public boolean hasUnSelectedItem() {
		for (NotificationModel noti : this.dataList) {
			if (!noti.isSelected()) {
				return true;
			}
		}
		return false;
	}

	class ViewHolder {
		RelativeLayout itemParent;
		ImageView checkbox;
		ImageView portrait;
		TextView titleView;
		TextView dateView;
		ImageView newFlag;
		TextView contentView;
	}

}
