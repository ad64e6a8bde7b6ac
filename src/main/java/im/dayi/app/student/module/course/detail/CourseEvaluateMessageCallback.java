/*
 * Handler callback that hands each Message to CourseEvaluateActivity.onHandlerMessage and returns
 * that method's boolean, so the activity alone decides whether the Handler treats the message as
 * handled.
 */
package im.dayi.app.student.module.course.detail;

import android.os.Handler;
import android.os.Message;


final class CourseEvaluateMessageCallback implements Handler.Callback {
    private final CourseEvaluateActivity activity;

    private CourseEvaluateMessageCallback(CourseEvaluateActivity courseEvaluateActivity) {
        this.activity = courseEvaluateActivity;
    }

    private static Handler.Callback create(CourseEvaluateActivity courseEvaluateActivity) {
        return new CourseEvaluateMessageCallback(courseEvaluateActivity);
    }

    public static Handler.Callback lambdaFactory$(CourseEvaluateActivity courseEvaluateActivity) {
        return new CourseEvaluateMessageCallback(courseEvaluateActivity);
    }

    @Override // android.os.Handler.Callback
    public boolean handleMessage(Message message) {
        // Returning true tells the Handler to skip its own handleMessage; false lets that run as
        // well.
        return this.activity.onHandlerMessage(message);
    }
}
