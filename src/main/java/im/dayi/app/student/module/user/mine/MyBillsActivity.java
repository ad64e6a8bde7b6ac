/*
 * Shows the user's recharge records as one unpaged list, fetched once when the activity is
 * created. The request passes the current user's token to the API center. The callback appends the
 * bills to mBillList and posts a status to mHandler. On success the handler builds a new adapter
 * over mBillList and attaches it; on a null result it shows a read-error toast.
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

import im.dayi.app.student.CoreApplication;
import im.dayi.app.student.R;
import im.dayi.app.student.adapter.MyBillListAdapter;
import im.dayi.app.student.base.BaseActivity;
import im.dayi.app.student.core.UserUtils;
import im.dayi.app.student.model.Bill;

import java.util.ArrayList;
import java.util.List;

/**
 * 充值记录
 *
 */
public class MyBillsActivity extends BaseActivity {
    ListView mBillListView;
    /** 充值记录列表适配器 **/
    MyBillListAdapter mBillListdapter;
    /** 网络请求成功  **/
    final int STATUS_SUCCESS = 1;
    /** 网络请求异常  **/
    final int STATUS_END = -1;
    /** 获取的记录 **/
    List<Bill> mBillList = new ArrayList<Bill>();

    /**
     * Created with no explicit looper, so messages are handled on the thread that builds the
     * activity.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case STATUS_SUCCESS:
                    // Rows appear only here, since onCreate attaches no adapter; each success
                    // builds a new adapter over the same mBillList.
                    mBillListdapter = new MyBillListAdapter(mBillList, MyBillsActivity.this);
                    mBillListView.setAdapter(mBillListdapter);
                    break;
                // Sent when the reply holds no list, which covers both no records and a bad reply.
                case STATUS_END:
                    // 无记录
                    Toast.makeText(MyBillsActivity.this, getString(R.string.recharge_record_reading_error),
                            Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mybill_list);
        mAbBackView = (ImageView) findViewById(R.id.public_ab_general_backicon);
        mAbTitleView = (TextView) findViewById(R.id.public_ab_general_title);
        initMenuActionbar("充值记录");
        mBillListView = (ListView) findViewById(R.id.mybill_list);

        // The list view is found before the request starts, so the success message can attach an
        // adapter to it.
        getBillList();
    }

    private void getBillList() {
        ApiCallback cb = new ApiCallback() {

            @Override
            public void onStart() {

            }

            // Nothing is posted on failure, so the list stays empty and no toast is shown.
            @Override
            public void onError(int statusCode) {

            }

            @Override
            public void onComplete(Object response) {
                // This callback takes the bill list as the response object itself, with no extra
                // map.
                List<Bill> billList = (List<Bill>) response;
                if (billList != null) {
                    mBillList.addAll(billList);
                    mHandler.sendEmptyMessage(STATUS_SUCCESS);
                } else {
                    // 用户没有充值记录 或者充值记录异常
                    mHandler.sendEmptyMessage(STATUS_END);
                }
            }
        };
        // The request is tied to the signed-in user through the token from the UserUtils
        // singleton.
        CoreApplication.apiCenter.getbilllist(cb, UserUtils.getInstance().getUserToken());
    }
}
