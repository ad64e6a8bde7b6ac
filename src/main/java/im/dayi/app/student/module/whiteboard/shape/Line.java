package im.dayi.app.student.module.whiteboard.shape;

import android.graphics.Canvas;

/**
 * Straight line from the first point to the last.
 */
public class Line extends BaseShape {

    public Line(int strokeWidth, int strokeColor) {
        super(strokeWidth, strokeColor);
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawLine(startX, startY, endX, endY, paint);
    }
}
