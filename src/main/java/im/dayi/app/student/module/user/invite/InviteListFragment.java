/*
 * Shows the current user's invite list as a paged list built on BaseListFragment. It registers
 * itself as the callback interface and asks for cached data once the activity exists. Each page
 * URL carries only the page number. Each JSON reply is turned into InviteModel items added to the
 * base class's temporary list, and those items are shown by InviteAdapter.
 */
package im.dayi.app.student.module.user.invite;

import android.os.Bundle;
import android.widget.BaseAdapter;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.anchorer.lib.util.Logger;

import im.dayi.app.student.base.list.BaseListFragment;
import im.dayi.app.student.base.list.ListItemClickListener;
import im.dayi.app.student.manager.avchat.BaseApi;
import im.dayi.app.student.model.InviteModel;

public class InviteListFragment extends BaseListFragment<InviteModel> implements ListItemClickListener{
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// 设置回调接口
		initInterface(this);
		
		// The callback interface must be set before data is requested, so the base class can call
		// back into this fragment.
		getDataFromCache(null);
	}
	
	@Override
	public BaseAdapter generateListViewAdapter() {
		return new InviteAdapter(this.getActivity(), getListData());
	}

	@Override
	public String generateWebRequestUrl(int page, int pageSize) {
		// Only page_no is sent, so the pageSize argument has no effect on the request, and the
		// page size is taken from the reply instead.
		StringBuilder urlBuilder = new StringBuilder("https://student-app.example/api/app/student/ios/my_inviters/?page_no=" + page);
		
		String url = urlBuilder.toString();
		Logger.d("DYJ", "GetInviteList: " + url);
		
		return url;
	}

	@Override
	public boolean getListDataFromJson(JSONObject json, boolean isFromWeb, boolean isFirstPage) throws Exception {
		boolean hasData = false;
		int retcode = json.getIntValue("retcode");
		if (retcode == BaseApi.RETCODE_SUCCESS) {
			// The temporary list is prepared before any item is added, and whether this is the
			// first page is passed along with it.
			setTempListData(isFirstPage);
			JSONObject dataObject = json.getJSONObject("data");
			if (dataObject != null) {
				setPageSize(dataObject.getIntValue("page_size"));
				JSONArray invitesArray = dataObject.getJSONArray("inviters");
				if (invitesArray != null) {
					int length = invitesArray.size();
					for (int i = 0; i < length; i++) {
						JSONObject inviteObject = invitesArray.getJSONObject(i);
						InviteModel inviteModel = new InviteModel();
						inviteModel.setPortrait(inviteObject.getString("portrait"));
						inviteModel.setNick(inviteObject.getString("name"));
						// The server's "descript" text fills the date field, and the "statu"
						// integer feeds the adapter's activated check.
						inviteModel.setDate(inviteObject.getString("descript"));
						inviteModel.setStatus(inviteObject.getIntValue("statu"));

						addItemToTempListData(inviteModel);
					}
					// A missing inviters array counts as a last page of zero items.
					setCurrentLastPageSize(length);
				} else {
					setCurrentLastPageSize(0);
				}
			}
			
			// With a non-success retcode this returns false and never touches the temporary list.
			if (getTempListData().size() > 0) {
				hasData = true;
			}
		}
		return hasData;
	}
	
	/**
	 * Tapping a row does nothing.
	 */
	@Override
	public void onListViewItemClick(int listPosition) {
		
	}

	
}
