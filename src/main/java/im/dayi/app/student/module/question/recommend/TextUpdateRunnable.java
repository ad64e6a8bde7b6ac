/*
 * Wraps a call to the detail activity's hideTip with a time, position and TextView captured when
 * it is built, so the call can be passed around as a Runnable and run later. It can be built only
 * through create.
 */
package im.dayi.app.student.module.question.recommend;

import android.widget.TextView;

final class TextUpdateRunnable implements Runnable {

    private final RecommendQuestionDetailActivity activity;
    private final long time;
    private final int position;
    private final TextView view;

    private TextUpdateRunnable(RecommendQuestionDetailActivity activity, long time, int position, TextView view) {
        this.activity = activity;
        this.time = time;
        this.position = position;
        this.view = view;
    }

    public static Runnable create(RecommendQuestionDetailActivity activity, long time,
                                  int position, TextView view) {
        return new TextUpdateRunnable(activity, time, position, view);
    }

    @Override
    public void run() {
        activity.hideTip(time, position, view);
    }
}
