/*
 * Handles the "yes" answer of the draft dialog. It keeps the hasTeacher flag plus the teacher id
 * and name captured when the dialog was built. When fired, it passes them to
 * AskEntryHelper.gotoAskWithTeacher, which opens AskActivity with or without the teacher.
 */
package im.dayi.app.student.module.question.ask;

import android.app.Activity;

import com.minevia.android.common.util.PopupUtils;

final class DraftGotoTrigger implements PopupUtils.TriggerListener {
    /**
     * When false, teacherId and teacherName are still stored but are replaced by 0 and null when
     * the activity opens.
     */
    private final boolean hasTeacher;
    private final Activity activity;
    private final int teacherId;
    private final String teacherName;

    private DraftGotoTrigger(boolean hasTeacher, Activity activity, int teacherId, String teacherName) {
        this.hasTeacher = hasTeacher;
        this.activity = activity;
        this.teacherId = teacherId;
        this.teacherName = teacherName;
    }

    private static PopupUtils.TriggerListener create(boolean hasTeacher, Activity activity, int teacherId, String teacherName) {
        return new DraftGotoTrigger(hasTeacher, activity, teacherId, teacherName);
    }

    public static PopupUtils.TriggerListener lambdaFactory$(boolean hasTeacher, Activity activity, int teacherId, String teacherName) {
        return new DraftGotoTrigger(hasTeacher, activity, teacherId, teacherName);
    }

    @Override
    public void onTrigger() {
        AskEntryHelper.gotoAskWithTeacher(this.hasTeacher, this.activity, this.teacherId, this.teacherName);
    }
}
