/*
 * Click listener for a button in a popup window on the question book detail screen. On each click
 * it passes the popup and the clicked view to the activity's deleteQuestionBook, which decides
 * what happens next.
 */
package im.dayi.app.student.module.question.book.detail;

import android.view.View;
import android.widget.PopupWindow;

/**
 * 弹出窗口按钮点击监听器，交由详情页处理
 */
final class BookDetailPopupClickListener implements View.OnClickListener {

	private final QuestionBookDetailActivity activity;
	/**
	 * Passed through unchanged on every click.
	 */
	private final PopupWindow popupWindow;

	private BookDetailPopupClickListener(QuestionBookDetailActivity activity, PopupWindow popupWindow) {
		this.activity = activity;
		this.popupWindow = popupWindow;
	}

	private static View.OnClickListener create(QuestionBookDetailActivity activity, PopupWindow popupWindow) {
		return new BookDetailPopupClickListener(activity, popupWindow);
	}

	public static View.OnClickListener newListener(QuestionBookDetailActivity activity, PopupWindow popupWindow) {
		return BookDetailPopupClickListener.create(activity, popupWindow);
	}

	@Override
	public void onClick(View v) {
		activity.deleteQuestionBook(popupWindow, v);
	}

}
