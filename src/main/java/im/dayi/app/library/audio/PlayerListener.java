/*
 * Combines three MediaPlayer callbacks. Subclasses supply completion and prepared handling, while
 * onError resets the player and returns true so completion is not also reported.
 */
package im.dayi.app.library.audio;

import android.media.MediaPlayer;

public abstract class PlayerListener implements MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {
	
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		mp.reset();
		return true;
	}

	@Override
	public abstract void onCompletion(MediaPlayer mp);

	@Override
	public abstract void onPrepared(MediaPlayer mp);

}
