/*
 * Popup trigger that calls AskActivity.nextStep when fired. Its only state is the activity
 * reference, fixed at creation.
 */
package im.dayi.app.student.module.question.ask;

import com.minevia.android.common.util.PopupUtils;

final class AskStepTrigger implements PopupUtils.TriggerListener {
    private final AskActivity activity;

    private AskStepTrigger(AskActivity askActivity) {
        this.activity = askActivity;
    }

    private static PopupUtils.TriggerListener create(AskActivity askActivity) {
        return new AskStepTrigger(askActivity);
    }

    public static PopupUtils.TriggerListener lambdaFactory$(AskActivity askActivity) {
        return new AskStepTrigger(askActivity);
    }

    @Override
    public void onTrigger() {
        this.activity.nextStep();
    }
}
