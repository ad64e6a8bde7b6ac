/*
 * Runnable that, when run, calls clearMediaPlayer on the question book detail activity it was
 * created with; it holds that activity for as long as the task exists.
 */
package im.dayi.app.student.module.question.book.detail;

/**
 * 释放详情页播放器的任务
 */
final class ClearMediaPlayerTask implements Runnable {

	private final QuestionBookDetailActivity activity;

	private ClearMediaPlayerTask(QuestionBookDetailActivity activity) {
		this.activity = activity;
	}

	private static Runnable create(QuestionBookDetailActivity activity) {
		return new ClearMediaPlayerTask(activity);
	}

	public static Runnable newTask(QuestionBookDetailActivity activity) {
		return ClearMediaPlayerTask.create(activity);
	}

	@Override
	public void run() {
		activity.clearMediaPlayer();
	}

}
