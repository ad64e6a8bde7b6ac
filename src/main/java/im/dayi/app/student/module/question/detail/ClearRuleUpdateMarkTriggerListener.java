/*
 * Wraps a QuestionDetailActivity as a PopupUtils.TriggerListener whose onTrigger calls the
 * activity's clearRuleUpdateMark and does nothing else.
 */
package im.dayi.app.student.module.question.detail;

import com.minevia.android.common.util.PopupUtils;

final class ClearRuleUpdateMarkTriggerListener implements PopupUtils.TriggerListener {
	private final QuestionDetailActivity activity;

	private ClearRuleUpdateMarkTriggerListener(QuestionDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onTrigger() {
		activity.clearRuleUpdateMark();
	}

	private static PopupUtils.TriggerListener create(QuestionDetailActivity activity) {
		return new ClearRuleUpdateMarkTriggerListener(activity);
	}

	/**
	 * The constructor is private, so outside code gets instances only here; each call returns a
	 * new listener bound to the given activity.
	 */
	public static PopupUtils.TriggerListener lambdaFactory$(QuestionDetailActivity activity) {
		return new ClearRuleUpdateMarkTriggerListener(activity);
	}
}
