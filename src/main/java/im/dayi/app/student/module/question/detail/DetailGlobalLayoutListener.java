package im.dayi.app.student.module.question.detail;

import android.view.ViewTreeObserver;

/**
 * Calls scrollToLastIfKeyboardUp on every global layout pass, not just the first. It keeps firing until it
 * is removed from its ViewTreeObserver.
 */
final class DetailGlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
	private final QuestionDetailActivity activity;

	private DetailGlobalLayoutListener(QuestionDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onGlobalLayout() {
		activity.scrollToLastIfKeyboardUp();
	}

	private static ViewTreeObserver.OnGlobalLayoutListener create(QuestionDetailActivity activity) {
		return new DetailGlobalLayoutListener(activity);
	}

	public static ViewTreeObserver.OnGlobalLayoutListener lambdaFactory$(QuestionDetailActivity activity) {
		return new DetailGlobalLayoutListener(activity);
	}
}
