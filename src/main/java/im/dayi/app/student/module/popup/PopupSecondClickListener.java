package im.dayi.app.student.module.popup;

import android.view.View;
import android.widget.PopupWindow;

/**
 * Click listener that passes its popup and the clicked view to ShareHelper.dismissPopup.
 */
final class PopupSecondClickListener implements View.OnClickListener {
	
	private final PopupWindow window;

	private PopupSecondClickListener(PopupWindow window) {
		this.window = window;
	}

	public static View.OnClickListener newInstance(PopupWindow window) {
		return new PopupSecondClickListener(window);
	}

	@Override
	public void onClick(View v) {
		ShareHelper.dismissPopup(window, v);		
	}

}
