/*
 * Resolves colors and formatted strings through the application-wide Context that CoreApplication
 * returns, so callers need no Context of their own.
 */
package com.minevia.android.common.util;

import android.content.Context;

import im.dayi.app.student.CoreApplication;

/**
 * 应用全局 Context 及其资源的快捷访问
 */
public class ContextUtils {

    public static Context getContext() {
        return CoreApplication.getContext();
    }

    public static int getColor(int colorRes) {
        return getContext().getResources().getColor(colorRes);
    }

    public static String getString(int stringRes, Object... formatArgs) {
        return getContext().getString(stringRes, formatArgs);
    }
}
