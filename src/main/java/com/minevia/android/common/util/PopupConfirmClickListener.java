package com.minevia.android.common.util;

import android.view.View;
import android.widget.PopupWindow;

/**
 * Confirm-button listener: each click goes to PopupUtils.dismissOnTapB with the popup
 * captured at construction and the clicked view.
 */
final class PopupConfirmClickListener implements View.OnClickListener {

    private final PopupWindow popupWindow;

    private PopupConfirmClickListener(PopupWindow popupWindow) {
        this.popupWindow = popupWindow;
    }

    private static View.OnClickListener create(PopupWindow popupWindow) {
        return new PopupConfirmClickListener(popupWindow);
    }

    public static View.OnClickListener lambdaFactory$(PopupWindow popupWindow) {
        return new PopupConfirmClickListener(popupWindow);
    }

    @Override
    public void onClick(View v) {
        PopupUtils.dismissOnTapB(popupWindow, v);

    }
}
