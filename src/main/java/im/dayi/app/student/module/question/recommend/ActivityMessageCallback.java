/*
 * Forwards each message that reaches a Handler built with this callback straight to the detail
 * activity's handleResponse, and returns that method's result as the handled flag.
 */
package im.dayi.app.student.module.question.recommend;

import android.os.Handler;
import android.os.Message;

final class ActivityMessageCallback implements Handler.Callback {

    private final RecommendQuestionDetailActivity activity;

    private ActivityMessageCallback(RecommendQuestionDetailActivity activity) {
        this.activity = activity;
    }
    public static Handler.Callback create(RecommendQuestionDetailActivity activity) {

        return new ActivityMessageCallback(activity);
    }

    @Override
    public boolean handleMessage(Message msg) {
        return activity.handleResponse(msg);
    }
}
