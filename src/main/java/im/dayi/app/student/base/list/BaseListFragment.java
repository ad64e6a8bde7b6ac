/*
 * Runs a pull-to-refresh list page fed from the server or from the file cache. A
 * ListItemClickListener passed to initInterface builds request URLs, parses the JSON into items
 * and creates the adapter. This class starts the requests, keeps the request flags and posts
 * outcome codes to a Handler backed by BaseListHandlerCallback. Parsed items are staged in
 * tempListData and copied into listData by commitTempListData. onCreateView inflates the views and
 * onActivityCreated wires the cache and listeners; initInterface and both of these must come
 * before getDataFromCache or startRefresh.
 */
package im.dayi.app.student.base.list;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.anchorer.lib.util.Logger;
import com.minevia.android.common.net.HttpHelper;
import com.minevia.android.common.util.AndroidUtils;
import com.minevia.android.common.util.FileCache;
import com.minevia.android.common.util.ViewUtils;
import com.minevia.android.common.view.pulltorefresh.library2.PullToRefreshBase;
import com.minevia.android.common.view.pulltorefresh.library2.PullToRefreshListView;

import im.dayi.app.library.utils.JsonUtils;
import im.dayi.app.library.utils.Toaster;
import im.dayi.app.student.R;
import im.dayi.app.student.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * Fragment showing a pull-to-refresh list whose pages are loaded from the server or from the cache.
 */
public class BaseListFragment<T> extends BaseFragment {

    protected static final String pageSizeKey = "page_size";
    /**
     * Supplies URLs, parsing, the adapter and click handling; set it through initInterface before
     * any load, because the request path calls it without a null check.
     */
    public ListItemClickListener dataProvider;
    protected PullToRefreshListView listView;
    protected ProgressBar progressBar;
    protected RelativeLayout parentLayout;
    protected FileCache cache;
    protected ListRefreshListener refreshListener;
    /**
     * Screen height in pixels, filled in initViews.
     */
    int screenHeight;
    boolean loading = false;

    int pageNumber = 1;

    /**
     * Set true as each request starts; while true, reaching the last item starts no load and a
     * pull refresh is ended at once unless needRefresh is set.
     */
    boolean isRequesting = false;

    /**
     * Checked by LastItemListener; a pull refresh clears it.
     */
    boolean isLoadingMore = false;

    /**
     * Set by a pull refresh; while true, reaching the last item starts no load.
     */
    boolean isPullRefreshing = false;

    /**
     * When true, every failure on page 1 reports msgEmpty, even if listData already holds items.
     */
    protected boolean forceRefreshOnFirstEmptyPage = false;

    /**
     * Reset to false as each request starts and set true only by an HTTP-level failure, not by a
     * parse exception or a false parse result.
     */
    boolean lastRequestFailed = false;

    protected boolean keepLoadingMore = false;

    /**
     * Set before startRefresh() when the refresh must run even while a request is in progress
     * (the newer request wins); cleared when the refresh starts.
     */
    protected boolean needRefresh = false;

    /**
     * Default empty-view height, replaced by the three-argument initEmptyLayout.
     */
    int emptyLayoutHeight = 200;
    /**
     * Stays -1 until initEmptyLayout supplies an image resource.
     */
    int emptyIconRes = -1;
    String emptyText = "";
    /**
     * Items the list shows; clearListData creates the list once and afterwards empties the same
     * instance, so references taken from getListData stay valid.
     */
    List<T> listData;
    View loadingFooter;
    View emptyView;
    /**
     * Staging list the provider fills through addItemToTempListData; null until reloadData(true)
     * or setTempListData creates it.
     */
    private List<T> tempListData;
    private BaseAdapter listAdapter;
    /**
     * Page size placed in every request URL, independent of pageSize, which only feeds the
     * more-data check.
     */
    private int defaultPageSize = 20;
    /**
     * Stamp of the most recently started request; a successful response is reported only while its
     * own stamp still equals this.
     */
    private long lastRequestTime;
    /**
     * Codes posted to messageHandler; the handler callback tells outcomes apart by these values.
     */
    final int msgNoMoreData = 1;
    final int msgHasMoreData = 2;
    final int msgEmpty = 3;
    final int msgError = 4;
    final int msgCacheLoaded = 5;

    /**
     * Expected full page size from setPageSize; 0 until set.
     */
    private int pageSize;

    /**
     * Item count of the latest page from setCurrentLastPageSize; a value below pageSize marks the
     * last page.
     */
    private int lastPageSize;

    // Handles the paging, empty, error and cache-loaded messages
    private Handler messageHandler;

