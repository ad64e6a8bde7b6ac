/*
 * For each incoming push message, starts an IM connection with no listener when the RongIM
 * instance or its client is null, then returns false.
 */
package im.dayi.app.student.module.im.listener;

import com.minevia.android.common.util.IMUtils;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.notification.PushNotificationMessage;

public class PushNotificationListener implements RongIMClient.OnReceivePushMessageListener {

    @Override
    public boolean onReceivePushMessage(PushNotificationMessage message) {
        if (RongIM.getInstance() == null || RongIM.getInstance().getRongIMClient() == null) {
            IMUtils.connectRongIMServer(null);
        }
        return false;
    }

}
