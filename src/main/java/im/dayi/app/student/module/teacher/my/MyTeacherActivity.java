/*
 * Shows the student's teachers as two swipeable tabs, both FollowTeacherFragment lists. Type 1
 * holds followed teachers and type 2 holds history. Each list has operations shown, entry 1 and
 * its own empty-state message. initTabs fills the fragments list that MyTeacherPagerAdapter
 * serves, and the PageIndicator takes its tab titles from getPageTitle.
 */
package im.dayi.app.student.module.teacher.my;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.minevia.android.common.view.viewpagerindicator.PageIndicator;

import im.dayi.app.student.R;
import im.dayi.app.student.base.BasePicAskActivity;
import im.dayi.app.student.module.teacher.fragment.FollowTeacherFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的老师 Activity
 *
 */
public class MyTeacherActivity extends BasePicAskActivity {

	private ViewPager viewPager;
	private PageIndicator tabIndicator;
	private FragmentPagerAdapter pagerAdapter;
	private FollowTeacherFragment followedFragment;
	private FollowTeacherFragment historyFragment;
	
	/* data */
	private List<Fragment> fragments;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_teacher);
		initTitle();
		initTabs();
	}
	
	private void initTitle() {
		initTitleBar();
		showTitle("我的老师");
	}
	
	private void initTabs() {
		// Add order sets the positions named in getPageTitle: 0 followed, 1 history.
		fragments = new ArrayList<Fragment>();
		
		followedFragment = new FollowTeacherFragment();
		followedFragment.setType(1);
		followedFragment.setDisplayOperations(true);
		followedFragment.initEmptyLayout(R.drawable.empty_teacher_result, "还没有关注任何老师");
		followedFragment.setEntry(1);
		fragments.add(followedFragment);
		
		historyFragment = new FollowTeacherFragment();
		historyFragment.setType(2);
		historyFragment.setDisplayOperations(true);
		historyFragment.initEmptyLayout(R.drawable.empty_teacher_result, "还没有任何老师辅导过您");
		historyFragment.setEntry(1);
		fragments.add(historyFragment);
		
		viewPager = (ViewPager) findViewById(R.id.my_teacher_pager);
		tabIndicator = (PageIndicator) findViewById(R.id.my_teacher_tabs);
		pagerAdapter = new MyTeacherPagerAdapter(getSupportFragmentManager());
		
		// A limit of 2 covers both pages, so neither fragment is destroyed when swiping.
		viewPager.setOffscreenPageLimit(2);
		viewPager.setAdapter(pagerAdapter);
		tabIndicator.setViewPager(viewPager);
	}
	
	/**
	 * Backed by the activity's fragments list, so its count always equals the number of tabs added
	 * in initTabs.
	 */
	class MyTeacherPagerAdapter extends FragmentPagerAdapter {

		public MyTeacherPagerAdapter(FragmentManager fm) {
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
			default:
				// Any position past 1 falls back to the base class, which returns null.
				title = super.getPageTitle(position);
				break;
			}
			return title;
		}
		
	}
	
}
