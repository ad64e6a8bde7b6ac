/*
 * Draws a dashed straight line from the first point to the last point, with dash sizes that scale
 * with the stroke width.
 */
package im.dayi.app.student.module.whiteboard.shape;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;

/**
 * Straight dashed line from the first point to the last.
 */
public class DashedLine extends BaseShape {

    private Path path = new Path();

    public DashedLine(int strokeWidth, int strokeColor) {
        super(strokeWidth, strokeColor);
        // A butt cap keeps each dash at its exact length. With round caps, the dashes would grow
        // and fill the gaps.
        paint.setStrokeCap(Paint.Cap.BUTT);
        // Each dash is four times the stroke width and each gap three times, so a width of 2 gives
        // 8 pixels on and 6 off.
        paint.setPathEffect(new DashPathEffect(new float[]{strokeWidth * 4, strokeWidth * 3}, 0));
    }

    @Override
    public void draw(Canvas canvas) {
        // Resetting the path first means only the current start-to-end segment is drawn.
        path.reset();
        path.moveTo(startX, startY);
        path.lineTo(endX, endY);
        canvas.drawPath(path, paint);
    }
}
