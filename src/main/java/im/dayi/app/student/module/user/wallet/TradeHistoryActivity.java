package im.dayi.app.student.module.user.wallet;

import android.os.Bundle;

import im.dayi.app.student.R;
import im.dayi.app.student.base.BaseActivity;

/**
 * 流水记录
 *
 */
public class TradeHistoryActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.public_single_frame);

			initTitleBar();
			showTitle("流水记录");
			// Hosts TradeHistoryFragment2, the coin log. commitAllowingStateLoss avoids an exception if
			// the state is already saved.
			getSupportFragmentManager()
					.beginTransaction()
					.replace(R.id.public_single_frame, new TradeHistoryFragment2())
					.commitAllowingStateLoss();
	}
}
