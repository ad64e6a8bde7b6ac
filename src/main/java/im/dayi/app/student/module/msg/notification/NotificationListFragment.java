/*
 * Loads the paged notification list from the server through BaseListFragment, caches the raw
 * response per user token, and runs an edit mode with a bottom bar for marking read and deleting.
 * convertPageState is the single switch between modes: it toggles the bar, the list padding and
 * the adapter's selection mode, and posts LiveMode so the hosting activity swaps its title bar.
 * Button state is recomputed from the adapter whenever an EmptyMarkerK event or a refresh arrives.
 * Server calls report back to the handler by message code, and the handler updates local flags
 * before leaving edit mode.
 */
package im.dayi.app.student.module.msg.notification;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.anchorer.lib.util.Logger;
import com.minevia.android.common.util.PopupUtils;
import com.minevia.android.common.util.ViewUtils;
import com.minevia.android.common.view.pulltorefresh.library2.PullToRefreshListView;

import de.greenrobot.event.EventBus;

import im.dayi.app.library.utils.Toaster;
import im.dayi.app.library.view.ProgressDialogs;
import im.dayi.app.student.CoreApplication;
import im.dayi.app.student.R;
import im.dayi.app.student.base.list.BaseListFragment;
import im.dayi.app.student.base.list.ListItemClickListener;
import im.dayi.app.student.base.list.ListRefreshListener;
import im.dayi.app.student.manager.avchat.BaseApi;
import im.dayi.app.student.manager.params.EmptyMarkerK;
import im.dayi.app.student.manager.params.LiveMode;
import im.dayi.app.student.manager.prefs.UserPrefs;
import im.dayi.app.student.model.NotificationModel;

import java.util.List;

public class NotificationListFragment extends BaseListFragment<NotificationModel> implements OnClickListener, ListRefreshListener, ListItemClickListener {

	private UserPrefs userManager;
	/**
	 * Holds the ids returned with a successful mark-read or delete message, kept so applyReadFlags
	 * can apply them to the adapter.
	 */
	private List<Integer> readIds;

	// ui variables
	private RelativeLayout listParent;
	private RelativeLayout bottomLayout;
	private TextView readAllButton;
	private TextView readButton;
	private TextView deleteButton;
	private PopupWindow deleteDialog;

