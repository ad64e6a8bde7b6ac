/*
 * Popup trigger listener that keeps a QuestionDetailActivity and, when the popup fires its
 * trigger, calls showAddcoinPopup on that activity.
 */
package im.dayi.app.student.module.question.detail;

import com.minevia.android.common.util.PopupUtils;

final class AddcoinPopupTrigger implements PopupUtils.TriggerListener {

    private final QuestionDetailActivity activity;

    private AddcoinPopupTrigger(QuestionDetailActivity activity) {
        this.activity = activity;
    }

    private static PopupUtils.TriggerListener create(QuestionDetailActivity activity) {
        return new AddcoinPopupTrigger(activity);
    }

    /**
     * Public entry point that delegates to the private create, so callers never reach the private
     * constructor and each call wraps the given activity in a new listener.
     */
    public static PopupUtils.TriggerListener lambdaFactory$(QuestionDetailActivity activity) {
        return create(activity);
    }

    @Override
    public void onTrigger() {
        activity.showAddcoinPopup();
    }
}
