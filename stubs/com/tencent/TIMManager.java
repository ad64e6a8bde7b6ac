// Stand-in for the Tencent TIM manager (not served by any registry): there is no IM server, so
// login succeeds locally (the callback runs on the main thread) and logout does nothing else.
package com.tencent;

import android.os.Handler;
import android.os.Looper;

public class TIMManager {
    private static final TIMManager INSTANCE = new TIMManager();


    private TIMManager() {
    }

    public static TIMManager getInstance() {
        return INSTANCE;
    }

    public void login(int sdkAppId, TIMUser user, String userSig, final TIMCallBack callback) {
        post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess();
            }
        });
    }

    public void logout() {
    }

    /** Callbacks run later on the main thread, as the service's answers would. */
    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
