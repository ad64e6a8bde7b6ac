/*
 * Click listener for the text option of the ask popup. It calls AskEntryHelper.openTextAsk, which
 * closes the popup and opens subject choice in MODE_ASK. Unlike the album and camera listeners, it
 * carries no request code.
 */
package im.dayi.app.student.module.question.ask;

import android.app.Activity;
import android.view.View;
import android.widget.PopupWindow;

final class TextAskClickListener implements View.OnClickListener {
    private final PopupWindow popup;
    private final Activity activity;

    private TextAskClickListener(PopupWindow popup, Activity activity) {
        this.popup = popup;
        this.activity = activity;
    }

    private static View.OnClickListener create(PopupWindow popup, Activity activity) {
        return new TextAskClickListener(popup, activity);
    }

    public static View.OnClickListener lambdaFactory$(PopupWindow popup, Activity activity) {
        return new TextAskClickListener(popup, activity);
    }

    @Override
    public void onClick(View view) {
        AskEntryHelper.openTextAsk(this.popup, this.activity, view);
    }
}
