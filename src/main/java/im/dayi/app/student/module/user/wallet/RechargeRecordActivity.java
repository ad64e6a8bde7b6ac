/*
 * Shows the recharge bill history. onCreate sets up the title and ListView, and loadBills shows a
 * progress dialog and asks appServices.getBillList to report back through the handler with
 * successWhat or errorWhat. handleResult then hides the dialog and either fills the list or shows
 * an error toast.
 */
package im.dayi.app.student.module.user.wallet;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ListView;

import im.dayi.app.library.utils.Toaster;
import im.dayi.app.library.view.ProgressDialogs;
import im.dayi.app.student.CoreApplication;
import im.dayi.app.student.R;
import im.dayi.app.student.base.BaseActivity;
import im.dayi.app.student.model.Bill;

import java.util.ArrayList;
import java.util.List;

public class RechargeRecordActivity extends BaseActivity {

    private ListView listView;

    final int successWhat = 1;
    final int errorWhat = -1;

    private List<Bill> bills = new ArrayList<>();

    private Handler handler = new Handler(msg -> handleResult(msg));

    private boolean handleResult(Message msg) {
        // The dialog is hidden before the switch, so it closes for success, for error and for any
        // other message code.
        ProgressDialogs.hideProgressDialog();
        switch (msg.what) {
            case successWhat:
                // This cast assumes that a successWhat message carries a List<Bill> in obj.
                List<Bill> list = (List<Bill>) msg.obj;
                if (list != null && list.size() > 0) {
                    bills.addAll(list);
                }
                // A fresh adapter is set even when the list is null or empty, so the view still
                // shows whatever bills were already collected.
                listView.setAdapter(new RechargeRecordAdapter(this, bills));
                break;
            case errorWhat:
                Toaster.show(R.string.recharge_record_reading_error);
                break;
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.coin_pay_history);
        initTitleBar();
        showTitle("充值记录");
        listView = (ListView) findViewById(R.id.pay_history_list);
        // listView is assigned before loading starts because handleResult sets its adapter.
        loadBills();
    }

    private void loadBills() {
        ProgressDialogs.showProgressDialog(this, true, "正在加载");
        CoreApplication.appServices.getBillList(handler, successWhat, errorWhat);
    }



}
