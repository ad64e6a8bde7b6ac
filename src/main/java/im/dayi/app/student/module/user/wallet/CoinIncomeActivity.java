/*
 * Shows the coin screen: a single frame holding CoinIncomeFragment, under a title bar whose "流水记录"
 * action opens TradeHistoryActivity through onRecordsClick. The fragment is committed with
 * commitAllowingStateLoss, so a commit made after state is saved does not throw.
 */
package im.dayi.app.student.module.user.wallet;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import im.dayi.app.student.R;
import im.dayi.app.student.base.BaseActivity;

/**
 * 我的金币
 *
 */
public class CoinIncomeActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.public_single_frame);
		initTitleBar();
		setupTitleBar("我的金币", true, "流水记录", this::onRecordsClick);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.public_single_frame, new CoinIncomeFragment())
				.commitAllowingStateLoss();
	}

	private void onRecordsClick(View v) {
		startActivity(new Intent(this, TradeHistoryActivity.class));
	}
}