    /**
     * Handler(Callback) binds to the Looper of the constructing thread, so the fragment must be
     * created on a Looper thread, normally the main one, where the messages are then handled.
     */
    public BaseListFragment() {
        messageHandler = new Handler(new BaseListHandlerCallback(this));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the container argument is not used.
        View rootView = inflater.inflate(R.layout.public_refreshable, null);
        parentLayout = (RelativeLayout) rootView.findViewById(R.id.public_refreshable_parent);
        progressBar = (ProgressBar) rootView.findViewById(R.id.public_refreshable_progressbar);
        listView = (PullToRefreshListView) rootView.findViewById(R.id.public_refreshable_list);

        ((ListView) listView.getRefreshableView()).setSelector(R.drawable.selector_public_transparent);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs here because initViews needs getActivity() and the listView found in onCreateView.
        initViews();
    }

    public void setForceRefreshOnFirstEmptyPage(boolean b) {
        forceRefreshOnFirstEmptyPage = b;
    }

    public void initInterface(ListItemClickListener clickListener) {
        dataProvider = clickListener;
    }

    public void initEmptyLayout(int imgRes, String emptyText) {
        emptyIconRes = imgRes;
        this.emptyText = emptyText;
    }

    /**
     * Stores the height, then passes the icon and text to the two-argument overload.
     */
    public void initEmptyLayout(int height, int imgRes, String emptyText) {
        this.emptyLayoutHeight = height;
        this.initEmptyLayout(imgRes, emptyText);
    }

    private void initViews() {
        // getDataFromCache reads from this cache, so it must run after this line.
        this.cache = FileCache.getInstanc(getActivity(), "DayiStudent");
        // Adds the loading footer to the inner list, passing the current footer field, which is
        // null on the first call.
        loadingFooter = ViewUtils.addLoadingFooterView(getActivity(), listView.getRefreshableView(),
                loadingFooter);
        loading = true;
        listView.setOnLastItemVisibleListener(new LastItemListener());
        listView.setOnRefreshListener(new PullRefreshListener());
        listView.setOnItemClickListener(new ItemClickListener());

        screenHeight = ViewUtils.getScreenHeightPixels(getActivity());
    }

    /**
     * An empty or null key goes straight to the server with a fresh staging list. Otherwise
     * listData is emptied and the cached text is parsed with isFirstPage false and isCache true. A
     * true result posts msgCacheLoaded with no request. A false result falls back to the server
     * with a fresh staging list. Any exception while reading or parsing, such as a null cache
     * before initViews, falls back to the server and keeps the current staging list.
     */
    public void getDataFromCache(String cacheKey) {
        if (!TextUtils.isEmpty(cacheKey)) {
            clearListData();
            try {
                JSONObject json = JsonUtils.toJSONObject(cache.readStrFromFile(cacheKey));
                if (dataProvider.getListDataFromJson(json, false, true)) {
                    messageHandler.sendEmptyMessage(msgCacheLoaded);
                } else {
                    reloadData(true);
                }
            } catch (Exception e) {
                Logger.e("DYJ", "BaseRefreshableFragment GetDataFromCache Exception", e);
                reloadData(false);
            }
        } else {
            reloadData(true);
        }
    }


    /**
     * 新建一个数据管理对象，根据参数决定是直接清空listData或者在下载成功之后再清空
     *
     * @param newTemp newTemp
     */
    void reloadData(boolean newTemp) {

        // true starts an empty staging list; false keeps whatever the staging list already holds.
        if (newTemp) {
            clearTempListData();
        }

        this.requestListFromServer();
    }

