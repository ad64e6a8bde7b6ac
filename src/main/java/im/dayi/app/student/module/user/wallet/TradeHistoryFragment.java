/*
 * Loads the paged point log into a list shown through TradeAdapter, reading first from a per-user
 * cache file. getListDataFromJson turns each reply into Trade rows in the temporary list. When
 * caching is asked for and rows exist, it writes the raw reply to the same file that
 * onActivityCreated reads.
 */
package im.dayi.app.student.module.user.wallet;

import android.os.Bundle;
import android.widget.BaseAdapter;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.anchorer.lib.util.Logger;
import com.minevia.android.common.net.CommonResponse;

import im.dayi.app.student.base.list.BaseListFragment;
import im.dayi.app.student.base.list.ListItemClickListener;
import im.dayi.app.student.manager.prefs.UserPrefs;
import im.dayi.app.student.model.Trade;

/**
 * 充值历史
 * 适配器{@link TradeAdapter}
 */
public class TradeHistoryFragment extends BaseListFragment<Trade> implements ListItemClickListener {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initInterface(this);
        forceRefreshOnFirstEmptyPage = true;
        // The cache name carries the user id, so user 42 reads cache_cash_recharge_42 and each
        // user id maps to its own file.
        String fileName = "cache_cash_recharge_" + UserPrefs.getInstance().getUserId();
        getDataFromCache(fileName);
    }

    @Override
    public boolean getListDataFromJson(JSONObject json, boolean needCache, boolean isRefresh) throws Exception {
        // The reply is parsed again into CommonResponse, whose data is a string that is then
        // parsed a second time into a JSONObject.
        CommonResponse response = JSONObject.parseObject(json.toJSONString(),
                CommonResponse.class);
        if (response.isSucceed()) {
            setTempListData(isRefresh);
            JSONObject mJsonObject = JSONObject.parseObject(response
                    .getData());
            if (mJsonObject != null) {
                setPageSize(mJsonObject.getIntValue("page_size"));

                // 获取logs
                JSONArray logs = mJsonObject.getJSONArray("logs");
                // A missing or empty logs array records a last page size of 0.
                if (logs != null && !logs.isEmpty()) {
                    int count = logs.size();
                    for (int i = 0; i < count; i++) {
                        JSONObject jsonObject = logs.getJSONObject(i);
                        Trade item = new Trade();
                        item.setCoinStr(jsonObject.getString("amount"));
                        item.setCategoryStr(jsonObject.getString("category"));
                        item.setDate(jsonObject.getString("date"));
                        addItemToTempListData(item);
                    }
                    setCurrentLastPageSize(count);
                } else {
                    setCurrentLastPageSize(0);
                }
            }
        }
        // The whole reply is written under the same name built in onActivityCreated, so the next
        // cache read gets this page.
        if (needCache && getTempListData().size() > 0) {
            String fileName = "cache_cash_recharge_" + UserPrefs.getInstance().getUserId();
            cache.writeStrToFile(json.toString(), fileName);
        }

        return getTempListData().size() > 0;
    }

    @Override
    public BaseAdapter generateListViewAdapter() {
        TradeAdapter adapter = new TradeAdapter(getActivity(), getListData());
        return adapter;
    }

    @Override
    public void onListViewItemClick(int position) {

    }

    @Override
    public String generateWebRequestUrl(int pageNo, int pageSize) {
        // Only pageNo is sent, as page_no; the page size used comes from the reply.
        String url = "https://api.example/api/app/api/point/log/?page_no=" + pageNo;
        Logger.d("DYJ", "GetRechargeList: " + url);
        return url;
    }

}
