/*
 * Shows an image fitted inside the view, draws a crop box over it that can be dragged or resized
 * by its corners, and cuts the matching region out of the bitmap. resetCropRect maps the
 * drawable's bounds through the image matrix into imageRect and centres a new cropRect there. It
 * reruns when the image, the ratio settings, the starting fractions or the view size change.
 * Touches go through findTouchTarget to moveBy or resizeCorner, which both keep cropRect inside
 * imageRect; onDraw shades everything outside the box, and getCroppedImage inverts the image
 * matrix to carry the box back onto the bitmap.
 */
package com.minevia.android.common.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * 图片裁剪：图片按比例完整显示，其上有一个裁剪框，拖动框内移动、拖动四角改变大小（可固定宽高比）。
 * getCroppedImage 返回框内对应的原图部分。
 */
public class CustomCropImageView extends ImageView {
    private static final float DEFAULT_PER = 0.8f;
    /**
     * Both sizes are in dp and are turned into pixels with density where they are used.
     */
    private static final float MIN_SIZE_DP = 40f;
    private static final float TOUCH_RADIUS_DP = 24f;

    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint shadowPaint = new Paint();
    /**
     * Both rectangles are in view coordinates: imageRect is where the fitted image appears on
     * screen, and cropRect is the box, which moves and resizes keep within imageRect.
     */
    private final RectF cropRect = new RectF();
    private final RectF imageRect = new RectF();
    private final float density;

    private boolean fixedAspectRatio;
    /**
     * Read only while fixedAspectRatio is set; the ratio is X divided by Y, taken as width over
     * height.
     */
    private int aspectRatioX = 1;
    private int aspectRatioY = 1;
    private float widthPer = DEFAULT_PER;
    private float heightPer = DEFAULT_PER;

    /** -1 none, 0..3 the corner being dragged (left-top, right-top, right-bottom, left-bottom), 4 moving. */
    private int touchTarget = -1;
    /**
     * Previous touch point, so that a move drag applies only the change since the last event.
     */
    private float lastX, lastY;

    public CustomCropImageView(Context context) {
        this(context, null);
    }

