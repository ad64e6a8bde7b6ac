/*
 * Hosts NotificationListFragment under an action bar titled "通知" whose menu item marks every
 * notification as read. onCreate sets the layout, binds the inherited action bar views, configures
 * the fragment's empty state and places it in the single frame.
 */
package im.dayi.app.student.module.msg;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import im.dayi.app.student.R;
import im.dayi.app.student.base.BaseActivity;

public class NotificationListActivity extends BaseActivity implements View.OnClickListener{

	private NotificationListFragment mNotiFragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.public_single_frame);
		
		// mAbMenuView is filled here so that onClick can compare the tapped view against it.
		mAbBackView = (ImageView)findViewById(R.id.public_ab_general_backicon);
		mAbTitleView = (TextView)findViewById(R.id.public_ab_general_title);
		mAbMenuView = (TextView)findViewById(R.id.public_ab_general_menu);
		
		initMenuActionbar("通知", true, "全部已读", this);
		
		mNotiFragment = new NotificationListFragment();
		// The empty layout is set before the fragment is added, so it is ready before the fragment
		// is shown.
		mNotiFragment.initEmptyLayout(R.drawable.empty_teacher_result, "暂时没有通知");
		// commitAllowingStateLoss still commits if the state has already been saved, at the cost
		// that the change may not be restored.
		getSupportFragmentManager().beginTransaction().replace(R.id.public_single_frame, mNotiFragment).commitAllowingStateLoss();
	}

	@Override
	public void onClick(View v) {
		if (v == mAbMenuView) {
			mNotiFragment.readAll();
		}
	}
}
