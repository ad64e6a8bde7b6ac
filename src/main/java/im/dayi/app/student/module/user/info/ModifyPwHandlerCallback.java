/*
 * Adapts a ModifyPwActivity into a Handler.Callback: each message the handler dispatches goes to
 * the activity's handleResult, whose boolean result tells Handler whether the message was
 * consumed.
 */
package im.dayi.app.student.module.user.info;

import android.os.Handler;
import android.os.Message;

final class ModifyPwHandlerCallback implements Handler.Callback {

    private final ModifyPwActivity activity;

    private ModifyPwHandlerCallback(final ModifyPwActivity activity) {
        this.activity = activity;
    }

    public static Handler.Callback create(final ModifyPwActivity activity) {
        return new ModifyPwHandlerCallback(activity);
    }

    @Override
    public boolean handleMessage(Message msg) {
        return activity.handleResult(msg);
    }
}
