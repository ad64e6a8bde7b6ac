/*
 * Base for the app's Sherlock fragment activities: it registers each instance with AppManager in
 * onCreate and removes it in onDestroy. It also reports onResume and onPause to MobclickAgent, so
 * analytics sessions follow the activity's foreground time.
 */
package im.dayi.app.student.base;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.umeng.analytics.MobclickAgent;

import im.dayi.app.student.core.AppManager;

public class BaseSherlockFragmentActivity extends SherlockFragmentActivity{


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppManager.getAppManager().finishActivity(this);
	}
}
