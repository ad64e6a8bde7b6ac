/*
 * Wraps a QuestionDetailActivity as a PopupUtils.TriggerListener whose onTrigger calls the
 * activity's resetAvChatStateB and does nothing else.
 */
package im.dayi.app.student.module.question.detail;

import com.minevia.android.common.util.PopupUtils;

final class ResetAvChatStateBTriggerListener implements PopupUtils.TriggerListener {
	private final QuestionDetailActivity activity;

	private ResetAvChatStateBTriggerListener(QuestionDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onTrigger() {
		activity.resetAvChatStateB();
	}

	private static PopupUtils.TriggerListener create(QuestionDetailActivity activity) {
		return new ResetAvChatStateBTriggerListener(activity);
	}

	/**
	 * The constructor is private, so outside code builds instances only here; each call returns a
	 * new one.
	 */
	public static PopupUtils.TriggerListener lambdaFactory$(QuestionDetailActivity activity) {
		return new ResetAvChatStateBTriggerListener(activity);
	}
}
