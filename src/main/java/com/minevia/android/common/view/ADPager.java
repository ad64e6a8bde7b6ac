/*
 * Shows a looping banner of poster images. setImageUrl fills the URL list that the inner
 * ImageAdapter reads, rebuilds one dot per page and resets to page 0, and each page change
 * recolors the dots. Auto-play runs through a main-thread Handler that reposts nextPage every
 * interval milliseconds while autoPlay is on; attaching or detaching the view restarts or stops
 * that loop. A click on a page passes its index to the registered listener.
 */
package com.minevia.android.common.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.minevia.android.common.util.ImageUtils;
import com.minevia.android.common.util.ViewUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import im.dayi.app.student.R;
import im.dayi.app.student.model.json.Notice;

import java.util.ArrayList;
import java.util.List;

/**
 * 广告轮播：每页一张公告海报，底部圆点指示当前页，可自动翻页（到最后一页后回到第一页），点击页面通知监听者。
 */
public class ADPager extends FrameLayout {

    public interface PageClickListener {
        void onPageClick(int index);
    }

    private final ViewPager viewPager;
    private final LinearLayout dotsLayout;
    /**
     * Read by both the adapter and the auto-play runnable; only setImageUrl changes it, and it
     * then notifies the adapter.
     */
    private final List<String> imageUrls = new ArrayList<String>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final DisplayImageOptions options = ImageUtils.getDisplayImageOptions(R.drawable.default_banner);
    private PageClickListener pageClickListener;
    private boolean autoPlay;
    private int interval;

    private final Runnable nextPage = new Runnable() {
        @Override
        public void run() {
            // With one page or none there is nothing to flip to, and an empty list would make the
            // modulo divide by zero. For example, on page 2 of 3, (2 + 1) % 3 wraps back to page
            // 0.
            if (autoPlay && imageUrls.size() > 1) {
                viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % imageUrls.size());
            }
            // Reposting keeps the loop going; scheduleNext stops it once autoPlay is false.
            scheduleNext();
        }
    };

    public ADPager(Context context) {
        this(context, null);
    }

    public ADPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        dotsLayout = new LinearLayout(context);
        LayoutParams dotsParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        dotsParams.bottomMargin = ViewUtils.dp2px(context, 8);
        addView(dotsLayout, dotsParams);
        viewPager.setAdapter(new ImageAdapter());
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Keeps the dots in step with both swipes and auto-play flips.
                selectDot(position);
            }
        });
    }

    /**
     * Shows one page per notice, with its poster image, starting again at the first page.
     */
    public void setImageUrl(List<Notice> notices) {
        imageUrls.clear();
        for (Notice notice : notices) {
            imageUrls.add(notice.getPoster());
        }
        // Together with POSITION_NONE in the adapter, this makes the pager rebuild every page from
        // the new list.
        viewPager.getAdapter().notifyDataSetChanged();
        viewPager.setCurrentItem(0, false);
        dotsLayout.removeAllViews();
        int size = ViewUtils.dp2px(getContext(), 6);
        for (int i = 0; i < imageUrls.size(); i++) {
            View dot = new View(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            // Half the dot size on each side leaves a gap of one dot width between neighbours: 6dp
            // dots sit 6dp apart.
            params.leftMargin = params.rightMargin = size / 2;
            dotsLayout.addView(dot, params);
        }
        // A single page needs no indicator.
        dotsLayout.setVisibility(imageUrls.size() > 1 ? VISIBLE : GONE);
        // Called directly because the new dots have no background yet, and setCurrentItem(0)
        // reports no selection when the pager was already on page 0.
        selectDot(0);
    }

    private void selectDot(int position) {
        for (int i = 0; i < dotsLayout.getChildCount(); i++) {
            // A fresh oval for each dot: opaque white for the current page and half-transparent
            // white for the others. A position out of range leaves every dot dim.
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(i == position ? 0xFFFFFFFF : 0x80FFFFFF);
            dotsLayout.getChildAt(i).setBackground(dot);
        }
    }

    /**
     * @param interval milliseconds between pages
     */
    public void setAutoPlay(boolean autoPlay, int interval) {
        this.autoPlay = autoPlay;
        this.interval = interval;
        // Restarts the timer, so the next flip comes a full interval after this call; turning
        // autoPlay off cancels any pending flip.
        scheduleNext();
    }

    private void scheduleNext() {
        // Removing first leaves at most one pending runnable, so repeated calls never stack
        // timers.
        handler.removeCallbacks(nextPage);
        if (autoPlay) {
            handler.postDelayed(nextPage, interval);
        }
    }

    public void setOnPageClickListener(PageClickListener listener) {
        pageClickListener = listener;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the flips while the view is off screen; onAttachedToWindow resumes them if
        // autoPlay is still on.
        handler.removeCallbacks(nextPage);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        scheduleNext();
    }

    private class ImageAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return imageUrls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // Marks every page as changed on notifyDataSetChanged, so no page stays bound to an
            // old URL.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            ImageView imageView = new ImageView(container.getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ImageLoader.getInstance().displayImage(imageUrls.get(position), imageView, options);
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (pageClickListener != null) {
                        // The index is fixed when the page is created; after setImageUrl the
                        // rebuilt pages carry new listeners with current indexes.
                        pageClickListener.onPageClick(position);
                    }
                }
            });
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
