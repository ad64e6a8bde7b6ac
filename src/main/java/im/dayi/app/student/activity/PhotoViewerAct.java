/*
 * Shows one image whose path comes in the "mImagePath" extra, loaded through the shared
 * ImageLoader, and lets the user rotate it in 90° steps or save it to storage. The load listener
 * fills mImageBitmap and sets loadSuccess, and rotation requires both. Saving passes
 * currentImagePath to AppUtil on a worker thread, so rotations are not part of the saved file. The
 * outcome returns through mHandler as PIC_SAVE_SUCCESS or PIC_SAVE_FAILURE.
 */
package im.dayi.app.student.activity;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.minevia.android.common.c.b_2;
import com.minevia.android.common.view.DragImageView;

import im.dayi.app.student.CoreApplication;
import im.dayi.app.student.R;
import im.dayi.app.student.base.BaseActivity;
import im.dayi.app.student.core.AppUtil;

/**
 * 图片查看器
 * 
 */
public class PhotoViewerAct extends BaseActivity {
	private ImageView mBack, mSaveImage, mLeftRotate, mRightRotate;
	private TextView mHeadTitle;
	/**
	 * Hidden while loading and shown only after a completed load.
	 */
	DragImageView mImage;
	ProgressBar mBar;
	/**
	 * Set by onLoadingComplete and replaced by each rotation.
	 */
	Bitmap mImageBitmap;
	/**
	 * Used both to load the image and to save it.
	 */
	String currentImagePath;
	private ImageLoader mImageLoader;
	private CoreApplication mApplication;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);// 初始化界面
		// Keeps the display on while this window is showing.
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setContentView(R.layout.activity_photo_viewer);
		mApplication = (CoreApplication) getApplication();
		DisplayMetrics outMetrics = new DisplayMetrics();// 获取屏幕分辨率
		getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		// initView must run first because the load callbacks change mBar and mImage.
		initView();// 初始化控件
		initData();// 初始化操作
	}

	protected void initView() {
		// 获取组件
		mBack = (ImageView) findViewById(R.id.iv_flip);
		mHeadTitle = (TextView) findViewById(R.id.tv_head_center_title);
		mImage = (DragImageView) findViewById(R.id.iv_photo);
		mLeftRotate = (ImageView) findViewById(R.id.iv_photo_left_rotate);
		mRightRotate = (ImageView) findViewById(R.id.iv_photo_right_rotate);
		mBar = (ProgressBar) findViewById(R.id.bottom_progressbar);
		mSaveImage = (ImageView) findViewById(R.id.iv_photo_save);

		mHeadTitle.setText(getString(R.string.photovieweract_title));
		setListener();
	}

	protected void initData() {
		// 获取传入图片路径
		currentImagePath = getIntent().getStringExtra("mImagePath");
		mImageLoader = ImageLoader.getInstance();
		// 异步加载图片
		mImageLoader.displayImage(currentImagePath, mImage, new ImageLoadingListener() {

			@Override
			public void onLoadingStarted(String imageUri, View view) {
				mBar.setVisibility(View.VISIBLE);
				mImage.setVisibility(View.GONE);
			}

			@Override
			public void onLoadingFailed(String imageUri, View view,
					FailReason failReason) {
				b_2.e(getApplicationContext(), getString(R.string.image_loading_failure));
				mBar.setVisibility(View.GONE);
			}

			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
				loadSuccess = true;
				mImageBitmap = loadedImage;
				mBar.setVisibility(View.GONE);
				mImage.setVisibility(View.VISIBLE);
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
			}
		});
	}

	private void setListener() {
		// 监听返回消息
		mBack.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
				overridePendingTransition(0, R.anim.roll_down);
			}
		});
		// 左旋转
		mLeftRotate.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				rotateImage(-90);
			}
		});
		// 右旋转
		mRightRotate.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				rotateImage(90);
			}
		});
		// 保存至本地
		mSaveImage.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				b_2.e(getApplicationContext(), getString(R.string.downloading_pictures));
				// The save result is posted to mHandler so the toast is raised on the main thread.
				new Thread(new Runnable() {
					@Override
					public void run() {
						if (AppUtil.getStepImageSaveToSdCard(
								getApplicationContext(), currentImagePath)) {
							mHandler.sendEmptyMessage(PIC_SAVE_SUCCESS);
						} else {
							mHandler.sendEmptyMessage(PIC_SAVE_FAILURE);
						}
					}
				}).start();// 保存后异步发出通知

			}
		});
	}

	/**
	 * 旋转图片
	 * 
	 * @param angel
	 */
	final void rotateImage(int angel) {
		if (mImageBitmap == null || !loadSuccess) {
			b_2.e(getApplicationContext(), getString(R.string.photo_loading_please_wait));
		} else {
			Matrix matrix = new Matrix();
			float rotationAngle = angel;
			matrix.postRotate(rotationAngle);
			mImageBitmap = Bitmap.createBitmap(mImageBitmap, 0, 0,
					mImageBitmap.getWidth(), mImageBitmap.getHeight(), matrix,
					true);
			mImage.setImageBitmap(mImageBitmap);
		}
	}

	/**
	 * 图片是否加载成功标志
	 */
	boolean loadSuccess = false;
	/**
	 * 图片保存成功
	 */
	private static final int PIC_SAVE_SUCCESS = 1;
	/**
	 * 图片保存失败
	 */
	private static final int PIC_SAVE_FAILURE = 2;
	/**
	 * 异步通知
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case PIC_SAVE_SUCCESS:
				AppUtil.toastMessage(
						PhotoViewerAct.this,
						getString(R.string.the_picture_has_been_saved_to_gallery),
						3000);
				break;
			case PIC_SAVE_FAILURE:
				AppUtil.toastMessage(PhotoViewerAct.this,
						getString(R.string.the_picture_has_failed_to_save));
				break;
			default:
				break;
			}
		};
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			finish();
			overridePendingTransition(0, R.anim.roll_down);
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}

		return handled;
	}
}
