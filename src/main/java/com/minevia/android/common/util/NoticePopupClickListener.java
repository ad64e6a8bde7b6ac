/*
 * Click listener that forwards each click to PopupUtils.dismissAndOpenBanner. It passes the popup,
 * activity and Notice captured when it was built, plus the clicked view, and keeps no other state.
 */
package com.minevia.android.common.util;

import android.app.Activity;
import android.view.View;
import android.widget.PopupWindow;

import im.dayi.app.student.model.json.Notice;

final class NoticePopupClickListener implements View.OnClickListener {

    private final PopupWindow popupWindow;

    private final Activity activity;

    private final Notice notice;

    private NoticePopupClickListener(PopupWindow popupWindow, Activity activity,
                                     Notice notice) {
        this.popupWindow = popupWindow;
        this.activity = activity;
        this.notice = notice;
    }

    private static View.OnClickListener create(PopupWindow popupWindow, Activity activity, Notice notice) {
        return new NoticePopupClickListener(popupWindow, activity, notice);
    }

    /**
     * Public factory; each call returns a new listener, so a listener stays tied to the single
     * notice passed here.
     */
    public static View.OnClickListener lambdaFactory$(PopupWindow popupWindow, Activity activity, Notice notice) {
        return new NoticePopupClickListener(popupWindow, activity, notice);
    }

    @Override
    public void onClick(View v) {
        PopupUtils.dismissAndOpenBanner(popupWindow, activity, notice, v);


    }
}
