/*
 * Dismiss listener for a PopupWindow that, when the popup closes, passes its stored
 * TriggerListener to PopupUtils.notifyTrigger; the callback is fixed at construction.
 */
package com.minevia.android.common.util;

import android.widget.PopupWindow;

final class DismissCallbackListener implements PopupWindow.OnDismissListener {

    private final PopupUtils.TriggerListener callback;

    private DismissCallbackListener(PopupUtils.TriggerListener callback) {
        this.callback = callback;
    }

    private static PopupWindow.OnDismissListener create(PopupUtils.TriggerListener callback) {
        return new DismissCallbackListener(callback);
    }

    /**
     * Public factory returning a new listener for each call.
     */
    public static PopupWindow.OnDismissListener lambdaFactory$(PopupUtils.TriggerListener callback) {
        return new DismissCallbackListener(callback);
    }

    @Override
    public void onDismiss() {
        PopupUtils.notifyTrigger(callback);
    }
}
