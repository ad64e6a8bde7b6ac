/*
 * Wraps a call to AddQuestionBookActivity.recordLoop as a Runnable that carries a fixed handler,
 * which it passes along on each run; each factory call returns a new instance holding both
 * references.
 */
package im.dayi.app.student.module.question.book;

import android.os.Handler;

/**
 * Runnable that passes the held activity and handler to AddQuestionBookActivity.recordLoop. Each
 * factory call builds a new instance.
 */
final class AddQuestionBookRunnable implements Runnable {
    private final AddQuestionBookActivity activity;
    private final Handler handler;

    private AddQuestionBookRunnable(AddQuestionBookActivity activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;
    }

    private static Runnable create(AddQuestionBookActivity activity, Handler handler) {
        return new AddQuestionBookRunnable(activity, handler);
    }

    @Override
    public void run() {
        this.activity.recordLoop(this.handler);
    }

    public static Runnable lambdaFactory$(AddQuestionBookActivity activity, Handler handler) {
        return new AddQuestionBookRunnable(activity, handler);
    }
}
