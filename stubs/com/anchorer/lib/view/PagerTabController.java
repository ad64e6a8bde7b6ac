// Stand-in for the anchorer library's com.anchorer.lib.view.PagerTabController: tabs that drive a ViewPager.
package com.anchorer.lib.view;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * Joins a ViewPager to a row of {@link PagerTabView}s: the n-th tab added stands for page n. A tab
 * click moves the pager to its page; paging (by swipe or setCurrentItem) marks the page's tab active
 * and the others inactive. The given page-change listener, if any, is added to the pager as well.
 */
public class PagerTabController {

    private final ViewPager pager;
    private final List<PagerTabView> tabs = new ArrayList<>();
    private int currentPosition = -1;

    public PagerTabController(ViewPager pager, int offscreenPageLimit, PagerAdapter adapter,
                              ViewPager.OnPageChangeListener listener) {
        this.pager = pager;
        pager.setOffscreenPageLimit(offscreenPageLimit);
        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                setTabAtPosition(position, false);
            }
        });
        if (listener != null) {
            pager.addOnPageChangeListener(listener);
        }
    }

    public void addTabViews(PagerTabView tab) {
        final int position = tabs.size();
        tabs.add(tab);
        tab.setActive(position == currentPosition);
        tab.getLayout().setOnClickListener(v -> setTabAtPosition(position, true));
    }

    /**
     * Marks the tab at {@code position} active and the others inactive; with {@code switchPage} the
     * pager is moved to that page too.
     */
    public void setTabAtPosition(int position, boolean switchPage) {
        currentPosition = position;
        for (int i = 0; i < tabs.size(); i++) {
            tabs.get(i).setActive(i == position);
        }
        if (switchPage) {
            pager.setCurrentItem(position);
        }
    }
}
