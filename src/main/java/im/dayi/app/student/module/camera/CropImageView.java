/*
 * Measures the image view, then records the image matrix's x and y scale and the drawable's
 * on-screen size, so a crop frame can match the displayed picture. The values are refreshed on
 * each measure pass and read back through the getters.
 */
package im.dayi.app.student.module.camera;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 专门用于取题图的ImageView，可获得图片显示出来后的大小，方便生成对应的裁剪框
 *
 */
public class CropImageView extends ImageView{
	/**
	 * Displayed size in pixels, intrinsic size times matrix scale; stays 0 until a measure runs
	 * with a drawable set.
	 */
	private int actualWidth,actualHeight;
	private float scaleX;
	private float scaleY;
	
	public CropImageView(Context context) {
		super(context);
	}

	public CropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CropImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 如果图片被缩放了，需要在此处获得图片显示出来后的大小
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		//记录图片的缩放率
		float[] matrixValues = new float[9]; 
		getImageMatrix().getValues(matrixValues);
		scaleX = matrixValues[0];
		scaleY = matrixValues[Matrix.MSCALE_Y];
		
		//根据图片的缩放率计算图片实际的大小
		Drawable originDrawable = getDrawable();
		if (originDrawable != null) {
			int originWidth = originDrawable.getIntrinsicWidth();
			int originHeight = originDrawable.getIntrinsicHeight();
			// Example: an 800-pixel-wide drawable at scale 0.5 gives Math.round(400.0) = 400.
			actualWidth = Math.round(originWidth*scaleX);
			actualHeight = Math.round(originHeight*scaleY);
		}
	}

	/**
	 * 获取图片显示出来后的宽度
	 */
	public int getActualWidth() {
		return actualWidth;
	}

	/**
	 * 获取图片显示出来后的高度
	 */
	public int getActualHeight() {
		return actualHeight;
	}

	/**
	 * Returns the image matrix scale saved in onMeasure, not the view's own scale property.
	 */
	@Override
	public float getScaleX() {
		return scaleX;
	}

	@Override
	public float getScaleY() {
		return scaleY;
	}
}
