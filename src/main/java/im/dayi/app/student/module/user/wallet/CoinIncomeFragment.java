/*
 * Shows a paged list of coin-income records with the account's total in a header above it. The
 * base fragment asks generateWebRequestUrl for each page's address and passes the JSON, whether
 * from the network or from the per-user cache, to getListDataFromJson. That method turns the
 * "bonuses" array into Trade items in the temp list data, stores the total in immortalCoinText and
 * posts a message so the handler writes it into the header. onActivityCreated must build the
 * header before loading, because the handler writes to headerCountView.
 */
package im.dayi.app.student.module.user.wallet;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.anchorer.lib.log.Logger;

import im.dayi.app.student.R;
import im.dayi.app.student.base.list.BaseListFragment;
import im.dayi.app.student.base.list.ListItemClickListener;
import im.dayi.app.student.manager.avchat.BaseApi;
import im.dayi.app.student.manager.prefs.UserPrefs;
import im.dayi.app.student.model.Trade;

public class CoinIncomeFragment extends BaseListFragment<Trade> implements ListItemClickListener {

    private String immortalCoinText;

    /**
     * The message code that the handler's switch matches to refresh the header total.
     */
    private final int updateMessageCode = 1;

    /**
     * Shows the coin total in the list header
     */
    private Handler handler = new Handler(msg ->{
        switch (msg.what) {
            case updateMessageCode:
                // The text is read when the message is handled rather than when it is sent, so if
                // a later parse overwrites immortalCoinText first, the header shows the newer
                // value.
                this.headerCountView.setText(immortalCoinText);
                break;
        }
        return false;
    });

    private TextView headerCountView;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The header view is created and added before any data is loaded, so headerCountView is
        // set before the first update message can arrive.
        initHeader();
        initInterface(this);
        // Set before getDataFromCache so the flag is already in place for that first load.
        forceRefreshOnFirstEmptyPage = true;
        // This key is the one written in getListDataFromJson, built from the user id so each
        // account reads only its own cached list.
        getDataFromCache("cache_coin_income_" + UserPrefs.getInstance().getUserId());
    }

    private void initHeader() {
        ListView lv = listView.getRefreshableView();
        // header
        View header = LayoutInflater.from(getActivity()).inflate(R.layout.coin_income_header, null);
        headerCountView = (TextView) header.findViewById(R.id.coin_income_totalcount);
        lv.addHeaderView(header);
    }

    @Override
    public BaseAdapter generateListViewAdapter() {
        return new CoinIncomeAdapter(getActivity(), getListData());
    }

    @Override
    public String generateWebRequestUrl(int page, int what) {
        // The page number goes straight into the query string, so page 2 requests
        // "...valid_coin_list/?page=2".
        final String WEB_REQUEST_COIN_LIST = "https://api.example/api/app/student/ios/valid_coin_list/?page=" + page;
        Logger.d("AppLog", "GetValidCoinList: " + WEB_REQUEST_COIN_LIST);
        return WEB_REQUEST_COIN_LIST;
    }

    @Override
    public boolean getListDataFromJson(JSONObject json, boolean isCache, boolean isRefresh) throws Exception {
        final String CODE = "retcode";
        final int SUCCESS = BaseApi.RETCODE_SUCCESS.intValue();
        final String DATA = "data";

        // A response whose retcode is not the success value leaves the temp list untouched and
        // returns false.
        if(json.getIntValue(CODE) == SUCCESS){
            setTempListData(isRefresh);
            JSONObject data = json.getJSONObject(DATA);
            if (data != null) {
                setPageSize(data.getIntValue("page_size"));

                // getIntValue returns 0 when "immortal_coin" is missing, so the header then shows
                // "0" rather than staying blank.
                immortalCoinText = String.valueOf(data.getIntValue("immortal_coin"));
                handler.sendEmptyMessage(updateMessageCode);

                JSONArray coinList = data.getJSONArray("bonuses");
                if (coinList != null) {
                    final int len = coinList.size();
                    for (int i = 0; i < len; i++) {
                        JSONObject coin = coinList.getJSONObject(i);
                        Trade t = new Trade();
                        t.setCoinCount(coin.getIntValue("valid_coin"));
                        t.setExtra(coin.getString("expire_time_str"));
                        t.setCategoryStr(coin.getString("category_str"));
                        t.setDate(coin.getString("create_time_str"));
                        addItemToTempListData(t);
                    }
                    // Records how many items this page actually returned; the branch below records
                    // 0 when "bonuses" is absent.
                    setCurrentLastPageSize(len);
                } else {
                    setCurrentLastPageSize(0);
                }
            }
            // The JSON is written only when isCache is set and at least one item was parsed, so an
            // empty response never replaces the cached list.
            if (isCache && getTempListData().size() > 0) {
                cache.writeStrToFile(json.toString(),
                        "cache_coin_income_" + UserPrefs.getInstance().getUserId());
            }

            // Returns true only when the temp list holds items; a missing "data" object therefore
            // also returns false.
            return getTempListData().size() > 0;
        }
        return false;
    }


    @Override
    public void onListViewItemClick(int position) {

    }
}
