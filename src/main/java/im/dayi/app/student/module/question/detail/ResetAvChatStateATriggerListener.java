/*
 * Wraps a QuestionDetailActivity as a PopupUtils.TriggerListener whose onTrigger calls the
 * activity's resetAvChatStateA and does nothing else.
 */
package im.dayi.app.student.module.question.detail;

import com.minevia.android.common.util.PopupUtils;

final class ResetAvChatStateATriggerListener implements PopupUtils.TriggerListener {
	private final QuestionDetailActivity activity;

	private ResetAvChatStateATriggerListener(QuestionDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onTrigger() {
		activity.resetAvChatStateA();
	}

	private static PopupUtils.TriggerListener create(QuestionDetailActivity activity) {
		return new ResetAvChatStateATriggerListener(activity);
	}

	/**
	 * The constructor is private, so outside code builds instances only here; each call returns a
	 * new one.
	 */
	public static PopupUtils.TriggerListener lambdaFactory$(QuestionDetailActivity activity) {
		return new ResetAvChatStateATriggerListener(activity);
	}
}
