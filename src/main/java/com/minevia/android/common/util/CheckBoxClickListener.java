/*
 * Builds click listeners that forward to PopupUtils.dismissAndNotifyFirst. The popup, callback and
 * checkbox are fixed when the listener is created through a factory, and the clicked view is
 * passed separately as the last argument.
 */
package com.minevia.android.common.util;

import android.view.View;
import android.widget.CheckBox;
import android.widget.PopupWindow;

/**
 * Passes the popup, callback and checkbox to PopupUtils.dismissAndNotifyFirst on each click.
 */
final class CheckBoxClickListener implements View.OnClickListener {

    private final PopupWindow popupWindow;

    private final PopupUtils.CheckListener callback;

    private final CheckBox checkBox;

    private CheckBoxClickListener(PopupWindow popupWindow, PopupUtils.CheckListener callback, CheckBox checkBox){
        this.popupWindow = popupWindow;
        this.callback = callback;
        this.checkBox = checkBox;
    }

    private static View.OnClickListener create(PopupWindow popupWindow, PopupUtils.CheckListener callback,
                                               CheckBox checkBox) {
        return new CheckBoxClickListener(popupWindow, callback, checkBox);
    }

    /**
     * Public factory; every call makes a separate listener, so a popup rebuilt with a new checkbox
     * needs a new listener to refer to it.
     */
    public static View.OnClickListener lambdaFactory$(PopupWindow popupWindow, PopupUtils.CheckListener callback,
                                                      CheckBox checkBox) {
        return new CheckBoxClickListener(popupWindow, callback, checkBox);
    }


    @Override
    public void onClick(View v) {
        PopupUtils.dismissAndNotifyFirst(popupWindow, callback, checkBox, v);


    }
}
