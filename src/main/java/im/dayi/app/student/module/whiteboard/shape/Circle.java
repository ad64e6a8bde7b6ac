package im.dayi.app.student.module.whiteboard.shape;

import android.graphics.Canvas;

/**
 * Circle around the first point, through the last point.
 */
public class Circle extends BaseShape {

    public Circle(int strokeWidth, int strokeColor) {
        super(strokeWidth, strokeColor);
    }

    @Override
    public void draw(Canvas canvas) {
        float radius = (float) Math.hypot(endX - startX, endY - startY);
        canvas.drawCircle(startX, startY, radius, paint);
    }
}
