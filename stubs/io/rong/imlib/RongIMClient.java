// Stand-in for the RongCloud IM client, old 2.x API (not served by any registry): connect succeeds
// locally for any non-empty token, the blacklist is kept on this device, nothing is delivered
// (unread count 0). Callbacks run on the main thread.
package io.rong.imlib;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import io.rong.notification.PushNotificationMessage;

import java.util.HashSet;
import java.util.Set;

public class RongIMClient {
    private static RongIMClient instance;
    private static ConnectionStatusListener connectionStatusListener;

    private final Set<String> blacklist = new HashSet<String>();

    public enum ErrorCode {
        UNKNOWN;

        public String getMessage() {
            return name();
        }
    }

    public enum BlacklistStatus {
        IN_BLACK_LIST, NOT_IN_BLACK_LIST
    }

    public interface ConnectionStatusListener {

        enum ConnectionStatus {
            CONNECTED, DISCONNECTED, NETWORK_UNAVAILABLE, KICKED_OFFLINE_BY_OTHER_CLIENT
        }

        void onChanged(ConnectionStatus status);
    }

    public interface OnReceivePushMessageListener {
        boolean onReceivePushMessage(PushNotificationMessage message);
    }

    public abstract static class ConnectCallback {
        public abstract void onTokenIncorrect();

        public abstract void onSuccess(String userId);

        public abstract void onError(ErrorCode errorCode);
    }

    public abstract static class ResultCallback<T> {
        public abstract void onSuccess(T t);

        public abstract void onError(ErrorCode errorCode);
    }

    public abstract static class OperationCallback {
        public abstract void onSuccess();

        public abstract void onError(ErrorCode errorCode);
    }

    private RongIMClient() {
    }

    /**
     * Null until a connect has succeeded.
     */
    public static RongIMClient getInstance() {
        return instance;
    }

    public static void setConnectionStatusListener(ConnectionStatusListener listener) {
        connectionStatusListener = listener;
    }

    /**
     * An empty token is refused; any other token connects. There is no server to tell the user id
     * a token stands for, so the token itself is reported as the connected id.
     */
    public static void connect(final String token, final ConnectCallback callback) {
        post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(token)) {
                    callback.onTokenIncorrect();
                    return;
                }
                if (instance == null) {
                    instance = new RongIMClient();
                }
                if (connectionStatusListener != null) {
                    connectionStatusListener.onChanged(ConnectionStatusListener.ConnectionStatus.CONNECTED);
                }
                callback.onSuccess(token);
            }
        });
    }

    public int getTotalUnreadCount() {
        return 0;
    }

    public void getBlacklistStatus(final String userId, final ResultCallback<BlacklistStatus> callback) {
        post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(blacklist.contains(userId) ? BlacklistStatus.IN_BLACK_LIST
                        : BlacklistStatus.NOT_IN_BLACK_LIST);
            }
        });
    }

    public void addToBlacklist(final String userId, final OperationCallback callback) {
        post(new Runnable() {
            @Override
            public void run() {
                blacklist.add(userId);
                callback.onSuccess();
            }
        });
    }

    public void removeFromBlacklist(final String userId, final OperationCallback callback) {
        post(new Runnable() {
            @Override
            public void run() {
                blacklist.remove(userId);
                callback.onSuccess();
            }
        });
    }

    /** Callbacks run later on the main thread, as the service's answers would. */
    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
