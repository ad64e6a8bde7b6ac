// Stand-in for Umeng social's service (not served by any registry): nothing is shared (share
// listeners get status NOT_SHARED, never 200, unless a test itself calls setTestAnswerShared(true);
// no panel is shown), while sign-in completes with a local identity made from the platform name and
// the device's ANDROID_ID.
package com.umeng.socialize.controller;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMediaObject;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class UMSocialService {
    /** Status given to share listeners: the share was not done (there is no share service). */
    private static final int NOT_SHARED = -1;
    private static final int STATUS_OK = 200;
    private static final String TAG = "UMSocialService";

    private static volatile boolean testAnswerShared = false;

    private final SocializeConfig config = new SocializeConfig();
    private final SocializeEntity entity = new SocializeEntity();
    private final String descriptor;

    UMSocialService(String descriptor) {
        this.descriptor = descriptor;
    }

    /**
     * For tests only: makes a share answer done (status 200). Nothing in the app calls this.
     */
    public static void setTestAnswerShared(boolean shared) {
        testAnswerShared = shared;
    }

    public SocializeConfig getConfig() {
        return config;
    }

    public void setShareContent(String content) {
    }

    public void setShareImage(UMImage image) {
    }

    public void setShareMedia(UMediaObject media) {
    }

    public void postShare(Activity activity, final SHARE_MEDIA platform,
                          final SocializeListeners.SnsPostListener listener) {
        listener.onStart();
        reportNotShared(platform, listener);
    }

    public void openShare(Activity activity, boolean closeAfterShare) {
        Log.d(TAG, descriptor + ": no share panel in this build");
    }

    public void openShare(Activity activity, SocializeListeners.SnsPostListener listener) {
        listener.onStart();
        reportNotShared(null, listener);
    }

    public void doOauthVerify(Activity activity, final SHARE_MEDIA platform,
                              final SocializeListeners.UMAuthListener listener) {
        final String uid = localUid(activity, platform);
        listener.onStart(platform);
        post(new Runnable() {
            @Override
            public void run() {
                Bundle value = new Bundle();
                value.putString("uid", uid);
                listener.onComplete(value, platform);
            }
        });
    }

    public void getPlatformInfo(Activity activity, final SHARE_MEDIA platform,
                                final SocializeListeners.UMDataListener listener) {
        String deviceId = deviceId(activity);
        final Map<String, Object> info = new HashMap<String, Object>();
        info.put("uid", localUid(activity, platform));
        info.put("screen_name", platform.name() + "_" + deviceId.substring(0, Math.min(6, deviceId.length())));
        // No picture: the local identity has none.
        info.put("profile_image_url", "");
        listener.onStart();
        post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(STATUS_OK, info);
            }
        });
    }

    private void reportNotShared(final SHARE_MEDIA platform, final SocializeListeners.SnsPostListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(platform, testAnswerShared ? STATUS_OK : NOT_SHARED, entity);
            }
        });
    }

    private static String localUid(Activity activity, SHARE_MEDIA platform) {
        return platform.name().toLowerCase(Locale.US) + "_" + deviceId(activity);
    }

    private static String deviceId(Activity activity) {
        String id = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        return TextUtils.isEmpty(id) ? "device" : id;
    }

    /** Callbacks run later on the main thread, as the service's answers would. */
    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
