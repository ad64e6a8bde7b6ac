package im.dayi.app.library.view.fling;

/**
 * Runs frames while an updater is animating, then blocks on its own monitor until activate or
 * finish notifies it.
 */
public class FlingThread extends Thread {

	private FlingTarget target;
	private FlingUpdater updater;
	private boolean running = false;
	private boolean animating = false;
	private long lastFrameTime = -1;

	public FlingThread(FlingTarget target, String name) {
		super(name);

		this.target = target;
	}

	@Override
	public void run() {
		// set running flag
		running = true;

		// start main loop
		while (running) {
			// Each pass measures time since the previous frame. The first delta is measured from
			// the time set in activate.
			while (animating && updater != null) {
				// flag be cleared if any other thread check
				// animating status for interrupt
				long currentFrameTime = System.currentTimeMillis();

				// update status
				animating = updater.update(target, currentFrameTime - lastFrameTime);

				// trigger redraw
				target.redraw();

				// record current frame time
				lastFrameTime = currentFrameTime;

				// make it relaxing for a little while
				while (animating) {
					// The next frame starts only when waitForDraw returns true. A false result
					// repeats the wait, and cancel or an interrupt leaves the loop.
					try {

						// if target is ready for next frame, it will notify all
						// active thread and there will trigger redraw
						// immediately
						if (target.waitForDraw(32)) {
							break;
						}

					} catch (InterruptedException e) {
						// if other thread interrupt it, the ending is coming
						// so finish what you have to do and get out
						animating = false;
					}
				}
			}
			synchronized (this) {
				// just waiting ... ...
				if (running && !animating) {
					try {
						// An interrupt here is ignored, and the outer loop re-checks running.
						wait();
					} catch (InterruptedException e) {
					}
				}
			}
		}
	}

	/**
	 * Clears both flags and wakes the waiting loop so run can return.
	 */
	public synchronized void finish() {
		running = false;
		animating = false;
		notifyAll();
	}

	/**
	 * Stops any running animation before swapping the updater.
	 */
	public void play(FlingUpdater updater) {
		if (animating) {
			cancel();
		}

		this.updater = updater;
		activate();
	}

	public synchronized void activate() {
		lastFrameTime = System.currentTimeMillis();
		animating = true;
		notifyAll();
	}

	/**
	 * Does not notify. The loops exit at their next check of animating.
	 */
	public void cancel() {
		animating = false;
	}
}
