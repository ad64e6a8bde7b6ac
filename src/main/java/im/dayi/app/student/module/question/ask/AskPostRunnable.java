/*
 * Runnable that, when run, hands the Handler it was built with to AskActivity.recordLoop. Because
 * the handler is stored in the object, every run of this instance passes that same handler.
 */
package im.dayi.app.student.module.question.ask;

import android.os.Handler;


final class AskPostRunnable implements Runnable {
    private final AskActivity activity;
    private final Handler handler;

    private AskPostRunnable(AskActivity askActivity, Handler handler) {
        this.activity = askActivity;
        this.handler = handler;
    }

    private static Runnable create(AskActivity askActivity, Handler handler) {
        return new AskPostRunnable(askActivity, handler);
    }

    public static Runnable lambdaFactory$(AskActivity askActivity, Handler handler) {
        return new AskPostRunnable(askActivity, handler);
    }

    @Override
    public void run() {
        this.activity.recordLoop(this.handler);
    }
}
