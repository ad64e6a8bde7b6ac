/*
 * A bottom dialog for changing the user's portrait, sized to the full display width, that offers
 * camera, gallery or cancel. A camera shot or a gallery pick leaves an image path in
 * CoreApplication.mImagePath and then opens PhotoEditAct with request code 3. When that editor
 * returns OK, its "picHigh" extra is passed back to this screen's caller as "picPath" and the
 * dialog closes. Cancel, other buttons, or a touch not consumed by a child view also close it.
 */
package im.dayi.app.student.activity;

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

import com.minevia.android.common.c.l;

import im.dayi.app.student.CoreApplication;
import im.dayi.app.student.R;
import im.dayi.app.student.base.BaseActivity;

import java.io.File;

public class PopChangePortraitAct extends BaseActivity implements View.OnClickListener {
    private ImageView btnTakePhoto;
    private ImageView btnSelectPhoto;
    private ImageView btnCancel;
    private TextView popwindow_title;

    private String picPath;
    /**
     * 请求相机
     */
    public static final int REQUESTCODE_TAKE_PHOTO = 16;
    /**
     * 请求相册
     */
    public static final int REQUESTCODE_SELECT_IMAGE = 17;

    CoreApplication mApplication;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pop_bottom_dialog_for_portrait);
        mApplication = (CoreApplication) getApplication();
        Display display = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Sets the window width to the display width so the dialog spans the screen.
        params.width = display.getWidth();
        getWindow().setAttributes(params);
        initView();
        initData();
    }

    protected void initView() {
        btnTakePhoto = (ImageView) findViewById(R.id.btn_take_photo);
        btnSelectPhoto = (ImageView) findViewById(R.id.btn_select_photo);
        btnCancel = (ImageView) findViewById(R.id.btn_cancel);
        popwindow_title = (TextView) findViewById(R.id.popwindow_title);

        btnTakePhoto.setOnClickListener(this);
        btnSelectPhoto.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
    }

    protected void initData() {
        popwindow_title.setText(getString(R.string.head_changed));
    }

    /*
     * 点这个activity以外的区域退出
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Runs for any touch that no child view consumed, so tapping outside the buttons closes
        // the dialog.
        finish();
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
            // Request 3 is the photo editor's result, separate from the camera (16) and gallery
            // (17) codes.
            case 3:
                if (resultCode == RESULT_OK) {
                    Bundle bundle = intent.getExtras();
                    // The editor's "picHigh" path goes back to the caller under "picPath"; a
                    // non-OK result leaves this dialog open.
                    picPath = bundle.getString("picHigh");
                    Intent mBackIntent = new Intent();
                    mBackIntent.putExtra("picPath", picPath);
                    setResult(RESULT_OK, mBackIntent);
                    finish();
                }
                break;
            case REQUESTCODE_TAKE_PHOTO:
                // The camera already wrote to the file whose path onClick saved in
                // CoreApplication.mImagePath, so only the editor needs launching here.
                if (resultCode == RESULT_OK) {
                    Intent it = new Intent(PopChangePortraitAct.this, PhotoEditAct.class);
                    it.putExtra("comeFrom", "PopChangePortaitAct");
                    startActivityForResult(it, 3);
                    overridePendingTransition(R.anim.roll_up, R.anim.roll);
                }
                break;
            case REQUESTCODE_SELECT_IMAGE:
                if (resultCode == RESULT_OK && intent != null) {
                    Uri mImagePath = intent.getData();
                    // Looks up the file path of the picked content URI through the MediaStore DATA
                    // column.
                    String[] filePathColumn = {MediaStore.MediaColumns.DATA};
                    Cursor cursor = getContentResolver().query(mImagePath, filePathColumn, null, null, null);
                    // A null cursor or an empty result stops quietly, and the cursor is closed on
                    // every path that opened it.
                    if (cursor == null) {
                        break;
                    }
                    if (!cursor.moveToFirst()) {
                        cursor.close();
                        break;
                    }
                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    String picturePath = cursor.getString(columnIndex);
                    cursor.close();
                    Intent it = new Intent(PopChangePortraitAct.this, PhotoEditAct.class);
                    // Stores the picked file's path in the same shared field the camera route uses
                    // before launching the editor.
                    CoreApplication.mImagePath = picturePath;
                    it.putExtra("comeFrom", "PopChangePortaitAct");
                    startActivityForResult(it, 3);
                    overridePendingTransition(R.anim.roll_up, R.anim.roll);
                }
                break;
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_take_photo:
                Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                takePhotoIntent.putExtra("camerasensortype", 2);
                // 自动对焦
                takePhotoIntent.putExtra("autofocus", true);
                takePhotoIntent.putExtra("fullScreen", false);
                // 手动设置拍照ICON
                takePhotoIntent.putExtra("showActionIcons", false);
                File out;
                // The capture target file is chosen first and its path saved in
                // CoreApplication.mImagePath, since the camera writes to the URI given in
                // EXTRA_OUTPUT.
                out = l.a(1);
                CoreApplication.mImagePath = out.getAbsolutePath();
                Uri photoUri = Uri.fromFile(out);
                takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                startActivityForResult(takePhotoIntent, REQUESTCODE_TAKE_PHOTO);
                break;
            case R.id.btn_select_photo:
                Intent selectPhotoIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(selectPhotoIntent, REQUESTCODE_SELECT_IMAGE);
                break;
            case R.id.btn_cancel:
                finish();
                break;
            default:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // finish is called again after the base onDestroy has run.
        finish();
    }
}
