/*
 * Popup trigger listener bound to a QuestionDetailActivity; when the popup fires, it calls
 * withdrawQuestion on that activity.
 */
package im.dayi.app.student.module.question.detail;

import com.minevia.android.common.util.PopupUtils;

final class WithdrawQuestionTrigger implements PopupUtils.TriggerListener {

    private final QuestionDetailActivity activity;

    private WithdrawQuestionTrigger(QuestionDetailActivity activity) {
        this.activity = activity;
    }

    private static PopupUtils.TriggerListener create(QuestionDetailActivity activity) {
        return new WithdrawQuestionTrigger(activity);
    }

    /**
     * Public factory that delegates to the private create, which builds a new listener around the
     * passed activity on each call.
     */
    public static PopupUtils.TriggerListener lambdaFactory$(QuestionDetailActivity activity) {
        return create(activity);
    }

    @Override
    public void onTrigger() {
        activity.withdrawQuestion();
    }
}
