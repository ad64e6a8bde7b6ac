/*
 * Runs an Alipay payment off the main thread and reports the outcome to a callback.
 * AlipayUtils.pay creates the task and executes it with the order info string. doInBackground
 * hands that string to the SDK's PayTask, and onPostExecute parses the returned string on the main
 * thread to choose which callback to call.
 */
package im.dayi.app.student.module.alipay;

import android.app.Activity;
import android.os.AsyncTask;

import com.alipay.sdk.app.PayTask;
import com.minevia.android.common.c.j;

import im.dayi.app.student.model.Order;

import java.lang.ref.WeakReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AlipayAsyncTask extends AsyncTask<String, Void, String> {

	/**
	 * Held weakly so a pending payment doesn't keep a closed activity alive; once it is collected,
	 * doInBackground returns null.
	 */
	private final WeakReference<Activity> mActivity;
	private AlipayResultCallback mCallback;
	private Order mOrder;
	private final Pattern mResultPattern;
	
	public AlipayAsyncTask(Activity activity, Order order, AlipayResultCallback callback) {
		// Greedy groups capture each braced value, e.g. "resultStatus={9000};memo={ok};result={x}"
		// gives 9000, ok and x.
		mResultPattern = Pattern.compile("resultStatus=\\{(.*)\\};memo=\\{(.*)\\};result=\\{(.*)\\}");
		mActivity = new WeakReference<Activity>(activity);
		mOrder = order;
		mCallback = callback;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
	
	@Override
	protected String doInBackground(String... params) {
		String result = null;
		Activity tempActivity = mActivity.get();
		if (tempActivity != null && params != null && params.length > 0) {
			String orderInfo = params[0];
			PayTask payTask = new PayTask(tempActivity);
			result = payTask.a(orderInfo);
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		if (result != null) {
			Matcher resultMatcher = mResultPattern.matcher(result);
			// A string that doesn't match the whole pattern calls neither callback.
			if (resultMatcher.matches()) {
				int status = Integer.valueOf(resultMatcher.group(1));
				String memo = resultMatcher.group(2);
				j.b("DYJ", "Alipay Resuult: " + status + ", " + memo);
				// Only status 9000 counts as success and hands back the stored order; any other
				// number, e.g. 1, goes to onAlipayFail with the memo.
				if (9000 == status) {
					j.b("DYJ", "Alipay Success.");
					if (mCallback != null) {
						mCallback.onAlipaySuccess(mOrder);
					}
				} else {
					j.b("DYJ", "Alipay Failed.");
					if (mCallback != null) {
						mCallback.onAlipayFail(status, memo);
					}
				}
			}
		} else {
			j.e("DYJ", "AlipayAsyncTask onPostExecute: result is null");
		}

		super.onPostExecute(result);
	}

	/**
	 * 支付宝返回结果的回调
	 */
	public static interface AlipayResultCallback {
		/**
		 * 支付失败
		 */
		public void onAlipayFail(int resultStatus, String resultText);

		/**
		 * 支付成功
		 */
		public void onAlipaySuccess(Order order);
	}
}
