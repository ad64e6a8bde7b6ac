/*
 * Shows the user's coin records in a pull-to-refresh list, one page per request through the
 * application's API center. The request callback copies each page into mTempCoinList and the total
 * into mCoinCount, then posts a status code to mHandler, which appends the page to mCoinList and
 * updates the header on the thread that created the activity. Pulling down clears the list and
 * loads page 1 again; pulling up loads the next page. The adapter wraps mCoinList itself, so each
 * row change goes through that one list followed by notifyDataSetChanged.
 */
package im.dayi.app.student.module.user.mine;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.minevia.android.common.b.ApiCallback;
import com.minevia.android.common.c.DateUtils;
import com.minevia.android.common.view.pulltorefresh.library.PullToRefreshBase;
import com.minevia.android.common.view.pulltorefresh.library.PullToRefreshBase.Mode;
import com.minevia.android.common.view.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.minevia.android.common.view.pulltorefresh.library.PullToRefreshListView;

import im.dayi.app.student.CoreApplication;
import im.dayi.app.student.R;
import im.dayi.app.student.adapter.MyBounsListAdapter;
import im.dayi.app.student.base.BaseActivity;
import im.dayi.app.student.model.Bouns;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 金币记录
 *
 */
public class CoinHistoryActivity extends BaseActivity implements OnRefreshListener2 {
    /** 网络请求成功  **/
    final int STATUS_SUCCESS = 1;
    /** 最后一页 **/
    final int STATUS_END = 0;
    /** 网络请求异常  **/
    final int STATUS_ERROR = -1;
    /** 金币记录列表视图 **/
    PullToRefreshListView mPullRefreshListView;
    /**
     * The inner ListView taken from the pull-to-refresh wrapper; the adapter is set on it, not on
     * the wrapper.
     */
    private ListView mCoinListView;
    /** 金币记录列表适配器 **/
    MyBounsListAdapter mCoinListAdapter;
    /** 网络请求监听器 **/
    private ApiCallback mListener;
    /** 获取的记录 **/
    List<Bouns> mCoinList = new ArrayList<Bouns>();
    /** 临时读取的金币记录 **/
    List<Bouns> mTempCoinList;
    /** 页数 **/
    private int mPageIndex = 1;
    /** 金币总数 **/
    int mCoinCount = 0;

    TextView mCoinCountView;

    /**
     * The callback returns false, so Handler also runs its own handleMessage, which does nothing
     * here.
     */
    Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case STATUS_SUCCESS:
                    mCoinCountView.setText("共有" + mCoinCount + "金币");
                    // The refresh indicator is stopped before the new page is appended.
                    mPullRefreshListView.onRefreshComplete();
                    // Pages are appended in arrival order, so page 2 lands after the rows of page
                    // 1.
                    mCoinList.addAll(mTempCoinList);
                    mCoinListAdapter.notifyDataSetChanged();
                    break;
                case STATUS_END:
                    Toast.makeText(CoinHistoryActivity.this, getString(R.string.behind_not_recorded),
                            Toast.LENGTH_SHORT).show();
                    break;
                // On error the list keeps its rows; only the indicator stops and a toast is shown.
                case STATUS_ERROR:
                    mPullRefreshListView.onRefreshComplete();
                    Toast.makeText(CoinHistoryActivity.this, getString(R.string.recharge_record_reading_error),
                            Toast.LENGTH_SHORT).show();
                    break;

                default:
                    break;
            }
            return false;
        }
    });


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_mybouns);
        // The views and adapter are set up before the listener and the first request, so a reply
        // always finds them ready.
        initView();
        initRequestListener();
        getCoinRecordList();
    }

    protected void initView() {
        mAbBackView = (ImageView) findViewById(R.id.public_ab_general_backicon);
        mAbTitleView = (TextView) findViewById(R.id.public_ab_general_title);

        initMenuActionbar("金币记录");
        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.bouns_display);
        mPullRefreshListView.setOnRefreshListener(this);
        // BOTH enables pulling in both directions, which leads to onPullDownToRefresh and
        // onPullUpToRefresh.
        mPullRefreshListView.setMode(Mode.BOTH);
        mCoinListView = mPullRefreshListView.getRefreshableView();
        // The adapter is given mCoinList itself, so the handler's addAll and the clear on
        // pull-down change its rows directly.
        mCoinListAdapter = new MyBounsListAdapter(mCoinList, this);
        mCoinListView.setAdapter(mCoinListAdapter);
        mCoinCountView = (TextView) findViewById(R.id.mybouns_coin_count);

    }

    private void initRequestListener() {
        mListener = new ApiCallback() {

            @Override
            public void onStart() {

            }

            @Override
            public void onError(int statusCode) {
                // The failure is handed to mHandler instead of touching views from the callback.
                mHandler.sendEmptyMessage(STATUS_ERROR);
            }

            @Override
            public void onComplete(Object response, Map<String, Object> extra) {
                // The count is unboxed straight from the extra map, so it must be present as an
                // Integer; it is stored even when the list is null.
                List<Bouns> coinList = (List<Bouns>) extra.get("bounsList");
                mCoinCount = (Integer)(extra.get("count"));
                if (coinList != null) {
                    // The page is copied into a fresh list, and the handler appends that copy
                    // rather than the callback's own list.
                    mTempCoinList = new ArrayList<Bouns>();
                    mTempCoinList.addAll(coinList);
                    mHandler.sendEmptyMessage(STATUS_SUCCESS);
                } else {
                    mHandler.sendEmptyMessage(STATUS_ERROR);
                }
            }
        };
    }

    private void getCoinRecordList() {
        // Requests whichever page mPageIndex holds at call time.
        CoreApplication.apiCenter.getCoinLog(mListener, mPageIndex);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // 下拉刷新
        String label = getString(R.string.last_updated) + DateUtils.format(new Date());
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
        // The adapter holds this same list, so clearing it and notifying drops the old rows.
        mCoinList.clear();
        mCoinListAdapter.notifyDataSetChanged();
        // Resetting to 1 makes the request below fetch the first page into the emptied list.
        mPageIndex = 1;
        getCoinRecordList();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // 上拉刷新
        String label = getString(R.string.last_updated) + DateUtils.format(new Date());
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
        // The index rises before the request, so after the first load the first pull-up asks for
        // page 2, the next for page 3.
        mPageIndex++;
        getCoinRecordList();
    }
}
