/*
 * Hosts the invite list screen. It sets the shared single-frame layout and a title bar whose menu
 * text links to the invite web page. It then puts a new InviteListFragment into the frame after
 * giving it its empty-state image and text.
 */
package im.dayi.app.student.module.user.invite;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import im.dayi.app.student.R;
import im.dayi.app.student.base.BaseActivity;
import im.dayi.app.student.module.web.WebActivity;

public class MyInviteActivity extends BaseActivity implements OnClickListener {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.public_single_frame);
		
		// menuText has to be assigned here, because onClick finds the invite button by comparing
		// the clicked view with it.
		backIcon = (ImageView)findViewById(R.id.public_ab_general_backicon);
		titleText = (TextView)findViewById(R.id.public_ab_general_title);
		menuText = (TextView)findViewById(R.id.public_ab_general_menu);
		
		// This activity is passed as the click listener, so a tap on the title-bar menu text
		// reaches onClick below.
		setupTitleBar("我的邀请", true, "去邀请", this);
		
		InviteListFragment inviteListFragment = new InviteListFragment();
		// The empty layout is set on the fragment before the transaction, so it is ready before
		// the fragment's views exist.
		inviteListFragment.initEmptyLayout(R.drawable.empty_invitation, "你还没有邀请过好友");
		FragmentManager frgManager = getSupportFragmentManager();
		FragmentTransaction tran = frgManager.beginTransaction();
        tran.replace(R.id.public_single_frame, inviteListFragment);
        // The commit goes ahead even after the activity state has been saved, and such a commit
        // can be lost if the activity is later restored.
        tran.commitAllowingStateLoss();
	}

	@Override
	public void onClick(View v) {
		// Clicks from any view other than the menu text are ignored.
		if (v == menuText) {
			WebActivity.gotoWebActivity(this, "https://student-app.example/api/app/student/ios/invite/view/", "邀请好友");
		}
	}

}
