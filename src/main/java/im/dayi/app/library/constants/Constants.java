/*
 * Holds the log tag that AudioRecorder passes to Logger.
 */
package im.dayi.app.library.constants;

public class Constants {
	public static final String TAG = "DYJ_LIB";
}
