package im.dayi.app.student.module.whiteboard.shape;

import android.graphics.Canvas;

/**
 * Draws nothing; CanvasView keeps it in the history as the marker of a clear.
 */
public class NoopShape extends BaseShape {

    @Override
    public void draw(Canvas canvas) {
    }
}
