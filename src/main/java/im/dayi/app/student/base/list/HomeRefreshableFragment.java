/*
 * Drives the home screen's pull-to-refresh list from the server or the file cache, posting outcome
 * codes to a Handler backed by HomeRefreshableHandlerCallback. It uses the non-library2
 * pull-to-refresh classes and a home layout. The provider from initInterface builds URLs, parses
 * JSON into the staging list and creates the adapter. Each server response gets the current user
 * token added before parsing. A pull refresh is refused while a request is in flight. The cache
 * and listeners exist only after onActivityCreated, so loads must start after it.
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
import com.minevia.android.common.view.pulltorefresh.library.PullToRefreshBase;
import com.minevia.android.common.view.pulltorefresh.library.PullToRefreshListView;

import im.dayi.app.library.utils.JsonUtils;
import im.dayi.app.library.utils.Toaster;
import im.dayi.app.student.R;
import im.dayi.app.student.base.BaseFragment;
import im.dayi.app.student.manager.prefs.UserPrefs;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 负责刷新功能的Fragment层。
 * 在有数据加载需求的页面，使用Fragment的地方，可以使用此Fragment来完成加载功能。
 * 此Fragment提供的方法：
 * 1、从缓存中读取列表数据，读取失败时请求网络。（#getDataFromCache）
 * 2、加载完成后，在界面中显示列表数据。（#setAdapterAndShow）
 * 3、下拉刷新
 * 4、加载下一页
 */

public class HomeRefreshableFragment<T> extends BaseFragment {

    /**
     * 刷新大小
     */
    protected static final String pageSizeKey = "page_size";

    /**
     * 监听器
     */
    public ListItemClickListener dataProvider;

    /**
     * 列表
     */
    protected PullToRefreshListView listView;

    /**
     * Loading
     */
    protected ProgressBar progressBar;

    /**
     * 当前父布局
     */
    protected RelativeLayout parentLayout;

    /**
     * 当前缓存
     */
    protected FileCache cache;

    /**
     * 刷新监听
     */
    protected ListRefreshListener refreshListener;

    /**
     * Page参数
     */
    int pageNumber = 1;
    /**
     * 是否正在加载
     */
    boolean loading = false;
    /**
     * 是否正在请求界面
     */
    boolean isRequesting = false;

    /**
     * 是否加载更多
     */
    boolean isLoadingMore = false;

    /**
     * 是否是刷新（第一页）
     */
    boolean isPullRefreshing = false;

    /**
     * When true, every failure on page 1 reports msgEmpty, even if listData already holds items.
     */
    protected boolean forceRefreshOnFirstEmptyPage = false;

    /**
     * Height value for the empty view; nothing in this class changes it.
     */
    int emptyLayoutHeight = 200;

    /**
     * 列表数据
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
     * Stamp of the newest request; a successful response is reported only while its own stamp
     * still equals this.
     */
    private long lastRequestTime;
    /**
     * Expected full page size and latest page count, both 0 until their setters run; a latest
     * count below pageSize marks the last page.
     */
    private int pageSize;
    private int lastPageSize;
    /**
     * Codes posted to messageHandler; the handler callback tells outcomes apart by these values.
     */
    private final int msgNoMoreData = 1;
    private final int msgHasMoreData = 2;
    private final int msgEmpty = 3;
    private final int msgError = 4;
    private final int msgCacheLoaded = 5;

    // Handles the paging, empty, error and cache-loaded messages
    private Handler messageHandler;

    /**
     * Handler(Callback) binds to the constructing thread's Looper, so the fragment must be created
     * on a Looper thread, normally the main one.
     */
    public HomeRefreshableFragment() {
        messageHandler = new Handler(new HomeRefreshableHandlerCallback(this));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.public_refreshable_home, null);
        parentLayout = (RelativeLayout) rootView.findViewById(R.id.public_refreshable_parent);
        progressBar = (ProgressBar) rootView.findViewById(R.id.public_refreshable_progressbar);
        listView = (PullToRefreshListView) rootView.findViewById(R.id.public_refreshable_list);

