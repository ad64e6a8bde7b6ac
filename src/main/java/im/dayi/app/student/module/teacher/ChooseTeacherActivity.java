/*
 * Presents three swipeable teacher lists (followed, past tutors and recommended) and returns the
 * teacher the student picks to the calling activity. Each list fragment gets this activity as its
 * ChooseTeacherCallback, so a tap in any tab ends in onChooseTeacher. That method puts the teacher
 * in the result intent under "teacher", sets RESULT_OK and finishes. The action-bar button instead
 * returns an empty TeacherModel to mean every teacher.
 */
package im.dayi.app.student.module.teacher;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.minevia.android.common.view.viewpagerindicator.g;

import im.dayi.app.student.R;
import im.dayi.app.student.base.BaseActivity;
import im.dayi.app.student.model.TeacherModel;
import im.dayi.app.student.module.teacher.list.RecommendTeacherListFragment;
import im.dayi.app.student.module.teacher.list.RelatedTeacherListFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>Title:Dayi</p>
 * <p>Description:选择老师Activity</p>
 */
public class ChooseTeacherActivity extends BaseActivity implements View.OnClickListener, ChooseTeacherCallback {

    /**
     * Page order is fixed as 0 followed, 1 history, 2 recommended; the adapter's titles and the
     * type it reapplies in instantiateItem depend on this order.
     */
    private List<Fragment> mFragments;
    private RelatedTeacherListFragment mHistoryTeacherFragment;
    private RelatedTeacherListFragment mFollowTeacherFragment;
    private RecommendTeacherListFragment mRecommendTeacherFragment;

    private ViewPager mViewPager;
    private g mPageIndicator;
    private FragmentPagerAdapter mPagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.teacher_choose);

        initAb();
        initViewPager();
    }

    private void initAb() {
        findViewsFromGeneralAb();
        initMenuActionbar("向谁提问", true, "@所有老师", this);
    }

    private void initViewPager() {
        mFragments = new ArrayList<Fragment>();
        mFollowTeacherFragment = new RelatedTeacherListFragment();
        // Type 1 lists followed teachers and type 2 past tutors; instantiateItem recomputes these
        // as position plus one, so the two must stay in step.
        mFollowTeacherFragment.setType(1);
        mFollowTeacherFragment.setCallback(this);
        mFragments.add(mFollowTeacherFragment);

        mHistoryTeacherFragment = new RelatedTeacherListFragment();
        mHistoryTeacherFragment.setType(2);
        mHistoryTeacherFragment.setCallback(this);
        mFragments.add(mHistoryTeacherFragment);

        mRecommendTeacherFragment = new RecommendTeacherListFragment();
        mRecommendTeacherFragment.setCallback(this);
        mFragments.add(mRecommendTeacherFragment);

        mViewPager = (ViewPager) findViewById(R.id.teacher_choose_pager);
        mPageIndicator = (g) findViewById(R.id.teacher_choose_tabs);

        mPagerAdapter = new TeacherPagerAdapter(getSupportFragmentManager());

        // A limit of 2 keeps all three pages alive at once, so switching tabs does not rebuild the
        // lists.
        mViewPager.setOffscreenPageLimit(2);
        mViewPager.setAdapter(mPagerAdapter);
        mPageIndicator.setViewPager(mViewPager);
    }

    @Override
    public void onClick(View v) {
        if (v == mAbMenuView) {
            // 选择所有老师
            onChooseTeacher(new TeacherModel());
        }
    }

    @Override
    public void onChooseTeacher(TeacherModel teacher) {
        // Passing the teacher through putExtra requires TeacherModel to be Serializable or
        // Parcelable.
        Intent intent = new Intent();
        intent.putExtra("teacher", teacher);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * <p>Title:Dayi</p>
     * <p>Description:传递ViewPager的适配器</p>
     */
    class TeacherPagerAdapter extends FragmentPagerAdapter {

        public TeacherPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the prebuilt instance; the FragmentManager calls this only when it holds no
            // fragment for the position yet.
            return mFragments.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Fragments restored by the FragmentManager skip getItem, so type and callback are set here.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            if (position == 0 || position == 1) {
                RelatedTeacherListFragment related = (RelatedTeacherListFragment) fragment;
                // Position plus one gives type 1 for page 0 and type 2 for page 1, matching
                // initViewPager.
                related.setType(position + 1);
                related.setCallback(ChooseTeacherActivity.this);
            } else if (position == 2) {
                ((RecommendTeacherListFragment) fragment).setCallback(ChooseTeacherActivity.this);
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // Always three, the size of mFragments.
            return mFragments.size();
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
