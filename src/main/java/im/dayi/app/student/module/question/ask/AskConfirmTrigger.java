/*
 * Binds a string at the moment the confirm popup is built. When the checkbox popup fires,
 * askWithoutTip receives that same string, even if the text it came from has changed since.
 */
package im.dayi.app.student.module.question.ask;

import com.minevia.android.common.util.PopupUtils;

/**
 * Checkbox popup listener that passes the text captured at creation and the checked state to
 * AskActivity.askWithoutTip.
 */
final class AskConfirmTrigger implements PopupUtils.CheckListener {
    private final AskActivity activity;
    /**
     * Set once at construction. A null value is passed on to askWithoutTip unchanged.
     */
    private final String text;

    private AskConfirmTrigger(AskActivity askActivity, String text) {
        this.activity = askActivity;
        this.text = text;
    }

    private static PopupUtils.CheckListener create(AskActivity askActivity, String text) {
        return new AskConfirmTrigger(askActivity, text);
    }

    public static PopupUtils.CheckListener lambdaFactory$(AskActivity askActivity, String text) {
        return new AskConfirmTrigger(askActivity, text);
    }

    @Override
    public void onTrigger(boolean checked) {
        this.activity.askWithoutTip(this.text, checked);
    }
}
