package im.dayi.app.student.module.whiteboard.shape;

import android.graphics.Canvas;
import android.graphics.RectF;

/**
 * Ellipse inside the rectangle spanned by the first and the last point.
 */
public class Oval extends BaseShape {

    public Oval(int strokeWidth, int strokeColor) {
        super(strokeWidth, strokeColor);
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawOval(new RectF(left(), top(), right(), bottom()), paint);
    }
}
