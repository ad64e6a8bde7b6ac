package im.dayi.app.student.module.whiteboard.shape;

import android.graphics.Canvas;
import android.graphics.Path;

/**
 * Isosceles triangle in the rectangle spanned by the first and the last point: apex at the top
 * middle, base along the bottom.
 */
public class TriangleShape extends BaseShape {

    private Path path = new Path();

    public TriangleShape(int strokeWidth, int strokeColor) {
        super(strokeWidth, strokeColor);
    }

    @Override
    public void draw(Canvas canvas) {
        path.reset();
        path.moveTo((left() + right()) / 2f, top());
        path.lineTo(right(), bottom());
        path.lineTo(left(), bottom());
        path.close();
        canvas.drawPath(path, paint);
    }
}
