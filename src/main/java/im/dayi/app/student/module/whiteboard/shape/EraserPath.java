package im.dayi.app.student.module.whiteboard.shape;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

/**
 * Free-hand stroke that clears what was drawn before it on the transparent canvas.
 */
public class EraserPath extends PenPath {

    public EraserPath(int strokeWidth, int strokeColor) {
        super(strokeWidth, strokeColor);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }
}
