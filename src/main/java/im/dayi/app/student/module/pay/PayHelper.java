package im.dayi.app.student.module.pay;

import android.app.Activity;
import android.text.TextUtils;

import com.anchorer.lib.util.Logger;

import im.dayi.app.student.model.Order;

/**
 * 支付入口：支付宝订单串在 Order 的 infoUrl 里
 */
public class PayHelper {

    public static void pay(Activity activity, Order order, AlipayHelper.AlipayCallback callback) {
        if (order == null) {
            Logger.e("DYJ", "PayHelper pay: Order is null.");
        } else if (TextUtils.isEmpty(order.getInfoUrl())) {
            Logger.e("DYJ", "PayHelper pay: Order Url is empty.");
        } else {
            new AlipayHelper(activity, order, callback).execute(order.getInfoUrl());
        }
    }
}
