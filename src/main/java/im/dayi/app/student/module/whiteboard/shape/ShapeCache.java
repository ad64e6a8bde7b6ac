package im.dayi.app.student.module.whiteboard.shape;

import android.graphics.Bitmap;
import android.graphics.Canvas;

/**
 * Keeps a finished picture (the page background) to draw it again on each repaint.
 */
public class ShapeCache {

    private Bitmap bitmap;

    public ShapeCache(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void cacheDraw(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void inDraw(Canvas canvas) {
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, 0, 0, null);
        }
    }
}
