/*
 * Click listener for the camera option of the ask popup. It stores the popup, activity and request
 * code, and on click passes them to AskEntryHelper.pickFromCamera, which dismisses the popup and
 * starts the camera with that code.
 */
package im.dayi.app.student.module.question.ask;

import android.app.Activity;
import android.view.View;
import android.widget.PopupWindow;

final class CameraPickClickListener implements View.OnClickListener {
    private final PopupWindow popup;
    private final Activity activity;
    /**
     * The caller's camera request code, forwarded unchanged.
     */
    private final int requestCode;

    private CameraPickClickListener(PopupWindow popup, Activity activity, int requestCode) {
        this.popup = popup;
        this.activity = activity;
        this.requestCode = requestCode;
    }

    private static View.OnClickListener create(PopupWindow popup, Activity activity, int requestCode) {
        return new CameraPickClickListener(popup, activity, requestCode);
    }

    public static View.OnClickListener lambdaFactory$(PopupWindow popup, Activity activity, int requestCode) {
        return new CameraPickClickListener(popup, activity, requestCode);
    }

    @Override
    public void onClick(View view) {
        AskEntryHelper.pickFromCamera(this.popup, this.activity, this.requestCode, view);
    }
}
