/*
 * Shows a "no network right now" toast on each broadcast it receives while AndroidUtils reports no
 * connection; when connected it does nothing.
 */
package im.dayi.app.student.manager.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.minevia.android.common.util.AndroidUtils;

import im.dayi.app.library.utils.Toaster;

public class NetworkReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (!AndroidUtils.isNetworkConnected(context)) {
            Toaster.show("当前没有网络");
        }
    }
}
