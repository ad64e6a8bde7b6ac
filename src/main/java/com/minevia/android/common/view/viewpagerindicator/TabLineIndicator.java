/*
 * Draws page titles spaced evenly across the view, with a colored bar under the current page, and
 * keeps both in step with a ViewPager. setViewPager registers this view as the pager's page change
 * listener. The scroll and selection callbacks then store currentPage and positionOffset and
 * request a redraw, and onDraw reads those values to color the nearest title and place the sliding
 * bar. A release after little finger movement selects the tab under the finger. Scroll-state and
 * selection events are passed on to the listener given to setListener.
 */
package com.minevia.android.common.view.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

public class TabLineIndicator extends View implements PageIndicator {

    private static final String HIGHLIGHT_COLOR = "#48A5D1";
    private final Paint textPaint = new Paint();
    private final Paint linePaint = new Paint();
    /**
     * -1 means the page is not yet known; onDraw then reads it from the pager's current item.
     */
    private int currentPage = -1;
    /**
     * Fraction from 0 to 1 of the way scrolled from currentPage toward the next page, as reported
     * by onPageScrolled.
     */
    private float positionOffset;
    private static final int TEXT_SIZE_DP = 15;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener pageListener;
    /**
     * Last scroll state; onPageSelected uses it to change currentPage only when the pager is idle.
     */
    private int scrollState;
    private float touchX;
    private final Path indicatorPath = new Path();
    /**
     * X where the touch went down; on release it is compared with touchX to tell a tap from a
     * drag.
     */
    private float touchDownX;
    private Rect textBounds;

    public TabLineIndicator(Context context) {
        super(context);
        initPaints();
    }

