/*
 * Adapts PicCropActivity to Handler.Callback by forwarding each message to the activity's
 * handleMessage and returning its result, which tells the Handler whether the message was
 * consumed.
 */
package im.dayi.app.student.module.camera;

import android.os.Handler;
import android.os.Message;

final class PicCropHandler implements Handler.Callback {
    private final PicCropActivity activity;

    private PicCropHandler(PicCropActivity activity) {
        this.activity = activity;
    }

    public static Handler.Callback create(PicCropActivity activity) {
        return new PicCropHandler(activity);
    }

    @Override
    public boolean handleMessage(Message msg) {
        return activity.handleMessage(msg);
    }
}
