/*
 * Stateless image-loader progress listener that forwards every progress update unchanged to
 * PicViewActivity.logLoadedPic.
 */
package im.dayi.app.student.module.question.detail;

import android.view.View;

import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

final class ImageProgressListener implements ImageLoadingProgressListener {
    /**
     * One instance is shared by every caller of lambdaFactory$ because the listener keeps no
     * state.
     */
    private static final ImageProgressListener INSTANCE = new ImageProgressListener();

    private ImageProgressListener() { }

    public static ImageLoadingProgressListener lambdaFactory$() {
        return INSTANCE;
    }

    @Override
    public void onProgressUpdate(String imageUri, View view, int current, int total) {
        PicViewActivity.logLoadedPic(imageUri, view, current, total);
    }
}
