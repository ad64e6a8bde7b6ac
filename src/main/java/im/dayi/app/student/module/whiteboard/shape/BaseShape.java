package im.dayi.app.student.module.whiteboard.shape;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * One drawn item on the whiteboard. It is built from the points of one stroke: the first point
 * (move mode 1, or the first point of any mode) starts it, later points extend it.
 */
public abstract class BaseShape {

    /**
     * Marks a clear point in the canvas history (see CanvasView.clean).
     */
    public boolean selected;
    public String text;

    protected Paint paint;
    protected int startX, startY;
    protected int endX, endY;
    private boolean started = false;

    public BaseShape() {
        this(2, Color.BLACK);
    }

    public BaseShape(int strokeWidth, int strokeColor) {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(strokeColor);
    }

    public abstract void draw(Canvas canvas);

    /**
     * mode 1 is a pen-down, 2 a drag while drawing, 3 a point replayed from the page history.
     */
    public void move(int x, int y, int mode) {
        if (mode == 1 || !started) {
            started = true;
            startX = endX = x;
            startY = endY = y;
            onStart(x, y);
        } else {
            endX = x;
            endY = y;
            onMove(x, y);
        }
    }

    protected void onStart(int x, int y) {
    }

    protected void onMove(int x, int y) {
    }

    protected int left() {
        return Math.min(startX, endX);
    }

    protected int top() {
        return Math.min(startY, endY);
    }

    protected int right() {
        return Math.max(startX, endX);
    }

    protected int bottom() {
        return Math.max(startY, endY);
    }
}
