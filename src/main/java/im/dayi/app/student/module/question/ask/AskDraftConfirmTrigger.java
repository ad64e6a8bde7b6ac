/*
 * Holds a string captured when the popup is built, together with the activity. Later, when the
 * checkbox popup fires, it pairs that string with the checked state.
 */
package im.dayi.app.student.module.question.ask;

import com.minevia.android.common.util.PopupUtils;

/**
 * Checkbox popup listener that passes the text captured at creation and the checked state to
 * AskActivity.askAsAnswer.
 */
final class AskDraftConfirmTrigger implements PopupUtils.CheckListener {
    private final AskActivity activity;
    /**
     * Set once at construction. A null value reaches askAsAnswer unchanged.
     */
    private final String text;

    private AskDraftConfirmTrigger(AskActivity askActivity, String text) {
        this.activity = askActivity;
        this.text = text;
    }

    private static PopupUtils.CheckListener create(AskActivity askActivity, String text) {
        return new AskDraftConfirmTrigger(askActivity, text);
    }

    public static PopupUtils.CheckListener lambdaFactory$(AskActivity askActivity, String text) {
        return new AskDraftConfirmTrigger(askActivity, text);
    }

    @Override
    public void onTrigger(boolean checked) {
        this.activity.askAsAnswer(this.text, checked);
    }
}
