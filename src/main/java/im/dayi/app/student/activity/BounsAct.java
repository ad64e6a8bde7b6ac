/*
 * Shows the user's bonus records and coin total in a paged pull-to-refresh list. getBounsList
 * requests page pageNum with the user token. Its callback posts the result to mHandler, which sets
 * the coin text and either replaces or extends mBounsList, the list shared with the adapter.
 * Pulling down resets pageNum to 1 and pulling up advances it; both refetch through initData.
 * Failures become a toast.
 */
package im.dayi.app.student.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.minevia.android.common.b.e;
import com.minevia.android.common.c.a_2;
import com.minevia.android.common.view.pulltorefresh.library.PullToRefreshListView;
import com.minevia.android.common.view.pulltorefresh.library.f;

import im.dayi.app.student.CoreApplication;
import im.dayi.app.student.R;
import im.dayi.app.student.adapter.MyBounsListAdapter;
import im.dayi.app.student.base.BaseActivity;
import im.dayi.app.student.core.UserUtils;
import im.dayi.app.student.model.Bouns;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class BounsAct extends BaseActivity implements f.f_2 {
    PullToRefreshListView mPullRefreshListView;
    private ListView mDisplay;
    MyBounsListAdapter mAdapter;
    private TextView ivText;
    CoreApplication mApplication;
    private e mListener;
    private UserUtils mUserUtils;

    private ImageView mFlip;
    /**
     * Message codes for mHandler; a STATUS_SUCCESS message carries the requested page in arg1 and
     * the rows in obj.
     */
    final int STATUS_SUCCESS = 1;
    final int STATUS_END = 0;
    final int STATUS_ERROR = -1;

    /**
     * Page for the next request; starts at 1, is reset by a pull-down and is raised by a pull-up.
     */
    private int pageNum = 1;
    /**
     * Written by the request callback before it posts, then read by the handler when it sets the
     * header text.
     */
    int bounsCount = 0;
    TextView mybouns_coin_count;
    /**
     * Built with the activity, so messages run on the thread that created it, where the views may
     * be changed.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case STATUS_SUCCESS:
                    // For example, a count of 5 shows 共有5金币.
                    mybouns_coin_count.setText("共有" + bounsCount + "金币");
                    mPullRefreshListView.h();
                    // arg1 is the page the request was made for, so page 1 replaces the old rows
                    // while later pages are appended; after two pull-ups, page 3 lands after pages
                    // 1 and 2.
                    if (msg.arg1 == 1) {
                        mBounsList.clear();
                    }
                    mBounsList.addAll((List<Bouns>) msg.obj);
                    // mBounsList is the same list the adapter was given, so changing it in place
                    // and notifying is enough to redraw.
                    mAdapter.notifyDataSetChanged();
                    break;
                case STATUS_END:
                    Toast.makeText(mApplication,
                            getString(R.string.behind_not_recorded), Toast.LENGTH_SHORT).show();
                    break;
                case STATUS_ERROR:
                    Toast.makeText(mApplication,
                            getString(R.string.recharge_record_reading_error), Toast.LENGTH_SHORT)
                            .show();
                    mPullRefreshListView.h();
                    break;
            }
        }
    };

    /**
     * Handed to the adapter at creation; only the handler changes it afterwards.
     */
    List<Bouns> mBounsList = new ArrayList<Bouns>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mybouns);
        mApplication = (CoreApplication) getApplication();
        mUserUtils = UserUtils.getInstance();
        initView();
        initData();
    }

    @Override
    protected void initView() {
        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.bouns_display);
        mPullRefreshListView.setOnRefreshListener(this);
        mPullRefreshListView.setMode(f.b_2.BOTH);
        mDisplay = mPullRefreshListView.getRefreshableView();
        // The adapter is built over mBounsList before any data arrives, so the list starts empty.
        mAdapter = new MyBounsListAdapter(mBounsList, this);
        mFlip = (ImageView) findViewById(R.id.iv_flip);
        mDisplay.setAdapter(mAdapter);
        ivText = (TextView) findViewById(R.id.tv_head_center_title);
        mybouns_coin_count = (TextView) findViewById(R.id.mybouns_coin_count);

    }

    @Override
    protected void initData() {
        // A request goes out every time initData runs, including after each pull.
        getBounsList();
        ivText.setText(getString(R.string.red_records));
        mFlip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void getBounsList() {
        // The page is captured now so the reply is tagged with the page it asked for, even if
        // pageNum changes before the reply arrives.
        final int page = pageNum;
        mListener = new e() {
            @Override
            public void onStart() {
            }

            @Override
            public void onError(int code) {
                mHandler.sendEmptyMessage(STATUS_ERROR);
            }

            @SuppressWarnings("unchecked")
            @Override
            public void onComplete(Object obj) {
                // The result map holds the rows under bounsList and the total under count.
                Map<String, Object> getmap = ((Map<String, Object>) obj);
                List<Bouns> bounsList = (List<Bouns>) getmap.get("bounsList");
                bounsCount = (Integer) getmap.get("count");
                // A missing row list is handled the same way as a request error.
                if (bounsList != null) {
                    mHandler.obtainMessage(STATUS_SUCCESS, page, 0, bounsList).sendToTarget();
                } else {
                    mHandler.sendEmptyMessage(STATUS_ERROR);
                }
            }
        };
        mApplication.apiCenter.getbounslist(mListener, mUserUtils.getUserToken(), pageNum,
                mApplication);
    }

    @Override
    public void onPullDownToRefresh(f refreshView) {
        String label = getString(R.string.last_updated) + a_2.o(new Date());
        // 更新显示上次刷新的时间
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
        // Reset to page 1; the old rows are replaced when the fresh first page arrives.
        pageNum = 1;
        // initData refetches and also sets the title text and back listener again.
        initData();
    }

    @Override
    public void onPullUpToRefresh(f refreshView) {
        String label = getString(R.string.last_updated) + a_2.o(new Date());
        // 更新显示上次刷新的时间
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
        // No upper bound is checked; a page with no rows adds nothing to the list.
        pageNum += 1;
        initData();
    }

}
