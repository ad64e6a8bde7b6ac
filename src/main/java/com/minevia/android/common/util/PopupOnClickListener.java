/*
 * Click listener that hands each click to PopupUtils.dismissAndDelete, together with the popup and
 * TeacherOpeListener handler fixed at construction.
 */
package com.minevia.android.common.util;

import android.view.View;
import android.widget.PopupWindow;

final class PopupOnClickListener implements View.OnClickListener {

    private final PopupWindow popupWindow;

    private final PopupUtils.TeacherOpeListener handler;

    private PopupOnClickListener(PopupWindow popupWindow, PopupUtils.TeacherOpeListener handler) {
        this.popupWindow = popupWindow;
        this.handler = handler;
    }

    private static View.OnClickListener create(PopupWindow popupWindow, PopupUtils.TeacherOpeListener handler) {
        return new PopupOnClickListener(popupWindow, handler);
    }

    /**
     * Public factory; returns a new listener bound to this popup and handler on every call.
     */
    public static View.OnClickListener lambdaFactory$(PopupWindow popupWindow, PopupUtils.TeacherOpeListener handler) {
        return new PopupOnClickListener(popupWindow, handler);
    }

    @Override
    public void onClick(View v) {
        PopupUtils.dismissAndDelete(popupWindow, handler, v);
    }
}
