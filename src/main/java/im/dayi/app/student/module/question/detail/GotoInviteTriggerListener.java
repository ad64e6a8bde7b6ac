/*
 * Wraps a QuestionDetailActivity as a PopupUtils.TriggerListener whose onTrigger calls the
 * activity's gotoInvite.
 */
package im.dayi.app.student.module.question.detail;

import com.minevia.android.common.util.PopupUtils;

final class GotoInviteTriggerListener implements PopupUtils.TriggerListener {
	private final QuestionDetailActivity activity;

	private GotoInviteTriggerListener(QuestionDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onTrigger() {
		activity.gotoInvite();
	}

	private static PopupUtils.TriggerListener create(QuestionDetailActivity activity) {
		return new GotoInviteTriggerListener(activity);
	}

	/**
	 * The constructor is private, so outside code builds instances only here; each call returns a
	 * new one.
	 */
	public static PopupUtils.TriggerListener lambdaFactory$(QuestionDetailActivity activity) {
		return new GotoInviteTriggerListener(activity);
	}
}
