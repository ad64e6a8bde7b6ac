/*
 * Loads a paged list over the network on a background thread and applies each result on the main
 * thread through a Handler. It supports pull-to-refresh, loading the next page when the last row
 * becomes visible, and an optional first read from a file cache. A BaseRefreshableInterface set
 * with initInterface builds each page URL, parses the JSON, creates the adapter and receives item
 * clicks. Parsed items gather in mTempListData; the handler copies them into mListData, refreshes
 * the adapter and footers, and advances currentPageIndex. The flags isGettingData,
 * isGettingDataOver and isRefreshing decide which loads may start.
 */
package im.dayi.app.student.base;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.minevia.android.common.b.e;
import com.minevia.android.common.c.c_2;
import com.minevia.android.common.c.i;
import com.minevia.android.common.c.j;
import com.minevia.android.common.c.z;
import com.minevia.android.common.view.pulltorefresh.library.PullToRefreshListView;
import com.minevia.android.common.view.pulltorefresh.library.f;

import im.dayi.app.student.R;

import java.util.ArrayList;
import java.util.List;

public class BaseRefreshableListViewFragment<T> extends Fragment {
    private ProgressBar mProgressBar;
    /**
     * Must be set before any load starts, because the worker thread calls it without a null check.
     */
    public BaseRefreshableInterface mInterface;
    PullToRefreshListView mListView;
    BaseAdapter mListAdapter;

    /**
     * Rows currently shown; rebuilt from mTempListData after each successful load.
     */
    List<T> mListData;
    /**
     * Holds every item loaded since the last refresh; a refresh replaces it with a new list, and a
     * next-page load keeps it so new items append.
     */
    private List<T> mTempListData;

    //从缓存中读到了数据，此时加载失败不显示空页面
    boolean cacheReadSuccess = false;

    //当前页面
    int currentPageIndex = 1;

    //总共有多少页
    private int totalPageIndex;

    //每页条目数
    int PAGE_SIZE = 20;

    //是否正在获取数据
    boolean isGettingData = false;

    //数据已全部加载
    boolean isGettingDataOver = false;

    //正在下拉刷新
    boolean isRefreshing = false;

    //最新线程时间 用来做同步的
    long latestThreadTime;
    private c_2 mFileCache;
    private ImageLoader mImageLoader;

    /**
     * Both footer fields are passed into the footer calls and reassigned from their results, so
     * each update works on the view the previous call returned.
     */
    View mEmptyFooterView;
    View mLoadingFooterView;

    //空的时候的图片资源
    int mEmptyImageRes = -1;
    String mEmptyImageText = "";

    //加载数据的时候的消息
    private final int MSG_LIST_UPDATE         = 1;	// 更新列表
    private final int MSG_LIST_OVER           = 2;	// 更新列表结束
    private final int MSG_LIST_EMPTY          = 3;	// 列表为空
    private final int MSG_LIST_FAIL           = 4;	// 加载列表失败
    private final int MSG_READCACHE_SUCCESS   = 5;  // 读缓存成功

