/*
 * Shows the user's invitees in a paged list by filling in the hooks of the base refreshable list
 * fragment: the page URL, parsing of the JSON reply, and the row adapter. When the activity is
 * created it registers itself as the base class's interface and then asks for cached data. Parsed
 * invitees go into the base class's temporary list, and the adapter is built over the base class's
 * list data.
 */
package im.dayi.app.student.module.user.invite;

import android.os.Bundle;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.minevia.android.common.c.LogUtils;

import im.dayi.app.student.base.BaseRefreshableListViewFragment;
import im.dayi.app.student.manager.webapi.BaseApi;
import im.dayi.app.student.model.InviteModel;

public class MyInviteFragment extends BaseRefreshableListViewFragment<InviteModel> implements
        BaseRefreshableListViewFragment.BaseRefreshableInterface {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The registration comes before getDataFromCache, so this object is already set as the
        // interface when the first load is requested.
        initInterface(this);
        getDataFromCache(null);
    }

    @Override
    public void setListViewAdapter() {
        // The adapter needs a Context, so nothing is set while the fragment is detached from its
        // activity.
        if (getActivity() != null) {
            setAdapter(new InviteListAdapter(getActivity(), getListData()));
        }
    }

    @Override
    public String generateWebRequestUrl(int pageNo, int pageCount) {
        // The page number is appended after the common parameter string, so page 2 ends the URL
        // with "&page_no=2".
        String url = BaseApi.createParamStr("https://app.example/api/app/student/ios/my_inviters/") + "&page_no=" + pageNo;
        LogUtils.debug("DYJ", "GetInviteList: " + url);

        return url;
    }

    @Override
    public boolean getListDataFromJson(JSONObject jsonData, boolean hasMore,
            boolean isFromCache) throws Exception {
        boolean result = false;
        // Any retcode other than success skips parsing and returns false.
        if (jsonData.getIntValue("retcode") == BaseApi.RETCODE_SUCCESS.intValue()) {
            // Called before any item is added, with the flag telling whether this reply came from
            // the cache.
            setTempListData(isFromCache);

            JSONObject data = jsonData.getJSONObject("data");
            if (data != null) {
                setTotalPageCount(data.getIntValue("total_count"));
                JSONArray array = data.getJSONArray("inviters");
                if (array != null) {
                    int count = array.size();
                    JSONObject newsObj;
                    for (int i = 0; i < count; i++) {
                        newsObj = array.getJSONObject(i);
                        InviteModel invite = new InviteModel();
                        // JSON keys map as: "name" to nick, "descript" to the date text, and
                        // "statu" to status, which reads as 0 (not activated) when the key is
                        // missing.
                        invite.setPortrait(newsObj.getString("portrait"));
                        invite.setNick(newsObj.getString("name"));
                        invite.setDate(newsObj.getString("descript"));
                        invite.setStatus(newsObj.getIntValue("statu"));

                        addItemToTempListData(invite);
                    }
                }
            }
            // A successful reply with no inviters still returns false, since the result depends
            // only on the temp list being non-empty.
            if (getTempListData().size() > 0) {
                result = true;
            }
        }

        return result;
    }

    @Override
    public void onListViewItemClick(int position) {
    }
}
