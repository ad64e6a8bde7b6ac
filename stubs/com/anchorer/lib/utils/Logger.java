// Stand-in for the anchorer library's com.anchorer.lib.utils.Logger: logs through util.Logger.
package com.anchorer.lib.utils;

public class Logger {

    public static void d(String tag, String msg) {
        com.anchorer.lib.util.Logger.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        com.anchorer.lib.util.Logger.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        com.anchorer.lib.util.Logger.e(tag, msg, tr);
    }
}
