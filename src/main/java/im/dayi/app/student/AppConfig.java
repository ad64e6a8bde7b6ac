package im.dayi.app.student;

/**
 * These are compile-time constants, so callers inline them, and changing a value requires
 * rebuilding every class that uses it.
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

    public static final String BASE_URL = "http://service.example/";
    public static final String TEMP_SERVER_URL = "http://temp1.service.example:9801/";
}
