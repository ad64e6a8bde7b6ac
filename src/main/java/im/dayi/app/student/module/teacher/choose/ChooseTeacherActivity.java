/*
 * Lets the student pick which teacher a question goes to, starting from the id and name the caller
 * passes in. The pager shows three tabs: two FollowTeacherFragment lists and one
 * RecommendTeacherFragment. The title icon opens a search screen. The screen ends through onEvent,
 * reached from back, from a search result or from a TeacherHolder posted on the default EventBus.
 * onEvent returns the teacher under the "teacher" extra with RESULT_OK and finishes.
 */
package im.dayi.app.student.module.teacher.choose;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.anchorer.lib.util.Logger;
import com.minevia.android.common.view.viewpagerindicator.PageIndicator;

import de.greenrobot.event.EventBus;

import im.dayi.app.student.R;
import im.dayi.app.student.base.BaseActivity;
import im.dayi.app.student.manager.params.TeacherHolder;
import im.dayi.app.student.model.TeacherModel;
import im.dayi.app.student.module.teacher.fragment.FollowTeacherFragment;
import im.dayi.app.student.module.teacher.fragment.RecommendTeacherFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择老师 Activity
 *
 */
public class ChooseTeacherActivity extends BaseActivity implements View.OnClickListener {
	
	/**
	 * These private keys are written only by gotoActivityForResult and read in initData, so a
	 * caller must launch through that helper to preset a teacher.
	 */
	private static final String EXTRA_TEACHER_ID = "teacher_id";
	private static final String EXTRA_TEACHER_NAME = "teacher_name";
	/**
	 * Request code for the search screen; onActivityResult matches its result against this value.
	 */
	public static final int REQUEST_CHOOSE_TEACHER = 1;
	
	private TextView currentTeacherName;
	private ImageView cancelButton;
	private ViewPager viewPager;
	private PageIndicator tabIndicator;
	private FragmentPagerAdapter pagerAdapter;
	private FollowTeacherFragment followedFragment;
	private FollowTeacherFragment historyFragment;
	private RecommendTeacherFragment recommendFragment;
	
