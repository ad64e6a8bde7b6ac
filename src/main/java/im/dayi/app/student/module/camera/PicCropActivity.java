/*
 * Loads a picture from a file Uri at reduced size and shows it in a crop view that the user may
 * rotate. On confirm it crops on a background thread, saves a JPEG file and hands the bitmap and
 * file to the destination picked by the mode extra. onCreate builds the views, and setupCrop then
 * reads the extras and decodes the image; the sure button starts CropThread. CropThread fills
 * static models of other screens or sets a result, then posts a message. handleMessage processes
 * that message on the main thread to hide the progress dialog, show a toast and finish.
 */
package im.dayi.app.student.module.camera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.anchorer.lib.util.Logger;
import com.umeng.analytics.MobclickAgent;
import com.minevia.android.common.util.MediaUtil;
import com.minevia.android.common.view.CustomCropImageView;

import im.dayi.app.library.utils.Toaster;
import im.dayi.app.library.view.ProgressDialogs;
import im.dayi.app.student.CoreApplication;
import im.dayi.app.student.R;
import im.dayi.app.student.base.BaseActivity;
import im.dayi.app.student.model.AskModel;
import im.dayi.app.student.module.question.ChooseSubjectActivity;
import im.dayi.app.student.module.question.ask.AskActivity;
import im.dayi.app.student.module.question.book.AddQuestionBookActivity;
import im.dayi.app.student.module.question.detail.QuestionDetailActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class PicCropActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Targets for calculateSampleSize, not hard limits: the decoded bitmap may be larger, for
     * example 1000x750 for a 4000x3000 source.
     */
    final int MAX_WIDTH = 600;
    final int MAX_HEIGHT = 480;
    /**
     * Quality passed to Bitmap.compress when the cropped image is written.
     */
    final int JPEG_QUALITY = 90;
    /**
     * Mode values travel in the EXTRA_DES extra. They pick where CropThread delivers the result
     * and whether the hint is shown.
     */
    public static final int MODE_DEFAULT = 0;
    public static final int MODE_ASK_FIRST = 1;
    public static final int MODE_ASK_SECOND = 2;
    public static final int MODE_SUBJECT = 3;
    public static final int MODE_DETAIL = 4;
    public static final int MODE_BOOK_FIRST = 5;
    public static final int MODE_BOOK_SECOND = 6;


    private static final String EXTRA_PIC = "pic";
    private static final String EXTRA_DES = "des";
    private static final String EXTRA_SQUARE = "squre";

    private int mode = MODE_DEFAULT;
    private Uri imageUri;
    private Bitmap bitmap;
    /**
     * A power of two from calculateSampleSize, doubled after each out-of-memory failure while
     * decoding.
     */
    private int sampleSize;

    private CustomCropImageView cropView;
    private ImageView sureButton;
    private ImageView cancelButton;
    private ImageView rotateButton;
    private TextView hintView;

    /**
     * Message codes sent from CropThread to the handler.
     */
    private final int MSG_FAILED = 2;
    private final int MSG_SUCCESS = 3;
    private final int MSG_SUCCESS_DETAIL = 4;
    /**
     * Created during field initialisation on the main thread, so it uses the main looper.
     * CropThread's messages are therefore handled on the UI thread, where the dialog is hidden and
     * finish is called.
     */
    private Handler handler = new Handler(this::handleMessage);

    /**
     * Every message hides the progress dialog first. Returning false lets the Handler's own
     * handleMessage run after this callback.
     */
    boolean handleMessage(Message msg) {
        ProgressDialogs.hideProgressDialog();
        switch (msg.what) {
            case MSG_FAILED:
                Toaster.show("裁剪失败，请稍后再试");
                finish();
                break;
            case MSG_SUCCESS:
                Toaster.show("裁剪成功！");
                finish();
                break;
            case MSG_SUCCESS_DETAIL:
                Toaster.show("裁剪成功！");
                // The detail mode returns no intent data; CropThread has already put the saved
                // file in CoreApplication.photoFile.
                QuestionDetailActivity.shouldRefreshOnResume = false;
                setResult(RESULT_OK);
                finish();
                break;
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.pic_crop);
        initViews();
        setupCrop();
    }

    protected void initViews() {
        sureButton = (ImageView) findViewById(R.id.pic_crop_sure);
        cancelButton = (ImageView) findViewById(R.id.pic_crop_cancel);
        rotateButton = (ImageView) findViewById(R.id.pic_crop_rotate);
        cropView = (CustomCropImageView) findViewById(R.id.pic_crop_pic);
        hintView = (TextView) findViewById(R.id.pic_crop_hint);

        sureButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        rotateButton.setOnClickListener(this);
    }

    protected void setupCrop() {
        Intent intent = getIntent();
        // Mode defaults to MODE_DEFAULT, which returns the saved path as a result.
        mode = intent.getIntExtra(EXTRA_DES, MODE_DEFAULT);
        imageUri = intent.getParcelableExtra(EXTRA_PIC);
        // A square crop locks the aspect ratio to 1:1. Otherwise the crop rectangle starts as
        // width and height fractions read through appHelper, each 0.5 by default.
        boolean isSquareCrop = intent.getBooleanExtra(EXTRA_SQUARE, false);
        if (isSquareCrop) {
            cropView.setFixedAspectRatio(true);
            cropView.setAspectRatio(1, 1);
        } else {
            float widthPer = appHelper.getFloat("pref_crop_width_per", 0.5f);
            float heightPer = appHelper.getFloat("pref_crop_height_per", 0.5f);
            cropView.setCropRectPer(widthPer, heightPer);
        }
        // The hint is shown only for the ask, subject and detail modes; both book modes and the
        // default hide it.
        if (mode == MODE_ASK_FIRST || mode == MODE_ASK_SECOND || mode == MODE_SUBJECT || mode == MODE_DETAIL) {
            hintView.setVisibility(View.VISIBLE);
        } else {
            hintView.setVisibility(View.GONE);
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // A bounds-only decode fills outWidth and outHeight without allocating pixels. If the file
        // cannot be decoded they are -1, which gives a sample size of 1; the full decode then
        // returns null and the screen closes.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imageUri.getPath(), opts);
        sampleSize = calculateSampleSize(opts.outWidth, opts.outHeight, MAX_WIDTH, MAX_HEIGHT);
        // Retries until a bitmap exists. An out-of-memory error doubles the sample size, for
        // example from 4 to 8, and the decode runs again. A null result or any other error shows
        // the invalid-image toast and returns.
        while (bitmap == null) {
            try {
                decodeSampled();
                if (bitmap == null) {
                    showInvalidImage();
                    return;
                }
            } catch (OutOfMemoryError e) {
                Logger.e("DYJ", "Create Pic Error", e);
                MobclickAgent.reportError(this, e);
                //OOM后继续降低Sample Size
                sampleSize *= 2;
            } catch (Throwable e) {
                Logger.e("DYJ", "Create Pic Error", e);
                MobclickAgent.reportError(this, e);
                showInvalidImage();
                return;
            }
        }
        Logger.d("DYJ", "PicCropActivity Success:: sampleSize=" + sampleSize + ", Width=" + bitmap.getWidth() + ", height=" + bitmap.getHeight());
        try {
            // A failure here is only logged, and the screen stays open.
            cropView.setImageBitmap(bitmap);
        } catch (Throwable e) {
            Logger.e("DYJ", "PicCropActivity set Image Bitmap Error", e);
        }
    }

    /**
     * Decodes the file at the current sampleSize into the bitmap field, which stays null when
     * decoding fails.
     */
    private void decodeSampled() {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inSampleSize = sampleSize;
        opts.inJustDecodeBounds = false;
        bitmap = BitmapFactory.decodeFile(imageUri.getPath(), opts);
    }

    private void showInvalidImage() {
        Toaster.show("图片无效，请重新选择");
        finish();
    }

    /**
     * Doubles the size while the half height and the half width, each divided by it, both still
     * exceed the limits. For 4000x3000 with limits of 600x480, the halves are 2000 and 1500: the
     * size goes from 1 to 2 to 4, and at 4 the value 1500/4=375 is not above 480, so 4 is
     * returned. A source within both limits returns 1.
     */
    private int calculateSampleSize(int width, int height, int maxWidth, int maxHeight) {
        int sampleSize = 1;
        if (height > maxHeight || width > maxWidth) {
            int halfHeight = height / 2;
            int halfWidth = width / 2;
            while ((halfHeight / sampleSize) > maxHeight && (halfWidth / sampleSize) > maxWidth) {
                sampleSize *= 2;
            }
        }
        return sampleSize;
    }

    @Override
    public void onClick(View v) {
        if (v == cancelButton) {
            finish();
        } else if (v == rotateButton) {
            rotateImage();
        } else if (v == sureButton) {
            cropAndSave();
        }
    }

    /**
     * Rotates 90 degrees into a new bitmap that replaces the field, so the crop and any later
     * rotation work on the turned image. Errors, including out of memory, are logged and the
     * previous image stays.
     */
    private void rotateImage() {
        Matrix matrix = new Matrix();
        matrix.postRotate(90);
        try {
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            cropView.setImageBitmap(bitmap);
        } catch (Exception | Error e) {
            Logger.e("DYJ", "PicCropActivity RotateImage Exception", e);
        }
    }

    private void cropAndSave() {
        // The dialog stays up until handleMessage hides it after CropThread reports.
        ProgressDialogs.showProgressDialog(this, false, "正在裁剪");
        //异步裁剪并保存
        new CropThread().start();
    }

    class CropThread extends Thread {
        @Override
        public void run() {
            // The crop runs on this background thread; a null crop reports failure.
            Bitmap cropped = cropView.getCroppedImage();
            if (cropped != null) {
                // The output file comes from MediaUtil.getOutputMediaFile. A failure to open it
                // falls into the catch and reports failure.
                File pictureFile = MediaUtil.getOutputMediaFile();
                FileOutputStream fos = null;
                try {
                    fos = new FileOutputStream(pictureFile);
                    // compress returns false when it could not write. The finally block still
                    // closes the stream before the early return.
                    if (!cropped.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, fos)) {
                        handler.sendEmptyMessage(MSG_FAILED);
                        return;
                    }
                } catch (Exception e) {
                    Logger.e("DYJ", "PicCropActivity cropPic FileNotFoundException", e);
                    handler.sendEmptyMessage(MSG_FAILED);
                    return;
                } finally {
                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (IOException e) {
                            Logger.e("DYJ", "PicCropActivity cropPic IOException", e);
                        }
                    }
                }
                // The file is closed by this point. Each case below sends one message so that
                // handleMessage closes the screen.
                switch (mode) {
                    case MODE_ASK_FIRST:
                    case MODE_ASK_SECOND:
                        Intent intent = new Intent(PicCropActivity.this, AskActivity.class);
                        // The ask model is created on first use. The first or second slot receives
                        // the bitmap and file, and then the ask screen opens.
                        if (AskActivity.askModel == null) {
                            AskActivity.askModel = new AskModel();
                        }
                        if (mode == MODE_ASK_FIRST) {
                            AskActivity.askModel.setFirstBitmap(cropped);
                            AskActivity.askModel.setFirstPicFile(pictureFile);
                        } else if (mode == MODE_ASK_SECOND) {
                            AskActivity.askModel.setSecondBitmap(cropped);
                            AskActivity.askModel.setSecondPicFile(pictureFile);
                        }
                        startActivity(intent);
                        handler.sendEmptyMessage(MSG_SUCCESS);
                        break;
                    case MODE_SUBJECT:
                        // The subject flow uses the first slot of the application-wide model and
                        // opens the subject chooser with 2.
                        CoreApplication.askModel.setFirstBitmap(cropped);
                        CoreApplication.askModel.setFirstPicFile(pictureFile);
                        ChooseSubjectActivity.gotoActivity(PicCropActivity.this, 2);
                        handler.sendEmptyMessage(MSG_SUCCESS);
                        break;
                    case MODE_DETAIL:
                        // The detail screen is not started here; it gets RESULT_OK through
                        // MSG_SUCCESS_DETAIL and reads the file from CoreApplication.photoFile.
                        CoreApplication.photoFile = pictureFile;
                        handler.sendEmptyMessage(MSG_SUCCESS_DETAIL);
                        break;
                    case MODE_DEFAULT:
                        // The default result carries the saved path under "path", the same key
                        // CameraActivity uses.
                        Intent photoIntent = new Intent();
                        photoIntent.putExtra("path", pictureFile.getPath());
                        setResult(RESULT_OK, photoIntent);
                        handler.sendEmptyMessage(MSG_SUCCESS);
                        break;
                    case MODE_BOOK_FIRST:
                    case MODE_BOOK_SECOND:
                        Intent bookIntent = new Intent(PicCropActivity.this, AddQuestionBookActivity.class);
                        if (mode == MODE_BOOK_FIRST) {
                            // The slot's stored URL and thumbnail URL are cleared before the new
                            // bitmap, file and path are set.
                            AddQuestionBookActivity.questionBook.setFirstPicUrl(null);
                            AddQuestionBookActivity.questionBook.setFirstPicThumbUrl(null);
                            AddQuestionBookActivity.questionBook.setFirstPicBitmap(cropped);
                            AddQuestionBookActivity.questionBook.setFirstPicFile(pictureFile);
                            AddQuestionBookActivity.questionBook.setFirstPicPath(pictureFile.getPath());
                        } else if (mode == MODE_BOOK_SECOND) {
                            AddQuestionBookActivity.questionBook.setSecondPicUrl(null);
                            AddQuestionBookActivity.questionBook.setSecondPicThumbUrl(null);
                            AddQuestionBookActivity.questionBook.setSecondPicBitmap(cropped);
                            AddQuestionBookActivity.questionBook.setSecondPicFile(pictureFile);
                            AddQuestionBookActivity.questionBook.setSecondPicPath(pictureFile.getPath());
                        }
                        startActivity(bookIntent);
                        handler.sendEmptyMessage(MSG_SUCCESS);
                        break;
                }
            } else {
                handler.sendEmptyMessage(MSG_FAILED);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap = null;
        }
    }

    /**
     * Starts without a result, for the modes that hand the picture to another screen through
     * shared models.
     */
    public static void gotoActivity(Activity activity, Uri imageUri, int mode) {
        if (activity != null) {
            Intent intent = new Intent(activity, PicCropActivity.class);
            intent.putExtra(EXTRA_PIC, imageUri);
            intent.putExtra(EXTRA_DES, mode);
            activity.startActivity(intent);
        }
    }

    /**
     * Starts for a result, which MODE_DEFAULT and MODE_DETAIL need because they report through
     * setResult.
     */
    public static void gotoActivityForResult(Activity activity, Uri imageUri, int mode, int requestCode) {
        if (activity != null) {
            Intent intent = new Intent(activity, PicCropActivity.class);
            intent.putExtra(EXTRA_PIC, imageUri);
            intent.putExtra(EXTRA_DES, mode);
            activity.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Same as the overload above, plus the square flag that fixes the crop to 1:1.
     */
    public static void gotoActivityForResult(Activity activity, Uri imageUri, int mode, boolean square, int requestCode) {
        if (activity != null) {
            Intent intent = new Intent(activity, PicCropActivity.class);
            intent.putExtra(EXTRA_PIC, imageUri);
            intent.putExtra(EXTRA_DES, mode);
            intent.putExtra(EXTRA_SQUARE, square);
            activity.startActivityForResult(intent, requestCode);
        }
    }
}
