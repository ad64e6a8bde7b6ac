// Stand-in for the anchorer library's com.anchorer.lib.view.PagerTabController: tabs that follow a ViewPager.
package com.anchorer.lib.view;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Sets the adapter on the pager, keeps offscreenPageLimit pages on each side, marks the tab of the
 * shown page active, and turns the pager to a tab's page when the tab is clicked. The optional
 * listener hears the pager's page changes too.
 */
public class PagerTabController {

    private final ViewPager pager;
    private final List<PagerTabView> tabViews = new ArrayList<PagerTabView>();

    public PagerTabController(ViewPager pager, int offscreenPageLimit, PagerAdapter adapter,
            final ViewPager.OnPageChangeListener listener) {
        this.pager = pager;
        pager.setOffscreenPageLimit(offscreenPageLimit);
        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (listener != null) listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                setTabAtPosition(position, false);
                if (listener != null) listener.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (listener != null) listener.onPageScrollStateChanged(state);
            }
        });
    }

    public void addTabViews(PagerTabView tabView) {
        final int position = tabViews.size();
        tabViews.add(tabView);
        tabView.setActive(position == pager.getCurrentItem());
        if (tabView.getLayout() != null) {
            tabView.getLayout().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setTabAtPosition(position, true);
                }
            });
        }
    }

    /**
     * Marks the tab at position active and the others normal; with movePager the pager also turns
     * to that page.
     */
    public void setTabAtPosition(int position, boolean movePager) {
        for (int i = 0; i < tabViews.size(); i++) {
            tabViews.get(i).setActive(i == position);
        }
        if (movePager && pager.getCurrentItem() != position) {
            pager.setCurrentItem(position);
        }
    }
}
