/*
 * Turns a click into a delete confirmation: the listener keeps the record view and popup it was
 * built with, and each click hands both, plus the clicked view, to confirmDelete.
 */
package im.dayi.app.student.module.question.ask;

import android.view.View;
import android.widget.PopupWindow;

final class PopupClickListener implements View.OnClickListener {

    private final AudioRecordView host;
    private final PopupWindow popupWindow;

    private PopupClickListener(AudioRecordView host, PopupWindow popupWindow) {
        this.host = host;
        this.popupWindow = popupWindow;
    }

    private static View.OnClickListener newListener(AudioRecordView host, PopupWindow popupWindow) {
        return new PopupClickListener(host, popupWindow);
    }

    /**
     * Callers get the listener only through this method, because the constructor is private.
     */
    public static View.OnClickListener lambdaFactory$(AudioRecordView host, PopupWindow popupWindow) {
        return new PopupClickListener(host, popupWindow);
    }

    @Override
    public void onClick(View view) {
        host.confirmDelete(popupWindow, view);
    }
}
