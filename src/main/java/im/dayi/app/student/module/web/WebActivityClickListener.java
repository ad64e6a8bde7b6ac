/*
 * Click listener that holds a WebActivity and hands each click, with the clicked view, to its
 * gotoCoinIncome method.
 */
package im.dayi.app.student.module.web;

import android.view.View;

final class WebActivityClickListener implements View.OnClickListener{

    private final WebActivity activity;

    private WebActivityClickListener(WebActivity activity) {
        this.activity = activity;
    }

    private static View.OnClickListener create(WebActivity activity) {
        return new WebActivityClickListener(activity);
    }

    @Override
    public void onClick(View v) {
        activity.gotoCoinIncome(v);
    }

    /**
     * Entry point for building the listener, because the constructor is private.
     */
    public static View.OnClickListener newInstance(WebActivity activity){
        return new WebActivityClickListener(activity);
    }
}
