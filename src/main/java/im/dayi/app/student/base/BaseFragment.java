/*
 * Gives fragments the same two helpers as BaseActivity: one packs an action code and object into a
 * Message for a Handler, the other appends the message object's text to a toast.
 */
package im.dayi.app.student.base;

import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import im.dayi.app.library.utils.Toaster;

public class BaseFragment extends Fragment {
    protected void sendHandlerMessage(Handler handler, int action, Object msgObj) {
        Message msg = new Message();
        msg.what = action;
        msg.obj = msgObj;
        handler.sendMessage(msg);
    }

    protected void showMessageToast(Message msg, String message) {
        String msgString = (msg.obj == null) ? null : msg.obj.toString();
        if (!TextUtils.isEmpty(msgString)) {
            message += "：" + msgString;
        }

        Toaster.show(message);
    }

}
