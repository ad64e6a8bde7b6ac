/*
 * Asks the system media scanner to index one file. The constructor connects, the connected
 * callback scans the file's absolute path, and completion disconnects, so each instance handles a
 * single scan.
 */
package im.dayi.app.library.audio;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import java.io.File;

public class MediaScanner implements MediaScannerConnection.MediaScannerConnectionClient{
	private File file;
	private MediaScannerConnection scannerConnection;

	public MediaScanner(Context context, File input) {
		this.file = input;
		
		scannerConnection = new MediaScannerConnection(context, this);
		scannerConnection.connect();
	}

	@Override
	public void onMediaScannerConnected() {
		scannerConnection.scanFile(file.getAbsolutePath(), null);
	}

	@Override
	public void onScanCompleted(String path, Uri uri) {
		scannerConnection.disconnect();
	}
}
