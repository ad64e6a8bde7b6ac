/*
 * A pull-to-refresh list on top of PullToRefreshBase: it creates a PullListView whose row 0 is a
 * TextView header of zero height. PullListView grows the header as the finger drags down from the
 * top, and on release past refreshDistance it calls setRefreshing. onRefreshing then holds the
 * header at full height until onRefreshComplete leads to onReset. An internal scroll listener
 * detects when the last item comes into view and passes every scroll callback on to the caller's
 * listener.
 */
package com.minevia.android.common.view.pulltorefresh.library2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import im.dayi.app.student.R;

/**
 * 下拉刷新列表。提示行是列表的第 0 行（header），平时高度为 0；在列表顶端下拉时随手指拉出，
 * 拉过一定距离松手即开始刷新，刷新期间保持显示，onRefreshComplete 后收起。
 * 最后一项滚动进入屏幕时通知 OnLastItemVisibleListener。
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {
    /**
     * In dp, converted in createRefreshableView; because of PULL_RATIO, the finger must travel
     * twice this far.
     */
    private static final float REFRESH_DISTANCE_DP = 60f;
    /** The header moves half as far as the finger. */
    private static final float PULL_RATIO = 0.5f;

    /**
     * header and refreshDistance are set in createRefreshableView, which runs inside the
     * superclass constructor. They must stay without initialisers, because initialisers run after
     * super() and would overwrite them.
     */
    private TextView header;
    private int refreshDistance;
    private OnLastItemVisibleListener onLastItemVisibleListener;
    private AbsListView.OnScrollListener onScrollListener;
    /**
     * Holds the previous visibility so the listener fires once each time the last item enters the
     * screen.
     */
    private boolean lastItemVisible;

    public PullToRefreshListView(Context context) {
        this(context, null);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        // For example, at a density of 2 the distance is 120 px.
        refreshDistance = (int) (REFRESH_DISTANCE_DP * context.getResources().getDisplayMetrics().density);
        header = new TextView(context);
        header.setGravity(Gravity.CENTER);
        // The header stays hidden at zero height until it is pulled.
        header.setHeight(0);
        ListView listView = new PullListView(context);
        // Added as a header that cannot be selected, so it takes list position 0.
        listView.addHeaderView(header, null, false);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (onScrollListener != null) {
                    onScrollListener.onScrollStateChanged(view, scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Only item rows count: the header and footers alone are no "last item".
                int footers = ((ListView) view).getFooterViewsCount();
                int itemCount = totalItemCount - ((ListView) view).getHeaderViewsCount() - footers;
                // For example, with 1 header, 10 items and 1 footer, the total is 12 and itemCount
                // is 10. The last item sits at position 10, so it is visible when first + count
                // reaches 11.
                boolean visible = itemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount - footers;
                // Fires only on the change from not visible to visible.
                if (visible && !lastItemVisible && onLastItemVisibleListener != null) {
                    onLastItemVisibleListener.onLastItemVisible();
                }
                lastItemVisible = visible;
                if (onScrollListener != null) {
                    onScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
            }
        });
        return listView;
    }

    public void setOnLastItemVisibleListener(OnLastItemVisibleListener listener) {
        onLastItemVisibleListener = listener;
    }

    /**
     * Scroll callbacks of the list, passed on after the last-item check.
     */
    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        onScrollListener = listener;
    }

    public void setAdapter(ListAdapter adapter) {
        refreshableView.setAdapter(adapter);
    }

    /**
     * Positions count the refresh header as row 0, so adapter item i arrives as position i + 1.
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        refreshableView.setOnItemClickListener(listener);
    }

    @Override
    protected void onRefreshing() {
        header.setText(R.string.pull_to_refresh_refreshing_label);
        // The header is held at the full trigger height, and scrolling to position 0 keeps it on
        // screen during the refresh.
        header.setHeight(refreshDistance);
        refreshableView.setSelection(0);
    }

    @Override
    protected void onReset() {
        header.setHeight(0);
    }

    /**
     * The list itself tracks a pull that starts with its first row at the top. While the header is
     * pulled out the list does not scroll, and the gesture ends as a cancel, never as a click.
     */
    private class PullListView extends ListView {
        /**
         * A startY of -1 means no pull is being tracked.
         */
        private float startY = -1;
        private boolean pulled;

        PullListView(Context context) {
            super(context);
        }

        private boolean atTop() {
            // The list is at the top when position 0 is first and its top is not above the list's
            // edge; an empty list also counts.
            return getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= 0);
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            // While a refresh runs, pulls are ignored and the list handles touches normally.
            if (isRefreshing()) {
                return super.onTouchEvent(ev);
            }
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    startY = atTop() ? ev.getY() : -1;
                    pulled = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // A pull can also begin in the middle of a gesture, once the list has scrolled
                    // back to the top.
                    if (startY < 0 && atTop()) {
                        startY = ev.getY();
                    }
                    if (startY >= 0) {
                        // The header moves half as far as the finger. For example, with a distance
                        // of 120 px, a 200 px drag gives 100 and the pull label, while 240 gives
                        // 120 and the release label.
                        int pull = (int) ((ev.getY() - startY) * PULL_RATIO);
                        if (pull > 0) {
                            pulled = true;
                            header.setText(pull >= refreshDistance ? R.string.pull_to_refresh_release_label
                                    : R.string.pull_to_refresh_pull_label);
                            header.setHeight(pull);
                            // Consuming the move keeps the list from scrolling while the header is
                            // out.
                            return true;
                        }
                        // Dragging back above the start point collapses the header and lets the
                        // list handle the move.
                        header.setHeight(0);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (pulled) {
                        // Only an up past the trigger distance starts a refresh; a cancel always
                        // collapses the header.
                        boolean release = ev.getAction() == MotionEvent.ACTION_UP
                                && (ev.getY() - startY) * PULL_RATIO >= refreshDistance;
                        startY = -1;
                        pulled = false;
                        // Passing the event on as a cancel clears the list's pressed state, so the
                        // gesture cannot end as an item click.
                        ev.setAction(MotionEvent.ACTION_CANCEL);
                        super.onTouchEvent(ev);
                        if (release) {
                            setRefreshing();
                        } else {
                            header.setHeight(0);
                        }
                        return true;
                    }
                    // A gesture that never pulled the header just clears the start point.
                    startY = -1;
                    break;
            }
            return super.onTouchEvent(ev);
        }
    }
}
