/*
 * Plays a GIF resource named by the gif layout attribute, looping and centred in the view. The
 * constructor decodes the resource once into a Movie, and onMeasure asks for the movie's size.
 * onDraw picks the frame from the uptime elapsed since the first draw and keeps asking for another
 * frame while the view is visible. Without the attribute, or if decoding fails, nothing is drawn.
 */
package com.minevia.android.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

import im.dayi.app.student.R;

/**
 * 播放 GIF 动画的 View。动画资源由布局属性 app:gif 指定（如 @drawable/home_loading），循环播放，居中绘制。
 */
public class GifView extends View {
    private Movie movie;
    private long startTime;

    public GifView(Context context) {
        super(context);
    }

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The array holds a single attribute, so index 0 is gif; 0 means the attribute was not
        // set.
        TypedArray array = context.obtainStyledAttributes(attrs, new int[]{R.attr.gif});
        int gifRes = array.getResourceId(0, 0);
        array.recycle();
        if (gifRes != 0) {
            try (InputStream is = getResources().openRawResource(gifRes)) {
                movie = Movie.decodeStream(is);
            } catch (IOException ignored) {
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (movie == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            // resolveSize asks for the movie's own size and stays within the limits of the measure
            // specs.
            setMeasuredDimension(resolveSize(movie.width(), widthMeasureSpec), resolveSize(movie.height(), heightMeasureSpec));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (movie == null) {
            return;
        }
        long now = SystemClock.uptimeMillis();
        // A startTime of 0 marks that no frame has been drawn yet.
        if (startTime == 0) {
            startTime = now;
        }
        // A duration of 0 would make the modulo fail, so 1000 is used instead. For example, 2500
        // ms elapsed in a 1000 ms clip shows the frame at 500.
        int duration = movie.duration() > 0 ? movie.duration() : 1000;
        movie.setTime((int) ((now - startTime) % duration));
        movie.draw(canvas, (getWidth() - movie.width()) / 2f, (getHeight() - movie.height()) / 2f);
        // The next frame is scheduled only while the view is visible; once the loop stops, it
        // restarts only when something else invalidates the view.
        if (getVisibility() == VISIBLE) {
            postInvalidateOnAnimation();
        }
    }
}
