/*
 * Records microphone audio to a fixed output path as AMR narrowband in a 3GP container at 8000 Hz.
 * start needs mounted external storage and a parent directory that exists or can be created;
 * otherwise it returns without recording. stop always releases the recorder, so each instance
 * records once.
 */
package im.dayi.app.library.audio;

import android.media.MediaRecorder;
import android.os.Environment;

import com.anchorer.lib.util.Logger;
import im.dayi.app.library.constants.Constants;

import java.io.File;

public class AudioRecorder {

	private final MediaRecorder recorder = new MediaRecorder();
	private final String outputPath;
	
	private static int sampleRate = 8000;

	public AudioRecorder(String path) {
		this.outputPath = path;
	}

	public void start() {
		String state = Environment.getExternalStorageState();
		if (!state.equals(Environment.MEDIA_MOUNTED)) {
			return;
		}

		File file = new File(outputPath);
		File directory = file.getParentFile();
		if (!directory.exists() && !directory.mkdirs()) {
			return;
		}

		// MediaRecorder needs the source set before the output format, and the encoder after it,
		// all before prepare and start. Any failure is only logged.
		try {
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP); 
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setAudioSamplingRate(sampleRate);
			
			recorder.setOutputFile(outputPath);

			recorder.prepare();
			recorder.start();
		} catch (Exception e) {
			Logger.e(Constants.TAG,"AudioRecorder Start Fail",e);
		}
	}

	public void stop() {
		try {
			recorder.stop();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			recorder.release();
		}
	}
	
	public double getAmplitude() {
		
        if (recorder != null){
        	return  (recorder.getMaxAmplitude());
        }
        else
            return 0;
	}
}
