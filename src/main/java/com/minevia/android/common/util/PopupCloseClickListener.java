package com.minevia.android.common.util;

import android.view.View;
import android.widget.PopupWindow;

/**
 * Close-button listener: each click goes to PopupUtils.dismissOnTapE with the popup captured
 * at construction and the clicked view.
 */
final class PopupCloseClickListener implements View.OnClickListener {

    private final PopupWindow popupWindow;

    private PopupCloseClickListener(PopupWindow popupWindow) {
        this.popupWindow = popupWindow;
    }

    private static View.OnClickListener create(PopupWindow popupWindow) {
        return new PopupCloseClickListener(popupWindow);
    }

    public static View.OnClickListener lambdaFactory$(PopupWindow popupWindow) {
        return new PopupCloseClickListener(popupWindow);
    }

    @Override
    public void onClick(View v) {
        PopupUtils.dismissOnTapE(popupWindow, v);

    }
}
