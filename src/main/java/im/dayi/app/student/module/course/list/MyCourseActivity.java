/*
 * Shows the student's courses in four swipeable tabs, each a CourseListFragment filtered by a
 * different status. onCreate sets the title, builds the fragments and the pager, and then
 * registers a broadcast receiver that stays registered until onDestroy. When an evaluation
 * succeeds, the receiver updates the matching row in the all-courses tab in place and reloads the
 * waiting-for-evaluation tab. The order of the fragment list has to match the titles in
 * getPageTitle.
 */
package im.dayi.app.student.module.course.list;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.minevia.android.common.view.viewpagerindicator.PageIndicator;

import im.dayi.app.student.R;
import im.dayi.app.student.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class MyCourseActivity extends BaseActivity {
    /**
     * Fragments in tab order; the pager adapter reads this list directly.
     */
    private List<Fragment> fragments;
    private ViewPager viewPager;

    private PageIndicator tabs;
    private FragmentPagerAdapter pagerAdapter;
    /**
     * Kept so onDestroy can unregister the same instance.
     */
    private EvaluateSuccessReceiver evaluateReceiver;
    private CourseListFragment allCourses;
    private CourseListFragment unstartedCourses;
    private CourseListFragment inProcessCourses;
    private CourseListFragment waitingEvaluateCourses;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.my_course);

        initToolbar();
        initPager();
        registerEvaluateReceiver();
    }

    private void initToolbar() {
        initTitleBar();
        showTitle("我的课程");
    }

    private void initPager() {
        // One list per tab: all, unstarted, in process, waiting for evaluation
        this.fragments = new ArrayList();
        this.allCourses = new CourseListFragment();
        // Each status is passed through to its tab's request URL; the last tab uses 4, the same
        // status for which the adapter shows the evaluate button.
        this.allCourses.setStatus(10);
        this.fragments.add(this.allCourses);
        this.unstartedCourses = new CourseListFragment();
        this.unstartedCourses.setStatus(1);
        this.fragments.add(this.unstartedCourses);
        this.inProcessCourses = new CourseListFragment();
        this.inProcessCourses.setStatus(2);
        this.fragments.add(this.inProcessCourses);
        this.waitingEvaluateCourses = new CourseListFragment();
        this.waitingEvaluateCourses.setStatus(4);
        this.fragments.add(this.waitingEvaluateCourses);
        this.viewPager = (ViewPager) findViewById(R.id.my_course_pager);
        this.tabs = (PageIndicator) findViewById(R.id.my_course_tabs);
        this.pagerAdapter = new CourseTabPagerAdapter(getSupportFragmentManager());
        // A limit of 4 keeps every other page alive around the current one, so all four fragments
        // stay created and the receiver can reach them.
        this.viewPager.setOffscreenPageLimit(4);
        this.viewPager.setAdapter(this.pagerAdapter);
        // Attached after setAdapter so the indicator sees the pages and their titles.
        this.tabs.setViewPager(this.viewPager);
    }

    private void registerEvaluateReceiver() {
        this.evaluateReceiver = new EvaluateSuccessReceiver();
        // Registration here pairs with the unregister in onDestroy.
        registerReceiver(this.evaluateReceiver, new IntentFilter("action_evaluate_course_success"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistered here so the receiver does not outlive the activity.
        if (this.evaluateReceiver != null) {
            unregisterReceiver(this.evaluateReceiver);
        }
    }

    class CourseTabPagerAdapter extends FragmentPagerAdapter {
        public CourseTabPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            // Position indexes the fragments list directly, so pages keep the order set in
            // initPager.
            return (Fragment) MyCourseActivity.this.fragments.get(position);
        }

        @Override
        public int getCount() {
            return MyCourseActivity.this.fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            CharSequence title;
            switch (position) {
                case 0:
                    title = MyCourseActivity.this.getString(R.string.tab_course_all);
                    break;
                case 1:
                    title = MyCourseActivity.this.getString(R.string.tab_course_unstarted);
                    break;
                case 2:
                    title = MyCourseActivity.this.getString(R.string.tab_course_inprocess);
                    break;
                case 3:
                    title = MyCourseActivity.this.getString(R.string.tab_course_waiting_evaluate);
                    break;
                default:
                    // Positions past 3 fall back to the base class's title.
                    title = super.getPageTitle(position);
                    break;
            }
            return title;
        }
    }

    class EvaluateSuccessReceiver extends BroadcastReceiver {
        @Override // android.content.BroadcastReceiver
        public void onReceive(Context context, Intent intent) {
            // Missing extras read as 0 for both type and id.
            int courseType = intent.getIntExtra("course_type", 0);
            int courseId = intent.getIntExtra("course_id", 0);
            // All-courses rows are changed in place to status 3, which hides their evaluate areas,
            // while the waiting tab is refreshed from the server instead.
            if (MyCourseActivity.this.allCourses != null) {
                MyCourseActivity.this.allCourses.evaluateCourseSuccess(courseType, courseId);
            }
            if (MyCourseActivity.this.waitingEvaluateCourses != null) {
                MyCourseActivity.this.waitingEvaluateCourses.startRefresh();
            }
        }
    }
}
