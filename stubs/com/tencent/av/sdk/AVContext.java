// Stand-in for the Tencent AV context (not served by any registry): there is no audio device and
// no AV server; start, enter and exit complete locally with the success code 0, and no media or
// room member is ever produced.
package com.tencent.av.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AVContext {

    public static class Config {
        public int sdk_app_id;
        public String account_type;
        public String app_id_at3rd;
        public String identifier;
    }

    public abstract static class StartContextCompleteCallback {
        public abstract void OnComplete(int result);
    }

    public abstract static class StopContextCompleteCallback {
        public abstract void OnComplete();
    }

    private final AVAudioCtrl audioCtrl = new AVAudioCtrl();
    private AVRoomMulti.Delegate roomDelegate;

    private AVContext() {
    }

    public static AVContext createContext(Config config) {
        return new AVContext();
    }

    public int startContext(Context context, final StartContextCompleteCallback callback) {
        post(new Runnable() {
            @Override
            public void run() {
                callback.OnComplete(0);
            }
        });
        return 0;
    }

    public int stopContext(final StopContextCompleteCallback callback) {
        post(new Runnable() {
            @Override
            public void run() {
                callback.OnComplete();
            }
        });
        return 0;
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onDestroy() {
    }

    public int enterRoom(int relationType, final AVRoomMulti.Delegate delegate, AVRoomMulti.EnterRoomParam param) {
        roomDelegate = delegate;
        post(new Runnable() {
            @Override
            public void run() {
                delegate.onEnterRoomComplete(0);
            }
        });
        return 0;
    }

    public int exitRoom() {
        final AVRoomMulti.Delegate delegate = roomDelegate;
        roomDelegate = null;
        if (delegate != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    delegate.onExitRoomComplete(0);
                }
            });
        }
        return 0;
    }

    public AVAudioCtrl getAudioCtrl() {
        return audioCtrl;
    }

    /** Callbacks run later on the main thread, as the service's answers would. */
    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
