/*
 * Popup trigger that runs AskActivity.checkAsk when fired. Its only state is the activity captured
 * by the factory.
 */
package im.dayi.app.student.module.question.ask;

import com.minevia.android.common.util.PopupUtils;

final class AskCheckTrigger implements PopupUtils.TriggerListener {
    private final AskActivity activity;

    private AskCheckTrigger(AskActivity askActivity) {
        this.activity = askActivity;
    }

    private static PopupUtils.TriggerListener create(AskActivity askActivity) {
        return new AskCheckTrigger(askActivity);
    }

    public static PopupUtils.TriggerListener lambdaFactory$(AskActivity askActivity) {
        return new AskCheckTrigger(askActivity);
    }

    @Override
    public void onTrigger() {
        this.activity.checkAsk();
    }
}
