/*
 * Advances a fling frame by frame. Each update moves by the current velocity times the elapsed
 * seconds, then scales both velocities by friction and reports the move to the listener.
 */
package im.dayi.app.library.view.fling;

public class FlingAnimation implements FlingUpdater {

	private float velocityX;
	private float velocityY;
	private float friction = 0.85f;
	private float minVelocity = 10;
	private FlingListener listener;

	@Override
	public boolean update(FlingTarget target, long time) {
		boolean active = true;

		// calculate movement by velocity and friction
		float movementX = velocityX * (time / 1000.0f);
		float movementY = velocityY * (time / 1000.0f);

		// adjust velocity with friction
		velocityX *= friction;
		velocityY *= friction;

		// check if fling is active still
		if (Math.abs(velocityX) <= minVelocity && Math.abs(velocityY) <= minVelocity) {
			active = false;
		}

		// notify listener
		if (listener != null) {
			listener.onMove(movementX, movementY);

			if (!active) {
				listener.onComplete();
			}
		}

		// return current aniamtion status
		return active;
	}

	public void setVelocityX(float velocityX) {
		this.velocityX = velocityX;
	}

	public void setVelocityY(float velocityY) {
		this.velocityY = velocityY;
	}

	public void setFactor(float factor) {
		this.friction = factor;
	}

	public void setListener(FlingListener listener) {
		this.listener = listener;
	}
}
