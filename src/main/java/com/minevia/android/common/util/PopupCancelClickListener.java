package com.minevia.android.common.util;

import android.view.View;
import android.widget.PopupWindow;

/**
 * Cancel-button listener: each click goes to PopupUtils.dismissOnTapG with the popup
 * captured at construction and the clicked view.
 */
final class PopupCancelClickListener implements View.OnClickListener {

    private final PopupWindow popupWindow;

    private PopupCancelClickListener(PopupWindow popupWindow) {
        this.popupWindow = popupWindow;
    }

    private static View.OnClickListener create(PopupWindow popupWindow) {
        return new PopupCancelClickListener(popupWindow);
    }

    public static View.OnClickListener lambdaFactory$(PopupWindow popupWindow) {
        return new PopupCancelClickListener(popupWindow);
    }

    @Override
    public void onClick(View v) {
        PopupUtils.dismissOnTapG(popupWindow, v);
    }
}
