/*
 * An image view that can be pinch-zoomed, panned and double-tapped, driven by its own Matrix.
 * fitToView computes fitScale and centres the whole image, and reruns on a new drawable or a size
 * change. Touch events feed a ScaleGestureDetector for zooming and a GestureDetector for panning,
 * double taps and clicks. Each change passes through keepInBounds, which fixes the position and
 * applies the matrix to the view, so the scale stays between fitScale and four times fitScale.
 */
package com.minevia.android.common.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可双指缩放、拖动的图片：图片先按比例完整显示在中间，可放大到 4 倍，放大后可拖动；双击在原始大小与 2 倍间切换。
 * 单击照常交给 OnClickListener。
 */
public class ScalableImageView extends ImageView {
    private static final float MAX_SCALE = 4f;

    /**
     * matrix is the only transform applied; values is reused for reading the scale out of it.
     */
    private final Matrix matrix = new Matrix();
    private final float[] values = new float[9];
    /**
     * The scale at which the whole image fits the view, used as the lowest zoom and as the base
     * for the 2× and 4× zoom levels.
     */
    private float fitScale = 1f;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    public ScalableImageView(Context context) {
        this(context, null);
    }

    public ScalableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // MATRIX makes the view draw with the matrix passed to setImageMatrix.
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoom(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // The distances are the old position minus the new one, so they are negated to
                // move the image with the finger.
                matrix.postTranslate(-distanceX, -distanceY);
                keepInBounds();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // The click is sent only once a double tap has been ruled out.
                return performClick();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Above the fit scale, with 1% slack for float drift, a double tap returns to the
                // fit scale; otherwise it doubles the scale. For example, with fit 0.5 and current
                // 0.8, the target is 0.5 and the factor is 0.625.
                float target = currentScale() > fitScale * 1.01f ? fitScale : fitScale * 2;
                zoom(target / currentScale(), e.getX(), e.getY());
                return true;
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fitToView();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitToView();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // Always returning true keeps the rest of the gesture coming to this view.
        return true;
    }

    private void fitToView() {
        Drawable drawable = getDrawable();
        // The fit needs a laid-out view and a drawable with a positive intrinsic width.
        if (drawable == null || getWidth() == 0 || drawable.getIntrinsicWidth() <= 0) {
            return;
        }
        float dw = drawable.getIntrinsicWidth();
        float dh = drawable.getIntrinsicHeight();
        // The smaller ratio makes the whole image fit. For example, a 1000×500 image in a 500×500
        // view gives min(0.5, 1) = 0.5, which shows it at 500×250 offset by (0, 125).
        fitScale = Math.min(getWidth() / dw, getHeight() / dh);
        matrix.setScale(fitScale, fitScale);
        matrix.postTranslate((getWidth() - dw * fitScale) / 2, (getHeight() - dh * fitScale) / 2);
        setImageMatrix(matrix);
    }

    private float currentScale() {
        matrix.getValues(values);
        // MSCALE_X is the zoom itself because every scale applied here is the same on both axes.
        return values[Matrix.MSCALE_X];
    }

    private void zoom(float factor, float focusX, float focusY) {
        float scale = currentScale();
        // The requested scale is clamped to the allowed range. For example, with fit 0.5, current
        // 1.8 and factor 1.5, 2.7 becomes 2.0. Scaling about the focus keeps the point under the
        // fingers in place.
        float target = Math.max(fitScale, Math.min(scale * factor, fitScale * MAX_SCALE));
        matrix.postScale(target / scale, target / scale, focusX, focusY);
        keepInBounds();
    }

    /**
     * Centres the image on an axis where it is smaller than the view, otherwise keeps its edges
     * from leaving the view's edges.
     */
    private void keepInBounds() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        matrix.mapRect(rect);
        float dx = 0, dy = 0;
        // An image narrower than the view is centred. For example, a 300 px wide image in a 500 px
        // view at left 50 moves by 100 - 50 = 50. A wider image is shifted only to close a gap at
        // either edge.
        if (rect.width() <= getWidth()) {
            dx = (getWidth() - rect.width()) / 2 - rect.left;
        } else if (rect.left > 0) {
            dx = -rect.left;
        } else if (rect.right < getWidth()) {
            dx = getWidth() - rect.right;
        }
        if (rect.height() <= getHeight()) {
            dy = (getHeight() - rect.height()) / 2 - rect.top;
        } else if (rect.top > 0) {
            dy = -rect.top;
        } else if (rect.bottom < getHeight()) {
            dy = getHeight() - rect.bottom;
        }
        matrix.postTranslate(dx, dy);
        // Every gesture change reaches the view through this call.
        setImageMatrix(matrix);
    }
}
