/*
 * Wraps a QuestionDetailActivity as a PopupUtils.TriggerListener whose onTrigger calls the
 * activity's shareQuestion and does nothing else.
 */
package im.dayi.app.student.module.question.detail;

import com.minevia.android.common.util.PopupUtils;

final class ShareQuestionTriggerListener implements PopupUtils.TriggerListener {
	private final QuestionDetailActivity activity;

	private ShareQuestionTriggerListener(QuestionDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onTrigger() {
		activity.shareQuestion();
	}

	private static PopupUtils.TriggerListener create(QuestionDetailActivity activity) {
		return new ShareQuestionTriggerListener(activity);
	}

	/**
	 * The constructor is private, so outside code builds instances only here; each call returns a
	 * new one.
	 */
	public static PopupUtils.TriggerListener lambdaFactory$(QuestionDetailActivity activity) {
		return new ShareQuestionTriggerListener(activity);
	}
}
