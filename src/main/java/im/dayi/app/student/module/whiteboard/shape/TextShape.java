package im.dayi.app.student.module.whiteboard.shape;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Text placed at the first point; CanvasView sets text when the stroke ends. Lines are split at
 * line breaks.
 */
public class TextShape extends BaseShape {

    private static final float TEXT_SIZE = 32f;

    public TextShape() {
        super();
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(TEXT_SIZE);
    }

    @Override
    public void draw(Canvas canvas) {
        if (text == null) {
            return;
        }
        float y = startY + TEXT_SIZE;
        for (String line : text.split("\n")) {
            canvas.drawText(line, startX, y, paint);
            y += TEXT_SIZE * 1.2f;
        }
    }
}
