/*
 * Leaves the welcome pages. It opens the main screen if the user is logged in or login is not
 * enforced, otherwise the login screen, and then finishes the welcome activity.
 */
package im.dayi.app.student.adapter;

import android.content.Intent;
import android.view.View;

import im.dayi.app.student.activity.LoginAct;
import im.dayi.app.student.activity.MainFrameAct;

class WelcomeStartClickListener implements View.OnClickListener{
	final WelcomeAdapter adapter;
	
	WelcomeStartClickListener(WelcomeAdapter welcomeAdapter){
		adapter=welcomeAdapter;
	}

	@Override
	public void onClick(View v) {
		boolean isLogined = adapter.mUserUtils.isLogin();
		// The enforce flag is the boolean returned for the key pref_login_enforce; with it true
		// and no login, LoginAct opens.
		boolean isEnforceLogin = adapter.mPref.b("pref_login_enforce");
		Intent intent = new Intent();
		if(isLogined || !isEnforceLogin){
			intent.setClass(adapter.mActivity, MainFrameAct.class);
		} else{
			intent.setClass(adapter.mActivity, LoginAct.class);
		}

		// Both target screens receive the enterMainFrame extra set to true.
		intent.putExtra("enterMainFrame", true);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		adapter.mActivity.startActivity(intent);
		adapter.mActivity.finish();
	}

}
