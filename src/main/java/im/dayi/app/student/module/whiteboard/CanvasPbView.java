/*
 * Surface view that paints itself plain white each time its surface changes and logs the surface
 * lifecycle. The view registers itself as the holder's callback in its constructor.
 */
package im.dayi.app.student.module.whiteboard;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class CanvasPbView extends SurfaceView implements SurfaceHolder.Callback{
    private SurfaceHolder holder;

    public CanvasPbView(Context context) {
        this(context, null);
    }

    public CanvasPbView(Context context, AttributeSet attrs) {
        super(context, attrs);
        holder = getHolder();
        holder.addCallback(this);
    }



    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.i("aa","创建PBview");
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Uses the holder stored at construction, which is the same one that reported the change.
        // Locking and posting fills the whole surface with white.
        Canvas canvas = this.holder.lockCanvas();
        canvas.drawColor(Color.WHITE);
        this.holder.unlockCanvasAndPost(canvas);
        Log.i("aa","状态PBview");
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.i("aa","销魂PBview");
    }

}