	/**
	 * Success and failure codes are passed in pairs to the app service calls, which answer by
	 * sending one of them to the handler below.
	 */
	private final int markReadOkWhat = 1;
	private final int markReadFailWhat = 2;
	private final int deleteOkWhat = 3;
	private final int deleteFailWhat = 4;
	private final int markAllOkWhat = 5;
	private final int markAllFailWhat = 6;

	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Every request shows a progress dialog first, so each reply hides it before
			// branching.
			ProgressDialogs.hideProgressDialog();
			switch (msg.what) {
			case markReadOkWhat:
				Toaster.show("标记成功！");
				readIds = (List<Integer>) msg.obj;
				// Flags are updated before convertPageState because leaving edit mode calls
				// updateListMode, whose notifyDataSetChanged is what redraws the rows.
				applyReadFlags();
				convertPageState();
				break;

			case markReadFailWhat:
				Toaster.show("标记失败，请稍后再试");
				break;

			case deleteOkWhat:
				Toaster.show("删除成功！");
				PopupUtils.dismissPopupWindow(deleteDialog);

				readIds = (List<Integer>) msg.obj;
				convertPageState();
				// Deleted rows are dropped by reloading the list rather than by editing the
				// adapter.
				startRefresh();
				break;

			case deleteFailWhat:
				Toaster.show("删除失败，请稍后再试");
				break;

			case markAllOkWhat:
				Toaster.show("标记成功！");
				markAllReadLocally();
				convertPageState();
				break;

			case markAllFailWhat:
				Toaster.show("标记失败，请稍后再试");
				break;
			}
			// Returning false lets Handler.handleMessage run as well, per the Handler.Callback
			// contract.
			return false;
		}
	});

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.msg_list_fragment, null);

		progressBar = (android.widget.ProgressBar) rootView.findViewById(R.id.msg_list_progressbar);
		listView = (PullToRefreshListView) rootView.findViewById(R.id.msg_list);
		listParent = (RelativeLayout) rootView.findViewById(R.id.msg_list_parent);
		bottomLayout = (RelativeLayout) rootView.findViewById(R.id.msg_list_bottom_layout);
		readAllButton = (TextView) rootView.findViewById(R.id.msg_list_btn_read_all);
		readButton = (TextView) rootView.findViewById(R.id.msg_list_btn_read);
		deleteButton = (TextView) rootView.findViewById(R.id.msg_list_btn_delete);

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		userManager = UserPrefs.getInstance();

		this.refreshListener = this;
		initInterface(this);

		// Enable force refresh if the first page request return empty list
		this.setForceRefreshOnFirstEmptyPage(true);

		// Try to load data from cache
		getDataFromCache("cache_notification_list_" + userManager.getUserToken());

		// Registration lets onEvent recount the bottom bar after selection changes; onDestroy
		// unregisters.
		EventBus.getDefault().register(this);
	}

	@Override
	public BaseAdapter generateListViewAdapter() {
		// The adapter starts in normal mode; selection mode is switched on later through
		// updateListMode.
		return new NotificationListAdapter(getActivity(), this.getListData(), false);
	}

	@Override
	public String generateWebRequestUrl(int pageIndex, int pageSize) {
		// Only the page index goes into the query; pageSize is not used, and the page size is
		// taken from the response's page_size field instead.
		String url = "https://api-server.example/api/app/student/ios/get_student_notification/?page_index=" + pageIndex;
		Logger.d("DYJ", "GetNotificationList: " + url);
		return url;
	}

	@Override
	public boolean getListDataFromJson(JSONObject jb, boolean force, boolean next) throws Exception {
		int retCode = jb.getIntValue("retcode");
		// Any other retcode returns false without parsing or caching.
		if (retCode == BaseApi.RETCODE_SUCCESS.intValue()) {
			setTempListData(next);

			JSONObject data = jb.getJSONObject("data");
			if (data != null) {
				this.setPageSize(data.getIntValue("page_size"));
				JSONArray notiList = data.getJSONArray("notifications");
				if (notiList != null) {
					int size = notiList.size();
					for (int i = 0; i < size; i++) {
						JSONObject notiObj = notiList.getJSONObject(i);
						NotificationModel noti = new NotificationModel();
						noti.setId(notiObj.getIntValue("notify_id"));
						noti.setTeacherId(notiObj.getIntValue("teacher_id"));
						noti.setCategory(notiObj.getIntValue("category"));
						noti.setTitle(notiObj.getString("teacher_name"));
						noti.setPortrait(notiObj.getString("teacher_headpic"));
						noti.setContent(notiObj.getString("content"));
						noti.setTargetId(notiObj.getIntValue("target_id"));
						noti.setWebTitle(notiObj.getString("wap_title"));
						noti.setWebUrl(notiObj.getString("wap_url"));
						// A read_status of 1 means read; any other value, including a missing
						// field read as 0, leaves the item unread.
						noti.setRead(notiObj.getIntValue("read_status") == 1);
						noti.setDate(notiObj.getString("create_time"));

						this.addItemToTempListData(noti);
					}
					// The number of parsed items is recorded as the last page size, and 0 is
					// recorded when the array is missing.
					setCurrentLastPageSize(size);
				} else {
					// No data
					setCurrentLastPageSize(0);
				}
			}

			// 上面的解析没有抛出任何异常，这里保存到缓存
			if (force) {
				cache.writeStrToFile(jb.toString(), "cache_notification_list_" + userManager.getUserToken());
			}
			// Returns true only when the temporary list holds at least one item after parsing.
			return this.getTempListData().size() > 0;
		}
		return false;
	}

	@Override
	public void onListViewItemClick(int position) {

	}

	public void convertPageState() {
		// The bottom bar's visibility is the only record of the page mode, so edit and cancel both
		// toggle through here.
		if (bottomLayout.getVisibility() == View.GONE) {
			// normal page, change to editing mode
			bottomLayout.setVisibility(View.VISIBLE);
			updateBottomBar();
			// 为底部操作栏修改ListView的Padding
			((ListView) listView.getRefreshableView()).setPadding(0, 0, 0, ViewUtils.dp2px(getActivity(), 40.0F));
			updateListMode(true);
			// LiveMode 2 makes the activity show its operation title bar; the 1 posted below
			// restores the normal bar.
			EventBus.getDefault().post(new LiveMode(2));
		} else {
			// page state is operation mode, change to normal page
			bottomLayout.setVisibility(View.GONE);
			// 清除ListView底部多余的Padding
			((ListView) listView.getRefreshableView()).setPadding(0, 0, 0, 0);
			// Selections are cleared before updateListMode because that call's redraw is the one
			// that refreshes the rows.
			clearSelection();
			updateListMode(false);
			EventBus.getDefault().post(new LiveMode(1));
		}
	}

	public void onEvent(EmptyMarkerK emKWrapper) {
		updateBottomBar();
	}

	private void updateBottomBar() {
		// The adapter can be null before the list is set up, and then the bar is left as it is.
		NotificationListAdapter adapter = (NotificationListAdapter) this.getListAdapter();
		if (adapter == null) {
			return;
		}

		// With no selection, the read-all button is shown and delete is greyed out with no
		// listener. With a selection, the mark-read button replaces read-all and delete becomes
		// active. The read button is active only when something it would mark is unread: any item
		// for read-all, a selected item for mark-read.
		if (!adapter.hasSelectedMsg()) {
			setButtonsVisibility(View.VISIBLE, View.GONE);
			// 删除按钮
			setButtonStyle(deleteButton, R.color.public_hint, null);
			// 标为已读
			if (!adapter.hasUnreadMsg()) {
				setButtonStyle(readAllButton, R.color.public_hint, null);
			} else {
				setButtonStyle(readAllButton, R.color.public_blue, this);
			}
		} else {
			setButtonsVisibility(View.GONE, View.VISIBLE);
			// 删除按钮
			setButtonStyle(deleteButton, R.color.public_blue, this);
			// 标为已读
			if (!adapter.hasSelectedUnreadMsg()) {
				setButtonStyle(readButton, R.color.public_hint, null);
			} else {
				setButtonStyle(readButton, R.color.public_blue, this);
			}
		}
	}

	private void setButtonsVisibility(int readAllVisibility, int readVisibility) {
		readAllButton.setVisibility(readAllVisibility);
		readButton.setVisibility(readVisibility);
	}

	private void setButtonStyle(TextView view, int textColor, OnClickListener clickListener) {
		view.setTextColor(getResources().getColor(textColor));
		// A null listener removes the click handler, which is how greyed buttons stop reacting.
		view.setOnClickListener(clickListener);
	}

	@Override
	public void onClick(View v) {
		if (v == readAllButton) {
			markAllAsRead();
		} else if (v == readButton) {
			markSelectedAsRead();
		} else if (v == deleteButton) {
			deleteSelected();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	private void markAllAsRead() {
		ProgressDialogs.showProgressDialog(getActivity(), false, "正在标记");
		// Null is sent in place of an id list; on success the handler marks every loaded item read
		// locally.
		CoreApplication.appServices.reportNotificationRead(null, this.handler, markAllOkWhat, markAllFailWhat);
	}

	private void markSelectedAsRead() {
		NotificationListAdapter adapter = (NotificationListAdapter) this.getListAdapter();
		if (adapter == null) {
			return;
		}
		ProgressDialogs.showProgressDialog(getActivity(), false, "正在标记");
		CoreApplication.appServices.reportNotificationRead(adapter.getSelectedIds(), this.handler, markReadOkWhat, markReadFailWhat);
	}

	private void deleteSelected() {
		final NotificationListAdapter adapter = (NotificationListAdapter) this.getListAdapter();
		if (adapter == null) {
			return;
		}

		// The confirmation popup is shown only when the selection contains an unread item; a
		// selection of read items is deleted at once.
		if (adapter.hasSelectedUnreadMsg()) {
			deleteDialog = PopupUtils.createCustomAlertDialog(getActivity());
			PopupUtils.displayCustomAlertDialog(getActivity(), deleteDialog, listParent, "所选消息有未读消息，确定要删除吗？", "取消", R.color.question_pop_text_gray, null,
					"确认删除", R.color.question_pop_text_blue, new OnClickListener() {
						@Override
						public void onClick(View v) {
							onDeleteConfirmed(adapter, v);
						}
					});
		} else {
			deleteNotifications(adapter);
		}
	}

	void onDeleteConfirmed(NotificationListAdapter adapter, View dialogContent) {
		deleteNotifications(adapter);
	}

	private void deleteNotifications(NotificationListAdapter adapter) {
		ProgressDialogs.showProgressDialog(getActivity(), false, "正在删除");
		// The id list is built when the request starts, so selection changes made afterwards do
		// not affect it.
		CoreApplication.appServices.deleteNotifications(adapter.getSelectedIds(), handler, deleteOkWhat, deleteFailWhat);

	}

	private void clearSelection() {
		NotificationListAdapter adapter = (NotificationListAdapter) this.getListAdapter();
		if (adapter == null) {
			return;
		}
		adapter.clearSelections();
	}

	public void updateListMode(boolean selectMode) {
		NotificationListAdapter adapter = (NotificationListAdapter) this.getListAdapter();
		if (adapter == null) {
			return;
		}
		adapter.updateListMode(selectMode);
	}

	/********************************************* TITLE BAR *******************************************************/

	public void changeAllSelection() {
		NotificationListAdapter adapter = (NotificationListAdapter) this.getListAdapter();
		if (adapter == null) {
			return;
		}
		adapter.changeAllSelection();
	}

	public boolean hasUnSelectedItem() {
		NotificationListAdapter adapter = (NotificationListAdapter) this.getListAdapter();
		// With no adapter, the list counts as having no unselected items, which makes the activity
		// show the clear-all label.
		if (adapter == null) {
			return false;

		} else {
			return adapter.hasUnSelectedItem();
		}
	}

	/******************************************** REFRESH LISTENER **********************************************/

	@Override
	public void onListRefresh() {
		// The null check covers refreshes that arrive before onCreateView; in normal mode the bar
		// is hidden, so it is updated only while visible.
		if (bottomLayout != null && bottomLayout.getVisibility() == View.VISIBLE) {
			updateBottomBar();
		}
	}

	/************************************* ASSIST ******************************************/
	private void applyReadFlags() {
		NotificationListAdapter adapter = (NotificationListAdapter) this.getListAdapter();
		if (adapter == null) {
			return;
		}
		// readIds comes from the last successful mark-read message; updateReadFlags ignores null
		// or empty lists.
		adapter.updateReadFlags(readIds);
	}

	private void markAllReadLocally() {
		NotificationListAdapter adapter = (NotificationListAdapter) this.getListAdapter();
		if (adapter == null) {
			return;
		}
		adapter.readAll();
	}
}
