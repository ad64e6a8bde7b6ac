/*
 * Draws everything ArrowLine draws, then calls drawHead again with the end and start points in
 * reverse order to add the second head.
 */
package im.dayi.app.student.module.whiteboard.shape;

import android.graphics.Canvas;

/**
 * Straight line with arrow heads at both ends.
 */
public class DoubleArrowLine extends ArrowLine {

    public DoubleArrowLine(int strokeWidth, int strokeColor) {
        super(strokeWidth, strokeColor);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        drawHead(canvas, endX, endY, startX, startY);
    }
}
