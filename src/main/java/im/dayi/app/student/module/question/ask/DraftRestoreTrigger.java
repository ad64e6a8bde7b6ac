/*
 * Handles the "no" answer of the draft dialog built in AskEntryHelper.displayAskEntry. It stores
 * everything needed to continue without the draft. When fired, it calls applyTeacherAndShow on the
 * same helper, which writes the teacher to CoreApplication.askModel and shows the ask popup. By
 * then displayAskEntry has already replaced askModel with a fresh model, so the teacher lands on
 * an empty one.
 */
package im.dayi.app.student.module.question.ask;

import android.app.Activity;
import android.view.View;

import com.minevia.android.common.util.PopupUtils;

final class DraftRestoreTrigger implements PopupUtils.TriggerListener {
    /**
     * applyTeacherAndShow is package-private, so this class must stay in the same package as
     * AskEntryHelper.
     */
    private final AskEntryHelper helper;
    private final int teacherId;
    private final String teacherName;
    /**
     * The activity and parent view are used later, when the user answers, as the owner and anchor
     * of the ask popup.
     */
    private final Activity activity;
    private final View parentView;
    /**
     * Both request codes go unchanged to the album and camera listeners of the popup that is
     * shown.
     */
    private final int albumRequestCode;
    private final int cameraRequestCode;

    private DraftRestoreTrigger(AskEntryHelper askEntryHelper, int teacherId, String teacherName, Activity activity, View parentView, int albumRequestCode,
                                int cameraRequestCode) {
        this.helper = askEntryHelper;
        this.teacherId = teacherId;
        this.teacherName = teacherName;
        this.activity = activity;
        this.parentView = parentView;
        this.albumRequestCode = albumRequestCode;
        this.cameraRequestCode = cameraRequestCode;
    }

    private static PopupUtils.TriggerListener create(AskEntryHelper askEntryHelper, int teacherId, String teacherName, Activity activity, View parentView,
                                                int albumRequestCode, int cameraRequestCode) {
        return new DraftRestoreTrigger(askEntryHelper, teacherId, teacherName, activity, parentView, albumRequestCode, cameraRequestCode);
    }

    public static PopupUtils.TriggerListener lambdaFactory$(AskEntryHelper askEntryHelper, int teacherId, String teacherName, Activity activity, View parentView,
                                                            int albumRequestCode, int cameraRequestCode) {
        return new DraftRestoreTrigger(askEntryHelper, teacherId, teacherName, activity, parentView, albumRequestCode, cameraRequestCode);
    }

    @Override
    public void onTrigger() {
        this.helper.applyTeacherAndShow(this.teacherId, this.teacherName, this.activity, this.parentView, this.albumRequestCode, this.cameraRequestCode);
    }
}
