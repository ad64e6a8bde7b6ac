/*
 * Key listener that delegates every key event to the activity's onBackKey.
 */
package im.dayi.app.student.module.web;

import android.view.KeyEvent;
import android.view.View;

final class WebActivityKeyListener implements View.OnKeyListener{

    private final WebActivity activity;

    private WebActivityKeyListener(WebActivity activity) {
        this.activity = activity;
    }

    private static View.OnKeyListener create(WebActivity activity) {
        return new WebActivityKeyListener(activity);
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Returning true marks the event as consumed, and false lets it go on to other handling.
        return activity.onBackKey(v, keyCode, event);
    }

    public static View.OnKeyListener newInstance(WebActivity activity){
        return new WebActivityKeyListener(activity);
    }
}
