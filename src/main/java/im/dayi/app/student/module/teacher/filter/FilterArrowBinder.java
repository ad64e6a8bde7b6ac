package im.dayi.app.student.module.teacher.filter;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.widget.PopupWindow;
import android.widget.TextView;

import im.dayi.app.student.R;

public class FilterArrowBinder {

	/**
	 * Puts the down arrow in the right-hand compound slot; passing null for the others clears any
	 * left, top or bottom drawable.
	 */
	static void setArrowDown(final TextView view, final Context context) {
		Drawable down = context.getResources().getDrawable(
				R.drawable.teacher_icon_arrow_down);
		view.setCompoundDrawablesWithIntrinsicBounds(null, null, down,
				null);
	}

	/****
	 * When a dismiss listener is bound to a PopupWindow, the view should show
	 * an indicator of arrow down.
	 * 
	 * @param context
	 * @param view
	 * @param window
	 */
	public static void bindFilter(final Context context, final TextView view,
			final PopupWindow window) {
		// A PopupWindow keeps a single dismiss listener, so this replaces any listener set
		// earlier.
		window.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				setArrowDown(view, context);
			}
		});
	}

	static void setArrowDown(final TextView view, final Context context,
			DialogInterface dialog) {
		Drawable down = context.getResources().getDrawable(
				R.drawable.teacher_icon_arrow_down);
		view.setCompoundDrawablesWithIntrinsicBounds(null, null, down,
				null);
	}

	/****
	 * When a dismiss listener is bound to a Dialog, the view should show
	 * an indicator of arrow down.
	 * 
	 * @param context
	 * @param view
	 * @param dialog
	 */
	public static void bindFilter(final Context context, final TextView view,
			final Dialog dialog) {
		// Replaces any earlier dismiss listener, so the arrow resets however the dialog is closed.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				setArrowDown(view, context, dialog);
			}
		});
	}
}
