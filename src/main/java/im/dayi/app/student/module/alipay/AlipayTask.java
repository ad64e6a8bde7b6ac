/*
 * Runs an Alipay payment off the UI thread and turns the SDK's result string into a listener
 * callback. doInBackground passes its first parameter to PayTask.pay, using the Activity held
 * through a weak reference. onPostExecute, which AsyncTask runs on the UI thread, hands the
 * returned string to handleResult. That method matches the string against a
 * resultStatus/memo/result pattern. Status 9000 calls onAlipaySuccess with the order, and any
 * other status calls onAlipayFail with the status and the memo.
 */
package im.dayi.app.student.module.alipay;

import android.app.Activity;
import android.os.AsyncTask;

import com.alipay.sdk.app.PayTask;
import com.anchorer.lib.util.Logger;

import im.dayi.app.student.model.Order;

import java.lang.ref.WeakReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AlipayTask extends AsyncTask<String, Integer, String> {

    // 目标Activity的弱引用
    private final WeakReference<Activity> activityRef;

    private Order order;
    private PayResultListener resultListener;

    // 定义正则表达式
    private final Pattern resultPattern = Pattern.compile("resultStatus=\\{(.*)\\};memo=\\{(.*)\\};result=\\{(.*)\\}");

    // 定义接口
    public interface PayResultListener {
        public void onAlipaySuccess(Order order);
        public void onAlipayFail(int code, String memo);
    }

    public AlipayTask(Activity activity, Order orderModel, PayResultListener payResultListener) {
        activityRef = new WeakReference<>(activity);
        order = orderModel;
        resultListener = payResultListener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... params) {
        String result = null;
        String payInfo;
        Activity activity = activityRef.get();
        // If the Activity has been collected or no order string was passed, no payment starts and
        // null goes on to handleResult, which only logs it.
        if (activity != null && params != null && params.length > 0) {
            payInfo = params[0]; // 支付宝支付订单串
            PayTask pay = new PayTask(activity);
            result = pay.pay(payInfo); // 生成第三方支付结果串
        }
        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        handleResult(result);
        super.onPostExecute(result);
    }

    protected void handleResult(String result) {
        if (result != null) {

            // 使用正则表达式解析支付结果: resultStatus={9000};memo={等待买家付款};result={};
            Matcher m = resultPattern.matcher(result);
            // A string that does not match the whole pattern gets neither a callback nor a log
            // entry. Example: resultStatus={42};memo={x};result={} leads to onAlipayFail(42, "x").
            if (m.matches()) {
                // Group 1 must be a decimal integer for Integer.valueOf to parse it.
                int respResult = Integer.valueOf(m.group(1));
                String respMemo = m.group(2);
                Logger.d("DYJ", "Alipay Resuult: " + respResult + ", " + respMemo);
                if (9000 == respResult) { // 成功
                    Logger.d("DYJ", "Alipay Success.");
                    if (resultListener != null) {
                        resultListener.onAlipaySuccess(order); // 回调通知
                    }
                } else { // 失败
                    Logger.d("DYJ", "Alipay Failed.");
                    if (resultListener != null) {
                        resultListener.onAlipayFail(respResult, respMemo);
                    }
                }
            }

        } else {
            Logger.e("DYJ", "AlipayAsyncTask onPostExecute: result is null");
        }
    }
}
