/*
 * Popup trigger that calls AskActivity.askNext when fired. It holds only the activity given to its
 * factory.
 */
package im.dayi.app.student.module.question.ask;

import com.minevia.android.common.util.PopupUtils;

final class AskNextTrigger implements PopupUtils.TriggerListener {
    private final AskActivity activity;

    private AskNextTrigger(AskActivity askActivity) {
        this.activity = askActivity;
    }

    private static PopupUtils.TriggerListener create(AskActivity askActivity) {
        return new AskNextTrigger(askActivity);
    }

    public static PopupUtils.TriggerListener lambdaFactory$(AskActivity askActivity) {
        return new AskNextTrigger(askActivity);
    }

    @Override
    public void onTrigger() {
        this.activity.askNext();
    }
}
