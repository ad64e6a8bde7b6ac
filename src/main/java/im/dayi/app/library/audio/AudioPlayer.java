/*
 * Wraps one MediaPlayer for audio at a path, remembering that path in sourcePath so
 * isPlayingSpecificAudio can match it. After release the player is null and every method does
 * nothing, with isPlaying returning false.
 */
package im.dayi.app.library.audio;

import android.media.MediaPlayer;
import android.text.TextUtils;

import java.io.IOException;

public class AudioPlayer {

	private String sourcePath;
	private MediaPlayer player;
	private PlayerListener listener;

	public AudioPlayer(PlayerListener listener) {
		this.player = new MediaPlayer();
		this.listener = listener;
	}
	
	private void attachListeners() {
		player.setOnPreparedListener(listener);
		player.setOnCompletionListener(listener);
		player.setOnErrorListener(listener);
	}
	/**
	 * reset lets one player take a new source. On IOException sourcePath is cleared, so this path
	 * never counts as playing.
	 */
	public void play(String path) {
		if (player != null) {
			player.reset();
			try {
				sourcePath = path;
				player.setDataSource(path);
				player.prepare();
				player.start();
			} catch (IOException e) {
				sourcePath = null;
				e.printStackTrace();
			}
			
			attachListeners();
		}
	}

	/**
	 * Toggles: pauses when playing, otherwise resumes only if a source was loaded.
	 */
	public void puase() {
		if (player != null) {
			
			if (player.isPlaying()) {
				player.pause();
				
			}else if (sourcePath != null) {
				player.start();
			}
			attachListeners();
		}
	}

	public void stop() {
		if (player != null) {
			// Only a playing player is reset, so a paused one keeps its source.
			if (player.isPlaying()) {
				player.reset();
				sourcePath = null;
			}
			
			attachListeners();
		}
	}
	
	public void release(){
		if (player != null) {
			if (sourcePath != null) {
				player.stop();
			}
			player.release();
			player = null;
		}
	}
	
	public boolean isPlaying() {
		if(player != null){
			return player.isPlaying();
		}else{
			return false;
		}
	}
	
	public boolean isPlayingSpecificAudio(String path){
		return !TextUtils.isEmpty(sourcePath) && this.isPlaying() && sourcePath.equals(path);
	}
}
