// Stand-in for Alipay's PayTask (not served by any registry): no payment is made; pay answers
// unpaid in the result-string format, unless a test itself calls setTestAnswerPaid(true).
package com.alipay.sdk.app;

import android.app.Activity;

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
            return "resultStatus={9000};memo={};result={}";
        }
        return "resultStatus={4000};memo={no payment service};result={}";
    }
}
