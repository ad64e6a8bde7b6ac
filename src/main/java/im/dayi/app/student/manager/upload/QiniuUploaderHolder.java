/*
 * Lazily builds one shared Qiniu UploadManager, with getInstance running init on first use. init
 * tries a configuration with connect timeout 10, response timeout 60 and a file recorder under
 * external storage. If the recorder cannot be created, it falls back to default settings.
 */
package im.dayi.app.student.manager.upload;

import android.os.Environment;

import com.anchorer.lib.util.Logger;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.persistent.FileRecorder;

import java.io.File;
import java.io.IOException;

public class QiniuUploaderHolder {
    private static UploadManager uploader;
    private static boolean initialized = false;

    public static void init() {
        Configuration config = null;
        try {
            // The recorder keeps upload progress on disk, which the Qiniu SDK uses to resume
            // interrupted uploads.
            FileRecorder recorder = new FileRecorder(Environment.getExternalStorageDirectory() + File.separator + "/app.example/student/");
            config = new Configuration.Builder()
                    .connectTimeout(10)
                    .responseTimeout(60)
                    .recorder(recorder)
                    .build();
        } catch (IOException e) {
            Logger.e("DYJ", "Init Qiniu Configuration Exception", e);
        }

        if (config == null) {
            uploader = new UploadManager();
        } else {
            uploader = new UploadManager(config);
        }
        // The flag is set even after the fallback, so init is not retried on later calls.
        initialized = true;
    }

    public static UploadManager getInstance() {
        if (!initialized) {
            init();
        }
        return uploader;
    }
}
