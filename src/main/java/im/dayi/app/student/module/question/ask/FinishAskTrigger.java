/*
 * Popup trigger that finishes the AskActivity it was built with, with no other step.
 */
package im.dayi.app.student.module.question.ask;

import com.minevia.android.common.util.PopupUtils;


final class FinishAskTrigger implements PopupUtils.TriggerListener {
    private final AskActivity activity;

    private FinishAskTrigger(AskActivity askActivity) {
        this.activity = askActivity;
    }

    private static PopupUtils.TriggerListener create(AskActivity askActivity) {
        return new FinishAskTrigger(askActivity);
    }

    public static PopupUtils.TriggerListener lambdaFactory$(AskActivity askActivity) {
        return new FinishAskTrigger(askActivity);
    }

    @Override
    public void onTrigger() {
        this.activity.finish();
    }
}
