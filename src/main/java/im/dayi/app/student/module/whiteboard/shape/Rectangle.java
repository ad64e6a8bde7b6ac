package im.dayi.app.student.module.whiteboard.shape;

import android.graphics.Canvas;

/**
 * Rectangle spanned by the first and the last point.
 */
public class Rectangle extends BaseShape {

    public Rectangle(int strokeWidth, int strokeColor) {
        super(strokeWidth, strokeColor);
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawRect(left(), top(), right(), bottom(), paint);
    }
}
