// Stand-in for the anchorer library's logger (com.anchorer.lib.util.Logger): a thin wrapper over android.util.Log.
package com.anchorer.lib.util;

import android.util.Log;

/**
 * Writes to android.util.Log until {@link #disableLogging()} is called. The library's other loggers
 * (log.Logger, utils.Logger, util.LogUtils) go through this class, so the one switch silences all.
 */
public class Logger {

    private static boolean enabled = true;

    public static void disableLogging() {
        enabled = false;
    }

    public static void d(String tag, String msg) {
        if (enabled) {
            Log.d(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (enabled) {
            Log.i(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (enabled) {
            Log.e(tag, msg);
        }
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (enabled) {
            Log.e(tag, msg, tr);
        }
    }
}
