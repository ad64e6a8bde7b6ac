package com.minevia.android.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;

import im.dayi.app.library.utils.Toaster;
import im.dayi.app.student.AppConfig;
import im.dayi.app.student.CoreApplication;
import im.dayi.app.student.R;
import im.dayi.app.student.module.camera.CameraActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * 拍照、相册选图、录音文件等多媒体相关的工具
 */
public class MediaUtil {
    private static final String IMAGE_DIR = "/app-service.example/student/medias/image/";
    private static final String AUDIO_DIR = "/app-service.example/student/medias/audio/";
    private static final String PREF_CUSTOM_CAMERA_ERROR = "pref_custom_camera_error";

    /**
     * Volume level images of the recording dialog, quietest first.
     */
    private static final int[] VOLUME_IMAGES = {R.drawable.record_animate_01, R.drawable.record_animate_02,
            R.drawable.record_animate_03, R.drawable.record_animate_04, R.drawable.record_animate_05,
            R.drawable.record_animate_06, R.drawable.record_animate_07};

    private static File createDir(String path) {
        File dir = new File(AppConfig.getFullPath(path));
        dir.mkdirs();
        return dir;
    }

    /**
     * A new, not yet existing jpg file in the image folder, named by the current time.
     */
    public static File getOutputMediaFile() {
        return getOutputMediaFile("IMG");
    }

    public static File getOutputMediaFile(String prefix) {
        return new File(createDir(IMAGE_DIR), prefix + "_" + System.currentTimeMillis() + ".jpg");
    }

    /**
     * The file a downloaded picture is saved to, named after the last part of its url.
     */
    public static File generateSaveImageFile(String imageUrl) {
        String name = imageUrl.substring(imageUrl.lastIndexOf('/') + 1);
        if (!name.endsWith(".jpg")) {
            name = name + ".jpg";
        }
        return new File(createDir(IMAGE_DIR), name);
    }

    /**
     * Path of a new recording file in the audio folder.
     */
    public static String getAudioSavePath() {
        return new File(createDir(AUDIO_DIR), System.currentTimeMillis() + ".amr").getAbsolutePath();
    }

    public static void startMediaPicActivity(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Takes a picture into a new image file with the app's own camera screen, or with the system
     * camera app once the own camera has failed on this device (see recordCustomCameraError).
     */
    public static String startCamera(Activity activity, int requestCode) {
        return startCamera(activity, requestCode, AppPreferences.getInstance().getBoolean(PREF_CUSTOM_CAMERA_ERROR));
    }

    /**
     * The path of the new file is returned and also kept in CoreApplication.cameraPhotoPath, for
     * screens that read it after the result comes back.
     *
     * @param useSystemCamera true: the system camera app; false: the app's own camera screen
     */
    public static String startCamera(Activity activity, int requestCode, boolean useSystemCamera) {
        File file = getOutputMediaFile();
        CoreApplication.cameraPhotoPath = file.getAbsolutePath();
        if (useSystemCamera) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
            activity.startActivityForResult(intent, requestCode);
        } else {
            CameraActivity.gotoActivity(activity, file.getAbsolutePath(), requestCode);
        }
        return CoreApplication.cameraPhotoPath;
    }

    /**
     * Remembers that the app's own camera screen failed, so later pictures use the system camera.
     */
    public static void recordCustomCameraError(Context context) {
        AppPreferences.getInstance().set(PREF_CUSTOM_CAMERA_ERROR, true);
    }

    /**
     * The file path of the picture an album pick returned, or null. A content uri without a file
     * path is copied into a new image file.
     */
    public static String resolveFilePathOnActivityResult(Context context, Intent data) {
        if (data == null || data.getData() == null) {
            return null;
        }
        Uri uri = data.getData();
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
            cursor.close();
        }
        if (path == null) {
            try {
                File file = getOutputMediaFile();
                try (InputStream in = context.getContentResolver().openInputStream(uri);
                     FileOutputStream out = new FileOutputStream(file)) {
                    out.write(ImageUtils.read(in));
                }
                path = file.getAbsolutePath();
            } catch (Exception e) {
                return null;
            }
        }
        return path;
    }

    /**
     * Shows the volume level for a MediaRecorder amplitude (0 to 32767) in the recording dialog,
     * on a log scale: 1000, ordinary speech, gives the fifth of seven images.
     */
    public static void setDialogImage(ImageView imageView, double amplitude) {
        int level = amplitude > 1 ? (int) (Math.log10(amplitude) / Math.log10(32768) * VOLUME_IMAGES.length) : 0;
        imageView.setImageResource(VOLUME_IMAGES[Math.min(Math.max(level, 0), VOLUME_IMAGES.length - 1)]);
    }

    /**
     * Warns that the recording was too short to keep.
     */
    public static void showWarnToast(Context context) {
        Toaster.show("录音时间太短");
    }
}
