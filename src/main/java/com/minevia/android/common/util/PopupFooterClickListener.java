package com.minevia.android.common.util;

import android.view.View;
import android.widget.PopupWindow;

/**
 * Passes the popup and callback to PopupUtils.dismissWithCheckFirst; the submit and retry
 * listeners differ only by calling the second and third variants.
 */
final class PopupFooterClickListener implements View.OnClickListener {

    private final PopupWindow popupWindow;

    private final PopupUtils.TriggerListener callback;

    private PopupFooterClickListener(PopupWindow popupWindow, PopupUtils.TriggerListener callback) {
        this.popupWindow = popupWindow;
        this.callback = callback;
    }

    private static View.OnClickListener create(PopupWindow popupWindow, PopupUtils.TriggerListener callback) {
        return new PopupFooterClickListener(popupWindow, callback);
    }

    public static View.OnClickListener lambdaFactory$(PopupWindow popupWindow, PopupUtils.TriggerListener callback) {
        return new PopupFooterClickListener(popupWindow, callback);
    }

    @Override
    public void onClick(View v) {
        PopupUtils.dismissWithCheckFirst(popupWindow, callback, v);

    }
}
