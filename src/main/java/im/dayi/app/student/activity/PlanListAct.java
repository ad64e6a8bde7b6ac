/*
 * Shows the recharge plan list and runs the purchase flow. initData starts loading through
 * getPlanList, whose listener fills planList with two header-led groups and posts message 1 or 0
 * to mHandler so views are touched there. Row taps keep a single selected flag in a map keyed by
 * row position, which is passed to the adapter. Submitting needs the agreement checkbox, then
 * reads the chosen plan from those flags. Alipay results arrive through AlipayResultCallback and
 * are posted to mHandler, and a successful payment is reported back via alipayInfoReturnServer
 * before the screen closes.
 */
package im.dayi.app.student.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import com.minevia.android.common.b.g;
import com.minevia.android.common.c.b_2;
import com.minevia.android.common.view.ListViewForScrollView;

import im.dayi.app.student.CoreApplication;
import im.dayi.app.student.R;
import im.dayi.app.student.adapter.PlanListAdapter2;
import im.dayi.app.student.base.BaseActivity;
import im.dayi.app.student.core.AppUtil;
import im.dayi.app.student.core.UserUtils;
import im.dayi.app.student.manager.webapi.BaseApi;
import im.dayi.app.student.model.Order;
import im.dayi.app.student.model.Plan;
import im.dayi.app.student.module.alipay.AlipayAsyncTask;
import im.dayi.app.student.module.alipay.AlipayUtils;
import im.dayi.app.student.module.web.WebActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PlanListAct extends BaseActivity implements AlipayAsyncTask.AlipayResultCallback {

    /**
     * What codes mHandler switches on. The handler also uses the literals 0 and 1 for the
     * plan-list load result, and case 13 is written as a literal with the same value as
     * BILL_ORDER_SUCCESS.
     */
    private static final int PAY_SUCCESS = 11; // 充值成功
    private static final int PAY_FAILURE = 12; // 充值失败
    private static final int BILL_ORDER_SUCCESS = 13;// 购买
    private static final int BILL_ORDER_FAILURE = 14;// 购买
    private static final int RETURN_INFO_SUCCESS = 15;
    private static final int RETURN_INFO_FAILURE = 16;
    private static final int PAY_RETURN = 17;

    private UserUtils mUserUtils;

    private ImageView back_button; // 返回键
    private Button submit_button; // 确认充值

    CoreApplication mApplication;
    private ListViewForScrollView planListView; // 套餐显示
    ProgressBar progressBar; // 等待条
    CheckBox checkbox;// 是否同意充值协议 


    private TextView right; // 充值协议

    /**
     * Draws planList, header rows included, so list positions and states keys line up with
     * planList indices.
     */
    PlanListAdapter2 listAdapter;
    List<Plan> planList = new ArrayList<Plan>();
    LinearLayout right_layout;;
    /**
     * Id of the chosen plan; null until a row is tapped or generateBillOrder finds a selected
     * flag.
     */
    String planId;
    /**
     * Replaced by each request method before its API call, so only the most recent request's
     * listener is kept here.
     */
    private g mListener;

    /**
     * 显示标题
     */
    private TextView tv_title;

    /**
     * Row position as a decimal string mapped to whether that row is selected, for example "3" ->
     * true.
     */
    HashMap<String, Boolean> states = new HashMap<String, Boolean>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plan_list);
        mApplication = (CoreApplication) getApplication();
        mUserUtils = UserUtils.getInstance();
        initView();
        initData();
    }

    /**
     * Listener callbacks only post codes here, and every view change and toast happens inside this
     * switch. Codes with no case, such as BILL_ORDER_FAILURE and RETURN_INFO_SUCCESS, fall through
     * to default and show nothing.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 13:
                    b_2.e(PlanListAct.this,"bill generate ok");
                    break;
                case 0:
                    progressBar.setVisibility(View.GONE);
                    b_2.e(PlanListAct.this,getString(R.string.error_reading_data_information));
                    break;
                case 1:
                    progressBar.setVisibility(View.GONE);
                    right_layout.setVisibility(View.VISIBLE);
                    updateinfo();
                    b_2.e(PlanListAct.this,getString(R.string.please_select_a_package_to_recharge));
                    break;
                case PAY_SUCCESS:
                    // Takes the trade number from msg.obj, reports it to the server, then
                    // broadcasts a refresh and closes this screen.
                    String out_trade_no = (String) msg.obj;
                    alipayInfoReturnServer(out_trade_no);
                    b_2.a(PlanListAct.this,getString(R.string.you_have_a_successful_recharge),1);
                    AppUtil.sendRefreshBroadcast(mApplication, "im.dayi.student.action.MyCoinInfoAct", true, 1001, 0);
                    finish();
                    break;
                case PAY_FAILURE:
                    b_2.a(PlanListAct.this,getString(R.string.your_recharge_fails_please_contact_customer_service),1);
                    break;
                case RETURN_INFO_FAILURE:
                    b_2.a(PlanListAct.this,getString(R.string.background_return_failure),0);
                    break;
                case PAY_RETURN:
                    b_2.a(PlanListAct.this,getString(R.string.if_you_want_to_continue_charging_select_recharge_package),1);
                    break;
                default:
                    break;
            }
        }
    };

    protected void initView() {
        planListView = (ListViewForScrollView) findViewById(R.id.planlist_coin_list);
        listAdapter = new PlanListAdapter2(this, planList, states);
        planListView.setAdapter(listAdapter);
        tv_title = (TextView) findViewById(R.id.tv_head_center_title);
        submit_button = (Button) findViewById(R.id.planlist_submit_button);
        back_button = (ImageView) findViewById(R.id.iv_flip);
        progressBar = (ProgressBar) findViewById(R.id.planlist_progressbar);
        right = (TextView) findViewById(R.id.planlist_right);
        checkbox = (CheckBox) findViewById(R.id.planlist_checkbox);
        right_layout = (LinearLayout) findViewById(R.id.planlist_right_layout);
    }

    protected void initData() {
        tv_title.setText(getString(R.string.i_want_to_recharge));
        // The <u> tag makes the agreement text render underlined, marking it as a link.
        right.setText(Html.fromHtml("<u>" +  getString(R.string.agree_to_answering_service_agreement) + "</u>"));
        planListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Plan plan = planList.get(position);
                planId = plan.getId();
                // Makes the selection single-choice: every flag is cleared, then only the tapped
                // position gets its radio button's state. Tapping row 2 turns {"0":true,"2":false}
                // into {"0":false,"2":<checked>}.
                states = listAdapter.getmStates();
                RadioButton radiobutton = (RadioButton) view.findViewById(R.id.radio_btn);
                Iterator<String> it = states.keySet().iterator();
                while (it.hasNext()) {
                    String key = it.next();
                    states.put(key, false);
                }
                states.put(String.valueOf(position), radiobutton.isChecked());
                // Redraws the rows so the radio buttons match the updated flags.
                listAdapter.notifyDataSetChanged();
            }
        });
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 充值协议
                Intent intent = new Intent(PlanListAct.this, WebActivity.class);
                intent.putExtra("url", "https://app.example/static/bill/agreement.html");
                intent.putExtra("title", getString(R.string.user_agreement));
                startActivity(intent);
            }
        });
        submit_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The agreement box must be ticked before generateBillOrder runs; otherwise only a
                // prompt is shown.
                if (checkbox.isChecked()) {
                    generateBillOrder();
                } else {
                    b_2.e(PlanListAct.this,getString(R.string.please_agree_to_answering_service_agreement));
                }
            }
        });

        back_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        getPlanList();
    }

    /**
     * to get plans from server
     */
    public void getPlanList() {

        // onStart and onError are empty, so a failed request posts nothing and the progress bar
        // stays visible.
        mListener = new g() {
            @SuppressWarnings("unchecked")
            @Override
            public void onComplete(Object result, Map<String, Object> info) {
                List<Plan> listData = (List<Plan>) info.get("planList");
                if (listData != null) {
                    // The two type-3 Plan objects act as section headers, with names only and no
                    // id.
                    Plan part1 = new Plan();
                    part1.setType(3);
                    part1.setName(getString(R.string.coin_plan));
                    Plan part2 = new Plan();
                    part2.setType(3);
                    part2.setName(getString(R.string.monthly_plan));
                    List<Plan> tempList1 = new ArrayList<Plan>();
                    List<Plan> tempList2 = new ArrayList<Plan>();
                    // Type 1 plans go in the first group and every other type in the second.
                    // Server types [2,1,1] give [coin header, 1, 1, monthly header, 2].
                    for (Plan plan : listData) {
                        if (plan.getType() == 1) {
                            tempList1.add(plan);
                        } else {
                            tempList2.add(plan);
                        }
                    }
                    planList.add(part1);
                    planList.addAll(tempList1);
                    planList.add(part2);
                    planList.addAll(tempList2);
                    // Message 1 hides the progress bar, shows the agreement row and refreshes the
                    // list on the handler's thread.
                    mHandler.sendEmptyMessage(1);
                } else {
                    mHandler.sendEmptyMessage(0);
                }
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onError(int eCode) {
            }
        };
        // With no login no request is made, so the list stays empty and the progress bar keeps
        // showing.
        if (mUserUtils.isLogin()) {
            mApplication.apiCenter.getPlanList(mListener, mUserUtils.getUserToken(), mApplication);
        }

    }

    public void updateinfo() {
        listAdapter.notifyDataSetChanged();
    }

    /**
     * 充值
     */
    public void generateBillOrder() {
        states = listAdapter.getmStates();
        // Reads the flags for keys "0" up to size-1 and keeps the id of the last selected
        // position, so {"0":false,"1":true} sets planId to planList.get(1).getId().
        for (int i = 0; i < states.size(); i++) {
            if (states.get(String.valueOf(i))) {
                planId = planList.get(i).getId();
            }
        }

        mListener = new g() {
            @Override
            public void onComplete(Object result, Map<String, Object> info) {
                // result holds the return code as text and is compared with
                // BaseApi.RETCODE_SUCCESS after parsing.
                if (Integer.parseInt(result.toString()) == BaseApi.RETCODE_SUCCESS) {
                    Order order = (Order) info.get("order");
                    // Single quotes in the order's info URL become double quotes before the order
                    // is passed to AlipayUtils.pay, with this activity as the result callback.
                    order.setInfoUrl(order.getInfoUrl().replaceAll("\'", "\""));
                    AlipayUtils.pay(PlanListAct.this, order, PlanListAct.this);
                } else {
                    // 生成账单失败
                    mHandler.sendEmptyMessage(BILL_ORDER_FAILURE);
                }
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onError(int eCode) {
            }
        };
        // A logged-in user with no selected plan gets a prompt to choose a package.
        if (mUserUtils.isLogin() && planId == null) {
            b_2.e(this, getString(R.string.please_select_recharge_package));
        }
    }

    @Override
    public void onAlipaySuccess(Order order) {
        // Posts to mHandler so the success handling runs in the handler's switch.
        mHandler.sendEmptyMessage(PAY_SUCCESS);
    }

    @Override
    public void onAlipayFail(int errorCode, String errorMsg) {
        mHandler.sendEmptyMessage(PAY_FAILURE);
    }

    /**
     * 通知服务器录入支付宝信息
     */
    public void alipayInfoReturnServer(String out_trade_no) {
        mListener = new g() {
            @Override
            public void onStart() {
            }

            @Override
            public void onError(int eCode) {
            }

            @Override
            public void onComplete(Object result, Map<String, Object> info) {
                String status = (String) result;
                // Only the exact string "1" counts as success; an empty or any other status posts
                // RETURN_INFO_FAILURE.
                if (status.equals("") || !status.equals("1")) {
                    mHandler.sendEmptyMessage(RETURN_INFO_FAILURE);
                } else {
                    mHandler.sendEmptyMessage(RETURN_INFO_SUCCESS);
                }
            }
        };
        // Reports the trade number only for a logged-in user; otherwise nothing is sent.
        if (mUserUtils.isLogin()) {
            mApplication.apiCenter.alipayReturn(mListener, mUserUtils.getUserToken(), out_trade_no, mApplication);
        }

    }

}
