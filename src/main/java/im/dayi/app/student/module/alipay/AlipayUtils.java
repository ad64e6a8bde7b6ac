/*
 * Checks an order before paying and starts an AlipayAsyncTask that passes the order's info URL to
 * the SDK.
 */
package im.dayi.app.student.module.alipay;

import android.app.Activity;
import android.text.TextUtils;

import com.minevia.android.common.c.j;

import im.dayi.app.student.model.Order;

public class AlipayUtils {
	
	/**
	 * 异步支付宝调用
	 */
	public static void pay(Activity activity, Order order, AlipayAsyncTask.AlipayResultCallback callback) {
		// A null order or an empty URL returns quietly, so no callback is ever called for it.
		if (order == null) {
			j.e("DYJ", "testForAlipay: Order is null.");
			return;
		}

		String orderUrl = order.getInfoUrl();
		if (TextUtils.isEmpty(orderUrl)) {
			j.e("DYJ", "testForAlipay: Order Url is empty.");
			return;
		}

		AlipayAsyncTask aat = new AlipayAsyncTask(activity, order, callback);
		aat.execute(orderUrl);
	}
}
