/*
 * Loads the signed-in user's credit log as a paged list, showing a cached copy first. It then
 * builds Trade entries from each page of the server's JSON. Its overridden hooks give the base
 * list fragment three things: a page URL, a parser that fills the base class's temporary list, and
 * an adapter over the list data.
 */
package im.dayi.app.student.module.user.credit;

import android.os.Bundle;
import android.widget.BaseAdapter;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.anchorer.lib.utils.Logger;

import im.dayi.app.library.utils.FileUtils;
import im.dayi.app.student.R;
import im.dayi.app.student.base.list.BaseListFragment;
import im.dayi.app.student.base.list.ListItemClickListener;
import im.dayi.app.student.manager.avchat.BaseApi;
import im.dayi.app.student.manager.prefs.UserPrefs;
import im.dayi.app.student.model.Trade;

public class CreditRecordFragment extends BaseListFragment<Trade> implements ListItemClickListener {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initInterface(this);
        initEmptyLayout(R.drawable.public_empty, "还没有积分明细哦");
        // The cache key joins a fixed prefix with the user id, so each user has a separate cache.
        // It must match the key written in getListDataFromJson.
        getDataFromCache("cache_credit_record_" + UserPrefs.getInstance().getUserId());
    }

    @Override
    public BaseAdapter generateListViewAdapter() {
        return new CreditRecordAdapter(getActivity(), getListData());
    }

    @Override
    public String generateWebRequestUrl(int pageIndex, int pageSize) {
        String getCreditRecordListUrl = "https://credits.example/api/app/student/ios/duiba_credits_logs/?page=";
        // Only pageIndex goes into the query, so page 2 gives the base path ending in ?page=2.
        getCreditRecordListUrl += pageIndex;
        Logger.d("", "GetCreditRecordList: " + getCreditRecordListUrl);
        return getCreditRecordListUrl;
    }

    @Override
    public boolean getListDataFromJson(JSONObject dataJson, boolean isReadCache, boolean isRev) throws Exception {
        boolean result = false;
        int retcode = dataJson.getIntValue("retcode");
        if (retcode == BaseApi.RETCODE_SUCCESS.intValue()) {
            setTempListData(isRev);
            JSONObject data = dataJson.getJSONObject("data");
            if (data != null) {
                // fastjson's getIntValue yields 0 when page_size is absent, so a response without
                // it sets a page size of 0.
                setPageSize(data.getIntValue("page_size"));
                JSONArray tradeList = data.getJSONArray("logs");
                if (tradeList != null) {
                    int count = tradeList.size();
                    for (int i = 0; i < count; i++) {
                        JSONObject temTradeJ = tradeList.getJSONObject(i);
                        Trade tem = new Trade();
                        // Each log entry maps credits to the coin string, desc to the category and
                        // create_time to the date, which are the three fields the adapter shows.
                        tem.setCoinStr(temTradeJ.getString("credits"));
                        tem.setCategoryStr(temTradeJ.getString("desc"));
                        tem.setDate(temTradeJ.getString("create_time"));
                        addItemToTempListData(tem);
                    }
                }
            }

            // The raw response is saved under the same per-user key read at start-up, but only
            // when isReadCache is set and something was parsed, so an empty result never
            // overwrites the cache.
            if (isReadCache && getTempListData().size() > 0) {
                FileUtils.writeStrToFile(dataJson.toString(), "cache_credit_record_" + UserPrefs.getInstance().getUserId());
            }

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
