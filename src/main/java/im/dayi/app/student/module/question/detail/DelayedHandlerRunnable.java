/*
 * Binds a QuestionDetailActivity to a Handler so that running this task calls the activity's
 * recordLoop with that same handler; lambdaFactory$ returns a new instance per call, so each
 * posting keeps its own pair.
 */
package im.dayi.app.student.module.question.detail;

import android.os.Handler;

final class DelayedHandlerRunnable implements Runnable {
  private final QuestionDetailActivity activity;
  private final Handler handler;

  private DelayedHandlerRunnable(QuestionDetailActivity activity, Handler handler) {
    this.activity = activity;
    this.handler = handler;
  }

  private static Runnable create(QuestionDetailActivity activity, Handler handler) {
    return new DelayedHandlerRunnable(activity, handler);
  }

  public static Runnable lambdaFactory$(QuestionDetailActivity activity, Handler handler) {
    return new DelayedHandlerRunnable(activity, handler);
  }

  @Override
  public void run() {
    this.activity.recordLoop(this.handler);
  }
}
