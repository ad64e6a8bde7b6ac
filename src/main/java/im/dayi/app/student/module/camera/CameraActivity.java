/*
 * Runs a full-screen camera that takes one picture and writes its JPEG bytes to a path chosen by
 * the caller. gotoActivity starts it for a result with the path as an extra. onCreate opens the
 * camera, checks the path and builds a live preview. The capture button hands the picture to
 * savePicture, which writes the file, sets RESULT_OK with a "path" extra and closes. The camera
 * field is shared by the preview, the flash toggle and onDestroy, which releases it.
 */
package im.dayi.app.student.module.camera;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.minevia.android.common.util.AndroidUtils;
import com.minevia.android.common.util.MediaUtil;
import com.anchorer.lib.util.Logger;
import com.umeng.analytics.MobclickAgent;

import im.dayi.app.library.utils.Toaster;
import im.dayi.app.student.R;
import im.dayi.app.student.base.BaseActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class CameraActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent key for the output path; onCreate shows a toast and calls finish when the value is
     * missing or empty.
     */
    public static final String EXTRA_FILE_PATH = "field_file_path";

    private Camera camera;
    private FrameLayout previewContainer;
    private ImageView captureButton;
    private ImageView lightButton;
    private ImageView cancelButton;

    private String filePath;
    /**
     * Starts off, so the first press of the light button turns the torch on.
     */
    private boolean flashOn = false;

    /**
     * Passed as the third argument of takePicture, which is the JPEG callback, so savePicture
     * receives compressed JPEG bytes.
     */
    private Camera.PictureCallback pictureCallback = this::savePicture;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.pic_camera);
        // When this is null no camera was obtained, so the user sees a toast, the error is
        // recorded and finish is called.
        camera = AndroidUtils.getCameraInstance();
        if (camera == null) {
            Toaster.show("启动相机失败!");
            MediaUtil.recordCustomCameraError(this);
            finish();
        }
        filePath = getIntent().getStringExtra(EXTRA_FILE_PATH);
        if (TextUtils.isEmpty(filePath)) {
            Toaster.show("启动相机失败,请检查存储空间!");
            MobclickAgent.onEvent(this, "custom_camera_error");
            finish();
        }
        initViews();
    }

    private void initViews() {
        previewContainer = (FrameLayout) findViewById(R.id.pic_camera_preview);
        // The preview is given the same camera object that capture, the flash toggle and release
        // use.
        CameraPreview preview = new CameraPreview(this, camera);
        previewContainer.addView(preview);

        captureButton = (ImageView) findViewById(R.id.pic_camera_btn);
        cancelButton = (ImageView) findViewById(R.id.pic_camera_cancel);
        lightButton = (ImageView) findViewById(R.id.pic_camera_light);
        captureButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        lightButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == captureButton) {
            camera.takePicture(null, null, pictureCallback);
        } else if (v == cancelButton) {
            finish();
        } else if (v == lightButton) {
            toggleFlash();
        }
    }

    private void toggleFlash() {
        flashOn = !flashOn;
        // The icon follows flashOn even when no camera is held.
        lightButton.setImageResource(flashOn ? R.drawable.selector_camera_lighton : R.drawable.selector_camera_lightoff);
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            if (parameters != null) {
                // Torch mode keeps the lamp lit continuously rather than only during capture. The
                // changed parameters take effect only through setParameters.
                parameters.setFlashMode(flashOn ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
                camera.setParameters(parameters);
            }
        }
    }

    /**
     * The finally block runs after any of the catches, so the screen closes even when writing
     * failed; the caller gets RESULT_OK and the path only when the picture was written.
     */
    void savePicture(byte[] data, Camera camera2) {
        File pictureFile = new File(filePath);
        if (pictureFile == null) {
            Toaster.show("创建图片文件失败!");
            MobclickAgent.onEvent(this, "custom_camera_error");
        } else {
            try {
                // The inner finally closes the stream even if write throws. The exception then
                // reaches the outer catches, so setResult below is skipped.
                FileOutputStream outPutStream = new FileOutputStream(pictureFile);
                try {
                    outPutStream.write(data);
                } finally {
                    outPutStream.close();
                }
                Intent intent = new Intent();
                // The "path" key is the same one PicCropActivity uses for its default result, so a
                // caller can read either screen's result the same way.
                intent.putExtra("path", pictureFile.getPath());
                setResult(RESULT_OK, intent);
            } catch (FileNotFoundException e) {
                MobclickAgent.onEvent(this, "custom_camera_error");
                Logger.e("DYJ", "File not found", e);
            } catch (IOException e) {
                MobclickAgent.onEvent(this, "custom_camera_error");
                Logger.e("DYJ", "Error accessing file", e);
            } catch (Throwable e) {
                MobclickAgent.onEvent(this, "custom_camera_error");
                Logger.e("DYJ", "Error Take Picture", e);
            } finally {
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseCamera();
    }

    /**
     * Releasing frees the device camera for other users. Clearing the field makes a second call do
     * nothing.
     */
    private void releaseCamera() {
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    /**
     * Does nothing for a null activity. Otherwise it records an analytics event and starts the
     * camera for a result under requestCode.
     */
    public static void gotoActivity(Activity activity, String filePath, int requestCode) {
        if (activity != null) {
            MobclickAgent.onEvent(activity, "open_custom_camera");
            Intent intent = new Intent(activity, CameraActivity.class);
            intent.putExtra(EXTRA_FILE_PATH, filePath);
            activity.startActivityForResult(intent, requestCode);
        }
    }
}
