package im.dayi.app.student;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * The constants are compile-time constants, so callers inline them, and changing a value requires
 * rebuilding every class that uses it. The rest gives the app's storage paths and its stored
 * key/value settings.
 */
public final class AppConfig {
    public static final boolean DEBUG = false;
    /**
     * This is compared with the current process name to tell the main process apart.
     */
    public static final String PACKAGE_NAME = "im.dayi.app.student";
    public static final String BUILD_TYPE = "release";
    public static final String CHANNEL = "baidu";

    public static final int VERSION_CODE = 201711281;
    public static final String VERSION_NAME = "2.5.2";

    public static final boolean FLAG_ENABLED = true;

    public static final String HTTP_HOST_PREFIX = "http://.service.example:";

    public static final String BASE_URL = "https://service.example/";
    public static final String TEMP_SERVER_URL = "https://temp1.service.example:9801/";

    /**
     * The app's own SQLite file, in the folder AppStartAct creates.
     */
    private static final String DB_FILE_NAME = "student.db";
    private static final String CONFIG_FILE_NAME = "config.properties";

    private static AppConfig appConfig;

    private Context context;

    private AppConfig(Context context) {
        this.context = context;
    }

    /**
     * The key/value settings kept in a properties file in the app's files folder.
     */
    public static AppConfig getAppConfig(Context context) {
        if (appConfig == null) {
            appConfig = new AppConfig(context.getApplicationContext());
        }
        return appConfig;
    }

    /**
     * The given path under external storage, e.g. "/x/" gives "/sdcard/x/".
     */
    public static String getFullPath(String path) {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + path;
    }

    public static String getDBFilePath() {
        return getFullPath("/app-service.example/student/sys/") + DB_FILE_NAME;
    }

    /**
     * Null when the key is not set.
     */
    public String get(String key) {
        return load().getProperty(key);
    }

    public void set(String key, String value) {
        Properties props = load();
        props.setProperty(key, value);
        save(props);
    }

    public void set(Properties ps) {
        Properties props = load();
        props.putAll(ps);
        save(props);
    }

    private File configFile() {
        return new File(context.getFilesDir(), CONFIG_FILE_NAME);
    }

    private Properties load() {
        Properties props = new Properties();
        File file = configFile();
        if (file.exists()) {
            FileInputStream in = null;
            try {
                in = new FileInputStream(file);
                props.load(in);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                closeQuietly(in);
            }
        }
        return props;
    }

    private void save(Properties props) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(configFile());
            props.store(out, null);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeQuietly(out);
        }
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
