/*
 * Opens the class-hour ledger screen. After the base setup it sets the layout and the "课时流水"
 * title, then puts a new RunningRecordsFragment into the public_single_frame container, which
 * loads and shows the list.
 */
package im.dayi.app.student.module.user.running;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import im.dayi.app.student.R;
import im.dayi.app.student.base.BaseActivity;

/**
 * 课时流水[课时卡]
 * 
 */
public class RunningActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_running);
		initTitleBar(); 
		showTitle("课时流水");
		
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		RunningRecordsFragment fragment = new RunningRecordsFragment();
		ft.replace(R.id.public_single_frame, fragment).commit();
		
	}
	
	
}
