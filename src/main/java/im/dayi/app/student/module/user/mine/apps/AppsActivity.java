/*
 * Shows the recommended-apps screen: a single-frame layout and a title bar, with an AppsFragment
 * placed in the frame to load and list the apps.
 */
package im.dayi.app.student.module.user.mine.apps;

import android.os.Bundle;

import im.dayi.app.student.R;
import im.dayi.app.student.base.BaseActivity;

/**
 * 应用推荐
 */
public class AppsActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.public_single_frame);
		initTitleBar();
		showTitle("应用推荐");
		// Runs on every creation, so a recreated activity swaps any restored fragment for a fresh
		// one.
		getSupportFragmentManager().beginTransaction().replace(R.id.public_single_frame, new AppsFragment()).commitAllowingStateLoss();
	}
}
