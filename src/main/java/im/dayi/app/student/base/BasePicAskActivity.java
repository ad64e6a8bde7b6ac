/*
 * Activity base that, on a successful result, sends a picked album image or a fresh camera photo
 * to PicCropActivity with request code 3.
 */
package im.dayi.app.student.base;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.anchorer.lib.util.Logger;
import com.minevia.android.common.util.MediaUtil;

import im.dayi.app.library.utils.Toaster;
import im.dayi.app.student.CoreApplication;
import im.dayi.app.student.R;
import im.dayi.app.student.module.camera.PicCropActivity;

import java.io.File;

public class BasePicAskActivity extends BaseActivity {

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, as is request code 3 itself, which reaches the
        // default branch.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1: // 从相册返回的数据
                    // An empty path means the image could not be resolved, so a failure toast is
                    // shown instead of opening the cropper.
                    String uriPath = MediaUtil.resolveFilePathOnActivityResult(this, data);

                    if (!TextUtils.isEmpty(uriPath)) {
                        PicCropActivity.gotoActivity(this, Uri.fromFile(new File(uriPath)), 3);
                    } else {
                        Toaster.show(R.string.hint_read_pic_from_album_fail);
                    }

                    break;
                case 2: // 拍照返回
                    try {
                        // The path comes from CoreApplication.cameraPhotoPath; if it is empty
                        // nothing happens. Exceptions from building the Uri or starting the
                        // cropper are logged and shown as a toast.
                        if (!TextUtils.isEmpty(CoreApplication.cameraPhotoPath)) {
                            PicCropActivity.gotoActivity(this, Uri.fromFile(new File(CoreApplication.cameraPhotoPath)), 3);
                        }
                    } catch (Exception e) {
                        Logger.e("DYJ", "BasePicAskActivity onActivityResult TAKE_PHOTO Exception", e);
                        Toaster.show(R.string.hint_read_pic_from_camera_fail);
                    }
                    break;
                default:
                    break;
            }
        }
    }

}
