/*
 * Runs the teacher search full-screen in a single frame and hands the chosen teacher back to
 * whoever started it. A TeacherHolder posted on the default EventBus reaches onEvent, which stores
 * the teacher under "teacher" with RESULT_OK and finishes; this is the extra ChooseTeacherActivity
 * reads.
 */
package im.dayi.app.student.module.teacher.choose;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import de.greenrobot.event.EventBus;

import im.dayi.app.student.R;
import im.dayi.app.student.base.BaseActivity;
import im.dayi.app.student.manager.params.TeacherHolder;
import im.dayi.app.student.module.teacher.browse.TeacherSearchFragment;

public class ChooseTeacherSearchActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 搜索作为一个全屏的视图，因此不需要title
		setContentView(R.layout.public_single_frame);
		findViewById(R.id.public_single_frame_ab).setVisibility(View.GONE);
		// 通过fragment显示实现
		Fragment fragment = new TeacherSearchFragment();
		((TeacherSearchFragment)fragment).setEntry(1);
		// commitAllowingStateLoss does not throw if state was already saved, but the transaction
		// may then be lost on restore.
		getSupportFragmentManager().beginTransaction().replace(R.id.public_single_frame, fragment).commitAllowingStateLoss();
		// Registration lasts until onDestroy and lets onEvent receive the selection.
		EventBus.getDefault().register(this);
	}
	
	public void onEvent(TeacherHolder holder) {
		Intent intent = new Intent();
		intent.putExtra("teacher", holder.getTeacher());
		setResult(Activity.RESULT_OK, intent);
		finish();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
	
}
