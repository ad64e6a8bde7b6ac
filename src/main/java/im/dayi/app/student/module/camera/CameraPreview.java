/*
 * Shows a live preview from a Camera passed in by the caller on a SurfaceView that registers
 * itself as its own holder's callback. When the surface is created it attaches the camera and
 * starts the preview. On each size change it stops the preview, picks preview and picture sizes
 * from the camera's supported lists using the screen's pixel size and a preferred 600x480, applies
 * them and restarts. Errors are logged and reported through MediaUtil.recordCustomCameraError.
 */
package im.dayi.app.student.module.camera;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.anchorer.lib.util.Logger;
import com.anchorer.lib.util.ScreenUtils;
import com.minevia.android.common.util.AndroidUtils;
import com.minevia.android.common.util.MediaUtil;

import java.io.IOException;
import java.util.List;

public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
    private SurfaceHolder holder;
    private Camera camera;

    final int preferredWidth = 600;
    final int preferredHeight = 480;

    public CameraPreview(Context context, Camera camera) {
        super(context);
        this.camera = camera;
        holder = getHolder();
        holder.addCallback(this);
        // Older Android versions need push-buffer surfaces to show a camera preview; newer
        // versions ignore this setting.
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException e) {
            Logger.e("DYJ", "Error setting camera perview", e);
            MediaUtil.recordCustomCameraError(getContext());
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Make sure to stop the preview before resizing or reformatting it.

        if (this.holder.getSurface() == null) {
            // preview surface does not exist
            return;
        }

        // stop preview before making changes
        try {
            // stopPreview can throw when no preview is running yet, so the exception is swallowed
            // and the resize continues.
            camera.stopPreview();
        } catch (Exception e) {
            // ignore: tried to stop a non-existent preview
        }

        Camera.Parameters cap = camera.getParameters();
        List<Camera.Size> prevSizes = cap.getSupportedPreviewSizes();

        // The cast requires the view to be built with an Activity context, or this throws
        // ClassCastException.
        int selectedWidth = ScreenUtils.getScreenWidthPixels((Activity) getContext());
        int selectedHeight = ScreenUtils.getScreenHeightPixels((Activity) getContext());

        Camera.Size previewSize = AndroidUtils.getOptimalPreviewSize(prevSizes, selectedWidth, selectedHeight, preferredWidth, preferredHeight);
        // The sizes are written into this Parameters object and pushed back by setParameters. The
        // supported size lists come from separate getParameters calls.
        Camera.Parameters params = camera.getParameters();
        Camera.Size pictureSize = AndroidUtils.getOptimalPreviewSize(camera.getParameters().getSupportedPictureSizes(), selectedWidth, selectedHeight, preferredWidth, preferredHeight);
        params.setPreviewSize(previewSize.width, previewSize.height);
        params.setPictureSize(pictureSize.width, pictureSize.height);
        // set preview
        camera.setParameters(params);

        Logger.d("DYJ", "Optimal Preview Size: " + previewSize.width + ", " + previewSize.height + ", " + (float) previewSize.width / previewSize.height);
        Logger.d("DYJ", "Optimal Picture Size: " + pictureSize.width + ", " + pictureSize.height);
        // start preview with new settings
        try {
            // Rebinds the constructor's holder rather than the callback argument, then restarts
            // the preview with the new sizes.
            camera.setPreviewDisplay(this.holder);
            camera.startPreview();

        } catch (Exception e) {
            Logger.e("DYJ", "Error starting camera preview", e);
            MediaUtil.recordCustomCameraError(getContext());
        }
    }
}
