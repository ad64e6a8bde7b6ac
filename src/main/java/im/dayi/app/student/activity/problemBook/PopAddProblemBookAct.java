/*
 * Shows a full-width bottom popup for choosing a problem-book image, either from the camera or
 * from the gallery. Both paths record a file path in mApplication.mImagePath, open PhotoEditAct
 * with request code 3 and the "comeFrom" extra, then close the popup. Case 3 of onActivityResult
 * reads the edited image path from "picHigh" and opens ProblemBookPublishAct. Touches that no
 * button consumes, the cancel button, and any other clicked view all close the popup.
 */
package im.dayi.app.student.activity.problemBook;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.minevia.android.common.c.k;

import im.dayi.app.student.CoreApplication;
import im.dayi.app.student.R;
import im.dayi.app.student.activity.PhotoEditAct;
import im.dayi.app.student.base.BaseActivity;

import java.io.File;

public class PopAddProblemBookAct extends BaseActivity implements View.OnClickListener{

	public static final int REQUESTCODE_TAKE_PHOTO = 0x10;
	public static final int REQUESTCODE_SELECT_IMAGE = 0x11;
	
	private ImageView btnTakePhoto;
	private ImageView btnSelectPhoto;
	private ImageView btnCancel;
	private TextView popwindow_title;

	private String picPath;

	CoreApplication mApplication;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pop_bottom_dialog_for_portrait);
		mApplication = (CoreApplication) getApplication();
		
		Display display = getWindowManager().getDefaultDisplay();
		// Stretching the window to the display width makes the dialog-styled activity span the
		// whole screen.
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.width = display.getWidth();
		getWindow().setAttributes(params);
		
		initView();
		initData();
	}
	

	@Override
	protected void initView() {
		btnTakePhoto = (ImageView) findViewById(R.id.btn_take_photo);
		btnSelectPhoto = (ImageView) findViewById(R.id.btn_select_photo);
		btnCancel = (ImageView) findViewById(R.id.btn_cancel);
		popwindow_title = (TextView) findViewById(R.id.popwindow_title);
		
		btnTakePhoto.setOnClickListener(this);
		btnSelectPhoto.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		popwindow_title.setText("请选择图片输入方式");
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Reached only for touches no child view handled, so tapping outside the buttons dismisses
		// the popup.
		finish();
		return true;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// On success the camera has written to the file whose path was stored in onClick, so no
		// data intent is read here.
		case REQUESTCODE_TAKE_PHOTO:
			if (resultCode == RESULT_OK) {
				Intent intent = new Intent(this, PhotoEditAct.class);
				intent.putExtra("comeFrom", "PopAddProblemBookAct");
				startActivityForResult(intent, 3);
				overridePendingTransition(R.anim.roll_up, R.anim.roll);
				finish();
			}
			break;

		case REQUESTCODE_SELECT_IMAGE:
			if (resultCode == RESULT_OK){
				if(data!=null)
				{
					Uri uri = data.getData();
					// MediaStore DATA is the column holding the picked image's file path.
					String[] filePathColumn = { MediaStore.Images.Media.DATA };
	
					// 查询用户选择的图片
					Cursor cursor = getContentResolver().query(uri, filePathColumn,
							null, null, null);
					// 读取所选图片的绝对路径
					String picPath = cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndex(filePathColumn[0])) : null;
					cursor.close();
					// When the query finds no row or no path, the editor is not opened and the
					// popup stays open.
					if (picPath == null) {
						break;
					}
					
					Intent intent = new Intent(this, PhotoEditAct.class);
					// The editor receives the chosen path through mApplication.mImagePath rather
					// than an intent extra.
					mApplication.mImagePath = picPath;
					intent.putExtra("comeFrom", "PopAddProblemBookAct");
					startActivityForResult(intent, 3);
					overridePendingTransition(R.anim.roll_up, R.anim.roll);
					
					finish();
				}
			}
			break;
			
			case 3:
				if (resultCode == RESULT_OK) {
					// "picHigh" is the extra the editor returns; its value is passed to the
					// publish screen as "picPath".
					picPath = data.getExtras().getString("picHigh");
					Intent intent = new Intent(this, ProblemBookPublishAct.class);
					intent.putExtra("picPath", picPath);
					startActivity(intent);
					finish();
				}
				break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_take_photo:
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra("fullScreen", false);
			intent.putExtra("showActionIcons", false);
			// The camera saves into this file, and its absolute path is stored before launching so
			// case REQUESTCODE_TAKE_PHOTO can rely on it.
			File file = k.a(1);
			mApplication.mImagePath = file.getAbsolutePath();

			Uri imageUri = Uri.fromFile(file);
			// EXTRA_OUTPUT tells the camera app where to write the full-size picture.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			startActivityForResult(intent, REQUESTCODE_TAKE_PHOTO);
			break;
			
		case R.id.btn_select_photo:
			// ACTION_PICK on the external images URI lets the user pick from the gallery; the
			// result carries the content URI read in onActivityResult.
			Intent openAlbumIntent = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(openAlbumIntent, REQUESTCODE_SELECT_IMAGE);
			break;

		case R.id.btn_cancel:
			finish();
			break;
			
		default:finish();
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		finish();
	}
}
