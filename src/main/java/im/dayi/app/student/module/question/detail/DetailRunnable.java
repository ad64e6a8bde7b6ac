/*
 * Packs a call to the activity's showAvChatPopup into a Runnable; lambdaFactory$ is the
 * non-private way to build one, and each call makes a new instance.
 */
package im.dayi.app.student.module.question.detail;

final class DetailRunnable implements Runnable {
	private final QuestionDetailActivity activity;

	private DetailRunnable(QuestionDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.showAvChatPopup();
	}

	private static Runnable create(QuestionDetailActivity activity) {
		return new DetailRunnable(activity);
	}

	public static Runnable lambdaFactory$(QuestionDetailActivity activity) {
		return new DetailRunnable(activity);
	}
}
