/*
 * Gesture listener that records the velocities of the latest fling and returns true to consume it.
 * The getters return those values, or zero before any fling.
 */
package im.dayi.app.library.view.fling;

import android.view.GestureDetector;
import android.view.MotionEvent;

public class FlingVelocityTracker extends GestureDetector.SimpleOnGestureListener {

	private float velocityX;
	private float velocityY;

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		this.velocityX = velocityX;
		this.velocityY = velocityY;

		return true;
	}

	public float getVelocityX(){
		return velocityX;
	}
	
	public float getVelocityY(){
		return velocityY;
	}
}
