/*
 * Click listener bound to one PopupWindow. Each click calls AskEntryHelper.dismissPopup. It is set
 * on the ask popup's backdrop, so a tap outside the options closes the popup.
 */
package im.dayi.app.student.module.question.ask;

import android.view.View;
import android.widget.PopupWindow;

final class PopupDismissClickListener implements View.OnClickListener {
    private final PopupWindow popup;

    private PopupDismissClickListener(PopupWindow popup) {
        this.popup = popup;
    }

    private static View.OnClickListener create(PopupWindow popup) {
        return new PopupDismissClickListener(popup);
    }

    public static View.OnClickListener lambdaFactory$(PopupWindow popup) {
        return new PopupDismissClickListener(popup);
    }

    @Override
    public void onClick(View view) {
        AskEntryHelper.dismissPopup(this.popup, view);
    }
}
