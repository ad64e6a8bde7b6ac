/*
 * Shows one of the pictures kept in the static ask model or question book, chosen by the entry
 * extra, and lets the user delete it. setupEntry stores the entry in a field. After the user
 * confirms in a popup, that same field picks the slot deletePicture clears, and the screen then
 * closes.
 */
package im.dayi.app.student.module.camera;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.minevia.android.common.util.PopupUtils;

import im.dayi.app.library.utils.Toaster;
import im.dayi.app.student.R;
import im.dayi.app.student.base.BaseActivity;
import im.dayi.app.student.module.question.ask.AskActivity;
import im.dayi.app.student.module.question.book.AddQuestionBookActivity;

public class PicViewActivity extends BaseActivity implements View.OnClickListener {
	
	private int entry;
	private ImageView imageView;
	
	/**
	 * Entry values select the model and slot for both display and deletion.
	 */
	public static final int ENTRY_NONE = 0;
	public static final int ENTRY_ASK_FIRST = 1;
	public static final int ENTRY_ASK_SECOND = 2;
	public static final int ENTRY_BOOK_FIRST = 3;
	public static final int ENTRY_BOOK_SECOND = 4;
	private static final String EXTRA_ENTRY = "entry";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pic_view);
		initViews();
		setupEntry();
	}

	private void initViews() {
		// These three title-bar fields are not declared in this class. They are assigned here
		// before setupTitleBarWithIcon runs, and onClick compares the clicked view against
		// menuIcon.
		backIcon = (ImageView) findViewById(R.id.public_ab_icon_backicon);
		titleText = (TextView) findViewById(R.id.public_ab_icon_title);
		menuIcon = (ImageView) findViewById(R.id.public_ab_icon_menu);
		setupTitleBarWithIcon("图片预览", true, R.drawable.selector_ask_delete, this);
		imageView = (ImageView) findViewById(R.id.pic_view);
	}

	private void setupEntry() {
		entry = getIntent().getIntExtra(EXTRA_ENTRY, ENTRY_NONE);
		switch(entry) {
		case ENTRY_ASK_FIRST:
			// When the slot has no bitmap the image stays empty and no message is shown.
			if(AskActivity.askModel.hasFirstBitmap()) {
				imageView.setImageBitmap(AskActivity.askModel.getFirstBitmap());
			}
			break;
		case ENTRY_ASK_SECOND:
			if(AskActivity.askModel.hasSecondBitmap()) {
				imageView.setImageBitmap(AskActivity.askModel.getSecondBitmap());
			}
			break;
		case ENTRY_BOOK_FIRST:
			if(AddQuestionBookActivity.questionBook.hasFirstPicBitmap()) {
				imageView.setImageBitmap(AddQuestionBookActivity.questionBook.getFirstPicBitmap());
			}
			break;
		case ENTRY_BOOK_SECOND:
			if(AddQuestionBookActivity.questionBook.hasSecondPicBitmap()) {
				imageView.setImageBitmap(AddQuestionBookActivity.questionBook.getSecondPicBitmap());
			}
			break;
		// With no entry or an unknown one, a toast is shown but the screen stays open.
		case ENTRY_NONE:
		default:
			Toaster.show("没有要显示的图片");
			break;
		}
	}

	@Override
	public void onClick(View v) {
		if(v == menuIcon) {
			PopupWindow window = PopupUtils.createCustomAlertDialog(this);
			// The popup is anchored at the image view. Only the delete choice has a listener;
			// cancel passes null.
			PopupUtils.displayCustomAlertDialog(this, window, imageView, 
					"要删除这张照片吗？", 
					"删除", R.color.question_pop_text_blue, view -> deletePicture(window, view),
					"取消", R.color.question_pop_text_gray, null);
		}
	}
	
	void deletePicture(PopupWindow window, View view) {
		// The popup is dismissed before the slot is cleared. For ENTRY_NONE nothing is cleared,
		// but the screen still closes.
		PopupUtils.dismissPopupWindow(window);
		switch(entry) {
		case ENTRY_ASK_FIRST:
			AskActivity.askModel.clearFirstPic();
			break;
		case ENTRY_ASK_SECOND:
			AskActivity.askModel.clearSecondPic();
			break;
		case ENTRY_BOOK_FIRST:
			AddQuestionBookActivity.questionBook.clearFirstPic();
			break;
		case ENTRY_BOOK_SECOND:
			AddQuestionBookActivity.questionBook.clearSecondPic();
			break;
		}
		finish();		
	}

	public static void gotoActivity(Activity activity, int entry) {
		if(activity != null) {
			Intent intent = new Intent(activity, PicViewActivity.class);
			intent.putExtra(EXTRA_ENTRY, entry);
			activity.startActivity(intent);
		}
	}
}
