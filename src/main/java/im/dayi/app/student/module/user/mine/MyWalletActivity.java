/*
 * Shows the user's coin balance, remaining monthly days and remaining teaching time, all read from
 * the shared UserUtils instance. onCreate binds the views, paints the stored values at once, then
 * asks apiCenter for fresh wallet info when the user is logged in. A success code from that
 * request posts MSG_SUCCESS to mHandler, which calls displayInfo again. The callback passes no
 * wallet data along; the refreshed screen re-reads the same UserUtils getters. Taps on the coin
 * row, recharge and bills entries open other screens.
 */
package im.dayi.app.student.module.user.mine;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.minevia.android.common.b.g;

import im.dayi.app.student.CoreApplication;
import im.dayi.app.student.R;
import im.dayi.app.student.base.BaseActivity;
import im.dayi.app.student.core.UserUtils;
import im.dayi.app.student.manager.webapi.BaseApi;
import im.dayi.app.student.module.web.WebActivity;

public class MyWalletActivity extends BaseActivity implements View.OnClickListener {

	private TextView mCoinView;
	private TextView mMonthDaysView;
	private TextView mTeachTimeView;
	
	private RelativeLayout mCoinLayout;
	private TextView mPayView;		// 充值
	private TextView mHistoryView;	// 账单
	
	private UserUtils mUserUtils;
	final int MSG_SUCCESS = 1;
	
	/**
	 * Created during field initialisation, so the Handler binds to the looper of the thread that
	 * builds the activity; displayInfo therefore touches the views on that thread, whatever thread
	 * the request callback runs on.
	 */
	Handler mHandler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SUCCESS:
				displayInfo();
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
		setContentView(R.layout.user_wallet);
		
		mUserUtils = UserUtils.getInstance();
		
		initView();
		// displayInfo must follow initView because it writes to the views found there; it runs
		// before updateInfo so stored values appear before any network reply.
		displayInfo();
		updateInfo();
	}

	private void initView() {
		mAbBackView = (ImageView)findViewById(R.id.public_ab_general_backicon);
		mAbTitleView = (TextView)findViewById(R.id.public_ab_general_title);
		initMenuActionbar("我的钱包");

		mCoinView = (TextView)findViewById(R.id.wallet_coin);
		mMonthDaysView = (TextView)findViewById(R.id.wallet_month_days);
		mTeachTimeView = (TextView)findViewById(R.id.wallet_time);
		mCoinLayout = (RelativeLayout)findViewById(R.id.wallet_coin_layout);
		mPayView = (TextView)findViewById(R.id.wallet_pay);
		mHistoryView = (TextView)findViewById(R.id.wallet_history);
		
		mCoinLayout.setOnClickListener(this);
		mPayView.setOnClickListener(this);
		mHistoryView.setOnClickListener(this);
	}
	
	final void displayInfo(){
		mCoinView.setText(mUserUtils.getUserCoinStr());
		mMonthDaysView.setText(mUserUtils.getUserMonthlyDaysLeft());
		mTeachTimeView.setText(mUserUtils.getUserTeachTimeLeft());
	}
	
	public void updateInfo(){
		// When logged out, no request is made and the screen keeps what displayInfo showed first.
		if(mUserUtils.isLogin()){
			CoreApplication.apiCenter.getWalletInfo(new g() {
				
				@Override
				public void onStart() {}
				
				@Override
				public void onError(int error) {}
				
				@Override
				public void onComplete(Object o) {
					// The reply object is read as an integer return code; any code other than
					// RETCODE_SUCCESS, and onError, leave the screen unchanged.
					int retCode = Integer.parseInt(o.toString());
					if(retCode == BaseApi.RETCODE_SUCCESS){
						mHandler.sendEmptyMessage(MSG_SUCCESS);
					}
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		// Views are matched by identity against the fields set in initView: recharge opens a web
		// page titled with the recharge label, bills opens MyBillsActivity, the coin row opens
		// CoinHistoryActivity.
		if(v == mPayView){
			WebActivity.gotoWebActivity(MyWalletActivity.this, "https://app.example/bill/wap/plan/android/", "充值");
		}else if(v == mHistoryView){
			startActivity(new Intent(MyWalletActivity.this, MyBillsActivity.class));
		}else if(v == mCoinLayout){
			startActivity(new Intent(MyWalletActivity.this, CoinHistoryActivity.class));
		}
	}
}
