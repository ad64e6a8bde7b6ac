/*
 * Binds a PicViewActivity to one PopupWindow and is built only through the static factory. Each
 * click passes that popup and the clicked view to the activity's deletePicture.
 */
package im.dayi.app.student.module.camera;

import android.view.View;
import android.widget.PopupWindow;

final class PicViewClickListener implements View.OnClickListener {
    private final PopupWindow popupWindow;
    private final PicViewActivity activity;

    private PicViewClickListener(PicViewActivity activity, PopupWindow popupWindow) {
        this.activity = activity;
        this.popupWindow = popupWindow;
    }

    public static View.OnClickListener create(PicViewActivity activity, PopupWindow popupWindow) {
        return new PicViewClickListener(activity, popupWindow);
    }

    @Override
    public void onClick(View view) {
        activity.deletePicture(popupWindow, view);
    }
}
