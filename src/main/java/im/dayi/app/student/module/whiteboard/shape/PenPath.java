/*
 * Builds one Path from a stroke's points and strokes it with the shape's paint. onStart resets the
 * path and moves to the first point, and each onMove adds a straight segment.
 */
package im.dayi.app.student.module.whiteboard.shape;

import android.graphics.Canvas;
import android.graphics.Path;

/**
 * Free-hand stroke through every point.
 */
public class PenPath extends BaseShape {

    protected Path path = new Path();

    public PenPath(int strokeWidth, int strokeColor) {
        super(strokeWidth, strokeColor);
    }

    @Override
    protected void onStart(int x, int y) {
        path.reset();
        path.moveTo(x, y);
    }

    @Override
    protected void onMove(int x, int y) {
        path.lineTo(x, y);
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawPath(path, paint);
    }
}
