// Stand-in for the anchorer library's com.anchorer.lib.util.LogUtils: logs through util.Logger.
package com.anchorer.lib.util;

public class LogUtils {

    public static void d(String tag, String msg) {
        Logger.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Logger.i(tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        Logger.e(tag, msg, tr);
    }
}
