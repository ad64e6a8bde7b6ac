package com.minevia.android.common.util;

import android.view.View;
import android.widget.PopupWindow;

/**
 * Action-button listener: each click goes to PopupUtils.dismissOnTapF with the popup
 * captured at construction and the clicked view.
 */
final class PopupActionClickListener implements View.OnClickListener {

    private final PopupWindow popupWindow;

    private PopupActionClickListener(PopupWindow popupWindow) {
        this.popupWindow = popupWindow;
    }

    private static View.OnClickListener create(PopupWindow popupWindow) {
        return new PopupActionClickListener(popupWindow);
    }

    public static View.OnClickListener lambdaFactory$(PopupWindow popupWindow) {
        return new PopupActionClickListener(popupWindow);
    }

    @Override
    public void onClick(View v) {
        PopupUtils.dismissOnTapF(popupWindow, v);
    }
}
