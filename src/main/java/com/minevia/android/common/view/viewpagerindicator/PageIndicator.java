package com.minevia.android.common.view.viewpagerindicator;

import android.support.v4.view.ViewPager;

/**
 * ViewPager 的页面指示器
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {

    /**
     * Binds the indicator to the pager; the indicator follows its paging from then on.
     */
    void setViewPager(ViewPager view);

    void setViewPager(ViewPager view, int initialPosition);

    void setCurrentItem(int item);

    void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

    void notifyDataSetChanged();
}
