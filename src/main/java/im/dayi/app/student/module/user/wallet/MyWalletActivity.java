/*
 * Shows the wallet: balance, coin count and remaining class time, first filled from the values
 * stored in UserPrefs. When the user is logged in, updateInfo asks the app services for wallet
 * info. The reply comes back through the handler as a WHAT_WALLET_INFO message, and
 * handleWalletMessage keeps the WalletModel and redraws. The recharge links for balance and coins
 * come only from that model, so those taps do nothing until it arrives, while the tutoring package
 * link and the phone icon work at once.
 */
package im.dayi.app.student.module.user.wallet;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.minevia.android.common.util.AppPreferences;

import im.dayi.app.student.CoreApplication;
import im.dayi.app.student.R;
import im.dayi.app.student.base.BaseActivity;
import im.dayi.app.student.manager.prefs.UserPrefs;
import im.dayi.app.student.model.json.WalletModel;
import im.dayi.app.student.module.web.WebActivity;

/**
 * 钱包
 *
 */
public class MyWalletActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Passed as the third argument of getWalletInfo.
     */
    private final static int NO_VALUE = -1;
    //View
    private TextView balanceText, coinText, timeText, payText, goBuyText; //余额、课时卡、金币
    private RelativeLayout balanceLayout, coinLayout, coachLayout;
    //功能
    private UserPrefs userManager;      // 用户信息SharedPreference
    private AppPreferences walletManager;// 钱包信息的SharedPreference
    //消息
    private WalletModel walletModel;       // 获取用户的信息并且显示在界面上
    // 使用wallet接口
    final int WHAT_WALLET_INFO = 1;
    /**
     * Created during field setup on the main thread, so this Handler uses that thread's looper and
     * wallet messages are handled there.
     */
    private Handler handler = new Handler(this::handleWalletMessage);

    boolean handleWalletMessage(Message msg) {
        switch (msg.what) {
            case WHAT_WALLET_INFO:
                walletModel = (WalletModel) msg.obj;
                refreshViews();
                break;
            default:
                break;
        }
        // Returning false lets the Handler also run its own handleMessage, which a plain Handler
        // leaves empty.
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_wallet);
        
        userManager = UserPrefs.getInstance();
        walletManager = AppPreferences.getInstance();

        initViews();
        refreshViews();
        updateInfo();
    }

    private void initViews() {
        initTitleBarWithIcon();
        setupTitleBarWithIcon("我的钱包", true, R.drawable.my_wallet_phone, this);
        
        balanceText = (TextView) findViewById(R.id.wallet_balance);
        coinText = (TextView) findViewById(R.id.wallet_coin);
        timeText = (TextView) findViewById(R.id.wallet_time);
        balanceLayout = (RelativeLayout) findViewById(R.id.wallet_balance_layout);
        coinLayout = (RelativeLayout) findViewById(R.id.wallet_coin_layout);
        coachLayout = (RelativeLayout) findViewById(R.id.wallet_coach_layout);
        payText = (TextView) findViewById(R.id.wallet_pay);
        
        goBuyText = (TextView) findViewById(R.id.wallet_go_buy);
        
        balanceLayout.setOnClickListener(this);
        coinLayout.setOnClickListener(this);
        payText.setOnClickListener(this);
        coachLayout.setOnClickListener(this);
        goBuyText.setOnClickListener(this);

    }

    /**
     * The texts are read again from UserPrefs, not from walletModel; the model only supplies the
     * charge URLs.
     */
    private void refreshViews() {
        //刷新余额
        balanceText.setText(userManager.getUserBalance());
        //刷新金币
        coinText.setText(String.format("%s金币", userManager.getUserCoinStr()));
        //课时卡的剩余时间
        timeText.setText(userManager.getUserTeachTimeLeft());
    }

    public void updateInfo() {
        // A logged-out user sends no request, so walletModel stays null and the balance and coin
        // taps stay inactive.
        if (userManager.isLogin()) {
            CoreApplication.appServices.getWalletInfo(handler, WHAT_WALLET_INFO, NO_VALUE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.public_ab_icon_menu:
                // ACTION_DIAL opens the dialer with the number filled in and does not place the
                // call.
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:4000000000")));
                break;
            // The pay text and the balance row share one branch and open the same balance recharge
            // page.
            case R.id.wallet_pay:
            case R.id.wallet_balance_layout:
                if (walletModel == null) {
                    break;
                }
                WebActivity.gotoWebActivity(this, walletModel.getBalance_charge_url(), "充值余额");
                break;
            case R.id.wallet_coin_layout:
                if (walletModel == null) {
                    break;
                }
                Log.e("onClick: ", walletModel.getCoin_charge_url());
                WebActivity.gotoWebActivity(this, walletModel.getCoin_charge_url(), "充值金币");
                break;
            case R.id.wallet_coach_layout:
            case R.id.wallet_go_buy:
                WebActivity.gotoWebActivity(this, userManager.getO2oPackageRechargeUrl(), "一对一辅导", true);
                break;
            default:
                break;
        }
    }
}
