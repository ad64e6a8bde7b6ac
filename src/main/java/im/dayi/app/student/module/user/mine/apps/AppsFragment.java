/*
 * Loads the recommended-app list page by page and feeds it to an AppsAdapter through
 * BaseListFragment. On start it registers itself as the list's interface, sets the empty-state
 * image and text, and asks for data cached under "cache_apps". Each JSON reply goes through
 * getListDataFromJson, which fills the temporary list and can write the reply back under that same
 * cache key.
 */
package im.dayi.app.student.module.user.mine.apps;

import android.os.Bundle;
import android.widget.BaseAdapter;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import im.dayi.app.student.R;
import im.dayi.app.student.base.list.BaseListFragment;
import im.dayi.app.student.base.list.ListItemClickListener;
import im.dayi.app.student.manager.avchat.BaseApi;
import im.dayi.app.student.model.AppModel;

import com.anchorer.lib.util.Logger;

public class AppsFragment extends BaseListFragment<AppModel> implements ListItemClickListener {

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		initInterface(this);
		initEmptyLayout(R.drawable.empty_invitation, "暂时没有推荐的应用哦");
		getDataFromCache("cache_apps");
	}

	@Override
	public BaseAdapter generateListViewAdapter() {
		return new AppsAdapter(getActivity(), getListData());
	}

	@Override
	public String generateWebRequestUrl(int pageIndex, int pageSize) {
		
		// Only the page index goes into the query; pageSize is not sent, and the page size the
		// server reports is stored from the reply instead.
		String url = "https://app.example/api/app/student/ios/recommend_app_list/?page="+pageIndex;

		Logger.d("DYJ", "GetAppList: " + url);
		
		return url;
	}

	@Override
	public boolean getListDataFromJson(JSONObject jsonObject, boolean isCache, boolean clearList)	throws Exception {
		// A reply whose retcode is not the success code returns false without touching the list.
		// Otherwise the result is true only when the temporary list ends up non-empty, and the
		// reply is cached only in that case and when isCache is set.
		if(jsonObject.getIntValue("retcode") == BaseApi.RETCODE_SUCCESS.intValue()){
			
			setTempListData(clearList);
			
			JSONObject data = jsonObject.getJSONObject("data");
			if(data != null){
				setPageSize(data.getIntValue("page_size"));
				JSONArray notices = data.getJSONArray("notices");
				if(notices != null){
					int size = notices.size();
					for(int i=0; i<size; i++){
						addItemToTempListData(AppModel.generateAppModel(notices.getJSONObject(i)));
					}
					setCurrentLastPageSize(size);
				}else {
					setCurrentLastPageSize(0);
				}
			}
			
			if(isCache && getTempListData().size() > 0){
				cache.writeStrToFile(jsonObject.toString(), "cache_apps");
			}
			
			if(getTempListData().size() > 0){
				return true;
			}
		}
		return false;
	}

	@Override
	public void onListViewItemClick(int position) {
	}

}
