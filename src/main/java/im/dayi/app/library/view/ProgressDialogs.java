/*
 * Keeps at most one loading dialog open at a time, held in a static field. Showing a dialog first
 * dismisses and forgets the previous one, so a single hide call closes whichever dialog is
 * current.
 */
package im.dayi.app.library.view;

import android.app.Dialog;
import android.content.Context;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import im.dayi.app.library.AppResources;

/**
 * 全局唯一的加载进度框：显示新的之前先关闭旧的
 */
public class ProgressDialogs {
    /**
     * The dialog currently shown, or null when there is none.
     */
    private static Dialog dialog;

    /**
     * @param cancelable whether back closes the dialog
     * @param text       shown under the spinning image
     */
    public static void showProgressDialog(Context context, boolean cancelable, String text) {
        hideProgressDialog();
        dialog = new Dialog(context, AppResources.Dialogs.customProgressDialog);
        dialog.setContentView(AppResources.Layouts.widget_dialog_loading);
        ((TextView) dialog.findViewById(AppResources.Ids.widget_dialog_loading_text)).setText(text);
        ImageView image = (ImageView) dialog.findViewById(AppResources.Ids.widget_dialog_loading_image);
        image.startAnimation(AnimationUtils.loadAnimation(context, AppResources.Animations.widget_loading_progress_round));
        dialog.setCancelable(cancelable);
        // A touch outside never closes the dialog, even when back can.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    public static void hideProgressDialog() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            // The reference is cleared even when the dialog was no longer showing, so later hide
            // calls do nothing.
            dialog = null;
        }
    }
}
