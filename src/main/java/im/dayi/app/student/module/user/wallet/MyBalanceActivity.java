/*
 * Shows the balance detail screen. The balance and the cumulative consumption are read from
 * UserPrefs once in onCreate, and a TradeHistoryFragment in frame_recharge_history lists the
 * history below them. Nothing in this activity reads those values again later.
 */
package im.dayi.app.student.module.user.wallet;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.minevia.android.common.util.ContextUtils;

import im.dayi.app.student.R;
import im.dayi.app.student.base.BaseActivity;
import im.dayi.app.student.manager.prefs.UserPrefs;

/**
 * 我的余额
 *
 */
public class MyBalanceActivity extends BaseActivity {

    //View
    private TextView balanceText, accumulateText; //余额、累计消费的代一点（余额明细）
    //功能
    private UserPrefs userManager;      // 用户信息SharedPreference
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_wallet_balance);
        userManager = UserPrefs.getInstance();

        initViews();
        refreshViews();

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        TradeHistoryFragment fragment = new TradeHistoryFragment();
        // commitAllowingStateLoss lets the commit go through even after state was saved, at the
        // cost that such a commit may not be restored.
        ft.replace(R.id.frame_recharge_history, fragment).commitAllowingStateLoss();
    }

    private void initViews() {
        initTitleBar();
        showTitle("余额明细");
        
        balanceText = (TextView) findViewById(R.id.balance_amount);
        accumulateText = (TextView) findViewById(R.id.balance_accumulate);
    }

    private void refreshViews() {
        //刷新余额
        balanceText.setText(userManager.getUserBalance());
        //刷新累计消费的代一点
        String msg = ContextUtils.getString(R.string.wallet_balance_accumulate, userManager.getCosumeDayipoint());
        // Only the part after the first colon is colored: "累计:12" colors "12". With no colon,
        // indexOf gives -1, so the span starts at 0 and the whole text is colored. Because the
        // span is end-inclusive, text appended at the end would take the color too.
        SpannableStringBuilder style = new SpannableStringBuilder(msg);
        //冒号之后部分的颜色
        style.setSpan(new ForegroundColorSpan(ContextUtils.getColor(R.color.my_wallet_balance)), msg.indexOf(":") + 1, msg.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        accumulateText.setText(style);

    }
}
