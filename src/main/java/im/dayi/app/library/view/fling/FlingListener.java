package im.dayi.app.library.view.fling;

public interface FlingListener {

	/**
	 * be called during fling animation
	 */
	public void onMove(float mx, float my);

	/**
	 * be called when fling animation complete
	 */
	public void onComplete();
}
