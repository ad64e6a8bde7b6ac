package com.minevia.android.common.util;

import android.view.View;
import android.widget.PopupWindow;

/**
 * Passes the popup and callback to PopupUtils.dismissWithCheckSecond; the footer and retry
 * listeners differ only by calling the first and third variants.
 */
final class PopupSubmitClickListener implements View.OnClickListener {

    private final PopupWindow popupWindow;

    private final PopupUtils.TriggerListener callback;

    private PopupSubmitClickListener(PopupWindow popupWindow, PopupUtils.TriggerListener callback) {
        this.popupWindow = popupWindow;
        this.callback = callback;
    }

    private static View.OnClickListener create(PopupWindow popupWindow, PopupUtils.TriggerListener callback) {
        return new PopupSubmitClickListener(popupWindow, callback);
    }

    public static View.OnClickListener lambdaFactory$(PopupWindow popupWindow, PopupUtils.TriggerListener callback) {
        return new PopupSubmitClickListener(popupWindow, callback);
    }

    @Override
    public void onClick(View v) {
        PopupUtils.dismissWithCheckSecond(popupWindow, callback, v);

    }
}
