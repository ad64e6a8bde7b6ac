/*
 * Forwards the captured JPEG-or-raw bytes and the camera to CameraActivity.savePicture. The
 * private constructor means callers get it only through the factory, typed as the interface.
 */
package im.dayi.app.student.module.camera;

import android.hardware.Camera;

final class PictureTakenCallback implements Camera.PictureCallback {
    private final CameraActivity activity;

    private PictureTakenCallback(CameraActivity activity) {
        this.activity = activity;
    }

    public static Camera.PictureCallback create(CameraActivity activity) {
        return new PictureTakenCallback(activity);
    }

    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        activity.savePicture(data, camera);
    }

}
