/*
 * Adapts a PopupUtils checkbox callback to an AskActivity method. The popup decides when onTrigger
 * runs and supplies the checkbox state.
 */
package im.dayi.app.student.module.question.ask;

import com.minevia.android.common.util.PopupUtils;

/**
 * Checkbox popup listener that passes only the checked state to AskActivity.saveNoTipPref.
 */
final class AskBooleanTrigger implements PopupUtils.CheckListener {
    /**
     * Fixed at creation and never null-checked.
     */
    private final AskActivity activity;

    private AskBooleanTrigger(AskActivity askActivity) {
        this.activity = askActivity;
    }

    private static PopupUtils.CheckListener create(AskActivity askActivity) {
        return new AskBooleanTrigger(askActivity);
    }

    public static PopupUtils.CheckListener lambdaFactory$(AskActivity askActivity) {
        return new AskBooleanTrigger(askActivity);
    }

    @Override
    public void onTrigger(boolean checked) {
        this.activity.saveNoTipPref(checked);
    }
}