    //初始化Handler
    private Handler handler = new Handler(new Handler.Callback() {

        /**
         * 处理收到的消息
         *
         * @param msg 消息
         * @return 是否处理过
         */
        @Override
        public boolean handleMessage(Message msg) {

            // Every message ends a pending pull-to-refresh and clears isGettingData, which lets
            // the next refresh or scroll-triggered load start.
            if (isRefreshing) { //结束下拉刷新
                isRefreshing = false;
                mListView.h();
            }
            isGettingData = false;
            switch (msg.what) {
                // Sets the finished flag and then deliberately falls through to MSG_LIST_UPDATE,
                // so the last page is displayed like any other page.
                case MSG_LIST_OVER:
                    isGettingDataOver = true;
                case MSG_LIST_UPDATE:
                    //给列表添加数据
                    updateListData();
                    // The adapter is created through the interface the first time data arrives;
                    // afterwards the existing adapter is only notified.
                    if (null == mListAdapter) {
                        if (null != mInterface) {
                            mInterface.setListViewAdapter();
                        }
                    } else {
                        mListAdapter.notifyDataSetChanged();
                    }

                    //更新footerView
                    mEmptyFooterView = z.b((ListView)mListView.getRefreshableView(), mEmptyFooterView);

                    // Which footer call runs depends on whether more pages remain: the call that
                    // takes the public_list_footer layout runs only while isGettingDataOver is
                    // false.
                    if (!isGettingDataOver) {
                        if (null != getActivity()) {
                            mLoadingFooterView = z.a(getActivity(),
                                    (ListView) mListView.getRefreshableView(),
                                    mLoadingFooterView,
                                    R.layout.public_list_footer);
                        }
                    } else {
                        mLoadingFooterView = z.a((ListView)mListView.getRefreshableView(), mLoadingFooterView);
                    }
                    // After a page is shown, the index names the next page to request; once page 1
                    // loads it becomes 2, so scrolling to the bottom asks for page 2.
                    currentPageIndex++;
                    break;

                // Sent when page 1 fails. The list is cleared either way, but the empty layout,
                // footer change and visibility switch apply only when the cache yielded no rows.
                case MSG_LIST_EMPTY:
                    resetListData();
                    if(null == mListAdapter)
                    {
                        if(null != mInterface)
                        {mInterface.setListViewAdapter();}
                    }else
                    {mListAdapter.notifyDataSetChanged();}
                    if(!cacheReadSuccess)
                    {
                        //空数据
                        if(null != getActivity())
                        {
                            mEmptyFooterView = z.a(getActivity(),(ListView)mListView.getRefreshableView(), mEmptyFooterView,
                                    R.layout.public_single_image_empty,
                                    R.id.public_single_image_parent,
                                    z.c(getActivity()) - z.a(getActivity(),200.0F)
                                    ,R.id.public_single_image_empty,
                                    mEmptyImageRes, R.id.public_single_image_text,
                                    mEmptyImageText);
                        }
                        mLoadingFooterView = z.a((ListView)mListView.getRefreshableView(), mLoadingFooterView);
                        if(null == mListAdapter)
                        {
                            if(null != mInterface)
                            {mInterface.setListViewAdapter();}
                        }else
                        {mListAdapter.notifyDataSetChanged();}
                        setLayoutVisibility(View.VISIBLE, View.GONE);
                    }
                    break;

                // Only the shared reset at the top runs, so currentPageIndex stays put and the
                // next scroll to the bottom retries the same page.
                case MSG_LIST_FAIL:
                    break;

                // Cached rows are shown, and cacheReadSuccess is set only if the cache gave at
                // least one item. A page-1 network refresh then starts either way.
                case MSG_READCACHE_SUCCESS:
                    updateListData();
                    if(null != mListData && mListData.size() > 0)
                    {cacheReadSuccess = true;if(null != mInterface){mInterface.setListViewAdapter();}}
                    //开启获取线程
                    startGetListDataThread(true);
                    break;
            }

            // Returning false passes the message on to Handler.handleMessage, which does nothing
            // for a plain Handler.
            return false;
        }
    });

    /**
     *  下拉刷新监听器
     */
    class PullToRefreshListener implements f.e<ListView>
    {
        @Override
        public void onRefresh(f<ListView> refreshView)
        {
            // A pull during a running load starts nothing new; only when idle does it reset to
            // page 1 and clear the finished flag.
            if(!isGettingData)
            {
                currentPageIndex = 1;
                isRefreshing = true;
                isGettingDataOver = false;

                //从第一页重新加载
                startGetListDataThread(true);
            }else{mListView.h();}
        }
    }

    /**
     *  滚动到底部的时候的响应事件
     */
    class ScrollToBottomListener implements f.c_2{

        @Override
        public void onLastItemVisible() {

            // The next page loads only when nothing is loading, pages remain, and no refresh is in
            // progress.
            if(!isGettingData && !isGettingDataOver && !isRefreshing)
            {
                //加载下一页
                startGetListDataThread(false);
            }
        }
    }

