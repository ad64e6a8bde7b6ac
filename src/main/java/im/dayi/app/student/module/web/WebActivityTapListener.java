/*
 * Click listener that holds a WebActivity and forwards each click, with the clicked view, to its
 * gotoBalance method.
 */
package im.dayi.app.student.module.web;

import android.view.View;

final class WebActivityTapListener implements View.OnClickListener{

    private final WebActivity activity;

    private WebActivityTapListener(WebActivity activity) {
        this.activity = activity;
    }

    private static View.OnClickListener create(WebActivity activity) {
        return new WebActivityTapListener(activity);
    }

    @Override
    public void onClick(View v) {
        activity.gotoBalance(v);
    }

    /**
     * Entry point for building the listener, because the constructor is private.
     */
    public static View.OnClickListener newInstance(WebActivity activity){
        return new WebActivityTapListener(activity);
    }
}
