/*
 * Loads the paged class-hour ledger into a pull-to-refresh list, with a header showing three
 * totals above the rows. The base list fragment drives the flow: it asks generateWebRequestUrl for
 * each page, hands each reply to getListDataFromJson, and shows rows through the adapter from
 * generateListViewAdapter. The parser fills the header texts from the same reply and feeds each
 * log entry into the temporary list, whose size decides whether content is reported.
 */
package im.dayi.app.student.module.user.running;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.anchorer.lib.util.Logger;
import com.minevia.android.common.util.ContextUtils;

import im.dayi.app.student.R;
import im.dayi.app.student.base.list.BaseListFragment;
import im.dayi.app.student.base.list.ListItemClickListener;
import im.dayi.app.student.manager.avchat.BaseApi;
import im.dayi.app.student.model.RunningRecordsModel;

/**
 * 课时数用的流水
 */
public class RunningRecordsFragment extends BaseListFragment<RunningRecordsModel> implements ListItemClickListener {

    //View
    private TextView notHourText, stayHourText, hourText;


    /**
     * super.onCreateView must run first, because it creates listView. The header inflated below
     * is then added to that list.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The header is inflated without a parent because addHeaderView attaches it to the list.
        View fr = inflater.inflate(R.layout.fragment_running, null);
        notHourText = (TextView) fr.findViewById(R.id.running_header_nothour);
        stayHourText = (TextView) fr.findViewById(R.id.running_header_stayhour);
        hourText = (TextView) fr.findViewById(R.id.running_header_hour);
        ListView mListView = listView.getRefreshableView();
        mListView.addHeaderView(fr);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Hooks this fragment in as the list's callback target before the flags, the empty layout
        // and the first load; getDataFromCache is given null rather than a file name.
        initInterface(this);
        setForceRefreshOnFirstEmptyPage(true);
        initEmptyLayout(360, R.drawable.public_empty, "还没有课时流水记录");
        getDataFromCache(null);
    }

    /**
     * Rows take no action when tapped.
     */
    @Override
    public void onListViewItemClick(int position) {
    }

    @Override
    public BaseAdapter generateListViewAdapter() {
        RunningRecordsAdapter adapter = new RunningRecordsAdapter(ContextUtils.getContext(), getListData());
        return adapter;
    }

    @Override
    public String generateWebRequestUrl(int pageNo, int pageSize) {
        // Only pageNo goes into the query. pageSize is not sent, and the page_size from the reply
        // is what setPageSize records.
        String url = "https://api.example/api/app/student/ios/o2o_time_length_logs/?page=" + pageNo;
        Logger.d("DYJ", "Running :  " + url);
        return url;
    }

    @Override
    public boolean getListDataFromJson(JSONObject json, boolean needCache, boolean isRefresh) throws Exception {
        int retCode = json.getIntValue("retcode");
        boolean hasContent;
        // On success the temporary list is set up for this load, with isRefresh passed through;
        // any other retcode leaves it as it is and reports no content.
        if (retCode == BaseApi.RETCODE_SUCCESS) {
            setTempListData(isRefresh);
            JSONObject data = json.getJSONObject("data");
            if (data != null) {
                String amountDesc = data.getString("store_time_length_str");
                String amountConsumeDesc = data.getString("used_time_length_str");
                String amountAdd = data.getString("using_time_length_str");
                int pageSize = data.getIntValue("page_size");
                // The header totals are refreshed on every successful page: store goes to
                // notHourText, using to stayHourText and used to hourText.
                notHourText.setText(amountDesc);
                stayHourText.setText(amountAdd);
                hourText.setText(amountConsumeDesc);
                setPageSize(pageSize);
                //列表信息
                JSONArray logs = data.getJSONArray("logs");
                if (logs != null) {
                    int count = logs.size();
                    for (int i = 0; i < count; i++) {
                        JSONObject jsonobj = logs.getJSONObject(i);
                        RunningRecordsModel model = new RunningRecordsModel();
                        model.setCategory_name(jsonobj.getString("category_name"));
                        model.setCourse_info_str(jsonobj.getString("course_info_str"));
                        model.setCreate_time(jsonobj.getString("create_time"));
                        model.setTime_length_desc(jsonobj.getString("time_length_desc"));
                        addItemToTempListData(model);
                    }
                    // Records how many entries arrived in this page, or 0 when logs is absent; a
                    // reply without data records nothing here.
                    setCurrentLastPageSize(count);
                } else {
                    setCurrentLastPageSize(0);
                }
            }
            // Content is reported when the temporary list holds at least one row after this parse.
            hasContent = getTempListData().size() > 0;
        } else {
            hasContent = false;
        }
        return hasContent;
    }

}
