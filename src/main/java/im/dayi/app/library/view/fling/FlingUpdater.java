package im.dayi.app.library.view.fling;

public interface FlingUpdater {
	/**
	 * Update fling control
	 * 
	 * @param target
	 *            target be controlled
	 * @param time
	 *            time passed since last update (millisecond)
	 */
	public abstract boolean update(FlingTarget target, long time);
}
