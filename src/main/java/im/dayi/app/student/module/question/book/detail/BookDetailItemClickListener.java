/*
 * Click listener for one image in the question book detail pager: it stores the pager adapter and
 * the page position it was made for. On each click it passes that position and the clicked view to
 * the adapter's onImageClick.
 */
package im.dayi.app.student.module.question.book.detail;

import android.view.View;

/**
 * 图片点击监听器，带上所在位置交由适配器处理
 */
final class BookDetailItemClickListener implements View.OnClickListener {

	private final QuestionBookDetailActivity.ImagePagerAdapter owner;
	private final int position;

	private BookDetailItemClickListener(QuestionBookDetailActivity.ImagePagerAdapter owner, int position) {
		this.owner = owner;
		this.position = position;
	}

	private static View.OnClickListener create(QuestionBookDetailActivity.ImagePagerAdapter owner, int position) {
		return new BookDetailItemClickListener(owner, position);
	}

	public static View.OnClickListener newListener(QuestionBookDetailActivity.ImagePagerAdapter owner, int position) {
		return BookDetailItemClickListener.create(owner, position);
	}

	@Override
	public void onClick(View v) {
		owner.onImageClick(position, v);
	}

}