    /**
     *  监听点击列表中的条目
     */
    class OnListViewItemClickListener implements AdapterView.OnItemClickListener
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            // Position 0 is ignored and later positions shift down by one, so list position 1
            // reaches the interface as index 0.
            if(null != mInterface && position > 0)
            {mInterface.onListViewItemClick(position - 1);}
        }
    }

    /**
     *  获取列表数据的线程
     */
    Runnable GetListDataThread = new Runnable()
    {
        @Override
        public void run()
        {
            //记录本线程的启动时间
            long currentTime;
            // Each run takes a stamp strictly above the previous one, even within the same
            // millisecond: two runs at time 1000 get 1000 and 1001. Results are applied only if no
            // newer run has started, so a stale page is dropped.
            synchronized (BaseRefreshableListViewFragment.this)
            {currentTime = Math.max(System.currentTimeMillis(), latestThreadTime + 1);latestThreadTime = currentTime;}
            isGettingData = true;
            String url = mInterface.generateWebRequestUrl(currentPageIndex, PAGE_SIZE);
            try
            {
                JSONObject jo = i.b(e.a(url));
                // isFirstPage is true only for page 1, and the third argument is its negation, so
                // pages 2 and later pass true.
                boolean bRet = mInterface.getListDataFromJson(jo, currentPageIndex == 1,currentPageIndex == 1? false:true);
                //判断线程是否被重新打开过
                if(latestThreadTime == currentTime)
                {
                    if(bRet)
                    {
                        successToLoad();
                    }else
                    {
                        failToLoad();
                    }
                }
            }catch(Exception e)
            {
                j.e("DYJ", "RefreshFragment Exception", e);
                failToLoad();}
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.public_activity_refreshablelistview, null);
        mProgressBar = (ProgressBar) view.findViewById(R.id.public_activity_refreshablelistview_progressbar);
        mListView = (PullToRefreshListView) view.findViewById(R.id.public_activity_refreshablelistview_list);
        ((ListView)mListView.getRefreshableView()).setSelector(R.drawable.selector_public_list_item);
        return view;
    }

    //保证在onCreateView执行完成后执行
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so mListView exists when the footer and listeners are set up.
        initLayoutsAndTools();
    }

    public void initInterface(BaseRefreshableInterface inter)
    {
        this.mInterface = inter;
    }

    public void initEmptyLayout(int imageResource, String text)
    {
        mEmptyImageRes = imageResource;
        mEmptyImageText = text;
    }


    //初始化界面和工具类
    private void initLayoutsAndTools()
    {
        mImageLoader = ImageLoader.getInstance();
        mFileCache = c_2.a(getActivity(), "DayiStudent");
        if (null != getActivity()) {
            //初始化底部的loadingview
            mLoadingFooterView = z.a(getActivity(),
                    (ListView) mListView.getRefreshableView(),
                    mLoadingFooterView,
                    R.layout.public_list_footer);
        }
        //滚到最后监听器
        mListView.setOnLastItemVisibleListener(new ScrollToBottomListener());
        //下拉刷新监听器
        mListView.setOnRefreshListener(new PullToRefreshListener());
        //列表项点击监听器
        mListView.setOnItemClickListener(new OnListViewItemClickListener());
    }

    //直接开始从缓存中获取数据
    public void getDataFromCache(String url)
    {
        // An empty URL skips the cache and refreshes from page 1. Otherwise the cached JSON is
        // parsed as a non-first page, and any failure falls back to a network load that keeps the
        // current temp data.
        if(!TextUtils.isEmpty(url))
        {
            resetListData();
            try
            {
                mInterface.getListDataFromJson(i.b(mFileCache.b(url))
                        ,false,true);
                handler.sendEmptyMessage(MSG_READCACHE_SUCCESS);
            }catch(Exception e)
            {
                e.printStackTrace();
                startGetListDataThread(false);
            }
        }else
        {startGetListDataThread(true);}
    }
    //启动线程的方法
    final void startGetListDataThread(boolean isRefreshList)
    {
        // A refresh starts from a new empty temp list so page 1 replaces old rows, while a
        // next-page load keeps it so results append.
        if(isRefreshList)
        {clearTempListData();}
        // Set before the thread starts, so a second scroll event arriving first cannot launch
        // another load.
        isGettingData = true;
        new Thread(GetListDataThread).start();
    }

    //加载失败并处理：第一页失败按空列表处理，否则发送加载失败消息
    final void failToLoad()
    {
        // A failure on page 1 is shown as an empty list; a failure on a later page keeps the rows
        // already shown.
        if(1 == currentPageIndex)
        {
            handler.sendEmptyMessage(MSG_LIST_EMPTY);
        }else
            {
            handler.sendEmptyMessage(MSG_LIST_FAIL);
        }
    }

    //加载成功并处理：已到最后一页则发送结束消息，否则发送更新消息
    final void successToLoad()
    {
        // totalPageIndex is 0 until setTotalPageCount runs, so before then every successful load
        // counts as the last page.
        if(currentPageIndex >= totalPageIndex)
        {handler.sendEmptyMessage(MSG_LIST_OVER);}
        else
        {handler.sendEmptyMessage(MSG_LIST_UPDATE);}
    }

    final void setLayoutVisibility(int listViewVisibility, int progressBarVisibility)
    {
        mListView.setVisibility(listViewVisibility);
        mProgressBar.setVisibility(progressBarVisibility);
    }

    //设置每页显示的个数
    public void setPageSize(int value)
    {
        this.PAGE_SIZE = value;
    }

    public int getCurrentPageIndex()
    {
        return this.currentPageIndex;
    }

    public void setAdapter(BaseAdapter adapter)
    {
        this.mListAdapter = adapter;
        this.mListView.setAdapter(adapter);
        // Attaching an adapter shows the list and hides the progress bar.
        setLayoutVisibility(View.VISIBLE, View.GONE);
    }

    //开始下拉刷新
    public void startRefresh()
    {
        mListView.i();
    }

    public PullToRefreshListView getListView()
    {return this.mListView;}

    public List<T> getListData()
    {return this.mListData;}

    public List<T> getTempListData()
    {return this.mTempListData;}

    //把TempListData中的数据复制到ListData当中
    final void updateListData()
    {
        // mListData becomes an exact copy of mTempListData, so mTempListData must already exist
        // through startGetListDataThread(true) or setTempListData.
        resetListData();
        for(T item : mTempListData)
        {mListData.add(item);}
    }

    //把ListData中的数据复制到TempListData当中
    private void initTempListDataFromListData()
    {
        mTempListData = new ArrayList<T>();
        if(null != mListData)
        {
            for(T item : mListData)
            {mTempListData.add(item);}
        }
    }

    //清空mTempListData
    private void clearTempListData()
    {
        mTempListData = new ArrayList<T>();
    }

    //对外开放的公共函数
    public void setTempListData(boolean initFromListData)
    {
        if(initFromListData)
        {initTempListDataFromListData();}
        else
        {clearTempListData();}
    }

    final void resetListData()
    {
        // The list is created once and afterwards only cleared, so a reference from getListData()
        // keeps pointing at the live list.
        if(null == mListData)
        {mListData = new ArrayList<T>();}
        mListData.clear();
    }

    public void addItemToTempListData(T item)
    {
        // Items are dropped silently while no temp list exists.
        if(null != mTempListData)
        {mTempListData.add(item);}
    }

    public c_2 getFileCache()
    {
        return this.mFileCache;
    }

    public ImageLoader getImageLoader()
    {
        return this.mImageLoader;
    }

    public BaseAdapter getListAdapter()
    {
        return this.mListAdapter;
    }

    public void setTotalPageCount(int totalCount)
    {
        // Rounds the page count up using the current PAGE_SIZE, so setPageSize must come first.
        // With size 20, 45 gives 44/20+1 = 3, 40 gives 2, and 0 gives 1 because -1/20 truncates to
        // 0.
        this.totalPageIndex =(totalCount -1) / PAGE_SIZE + 1;
    }

    public interface BaseRefreshableInterface
    {
        /**
         * Returns whether the parse succeeded; false makes the worker report a failed load.
         */
        public boolean getListDataFromJson(JSONObject json, boolean isFirstPage, boolean onlyFromCache) throws Exception;
        public String generateWebRequestUrl(int currentPageIndex, int pageSize);
        public void onListViewItemClick(int position);
        public void setListViewAdapter();
    }
}