    public TabLineIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public TabLineIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaints();
    }

    private void initPaints() {
        textPaint.setAntiAlias(true);
        final DisplayMetrics dm = getResources().getDisplayMetrics();

        // Converts 15 dp to pixels, so a density of 2 gives 30 px text.
        textPaint.setTextSize(TEXT_SIZE_DP * dm.density);
        textPaint.setColor(0xFF000000);

        linePaint.setAntiAlias(true);
        linePaint.setColor(Color.parseColor(HIGHLIGHT_COLOR));
        textBounds = new Rect();
    }

    @Override
    public void setViewPager(ViewPager view) {
        viewPager = view;
        // The pager holds a single listener set this way, so binding replaces any listener set on
        // it earlier.
        viewPager.setOnPageChangeListener(this);
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition) {
        setViewPager(view);
        viewPager.setCurrentItem(initialPosition);
    }

    @Override
    public void setCurrentItem(int item) {
        if (viewPager == null)
            throw new IllegalStateException("ViewPager has not been bound.");
        viewPager.setCurrentItem(item);
        // Set here directly so the redraw does not have to wait for a scroll callback.
        currentPage = item;
        invalidate();
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {

    }

    @Override
    public void notifyDataSetChanged() {
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {
        this.currentPage = position;
        this.positionOffset = positionOffset;
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        scrollState = state;
        if (pageListener != null) {
            pageListener.onPageScrollStateChanged(state);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // While a scroll is in progress, onPageScrolled already keeps currentPage and the offset
        // current.
        if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
            this.currentPage = position;
            invalidate();
        }
        if (pageListener != null) {
            pageListener.onPageSelected(position);
        }
    }

    public void setListener(ViewPager.OnPageChangeListener listener) {
        pageListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int heightResult;
        int heightModel = MeasureSpec.getMode(heightMeasureSpec);
        heightResult = MeasureSpec.getSize(heightMeasureSpec);
        // Width is always the spec size, whatever the mode.
        int widthResult = MeasureSpec.getSize(widthMeasureSpec);

        switch (heightModel) {
            case MeasureSpec.EXACTLY:
                heightResult = MeasureSpec.getSize(heightMeasureSpec);
                break;
            case MeasureSpec.UNSPECIFIED:
            case MeasureSpec.AT_MOST:
                textBounds.setEmpty();
                // Height comes from the text line height plus padding plus 3 px; e.g. descent -
                // ascent = 35 gives paddingTop + 38 + paddingBottom.
                textBounds.bottom = (int) (textPaint.descent() - textPaint.ascent());
                heightResult = getPaddingTop() + 3 +
                        (textBounds.bottom - textBounds.top) +
                        getPaddingBottom();
        }
        setMeasuredDimension(widthResult, heightResult);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (viewPager == null) {
            return;
        }
        // Assumes the pager has an adapter.
        final int count = viewPager.getAdapter().getCount();
        if (count == 0) {
            return;
        }

        if (currentPage == -1) {
            currentPage = viewPager.getCurrentItem();
        }
        int width = getWidth();
        int paddingTop = getPaddingTop();
        int bottom = getHeight();
        int hightPage = currentPage;
        // The highlighted title moves to the next page once the scroll is past halfway; e.g. page
        // 1 with offset 0.6 highlights page 2.
        if (positionOffset > 0.5)
            hightPage++;
        // Integer division; e.g. width 1000 with 3 pages gives 333 per page, leaving 1 px unused
        // at the right.
        int pageWidth = width / count;
        int pageX = 0;
        textPaint.setTextAlign(Paint.Align.CENTER);
        for (int iPage = 0; iPage < count; iPage++) {
            CharSequence title = viewPager.getAdapter().getPageTitle(iPage);
            if (title == null) {
                title = "";
            }
            Rect bounds = getTextBounds(title, textPaint);
            if (iPage == hightPage) {
                textPaint.setColor(Color.parseColor(HIGHLIGHT_COLOR));
            } else {
                textPaint.setColor(0xFF000000);
            }

            int xPos = pageX + pageWidth / 2;
            // Baseline sits one text line height below the top padding, which is within the height
            // onMeasure computes.
            int yPos = paddingTop + bounds.bottom;
            canvas.drawText(title, 0, title.length(), xPos, yPos, textPaint);
            pageX += pageWidth;
        }

        // Left edge of the bar; e.g. page 1, pageWidth 333 and offset 0.5 give 333 + 166.5,
        // truncated to 499.
        int start = (int) (currentPage * pageWidth + pageWidth * positionOffset);
        indicatorPath.reset();
        // The bar is one page wide and 5 px tall, flush with the bottom of the view.
        indicatorPath.moveTo(start, bottom - 5);
        indicatorPath.lineTo(start + pageWidth, bottom - 5);
        indicatorPath.lineTo(start + pageWidth, bottom);
        indicatorPath.lineTo(start, bottom);
        indicatorPath.close();
        canvas.drawPath(indicatorPath, linePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();
        // Holds the action code with the pointer index bits masked off.
        final int pointerIndex = action & MotionEvent.ACTION_MASK;
        switch (pointerIndex) {
            case MotionEvent.ACTION_DOWN:
                touchX = ev.getX();
                touchDownX = touchX;
                // Returning true for the down event is what makes the later move and up events
                // arrive here.
                return true;
            case MotionEvent.ACTION_MOVE:
                touchX = ev.getX();
                break;
            case MotionEvent.ACTION_UP:
                // Requires a bound pager with an adapter.
                int pageCount = viewPager.getAdapter().getCount();
                if (pageCount == 0) {
                    break;
                }
                int pageWidth = getWidth() / pageCount;
                // A short movement counts as a tap on the tab under the finger
                if (Math.abs(touchX - touchDownX) < 20) {
                    // Maps the release point to a tab; e.g. touchX 700 with pageWidth 333 gives
                    // page 2.
                    int touchPage = (int) (touchX / pageWidth);
                    viewPager.setCurrentItem(touchPage, true);
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Fills in only the text width and the full line height; left and top stay 0, so bottom equals
     * the line height.
     */
    private Rect getTextBounds(CharSequence text, Paint paint) {
        Rect bounds = new Rect();
        bounds.right = (int) paint.measureText(text, 0, text.length());
        bounds.bottom = (int) (paint.descent() - paint.ascent());

        return bounds;
    }
}
