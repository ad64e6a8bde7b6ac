package im.dayi.app.student.module.whiteboard.shape;

import android.graphics.Canvas;

/**
 * Straight line with an arrow head at the last point.
 */
public class ArrowLine extends BaseShape {

    public ArrowLine(int strokeWidth, int strokeColor) {
        super(strokeWidth, strokeColor);
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawLine(startX, startY, endX, endY, paint);
        drawHead(canvas, startX, startY, endX, endY);
    }

    /**
     * Two strokes back from (toX, toY) at 30 degrees either side of the line.
     */
    protected void drawHead(Canvas canvas, int fromX, int fromY, int toX, int toY) {
        double angle = Math.atan2(toY - fromY, toX - fromX);
        float length = 10 + paint.getStrokeWidth() * 3;
        for (double side : new double[]{Math.PI / 6, -Math.PI / 6}) {
            double a = angle + Math.PI + side;
            canvas.drawLine(toX, toY, (float) (toX + length * Math.cos(a)),
                    (float) (toY + length * Math.sin(a)), paint);
        }
    }
}