	/* data */
	private List<Fragment> fragments;
	/**
	 * The teacher returned on exit. It comes from the launch extras and is replaced by the cancel
	 * button or a search pick, and it is never null after initData.
	 */
	private TeacherModel selectedTeacher;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.teacher_choose);
		// initTitle must run before initData, because updateTeacherName writes to the label and
		// cancel button that initTitle looks up.
		initTitle();
		initData();
		initTabs();
		// While registered, onEvent receives every TeacherHolder posted on the default bus;
		// onDestroy undoes this.
		EventBus.getDefault().register(this);
	}
	
	private void initTitle() {
		initTitleBarWithIcon();
		setupTitleBarWithIcon("向谁提问", true, R.drawable.teacher_icon_search, this);
		backIcon.setOnClickListener(this);
		currentTeacherName = (TextView) findViewById(R.id.teacher_choose_current_name);
		cancelButton = (ImageView) findViewById(R.id.teacher_choose_current_cancel);
		cancelButton.setOnClickListener(this);
	}

	private void initData() {
		Intent intent = getIntent();
		selectedTeacher = new TeacherModel();
		// A missing id extra becomes 0, so a launch without the helper shows the all-teachers
		// label.
		selectedTeacher.setId(intent.getIntExtra(EXTRA_TEACHER_ID, 0));
		selectedTeacher.setName(intent.getStringExtra(EXTRA_TEACHER_NAME));
		updateTeacherName();
	}

	private void updateTeacherName() {
		int id = selectedTeacher.getId();
		String name = selectedTeacher.getName();
		// Both checks must pass. For example, id 15 with a null name still falls back to the
		// all-teachers text and hides the cancel button.
		if( id > 0 && !TextUtils.isEmpty(name) ) {
			currentTeacherName.setText(name);
			cancelButton.setVisibility(View.VISIBLE);
		} else {
			currentTeacherName.setText("所有老师(响应快)");
			cancelButton.setVisibility(View.GONE);
		}
	}

	private void initTabs() {
		// Add order sets the page positions that getPageTitle names: 0 followed, 1 history, 2
		// recommended.
		fragments = new ArrayList<Fragment>();
		
		followedFragment = new FollowTeacherFragment();
		followedFragment.setType(1);
		followedFragment.setEntry(2);
		fragments.add(followedFragment);
		
		historyFragment = new FollowTeacherFragment();
		historyFragment.setType(2);
		historyFragment.setEntry(2);
		fragments.add(historyFragment);
		
		recommendFragment = new RecommendTeacherFragment();
		recommendFragment.setEntry(2);
		fragments.add(recommendFragment);
		
		viewPager = (ViewPager) findViewById(R.id.teacher_choose_pager);
		tabIndicator = (PageIndicator) findViewById(R.id.teacher_choose_tabs);
		pagerAdapter = new ChooseTeacherPagerAdapter(getSupportFragmentManager());
		
		// With three pages, a limit of 2 keeps every tab's fragment alive while swiping.
		viewPager.setOffscreenPageLimit(2);
		viewPager.setAdapter(pagerAdapter);
		tabIndicator.setViewPager(viewPager);
	}

	@Override
	public void onClick(View v) {
		// menuIcon opens the search screen under REQUEST_CHOOSE_TEACHER, and its pick arrives in
		// onActivityResult.
		if( v == menuIcon ) {
			startActivityForResult(new Intent(this, ChooseTeacherSearchActivity.class), REQUEST_CHOOSE_TEACHER);
		} else if( v == backIcon ) {
			onBackPressed();
		} else if( v == cancelButton ) {
			// Clearing swaps in a fresh TeacherModel without finishing, so a later exit returns
			// that unfilled model.
			selectedTeacher = new TeacherModel();
			updateTeacherName();
		}
	}

	/**
	 * super is not called. Back always returns the current selection as RESULT_OK, so the caller
	 * cannot tell back from a pick.
	 */
	@Override
	public void onBackPressed() {
		onEvent(new TeacherHolder(selectedTeacher));
	}

	public void onEvent(TeacherHolder holder) {
		Intent intent = new Intent();
		intent.putExtra("teacher", holder.getTeacher());
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.d("DYJ", "ChooseTeacherActivity -- onActivityResult: " + requestCode + ", " + resultCode);
		// A cancelled search gives no data or a different result code, and other request codes
		// belong to other screens.
		if( data != null && resultCode == RESULT_OK && requestCode == REQUEST_CHOOSE_TEACHER ) {
			TeacherModel teacher = (TeacherModel) data.getSerializableExtra("teacher");
			if( teacher != null ) {
				Logger.d("DYJ", "ChooseTeacherActivity onActivityResult: " + teacher.getId() + ", " + teacher.getName());
				selectedTeacher = teacher;
				updateTeacherName();
				// A valid search pick also ends this screen, passing the teacher straight on to
				// the original caller.
				onEvent(new TeacherHolder(selectedTeacher));
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Does nothing when activity is null. The caller's own onActivityResult sees the requestCode
	 * passed here, not REQUEST_CHOOSE_TEACHER.
	 */
	public static void gotoActivityForResult(Activity activity, int id, String name, int requestCode) {
		if( activity != null ) {
			Intent intent = new Intent(activity, ChooseTeacherActivity.class);
			intent.putExtra(EXTRA_TEACHER_ID, id);
			intent.putExtra(EXTRA_TEACHER_NAME, name);
			activity.startActivityForResult(intent, requestCode);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering stops the bus from delivering to, and holding on to, a destroyed activity.
		EventBus.getDefault().unregister(this);
	}
	
	/**
	 * Serves the shared fragments list, so its count and order come from initTabs.
	 */
	class ChooseTeacherPagerAdapter extends FragmentPagerAdapter {

		public ChooseTeacherPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}
		
		@Override
		public CharSequence getPageTitle(int position) {
			CharSequence title;
			switch (position) {
			case 0:
				title = getString(R.string.tab_teacher_followed);
				break;
			case 1:
				title = getString(R.string.tab_teacher_history);
				break;
			case 2:
				title = getString(R.string.tab_teacher_recommend);
				break;
			default:
				// Positions past 2 fall back to the base class, which returns null.
				title = super.getPageTitle(position);
				break;
			}
			return title;
		}
		
	}
	
}
