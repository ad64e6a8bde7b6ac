/*
 * A ListView that, when dragged past its top or bottom edge, shifts its content by half the finger
 * distance and, on release, animates back by posting itself as a Runnable. The touch handler and
 * run() share startY and offset; a startY of 0 means no drag is being tracked.
 */
package com.minevia.android.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * 定制ListView，拖动后回弹
 *
 */
public class CustomListView extends ListView implements Runnable {

	private float startY = 0;
	private int offset = 0;
	private int speed = 10;
	private boolean reverse = false;

	public CustomListView(Context context) {
		super(context);
	}
	
	public CustomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public CustomListView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A new drag starts only when neither a drag nor a bounce-back is in progress, because
			// startY is cleared only when run() finishes.
			if (this.startY == 0 && this.offset == 0) {
				this.startY = ev.getY();
				return true;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (this.startY != 0) {
				// A positive offset means the finger moved up. For example, with startY 300 and a
				// current y of 200, offset is 100; at the last item the content scrolls by 50.
				this.offset = (int) (this.startY - ev.getY());
				if ((this.offset < 0 && getFirstVisiblePosition() == 0 && getChildAt(0) != null && getChildAt(0).getTop() == 0) ||
						(this.offset > 0 && getLastVisiblePosition() == getCount() - 1)) {
					this.offset = this.offset / 2;
					scrollTo(0, this.offset);
					return true;
				}
				scrollTo(0, 0);
			}
			this.offset = 0;
			break;
		case MotionEvent.ACTION_UP:
			if (this.offset != 0) {
				this.speed = 1;
				this.reverse = this.offset < 0 ? false : true;
				post(this);
				return true;
			}
			this.startY = 0;
			this.offset = 0;
			break;
		}
		
		return super.onTouchEvent(ev);
	}

	@Override
	public void run() {
		// The step grows by 1 each frame. For an offset of 50: 49, 47, 44, 40, 35, 29, 22, 14, 5,
		// then -5. The sign flip ends the loop and resets the scroll to 0.
		this.offset += this.offset > 0 ? -this.speed : this.speed;
		scrollTo(0, this.offset);
		if ((this.reverse && this.offset > 0) || (!this.reverse && this.offset < 0)) {
			this.speed++;
			postDelayed(this, 10);
		} else {
			scrollTo(0, 0);
			this.offset = 0;
			this.startY = 0;
		}
	}
}
