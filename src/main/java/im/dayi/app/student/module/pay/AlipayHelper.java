package im.dayi.app.student.module.pay;

import android.app.Activity;
import android.os.AsyncTask;

import com.alipay.sdk.app.PayTask;
import com.anchorer.lib.util.Logger;

import im.dayi.app.student.model.Order;

import java.lang.ref.WeakReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 在后台线程调用支付宝 PayTask.pay，解析结果串 resultStatus={..};memo={..};result={..}，
 * 9000 为支付成功，其余为失败
 */
public class AlipayHelper extends AsyncTask<String, Void, String> {

    public interface AlipayCallback {
        void onAlipaySuccess(Order order);
        void onAlipayFail(int resultCode, String msg);
    }

    private static final Pattern RESULT_PATTERN = Pattern.compile("resultStatus=\\{(.*)\\};memo=\\{(.*)\\};result=\\{(.*)\\}");

    private final WeakReference<Activity> activityRef;
    private final Order order;
    private final AlipayCallback callback;

    public AlipayHelper(Activity activity, Order order, AlipayCallback callback) {
        this.activityRef = new WeakReference<>(activity);
        this.order = order;
        this.callback = callback;
    }

    @Override
    protected String doInBackground(String... params) {
        Activity activity = activityRef.get();
        if (activity == null || params == null || params.length == 0) {
            return null;
        }
        return new PayTask(activity).pay(params[0]);
    }

    @Override
    protected void onPostExecute(String result) {
        if (result == null) {
            Logger.e("DYJ", "AlipayHelper onPostExecute: result is null");
            return;
        }
        Matcher m = RESULT_PATTERN.matcher(result);
        if (m.matches()) {
            int status = Integer.valueOf(m.group(1));
            String memo = m.group(2);
            Logger.d("DYJ", "Alipay Result: " + status + ", " + memo);
            if (callback != null) {
                if (status == 9000) {
                    callback.onAlipaySuccess(order);
                } else {
                    callback.onAlipayFail(status, memo);
                }
            }
        }
    }
}
