/*
 * Shows one FollowTeacherFragment list of type 2, with operations displayed and an empty-state
 * message, under a "my teachers" title in a single frame.
 */
package im.dayi.app.student.module.teacher.my;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.ImageView;
import android.widget.TextView;

import im.dayi.app.student.R;
import im.dayi.app.student.base.BasePicAskActivity;
import im.dayi.app.student.module.teacher.fragment.FollowTeacherFragment;

/**
 * 辅导过我的老师 Activity
 *
 */
public class MyTeachTeacherActivity extends BasePicAskActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.public_single_frame);
		// The inherited backIcon and titleText fields are bound here to this layout's action-bar
		// views, rather than through initTitleBar as MyTeacherActivity does.
		backIcon = (ImageView) findViewById(R.id.public_ab_general_backicon);
		titleText = (TextView) findViewById(R.id.public_ab_general_title);
		showTitle("我的老师");
		// Unlike the tabs in MyTeacherActivity, this fragment gets no setEntry call.
		Fragment fragment = new FollowTeacherFragment();
		((FollowTeacherFragment)fragment).setType(2);
		((FollowTeacherFragment)fragment).setDisplayOperations(true);
		((FollowTeacherFragment)fragment).initEmptyLayout(R.drawable.empty_teacher_result, "还没有任何老师辅导过您");
		getSupportFragmentManager().beginTransaction().replace(R.id.public_single_frame, fragment).commitAllowingStateLoss();
	}
	
}
