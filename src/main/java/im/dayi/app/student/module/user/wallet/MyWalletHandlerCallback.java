/*
 * Wraps a MyWalletActivity as a Handler.Callback, passing every message to handleWalletMessage and
 * returning its result as the handled flag.
 */
package im.dayi.app.student.module.user.wallet;

import android.os.Handler;
import android.os.Message;

/**
 * Forwards handler messages to MyWalletActivity.
 */
final class MyWalletHandlerCallback implements Handler.Callback {
    private final MyWalletActivity activity;

    private MyWalletHandlerCallback(MyWalletActivity activity) {
        this.activity = activity;
    }

    private static Handler.Callback wrap(MyWalletActivity activity) {
        return new MyWalletHandlerCallback(activity);
    }

    public static Handler.Callback create(MyWalletActivity activity) {
        return new MyWalletHandlerCallback(activity);
    }

    @Override
    public boolean handleMessage(Message message) {
        // Returning true stops the Handler from also running its own handleMessage.
        return activity.handleWalletMessage(message);
    }
}
