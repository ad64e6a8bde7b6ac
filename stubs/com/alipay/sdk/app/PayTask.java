// Stand-in for Alipay's PayTask (not served by any registry): no payment is made; pay answers
// unpaid in the result-string format, unless a test itself calls setTestAnswerPaid(true). A paid
// answer is also reported to the order's notify_url, as Alipay reports a payment to the seller's
// server.
package com.alipay.sdk.app;

import android.app.Activity;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PayTask {
    private static volatile boolean testAnswerPaid = false;

    public PayTask(Activity activity) {
    }

    /**
     * For tests only: makes pay answer paid (status 9000). Nothing in the app calls this.
     */
    public static void setTestAnswerPaid(boolean paid) {
        testAnswerPaid = paid;
    }

    public String pay(String orderInfo) {
        if (testAnswerPaid) {
            String notifyUrl = field(orderInfo, "notify_url");
            if (notifyUrl != null) {
                notifyPaid(notifyUrl, "out_trade_no=" + encode(field(orderInfo, "out_trade_no"))
                        + "&total_fee=" + encode(field(orderInfo, "total_fee")) + "&trade_status=TRADE_SUCCESS");
            }
            return "resultStatus={9000};memo={};result={}";
        }
        return "resultStatus={4000};memo={no payment service};result={}";
    }

    /** The value of key="value" in the order string, or null. */
    private static String field(String orderInfo, String key) {
        Matcher m = Pattern.compile("(?:^|&)" + key + "=\"([^\"]*)\"").matcher(orderInfo);
        return m.find() ? m.group(1) : null;
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void notifyPaid(String notifyUrl, String form) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(notifyUrl).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.getBytes("UTF-8"));
            }
            connection.getResponseCode();
            connection.disconnect();
        } catch (java.io.IOException e) {
            android.util.Log.w("PayTask", "notify " + notifyUrl + " failed", e);
        }
    }
}