    private void requestListFromServer() {
        final long requestTime;
        // Locks on the class object, so every instance shares it. Taking the max with last+1 keeps
        // stamps strictly increasing: two requests in millisecond 1000 get 1000 and 1001, and the
        // response of the first then fails the equality check in onSuccess.
        synchronized (BaseListFragment.class) {
            requestTime = lastRequestTime = Math.max(System.currentTimeMillis(), lastRequestTime + 1);
        }
        isRequesting = true;
        // The URL always carries defaultPageSize (20), whatever setPageSize stored.
        String url = dataProvider.generateWebRequestUrl(pageNumber, defaultPageSize);
        lastRequestFailed = false;
        HttpHelper.get(getActivity(), url, null, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    JSONObject json = JsonUtils.toJSONObject(new String(responseBody));
                    // Page 1 is parsed with isFirstPage true and a third argument of false; every
                    // later page is parsed with isFirstPage false and a third argument of true.
                    boolean flag = dataProvider.getListDataFromJson(json, pageNumber == 1, pageNumber == 1 ? false : true);
                    // Only the response of the newest request posts a message from this branch.
                    if (lastRequestTime == requestTime) {
                        if (flag) {
                            sendPagingStateMessage();
                        } else {
                            sendLoadFailedMessage();
                        }
                    }
                } catch (Exception e) {
                    Logger.e("DYJ", "RefreshFragment Exception", e);
                    sendLoadFailedMessage();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                lastRequestFailed = true;
                sendLoadFailedMessage();
            }
        });
    }

    private void sendLoadFailedMessage() {
        // Page 1 with forceRefreshOnFirstEmptyPage set reports empty. Otherwise page 1 reports
        // empty only when listData is null or has no items, so 3 shown items give msgError. Any
        // later page reports msgError.
        if (pageNumber == 1) {
            if (forceRefreshOnFirstEmptyPage) {
                messageHandler.sendEmptyMessage(msgEmpty);
            } else {
                if (listData == null || listData.size() == 0) {
                    messageHandler.sendEmptyMessage(msgEmpty);
                } else {
                    messageHandler.sendEmptyMessage(msgError);
                }
            }
        } else {
            messageHandler.sendEmptyMessage(msgError);
        }
    }

    /**
     * Example: with pageSize 20, a lastPageSize of 12 sends msgNoMoreData and 20 sends
     * msgHasMoreData. Both default to 0, so until the setters are called the result is
     * msgHasMoreData.
     */
    private void sendPagingStateMessage() {
        if (lastPageSize < pageSize) {
            messageHandler.sendEmptyMessage(msgNoMoreData);
        } else {
            messageHandler.sendEmptyMessage(msgHasMoreData);
        }
    }

    void setViewVisibility(int listViewVisibility, int progressBarVisibility) {
        listView.setVisibility(listViewVisibility);
        progressBar.setVisibility(progressBarVisibility);
    }

    /**
     * The first call builds the adapter from the provider and reveals the list. If no provider is
     * set or the fragment is detached, it returns without effect and a later call tries again.
     * Once the adapter exists, calls only notify it of data changes.
     */
    void updateAdapter() {
        if (listAdapter == null) {
            if (dataProvider == null || getActivity() == null) {
                return;
            }
            setAdapterAndShow(this.dataProvider.generateListViewAdapter());
        } else {
            listAdapter.notifyDataSetChanged();
        }
    }

    private void setAdapterAndShow(final BaseAdapter adapter) {
        this.listAdapter = adapter;
        listView.setAdapter(listAdapter);
        setViewVisibility(View.VISIBLE, View.GONE);
    }

    public void startRefresh() {
        listView.setRefreshing();
    }

    public List<T> getListData() {
        return listData;
    }

    public List<T> getTempListData() {
        return tempListData;
    }

    /**
     * Empties listData in place, then copies every staged item into it; tempListData must be
     * non-null, as after reloadData(true) or setTempListData.
     */
    void commitTempListData() {
        clearListData();
        listData.addAll(tempListData);
    }

    /**
     * Shallow copy: a new list holding the same item objects, so appending to it leaves listData
     * untouched until commit.
     */
    private void copyListDataToTemp() {
        tempListData = new ArrayList<>();
        if (listData != null) {
            for (T t : listData) {
                tempListData.add(t);
            }
        }
    }

    private void clearTempListData() {
        tempListData = new ArrayList<>();
    }

    /**
     * true seeds the staging list with the current items so a page can be appended; false starts
     * it empty so the page replaces them.
     */
    public void setTempListData(boolean isAddToOld) {
        if (isAddToOld) {
            copyListDataToTemp();
        } else {
            clearTempListData();
        }
    }

    void clearListData() {
        if (listData == null) {
            listData = new ArrayList<>();
        }
        listData.clear();
    }

    /**
     * Drops the item without error while no staging list exists.
     */
    public void addItemToTempListData(T item) {
        if (tempListData != null) {
            tempListData.add(item);
        }
    }

    public BaseAdapter getListAdapter() {
        return listAdapter;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setCurrentLastPageSize(int lastPageSize) {
        this.lastPageSize = lastPageSize;
    }

    /**
     * Runs only when no request, load-more or pull refresh is in progress, and keeps the staging
     * list; pageNumber is not changed here, so the request uses whatever page the field holds.
     */
    class LastItemListener implements PullToRefreshBase.OnLastItemVisibleListener {
        @Override
        public void onLastItemVisible() {
            if (!isRequesting && !isLoadingMore && !isPullRefreshing) {
                reloadData(false);
            }
        }
    }

    /**
     * Position 0 is ignored and every other position is shifted down by one before reaching the
     * provider, so position 3 arrives as 2.
     */
    class ItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (dataProvider != null) {
                if (position > 0) {
                    dataProvider.onListViewItemClick(position -1);
                }
            }
        }
    }

    /**
     * The no-network toast does not stop the refresh. A refresh goes ahead when idle or when
     * needRefresh forces it. It returns to page 1, marks a pull refresh, clears load-more and
     * starts with an empty staging list. Otherwise the refresh indicator is closed at once and no
     * request is sent.
     */
    class PullRefreshListener implements PullToRefreshBase.OnRefreshListener<ListView> {
        @Override
        public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            if (!AndroidUtils.isNetworkConnected(getActivity())) {
                Toaster.show("当前没有网络");
            }
            if (!isRequesting || needRefresh) {
                needRefresh = false;
                pageNumber = 1;
                isPullRefreshing = true;
                isLoadingMore = false;
                reloadData(true);
            } else {
                listView.onRefreshComplete();
            }
        }
    }
}
