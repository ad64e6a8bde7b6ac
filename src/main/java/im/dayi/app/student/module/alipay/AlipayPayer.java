/*
 * Starts an AlipayTask for an order and passes the order's info URL string as the payment string.
 * A null order or an empty URL is only logged: no task runs and the listener is never called.
 */
package im.dayi.app.student.module.alipay;

import android.app.Activity;
import android.text.TextUtils;

import com.anchorer.lib.util.Logger;

import im.dayi.app.student.model.Order;

public class AlipayPayer {

    public static void pay(Activity activity, Order order, AlipayTask.PayResultListener listener) {
        if (order == null) {
            Logger.e("DYJ", "testForAlipay: Order is null.");
        } else {
            String url = order.getInfoUrl();
            if (TextUtils.isEmpty(url)) {
                Logger.e("DYJ", "testForAlipay: Order Url is empty.");
            } else {
                AlipayTask pay = new AlipayTask(activity, order, listener);
                pay.execute(url);
            }
        }
    }
}
