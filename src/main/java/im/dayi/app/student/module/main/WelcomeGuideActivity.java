/*
 * Shows the three guide fragments as swipeable pages of a ViewPager inside the guide layout. The
 * pager's adapter serves them in a fixed order from one array built when the activity is created.
 */
package im.dayi.app.student.module.main;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import im.dayi.app.student.R;
import im.dayi.app.student.base.BaseActivity;
import im.dayi.app.student.module.main.guide.GuideOneFragment;
import im.dayi.app.student.module.main.guide.GuideThreeFragment;
import im.dayi.app.student.module.main.guide.GuideTwoFragment;

/**
 * 首次启动的引导页：三页滑动，最后一页的按钮进入主界面或登录界面。
 */
public class WelcomeGuideActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.guide);

        // The three fragments are created once per onCreate and kept in this array. getItem
        // returns the stored instance for a position instead of building a new one, and getCount
        // is the array length, so pages are added or reordered only here.
        final Fragment[] pages = {new GuideOneFragment(), new GuideTwoFragment(), new GuideThreeFragment()};
        ViewPager pager = (ViewPager) findViewById(R.id.guide_pager);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return pages[position];
            }

            @Override
            public int getCount() {
                return pages.length;
            }
        });
    }
}
