/*
 * Click listener that forwards each click to PopupUtils.dismissAndTriggerAlt with a boolean flag,
 * the popup and the TriggerListener, all captured at construction.
 */
package com.minevia.android.common.util;

import android.view.View;
import android.widget.PopupWindow;

final class ToggleClickListener implements View.OnClickListener {

    /**
     * Fixed when the listener is built rather than read from any view at click time, so a later
     * change to the state it came from is not seen by this listener.
     */
    private final boolean checked;

    private final PopupWindow popupWindow;

    private final PopupUtils.TriggerListener callback;

    private ToggleClickListener(boolean checked, PopupWindow popupWindow,
                                PopupUtils.TriggerListener callback) {
        this.checked = checked;
        this.popupWindow = popupWindow;
        this.callback = callback;
    }

    private static View.OnClickListener create(boolean checked, PopupWindow popupWindow,
                                               PopupUtils.TriggerListener callback) {
        return new ToggleClickListener(checked, popupWindow, callback);
    }

    /**
     * Public factory; it makes a new listener on every call, so each flag value wanted needs its
     * own listener.
     */
    public static View.OnClickListener lambdaFactory$(boolean checked, PopupWindow popupWindow,
                                                      PopupUtils.TriggerListener callback) {
        return new ToggleClickListener(checked, popupWindow, callback);
    }

    @Override
    public void onClick(View v) {
        PopupUtils.dismissAndTriggerAlt(checked, popupWindow, callback, v);
    }
}
