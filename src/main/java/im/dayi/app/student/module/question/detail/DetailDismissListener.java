/*
 * Wraps a QuestionDetailActivity as a PopupWindow dismiss listener, so each time the window is
 * dismissed the activity's updateAvChatFloatingView runs.
 */
package im.dayi.app.student.module.question.detail;

import android.widget.PopupWindow;

final class DetailDismissListener implements PopupWindow.OnDismissListener {
	private final QuestionDetailActivity activity;

	private DetailDismissListener(QuestionDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onDismiss() {
		activity.updateAvChatFloatingView();
	}

	private static PopupWindow.OnDismissListener create(QuestionDetailActivity activity) {
		return new DetailDismissListener(activity);
	}

	/**
	 * The only non-private way to get one; every call builds a fresh instance.
	 */
	public static PopupWindow.OnDismissListener lambdaFactory$(QuestionDetailActivity activity) {
		return new DetailDismissListener(activity);
	}
}
