/*
 * Bitmap helpers: writing a bitmap to a file as JPEG, downloading and decoding images over HTTP
 * with or without downsampling, decoding a local file downsampled to a target size, computing
 * BitmapFactory sample sizes, and building Universal Image Loader display options. The
 * downsampling methods decode twice, first with inJustDecodeBounds to read the image size without
 * allocating pixels, then for real with the computed inSampleSize. Most failures print a stack
 * trace and return null or do nothing rather than throwing.
 */
package com.minevia.android.common.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.ImageView;

import com.anchorer.lib.util.Logger;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class ImageUtils {

    /**
     * A null bitmap returns at once; the whole JPEG is compressed into memory before it is
     * written, and write errors are only printed.
     */
    public static void saveImageToSD(String filePath, Bitmap bitmap, int quality) {
        if (null == bitmap) {
            return;
        }

        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(filePath);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // quality is Bitmap.compress's 0 to 100 JPEG quality.
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
            fileOutputStream.write(baos.toByteArray());
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {

                }
            }
        }
    }

    /**
     * Returns null for a malformed URL or an I/O failure, and BitmapFactory also returns null for
     * data it can't decode.
     */
    public static Bitmap returnBitmap(String url) {
        URL fileUrl = null;
        Bitmap bitmap = null;

        try {
            fileUrl = new URL(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return null;
        }

        try {
            HttpURLConnection conn = (HttpURLConnection) fileUrl
                    .openConnection();
            conn.setDoInput(true);
            conn.connect();
            InputStream is = conn.getInputStream();
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    /**
     * The whole response is read into a byte array so it can be decoded twice, once for bounds and
     * once for pixels.
     */
    public static Bitmap returnBitmap(String url, int width, int height) {
        Bitmap bitmap = null;
        InputStream is = null;

        try {
            URL conurl = new URL(url);
            HttpURLConnection con = (HttpURLConnection) conurl.openConnection();
            is = con.getInputStream();
            byte[] bt = read(is);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(bt, 0, bt.length, options);
            int imgWidth = options.outWidth;
            int imgHeight = options.outHeight;
            int inSampleSize = 0;
            // Targets are 30% of the given width and height. Example: a 2000x1000 image for
            // 1000x1000 gives 300x300 targets, ratios round(1000/300)=3 and round(2000/300)=7, and
            // the smaller, 3, is used; images within the targets leave inSampleSize unset.
            if (imgWidth > width * 0.3f || imgHeight > height * 0.3f) {
                if (imgHeight > height * 0.3f || imgWidth > width * 0.3f) {
                    final int heightRatio = Math.round((float) imgHeight / (float) (height * 0.3f));
                    final int widthRatio = Math.round((float) imgWidth / (float) (width * 0.3f));
                    inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
                    if (inSampleSize < 1) {
                        inSampleSize = 1;
                    }
                }
                options.inSampleSize = inSampleSize;
                Log.i("aa", "imgWidth =   "+imgWidth+"imgHeight =   "+imgHeight+"inSampleSize =   "+inSampleSize);
            }
            options.inJustDecodeBounds = false;
            // RGB_565 stores 2 bytes per pixel instead of the 4 used by the default ARGB_8888.
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            options.inPurgeable = true;
            options.inInputShareable = true;
            bitmap = BitmapFactory.decodeByteArray(bt, 0, bt.length, options);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (is != null)
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }

        return bitmap;
    }

    /**
     * Copies the stream to its end in 1 KB chunks; the input stream is left open for the caller to
     * close.
     */
    public static byte[] read(InputStream is) throws IOException {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        byte[] tmp = new byte[1024];

        int len;
        while ((len = is.read(tmp)) != -1) {
            os.write(tmp, 0, len);
        }
        os.close();
        return os.toByteArray();
    }

    /**
     * Takes the smaller of the rounded height and width ratios, then raises it by one until the
     * decoded pixel count is at most twice the requested area. Example: 4000x3000 for 800x600
     * gives ratios 5 and 5, and 12,000,000/25=480,000 is under 960,000, so the result is 5.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
            final float totalPixels = width * height;
            final float totalReqPixelsCap = reqWidth * reqHeight * 2;
            while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
                inSampleSize++;
            }
        }
        return inSampleSize;
    }

    public static Bitmap getSmallBitmap(String filePath, int reqWidth, int reqHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // This first decode only fills options.outWidth and outHeight for calculateInSampleSize
        // and allocates no bitmap.
        BitmapFactory.decodeFile(filePath, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        options.inDither = false;
        options.inPurgeable = true;
        options.inInputShareable = true;
        // A 32 KB scratch buffer for the decoder.
        options.inTempStorage = new byte[32 * 1024];
        return BitmapFactory.decodeFile(filePath, options);
    }

    public static DisplayImageOptions getDisplayImageOptions(int defaultImgResource, boolean cacheInMemory,
                                                             boolean cacheOnDisc, int roundCorner) {
        DisplayImageOptions displayOptions;
        // A positive roundCorner adds a RoundedBitmapDisplayer. Otherwise the options are
        // identical without it.
        if (roundCorner > 0) {
            displayOptions = new DisplayImageOptions.Builder()
                    .showImageForEmptyUri(defaultImgResource)
                    .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                    .showImageOnFail(defaultImgResource)
                    .showImageOnLoading(defaultImgResource)
                    .cacheInMemory(cacheInMemory)
                    .cacheOnDisc(cacheOnDisc)
                    .displayer(new RoundedBitmapDisplayer(roundCorner))
                    .considerExifParams(true)
                    .build();
        } else {
            displayOptions = new DisplayImageOptions.Builder()
                    .showImageForEmptyUri(defaultImgResource)
                    .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                    .showImageOnFail(defaultImgResource)
                    .showImageOnLoading(defaultImgResource)
                    .cacheInMemory(cacheInMemory)
                    .cacheOnDisc(cacheOnDisc)
                    .considerExifParams(true)
                    .build();
        }

        return displayOptions;
    }

    /**
     * Both shorter overloads turn on memory and disc caching; this one passes the corner radius,
     * and the next passes 0 for square corners.
     */
    public static DisplayImageOptions getDisplayImageOptions(int defaultImgResource, int roundCorner) {
        return getDisplayImageOptions(defaultImgResource, true, true, roundCorner);
    }

    public static DisplayImageOptions getDisplayImageOptions(int defaultImgResource) {
        return getDisplayImageOptions(defaultImgResource, true, true, 0);
    }

    /**
     * Doubles the sample size while both halved dimensions divided by it still exceed the request,
     * so the result is a power of two. Example: 3000x2000 for 500x500 has halves 1500x1000; at 1
     * both exceed 500, so it becomes 2, and 1000/2=500 is not above 500, so the result is 2.
     */
    public static int calculateInSampleSize(int originWidth, int originHeight, int reqWidth, int reqHeight) {
        int inSampleSize = 1;

        if (originHeight > reqHeight || originWidth > reqWidth) {
            final int halfHeight = originHeight / 2;
            final int halfWidth = originWidth / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and
            // keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }
        Logger.d("DYJ",
                "PicCropActivity Sample: " + originWidth + ", " + originHeight + "; " + reqWidth + ", " + reqHeight
                        + ";;  " + inSampleSize
        );
        return inSampleSize;
    }

    /**
     * Clears the view's image so its bitmap can be freed, e.g. when a screen with large background
     * images stops. The bitmap is not recycled: one from resources is shared with the resource
     * cache, and the next screen to load that drawable would draw a recycled bitmap.
     */
    public static void releaseImageViewResource(ImageView imageView) {
        imageView.setImageDrawable(null);
    }
}
