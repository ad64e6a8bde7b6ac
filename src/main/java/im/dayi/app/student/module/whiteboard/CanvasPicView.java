/*
 * Shows a single picture on a surface view that sits above the media layer. The picture comes from
 * a local file, or is downloaded and downsampled on a pool thread. It can be rotated and stretched
 * to a target size, then cached in a one-entry layer that is redrawn over white. The source
 * bitmap, target size and rotation are shared between the UI caller and the download thread,
 * guarded by the view's own monitor. Drawing happens only while the surface exists; otherwise the
 * next surface change repaints the layer.
 */
package im.dayi.app.student.module.whiteboard;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.minevia.android.common.util.ImageUtils;
import com.minevia.android.common.util.ViewUtils;
import com.minevia.android.common.threadpool.ThreadPoolProxyFactory;
import im.dayi.app.student.module.whiteboard.shape.ShapeCache;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class CanvasPicView extends SurfaceView implements SurfaceHolder.Callback{

    private Bitmap srcBitmap;
    /**
     * Holds at most one cached picture; addlayers replaces it and drawLayers draws only the first
     * entry.
     */
    private List<ShapeCache> mLayer = new ArrayList<>();

    private Bitmap bitmap;
    private ShapeCache shapeCache;
    private boolean isSurfaceCreated = false;
    private Matrix matrix;
    private int rotate;
    private SurfaceHolder holder;
    private LoadPicTask loadPicTask;
    private int screenHeight;
    private int screenWidth;
    private long lastRotateTime;
    /**
     * Target size for the stretched picture; zero means no target yet.
     */
    private int finelHeight;
    private int finelWidth;
    private int imageHeight;
    private int imageWidth;

    public CanvasPicView(Context context) {
        this(context, null);
    }

    public CanvasPicView(Context context, AttributeSet attrs) {
        super(context, attrs);
        holder = getHolder();
        holder.addCallback(this);
        // The constructor casts the context to Activity to read the screen size, so the view must
        // be inflated with an Activity context.
        this.setZOrderMediaOverlay(true);
        matrix = new Matrix();

        //获取屏幕高度
        screenHeight = ViewUtils.getScreenHeightPixels((Activity) context);

        //获取屏幕宽度
        screenWidth = ViewUtils.getScreenWidthPixels((Activity) context);
    }

    private void setTrans(){

        // With a target size, the picture is rotated about its centre, then scaled. A landscape
        // source gets the larger target side as width, and a portrait or square one gets it as
        // height. For example, an 800x400 source with target 300x600 uses 600 and 300, giving
        // scale factors of 0.75 and 0.75. Without a target size, the surface is only cleared to
        // white.
        if (finelWidth !=0 && finelHeight != 0){
            matrix.setRotate(rotate,srcBitmap.getWidth()/2f,srcBitmap.getHeight()/2f);
            if (imageWidth > imageHeight){
                float fX1 = finelWidth > finelHeight ? finelWidth:finelHeight;
                float fY1 = finelWidth < finelHeight ? finelWidth:finelHeight;
                matrix.postScale(fX1/srcBitmap.getWidth(),fY1/srcBitmap.getHeight());
            }else {
                float fX2 = finelWidth < finelHeight ? finelWidth:finelHeight;
                float fY2 = finelWidth > finelHeight ? finelWidth:finelHeight;
                matrix.postScale(fX2/srcBitmap.getWidth(),fY2/srcBitmap.getHeight());
            }

            bitmap = Bitmap.createBitmap(srcBitmap, 0, 0, srcBitmap.getWidth(), srcBitmap.getHeight(), matrix, true);
            addlayers(bitmap);
            // Leaves the shared matrix at identity for the next transform.
            matrix.reset();
        }else {
            Canvas canvas = holder.lockCanvas();
            canvas.drawColor(Color.WHITE);
            holder.unlockCanvasAndPost(canvas);
        }

    }

    /**
     * The previous layer is dropped before the new one is added, so only one picture is ever kept.
     */
    private void addlayers(Bitmap srcBitmap) {
        shapeCache = new ShapeCache(null);
        shapeCache.cacheDraw(srcBitmap);
        if (mLayer.size() > 0)mLayer.clear();
        mLayer.add(shapeCache);
        shapeCache = null;
        if (isSurfaceCreated) drawLayers();
    }

    //设置本地图片
    public synchronized void setPathPic(String filePath) {
        // A file that cannot be decoded leaves the current picture on screen. A decoded file is
        // shown unscaled and unrotated.
        srcBitmap = BitmapFactory.decodeFile(filePath);


        if (srcBitmap != null){
            imageWidth = srcBitmap.getWidth();
            imageHeight = srcBitmap.getHeight();
            addlayers(srcBitmap);
        }

    }

    //设置网络图片
    public synchronized void setLoadPic(String msg,int rotate,int width,int height) {
        Log.i("aa"," 旋转  "+rotate+" 宽度 "+width+" 高度 "+height);
        this.rotate = rotate;
        this.finelWidth = width;
        this.finelHeight = height;
        // The url is everything after the first '='. For "a=b" that gives "b". With no '=',
        // indexOf returns -1, so the whole message is used.
        int index = msg.indexOf("=");
        String url = msg.substring(index + 1);
        loadPicAsync(url);
    }

    //设置网络图片
    public synchronized void setLoadPic(String msg, int rotate) {

        // A rotation passed with the message is ignored within 800 ms of setRotatePic, so a
        // rotation just set by hand is kept.
        if(System.currentTimeMillis() - lastRotateTime > 800) {
            this.rotate = rotate;
        }

        // Clearing the target lets fetchScaledBitmap fill it in with the downloaded image's own
        // size.
        finelWidth = 0;
        finelHeight = 0;
        int index = msg.indexOf("=");
        String url = msg.substring(index + 1);
        loadPicAsync(url);
    }

    public synchronized void setResizePic(int weith,int height) {
        // 设置拉伸图片
        this.finelWidth = weith;
        this.finelHeight = height;
        // Only re-transforms an existing picture; before a load, the size is stored for the next
        // setTrans.
        if (srcBitmap != null)
        setTrans();
    }

    private void loadPicAsync(String msg) {
        String url = msg;
        // Each call starts a new download, and the field keeps only the latest task.
        loadPicTask = new LoadPicTask(url);
        ThreadPoolProxyFactory.createDownLoadThreadPoolProxy().execute(loadPicTask);
    }

    private class LoadPicTask implements Runnable{
        private String url;

        public LoadPicTask(String url){
            this.url = url;
        }
        @Override
        public void run() {
            // The network fetch runs outside the lock, so callers on the UI thread are not blocked
            // while it downloads.
            Bitmap loaded = fetchScaledBitmap(url, screenWidth, screenHeight);
            synchronized (CanvasPicView.this) {
                srcBitmap = loaded;
                if (srcBitmap != null){
                    //获取图片宽
                    imageWidth = srcBitmap.getWidth();
                    //获取图片高
                    imageHeight = srcBitmap.getHeight();
                    setTrans();
                }
            }
            // Cleared after the work is done, also when the download failed and the picture was
            // left unchanged.
            loadPicTask = null;
        }
    }

    public synchronized void setRotatePic(int rotate){
        // Recorded so that a picture load arriving within 800 ms keeps this rotation.
        lastRotateTime = System.currentTimeMillis();
        this.rotate = rotate;
        if (srcBitmap != null)
        setTrans();
    }

    public synchronized void setRemovePic() {
        // Drops the picture and repaints plain white if the surface is up.
        if(mLayer.size()>0)mLayer.clear();
        if (isSurfaceCreated) drawLayers();
    }

    private Bitmap fetchScaledBitmap(String urlStr, int maxWidth, int maxHeight){
        InputStream is = null;
        try {
            URL url = new URL(urlStr);
            HttpURLConnection httpConnection = (HttpURLConnection) url.openConnection();
            is = httpConnection.getInputStream();
            // The whole response is read into memory so it can be decoded twice: first for bounds
            // only, then for pixels.
            byte[] datas = ImageUtils.read(is);

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(datas, 0, datas.length, options);
            // Same monitor as the synchronized methods, so the target size is not read while a
            // caller changes it.
            synchronized (this) {
                if (finelWidth == 0 || finelHeight == 0) {
                    finelWidth = options.outWidth;
                    finelHeight = options.outHeight;
                }
            }
            // Downsamples when the target exceeds 30% of the screen on either side, using the
            // smaller rounded ratio with a minimum of 1. For example, on a 1080x1920 screen the
            // limits are 324x576, and a 2000x1000 target gives ratios 6 and 2, so it decodes at
            // one half.
            if (finelWidth > maxWidth * 0.3f || finelHeight > maxHeight * 0.3f){
                int inSampleSize = 0;
                if (finelHeight > maxHeight * 0.3f || finelWidth > maxWidth * 0.3f){
                    int heightRatio = Math.round(finelHeight / (float)(maxHeight * 0.3f));
                    int widthRatio = Math.round(finelWidth / (float)(maxWidth * 0.3f));
                    inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
                    if (inSampleSize < 1) {
                        inSampleSize = 1;
                    }
                }
                options.inSampleSize = inSampleSize;

            }
            options.inJustDecodeBounds = false;
            // RGB_565 uses two bytes per pixel and keeps no alpha.
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            options.inPurgeable = true;
            options.inInputShareable = true;
            Bitmap bmp = BitmapFactory.decodeByteArray(datas, 0, datas.length, options);
            return bmp;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Returned on a read failure, and callers then keep the current picture.
        return null;
    }


    private synchronized void drawLayers() {
        Canvas canvas = holder.lockCanvas();
        // The surface is cleared to white first, so an empty layer list shows a blank board.
        canvas.drawColor(Color.WHITE);
        if (mLayer != null && mLayer.size() > 0) {
            mLayer.get(0).inDraw(canvas);
        }
        holder.unlockCanvasAndPost(canvas);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.i("aa","创建picview");
        // Sets the flag that addlayers and setRemovePic check before drawing.
        isSurfaceCreated  = true;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

        Log.i("aa","状态picview");
        drawLayers();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.i("aa","销毁picview");
        // Cleared so later picture updates only change the layer and skip drawing.
        isSurfaceCreated  = false;
    }

    private void recycleScaledBitmap() {
        if (bitmap != null && !bitmap.isRecycled()) bitmap.recycle();
    }

    /**
     * Frees both the source and the transformed bitmap, then asks for a garbage collection. The
     * view should not be drawn again with these bitmaps after this call.
     */
    public synchronized void recycled(){
        if (srcBitmap != null && !srcBitmap.isRecycled()) srcBitmap.recycle();
        recycleScaledBitmap();
        System.gc();
    }
}
