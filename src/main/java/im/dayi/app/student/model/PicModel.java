/*
 * Pairs an image URL with a bitmap held only through a WeakReference, so getImageBitmap returns
 * null before any bitmap is set and can return null again once the garbage collector clears it.
 */
package im.dayi.app.student.model;

import android.graphics.Bitmap;

import im.dayi.app.student.base.model.BaseModel;

import java.lang.ref.WeakReference;

public class PicModel extends BaseModel {

    private String imageUrl;

    private WeakReference<Bitmap> imageBitmap = new WeakReference<Bitmap>(null);

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageBitmap(Bitmap bitmap) {
        imageBitmap = new WeakReference<Bitmap>(bitmap);
    }

    public Bitmap getImageBitmap() {
        return imageBitmap.get();
    }
}