    public CustomCropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        // FIT_CENTER makes the image matrix scale and centre the whole image; resetCropRect and
        // getCroppedImage both depend on that matrix.
        setScaleType(ScaleType.FIT_CENTER);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStrokeWidth(2 * density);
        // The 0x99 alpha darkens the area outside the box without hiding it.
        shadowPaint.setColor(0x99000000);
    }

    public void setFixedAspectRatio(boolean fixedAspectRatio) {
        this.fixedAspectRatio = fixedAspectRatio;
        // Each setter rebuilds the box so the new setting applies at once, which drops any box the
        // user has already adjusted.
        resetCropRect();
    }

    public void setAspectRatio(int aspectRatioX, int aspectRatioY) {
        this.aspectRatioX = aspectRatioX;
        this.aspectRatioY = aspectRatioY;
        resetCropRect();
    }

    /**
     * Starting size of the crop box as fractions of the shown image's width and height.
     */
    public void setCropRectPer(float widthPer, float heightPer) {
        this.widthPer = widthPer;
        this.heightPer = heightPer;
        resetCropRect();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // Before the first layout the width is 0 and the reset returns early; the reset in
        // onLayout then builds the box.
        resetCropRect();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Only a real size change resets the box, so a relayout at the same size keeps the user's
        // box.
        if (changed) {
            resetCropRect();
        }
    }

    /**
     * Centres a new crop box on the shown image.
     */
    private void resetCropRect() {
        Drawable drawable = getDrawable();
        // With no drawable or no size there is no image area, and cropRect keeps its old value; at
        // the start it is empty, so onDraw draws no box.
        if (drawable == null || getWidth() == 0) {
            return;
        }
        imageRect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        // The drawable's bounds mapped through the FIT_CENTER matrix give the image's rectangle on
        // screen.
        getImageMatrix().mapRect(imageRect);
        float w = imageRect.width() * widthPer;
        float h = imageRect.height() * heightPer;
        // The side that is too long is shortened to match the ratio. For example, an 800×600 image
        // area at 0.8 gives 640×480; with a 1:1 ratio, 640/480 > 1, so w becomes 480 and the box
        // is 480×480.
        if (fixedAspectRatio) {
            float ratio = (float) aspectRatioX / aspectRatioY;
            if (w / h > ratio) {
                w = h * ratio;
            } else {
                h = w / ratio;
            }
        }
        cropRect.set(imageRect.centerX() - w / 2, imageRect.centerY() - h / 2,
                imageRect.centerX() + w / 2, imageRect.centerY() + h / 2);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (cropRect.isEmpty()) {
            return;
        }
        // The bands above and below span the full width, and the side strips cover only the space
        // between them, so no pixel is shaded twice.
        canvas.drawRect(0, 0, getWidth(), cropRect.top, shadowPaint);
        canvas.drawRect(0, cropRect.bottom, getWidth(), getHeight(), shadowPaint);
        canvas.drawRect(0, cropRect.top, cropRect.left, cropRect.bottom, shadowPaint);
        canvas.drawRect(cropRect.right, cropRect.top, getWidth(), cropRect.bottom, shadowPaint);
        canvas.drawRect(cropRect, borderPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Returning false when the touch is neither near a corner nor inside the box means
                // this view gets no more events from that gesture.
                touchTarget = findTouchTarget(x, y);
                lastX = x;
                lastY = y;
                return touchTarget >= 0;
            case MotionEvent.ACTION_MOVE:
                // Target 4 shifts the whole box by the finger's delta; targets 0..3 move that
                // corner to the finger's absolute position.
                if (touchTarget == 4) {
                    moveBy(x - lastX, y - lastY);
                } else if (touchTarget >= 0) {
                    resizeCorner(touchTarget, x, y);
                }
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            // Up, cancel and any other action end the drag.
            default:
                touchTarget = -1;
                return true;
        }
    }

    private int findTouchTarget(float x, float y) {
        // Corners are tested before the inside of the box, so a touch near a corner resizes the
        // box even if it lands inside it. On a small box whose corner areas overlap, the first
        // match in order 0..3 wins.
        float radius = TOUCH_RADIUS_DP * density;
        float[][] corners = {{cropRect.left, cropRect.top}, {cropRect.right, cropRect.top},
                {cropRect.right, cropRect.bottom}, {cropRect.left, cropRect.bottom}};
        for (int i = 0; i < corners.length; i++) {
            if (Math.abs(x - corners[i][0]) < radius && Math.abs(y - corners[i][1]) < radius) {
                return i;
            }
        }
        return cropRect.contains(x, y) ? 4 : -1;
    }

    private void moveBy(float dx, float dy) {
        // The delta is clamped so that no edge passes the image. For example, with the box's left
        // edge 10 px from the image's left edge, dx = -30 becomes -10.
        dx = Math.max(imageRect.left - cropRect.left, Math.min(dx, imageRect.right - cropRect.right));
        dy = Math.max(imageRect.top - cropRect.top, Math.min(dy, imageRect.bottom - cropRect.bottom));
        cropRect.offset(dx, dy);
    }

    /**
     * Moves one corner to (x, y), keeping the opposite corner fixed, the box inside the image and
     * not smaller than the minimum size; with a fixed ratio the height follows the width.
     */
    private void resizeCorner(int corner, float x, float y) {
        float min = MIN_SIZE_DP * density;
        // Corners 0 and 3 are on the left and corners 0 and 1 are on the top; the opposite corner
        // is the anchor that stays in place.
        boolean left = corner == 0 || corner == 3;
        boolean top = corner == 0 || corner == 1;
        float anchorX = left ? cropRect.right : cropRect.left;
        float anchorY = top ? cropRect.bottom : cropRect.top;
        // The finger is first clamped to the image edge, and the distance to the anchor is then
        // raised to at least min. For example, with the anchor at 500, the finger at 300 and the
        // image's left edge at 100, w is 200; with the finger at 480, 20 becomes min.
        float w = Math.max(min, left ? anchorX - Math.max(x, imageRect.left) : Math.min(x, imageRect.right) - anchorX);
        float h = Math.max(min, top ? anchorY - Math.max(y, imageRect.top) : Math.min(y, imageRect.bottom) - anchorY);
        // With a fixed ratio the height follows from the width, capped by the room between the
        // anchor and the image edge, and the width is then recomputed. For example, at ratio 2 and
        // w 400, h is 200; with only 150 px of room, h is 150 and w is 300.
        if (fixedAspectRatio) {
            float ratio = (float) aspectRatioX / aspectRatioY;
            float maxH = top ? anchorY - imageRect.top : imageRect.bottom - anchorY;
            h = Math.min(w / ratio, maxH);
            w = h * ratio;
        }
        cropRect.set(left ? anchorX - w : anchorX, top ? anchorY - h : anchorY,
                left ? anchorX : anchorX + w, top ? anchorY : anchorY + h);
    }

    /**
     * The part of the bitmap inside the crop box, at the bitmap's own resolution.
     */
    public Bitmap getCroppedImage() {
        // Only a BitmapDrawable yields a bitmap to cut; any other drawable gives null.
        Drawable drawable = getDrawable();
        if (!(drawable instanceof BitmapDrawable)) {
            return null;
        }
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        Matrix inverse = new Matrix();
        // The inverse matrix maps view coordinates back to the drawable's coordinates. For
        // example, at a fit scale of 0.5, a box 100 px wide covers 200 px of the source.
        getImageMatrix().invert(inverse);
        RectF source = new RectF(cropRect);
        inverse.mapRect(source);
        // Rounding and clamping keep the region starting inside the bitmap and stop it from
        // running past the right or bottom edge.
        int left = Math.max(0, Math.round(source.left));
        int top = Math.max(0, Math.round(source.top));
        int width = Math.min(bitmap.getWidth() - left, Math.round(source.width()));
        int height = Math.min(bitmap.getHeight() - top, Math.round(source.height()));
        return Bitmap.createBitmap(bitmap, left, top, width, height);
    }
}
