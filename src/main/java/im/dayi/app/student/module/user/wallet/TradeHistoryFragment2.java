/*
 * Shows a paged history of coin transactions that loads through the base list fragment.
 * generateWebRequestUrl gives each page's address, and getListDataFromJson turns the "coin_log"
 * array of a network or cached response into Trade items in the temp list data. A response is
 * cached under a per-user key when asked. There is no header, and an empty-state image and text
 * are set up before the first load.
 */
package im.dayi.app.student.module.user.wallet;

import android.os.Bundle;
import android.widget.BaseAdapter;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.anchorer.lib.log.Logger;

import im.dayi.app.student.R;
import im.dayi.app.student.base.list.BaseListFragment;
import im.dayi.app.student.base.list.ListItemClickListener;
import im.dayi.app.student.manager.avchat.BaseApi;
import im.dayi.app.student.manager.prefs.UserPrefs;
import im.dayi.app.student.model.Trade;

public class TradeHistoryFragment2 extends BaseListFragment<Trade> implements ListItemClickListener {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initInterface(this);
        // These are the image and text the base fragment can show when the list has no records.
        initEmptyLayout(R.drawable.public_empty, "还没有记录哦");
        // The key matches the one written in getListDataFromJson, built from the user id so each
        // account keeps a separate cache.
        getDataFromCache("cache_trade_history_" + UserPrefs.getInstance().getUserId());
    }

    @Override
    public BaseAdapter generateListViewAdapter() {
        return new TradeHistoryAdapter(getActivity(), getListData());
    }

    @Override
    public String generateWebRequestUrl(int page, int what) {
        // This endpoint names its page parameter page_no, so page 2 requests
        // "...coin_log/?page_no=2".
        final String WEB_REQUEST_TRADE_HISTORY = "https://api.example/api/app/student/ios/coin_log/?page_no=" + page;
        Logger.d("AppLog", "GetTradeList: " + WEB_REQUEST_TRADE_HISTORY);
        return WEB_REQUEST_TRADE_HISTORY;
    }

    @Override
    public boolean getListDataFromJson(JSONObject json, boolean isCache, boolean isRefresh) throws Exception {
        final String CODE = "retcode";
        final int SUCCESS = BaseApi.RETCODE_SUCCESS.intValue();
        final String DATA = "data";

        // A response whose retcode is not the success value returns false and leaves the temp list
        // untouched.
        if(json.getIntValue(CODE) == SUCCESS){
            setTempListData(isRefresh);
            JSONObject data = json.getJSONObject(DATA);
            if (data != null) {
                setPageSize(data.getIntValue("page_size"));
                JSONArray coinList = data.getJSONArray("coin_log");
                if (coinList != null) {
                    final int len = coinList.size();
                    for (int i = 0; i < len; i++) {
                        JSONObject coin = coinList.getJSONObject(i);
                        Trade t = new Trade();
                        // "coin" is kept as a string, which TradeHistoryAdapter places into its
                        // HTML unchanged.
                        t.setCoinStr(coin.getString("coin"));
                        t.setCategoryStr(coin.getString("desc"));
                        t.setDate(coin.getString("create_time"));
                        addItemToTempListData(t);
                    }
                    // Records this page's item count; the branch below records 0 when "coin_log"
                    // is missing.
                    setCurrentLastPageSize(len);
                } else {
                    setCurrentLastPageSize(0);
                }
            }
            // The cache is written only when isCache is set and something was parsed, so an empty
            // page keeps the earlier cached list.
            if (isCache && getTempListData().size() > 0) {
                cache.writeStrToFile(json.toString(),
                        "cache_trade_history_" + UserPrefs.getInstance().getUserId());
            }

            // Returns true only when the temp list holds items; a missing "data" object therefore
            // also yields false.
            return getTempListData().size() > 0;
        }
        return false;
    }


    @Override
    public void onListViewItemClick(int position) {

    }
}