        ((ListView) listView.getRefreshableView()).setSelector(R.drawable.selector_public_transparent);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
    }


    public void initInterface(ListItemClickListener clickListener) {
        dataProvider = clickListener;
    }

    private void initViews() {
        // getDataFromCache reads from this cache, so it must run after this line.
        this.cache = FileCache.getInstanc(getActivity(), "DayiStudent");
        loadingFooter = ViewUtils.addLoadingFooterView(getActivity(), listView.getRefreshableView(),
                loadingFooter);
        listView.setOnLastItemVisibleListener(new HomeLastItemListener());
        listView.setOnRefreshListener(new HomePullRefreshListener());
        listView.setOnItemClickListener(new HomeItemClickListener());
    }

    /**
     * An empty or null key goes straight to the server with a fresh staging list. Otherwise
     * listData is emptied and the cached text is parsed with isFirstPage false and isCache true. A
     * true result posts msgCacheLoaded with no request. A false result refetches with a fresh
     * staging list. Any exception while reading or parsing refetches and keeps the current staging
     * list.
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
    private void reloadData(boolean newTemp) {
        if (newTemp) {
            clearTempListData();
        }
        this.requestListFromServer();
    }

    private void requestListFromServer() {
        final long requestTime;
        // Class-wide lock with stamps taken straight from the clock, so two requests begun in the
        // same millisecond share one stamp and both pass the check in onSuccess.
        synchronized (HomeRefreshableFragment.class) {
            requestTime = lastRequestTime = System.currentTimeMillis();
        }
        isRequesting = true;
        String url = dataProvider.generateWebRequestUrl(pageNumber, defaultPageSize);
        HttpHelper.get(getActivity(), url, null, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    JSONObject json = JsonUtils.toJSONObject(new String(responseBody));
                    // Adds the current user token under user_token before parsing, so the provider
                    // can read it; data loaded from the cache gets no such field.
                    json.put("user_token", UserPrefs.getInstance().getUserToken());

                    // Page 1 is parsed with isFirstPage true and a third argument of false; every
                    // later page is parsed with isFirstPage false and a third argument of true.
                    boolean flag = dataProvider.getListDataFromJson(json, pageNumber == 1, pageNumber == 1 ? false : true);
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
                sendLoadFailedMessage();
            }
        });
    }

    private void sendLoadFailedMessage() {
        // Page 1 with the force flag reports empty. Otherwise page 1 reports empty only when
        // listData is null or has no items, so 2 shown items give msgError. Any later page reports
        // msgError.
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
     * Example: with pageSize 20 and lastPageSize 5 this sends msgNoMoreData; with both left at 0
     * it sends msgHasMoreData.
     */
    private void sendPagingStateMessage() {
        if (lastPageSize < pageSize) {
            messageHandler.sendEmptyMessage(msgNoMoreData);
        } else {
            messageHandler.sendEmptyMessage(msgHasMoreData);
        }
    }

    private void setViewVisibility(int listViewVisibility, int progressBarVisibility) {
        listView.setVisibility(listViewVisibility);
        progressBar.setVisibility(progressBarVisibility);
    }

    /**
     * The first call builds the adapter from the provider and reveals the list, or returns without
     * effect when no provider is set or the fragment is detached. Later calls only notify the
     * existing adapter.
     */
    private void updateAdapter() {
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
     * Empties listData in place, then appends each staged item; tempListData must be non-null.
     */
    private void commitTempListData() {
        clearListData();
        for (T t : tempListData) {
            listData.add(t);
        }
    }

    /**
     * New list holding the same item objects, so staging changes leave listData untouched until
     * commit.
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

    /**
     * Creates listData once if null and otherwise empties the same instance, so held references
     * stay valid; final, so subclasses cannot replace it.
     */
    final void clearListData() {
        if (listData == null) {
            listData = new ArrayList<>();
        }
        listData.clear();
    }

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
     * list; pageNumber is left as it is.
     */
    class HomeLastItemListener implements PullToRefreshBase.OnLastItemVisibleListener {
        @Override
        public void onLastItemVisible() {
            if (!isRequesting && !isLoadingMore && !isPullRefreshing) {
                reloadData(false);
            }
        }
    }

    /**
     * Position 0 is ignored and other positions are shifted down by one, so position 4 reaches the
     * provider as 3.
     */
    class HomeItemClickListener implements AdapterView.OnItemClickListener {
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
     * The no-network toast does not stop the refresh. There is no override flag, so a pull during
     * a request just closes the indicator. An idle pull returns to page 1 and starts with an empty
     * staging list.
     */
    class HomePullRefreshListener implements PullToRefreshBase.OnRefreshListener<ListView> {
        @Override
        public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            if (!AndroidUtils.isNetworkConnected(getActivity())) {
                Toaster.show("当前没有网络");
            }
            if (!isRequesting) {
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
