// Stand-in for the anchorer library's com.anchorer.lib.util.LogUtils: logs through util.Logger.
package com.anchorer.lib.util;

public class LogUtils {

    public static void d(String tag, String msg) {
        Logger.d(tag, msg);
    }
}
