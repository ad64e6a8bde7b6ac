/*
 * Click listener that, on each click, hands the popup, activity and message it was built with,
 * plus the clicked view, to PopupUtils.dismissAndCopy; it keeps no other state.
 */
package com.minevia.android.common.util;

import android.app.Activity;
import android.view.View;
import android.widget.PopupWindow;

final class ActivityPopupClickListener implements View.OnClickListener {

    private final PopupWindow popupWindow;

    private final Activity activity;

    private final String message;

    private ActivityPopupClickListener(PopupWindow popupWindow, Activity activity, String message) {
        this.popupWindow = popupWindow;
        this.activity = activity;
        this.message = message;
    }

    private static View.OnClickListener create(PopupWindow popupWindow, Activity activity, String message) {
        return new ActivityPopupClickListener(popupWindow, activity, message);
    }

    /**
     * Public factory; each call returns a new listener bound to the given popup, activity and
     * message.
     */
    public static View.OnClickListener lambdaFactory$(PopupWindow popupWindow, Activity activity, String message) {
        return new ActivityPopupClickListener(popupWindow, activity, message);
    }

    @Override
    public void onClick(View v) {
        PopupUtils.dismissAndCopy(popupWindow, activity, message, v);
    }
}
