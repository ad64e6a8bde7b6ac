/*
 * Wraps one private SharedPreferences file behind a static singleton: init builds the instance
 * from a Context and getInstance returns it, so getInstance gives null until init has run. Getters
 * fall back to fixed defaults when a key is absent, and each setter writes a single key and saves
 * it in the background with apply.
 */
package com.minevia.android.common.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用级的设置项（与用户无关），存储在SharedPreferences中。使用前须在 Application 中 init。
 */
public class AppPreferences {
    private static final String PREFS_NAME = "app_preferences";

    private static AppPreferences instance;
    private SharedPreferences prefs;

    private AppPreferences(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static void init(Context context) {
        // Calling init again replaces the shared instance; callers that kept the earlier object
        // still hold it.
        instance = new AppPreferences(context);
    }

    public static AppPreferences getInstance() {
        return instance;
    }

    /**
     * Switches that are on until the user or the app turns them off: the first-launch guide and
     * the notification sound and vibration.
     */
    private static boolean defaultBoolean(String key) {
        // Any other key reads as false until it is set, and a stored value always overrides these
        // defaults.
        return "pref_first_open".equals(key) || "pref_notification_voice".equals(key)
                || "pref_notification_vibrate".equals(key);
    }

    public boolean getBoolean(String key) {
        return prefs.getBoolean(key, defaultBoolean(key));
    }

    public String getString(String key) {
        // Unset strings read as an empty string rather than null, and unset ints as 0.
        return prefs.getString(key, "");
    }

    public int getInteger(String key) {
        return prefs.getInt(key, 0);
    }

    public float getFloat(String key, float defValue) {
        return prefs.getFloat(key, defValue);
    }

    public void set(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public void set(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public void set(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public void set(String key, float value) {
        prefs.edit().putFloat(key, value).apply();
    }
}
