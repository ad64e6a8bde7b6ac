/*
 * Dismiss listener that, when the popup closes, calls PopupUtils.notifyTriggerAlt with the
 * TriggerListener given at construction; it differs from DismissCallbackListener only in that
 * target method.
 */
package com.minevia.android.common.util;

import android.widget.PopupWindow;

final class SecondaryDismissListener implements PopupWindow.OnDismissListener {

    private final PopupUtils.TriggerListener callback;

    private SecondaryDismissListener(PopupUtils.TriggerListener callback) {
        this.callback = callback;
    }

    private static PopupWindow.OnDismissListener create(PopupUtils.TriggerListener callback) {
        return new SecondaryDismissListener(callback);
    }

    /**
     * Public factory returning a new listener for each call.
     */
    public static PopupWindow.OnDismissListener lambdaFactory$(PopupUtils.TriggerListener callback) {
        return new SecondaryDismissListener(callback);
    }

    @Override
    public void onDismiss() {
        PopupUtils.notifyTriggerAlt(callback);
    }
}
