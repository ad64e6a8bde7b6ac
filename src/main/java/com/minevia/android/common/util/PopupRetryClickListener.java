/*
 * Click listener that forwards each click to PopupUtils.dismissAndNotifyThird, along with the
 * popup and TriggerListener captured at construction.
 */
package com.minevia.android.common.util;

import android.view.View;
import android.widget.PopupWindow;

final class PopupRetryClickListener implements View.OnClickListener {

    private final PopupWindow popupWindow;

    private final PopupUtils.TriggerListener callback;

    private PopupRetryClickListener(PopupWindow popupWindow, PopupUtils.TriggerListener callback) {
        this.popupWindow = popupWindow;
        this.callback = callback;
    }

    private static View.OnClickListener create(PopupWindow popupWindow, PopupUtils.TriggerListener callback) {
        return new PopupRetryClickListener(popupWindow, callback);
    }

    /**
     * Public factory; each call makes a new listener, so changing the callback means building
     * another one.
     */
    public static View.OnClickListener lambdaFactory$(PopupWindow popupWindow, PopupUtils.TriggerListener callback) {
        return new PopupRetryClickListener(popupWindow, callback);
    }

    @Override
    public void onClick(View v) {
        PopupUtils.dismissAndNotifyThird(popupWindow, callback, v);

    }
}
