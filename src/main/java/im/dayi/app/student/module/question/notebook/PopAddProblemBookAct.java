/*
 * Shows a bottom sheet, stretched to the full display width, where the user either takes a camera
 * photo or picks one from the gallery. Both routes put the image's file path in the static
 * CoreApplication.mImagePath, then open PhotoEditAct with request code 3 and close this chooser.
 * The camera route sets that path in onClick before the capture starts. The gallery route sets it
 * only after resolving the picked URI. A request-code-3 result carrying a "picHigh" extra opens
 * ProblemBookPublishAct with that path as "picPath".
 */
package im.dayi.app.student.module.question.notebook;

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
import im.dayi.app.student.activity.PhotoEditAct;
import im.dayi.app.student.base.BaseActivity;

import java.io.File;

public class PopAddProblemBookAct extends BaseActivity implements View.OnClickListener {

    /**
     * Request code for the camera capture (0x10 is 16), matched in onActivityResult.
     */
    public final static int REQUESTCODE_TAKE_PHOTO = 0x10;
    /**
     * Request code for the gallery pick (0x11 is 17); it must stay distinct from 0x10 and from the
     * editor's 3.
     */
    public final static int REQUESTCODE_SELECT_IMAGE = 0x11;

    private ImageView btnTakePhoto, btnSelectPhoto, btnCancel;
    private TextView popwindow_title;
    /**
     * Filled from the "picHigh" extra of a request-code-3 result and passed on unchanged as
     * "picPath".
     */
    private String picPath;
    CoreApplication mApplication;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pop_bottom_dialog_for_portrait);
        mApplication = (CoreApplication) getApplication();
        // Copies the display width into the window attributes; the change takes effect only once
        // setAttributes is called.
        Display display = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams params = getWindow().getAttributes();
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
        popwindow_title.setText("请选择图片输入方式");
    }

    /**
     * Closes the chooser on any touch the buttons do not consume, such as a tap outside them;
     * returning true marks the event handled.
     */
    public boolean onTouchEvent(MotionEvent event) {
        finish();
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUESTCODE_TAKE_PHOTO:
                // The camera wrote to the file chosen in onClick, whose path is already in
                // CoreApplication.mImagePath, so nothing is read from data here.
                if (resultCode == RESULT_OK) {
                    Intent intent = new Intent(this, PhotoEditAct.class);
                    intent.putExtra("comeFrom", "PopAddProblemBookAct");
                    // Request code 3 is the editor request handled below; finish right after
                    // closes the chooser as the editor opens.
                    startActivityForResult(intent, 3);
                    overridePendingTransition(R.anim.roll_up, R.anim.roll);
                    finish();
                }
                break;
            case REQUESTCODE_SELECT_IMAGE:
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        Uri selectedImage = data.getData();
                        // Queries only the DATA column, which holds the picked image's file-system
                        // path.
                        String[] filePathColumn = {MediaStore.Images.Media.DATA};
                        Cursor cursor = getContentResolver().query(
                                selectedImage, filePathColumn, null, null, null);
                        String imagePath = null;
                        try {
                            // An empty cursor or a missing column leaves imagePath null, and the
                            // finally block closes the cursor on every path.
                            if (cursor.moveToFirst()) {
                                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                                if (columnIndex >= 0) {
                                    imagePath = cursor.getString(columnIndex);
                                }
                            }
                        } finally {
                            cursor.close();
                        }
                        // With no path, nothing is launched and the chooser stays open.
                        if (imagePath == null) {
                            break;
                        }
                        Intent intent = new Intent(this, PhotoEditAct.class);
                        // Uses the same static field the camera branch sets, so the editor is
                        // opened the same way in both cases.
                        CoreApplication.mImagePath = imagePath;
                        intent.putExtra("comeFrom", "PopAddProblemBookAct");
                        startActivityForResult(intent, 3);
                        overridePendingTransition(R.anim.roll_up, R.anim.roll);
                        finish();
                    }
                }
                break;
            // Result of the editor request; it reads "picHigh" from the returned extras.
            case 3:
                if (resultCode==RESULT_OK) {
                    picPath=data.getExtras().getString("picHigh");
                    Intent intent =new Intent(this,ProblemBookPublishAct.class);
                    intent.putExtra("picPath",picPath);
                    startActivity(intent);
                    finish();
                }
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_take_photo:
                // With EXTRA_OUTPUT set, the camera saves the full image to the given file instead
                // of returning it in the result intent.
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra("fullScreen", false);
                intent.putExtra("showActionIcons", false);
                File mPhotoFile = l.a(1);
                // The path is recorded before the camera starts, so it is already known when
                // RESULT_OK comes back.
                CoreApplication.mImagePath = mPhotoFile.getAbsolutePath();
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mPhotoFile));
                startActivityForResult(intent, REQUESTCODE_TAKE_PHOTO);
                break;
            case R.id.btn_select_photo:
                startActivityForResult(new Intent(Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUESTCODE_SELECT_IMAGE);
                break;
            case R.id.btn_cancel:
                finish();
                break;
            // Any other clicked id also closes the chooser.
            default:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        finish();
    }

}
