/*
 * Lets the user rotate and crop one photo, save it, and hand its saved path back to whoever opened
 * this screen. The source path arrives through the static CoreApplication.mImagePath.
 * DisplayImageTask loads the photo into mBitmap_High on a worker thread. Rotate and crop replace
 * that bitmap on the UI thread, and SaveImageTask writes it to mImagePath_High. Worker threads
 * report back only through mHandler messages 0, 1 and 4, and photoCallback runs after message 4.
 */
package im.dayi.app.student.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.minevia.android.common.c.b_2;
import com.minevia.android.common.c.h;
import com.minevia.android.common.c.l;
import com.minevia.android.common.c.w;
import com.minevia.android.common.view.imagecropper.CropImageView;

import im.dayi.app.student.CoreApplication;
import im.dayi.app.student.R;
import im.dayi.app.student.base.BaseActivity;
import im.dayi.app.student.module.question.notebook.ProblemBookPublishAct;

public class PhotoEditAct extends BaseActivity {
	private ImageView mBack, mCrop, mLeftRotate, mRightRotate;

	private TextView mHeadTitle, mFinish, photo_edit_tip_textview;

	/**
	 * Hidden in initView and shown only when message 1 confirms the load.
	 */
	CropImageView mImage;

	/**
	 * The source path is consumed from the application; the second path is where the edited bitmap
	 * is written and is returned as the "picHigh" extra.
	 */
	private String mImagePath_Src, mImagePath_High;

	/**
	 * The caller's name; it picks the tip text and decides in photoCallback whether a result is
	 * set or ProblemBookPublishAct is started.
	 */
	private String comeFrom;

	/**
	 * The current working image, replaced by each rotate or crop. SaveImageTask writes it and
	 * onDestroy recycles it.
	 */
	Bitmap mBitmap_High;

	ProgressBar mProgressBar;

	private CoreApplication mApplication;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);// 初始化界面
		setContentView(R.layout.activity_photo_edit);
		mApplication = (CoreApplication) getApplication();
		DisplayMetrics outMetrics = new DisplayMetrics();// 获取屏幕分辨率
		getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		// initView must come first: initData writes the tip text and starts the loader, whose
		// messages touch mProgressBar and mImage.
		initView();// 初始化控件
		initData();// 初始化数据
	}

	/**
	 * Set only by message 1. Edit actions test it together with the bitmap, because the loader
	 * assigns mBitmap_High 1500 ms before that message arrives.
	 */
	boolean loadSuccess = false;

	/**
	 * Built during construction on the main thread, so messages sent from the worker threads are
	 * handled there. Every message hides the progress bar.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			mProgressBar.setVisibility(View.GONE);
			switch (msg.what) {
			case 0:
				// On failure loadSuccess stays false, so rotate, crop and save keep showing the
				// wait message.
				mImage.setVisibility(View.GONE);
				b_2.e(getApplicationContext(), getString(R.string.image_loading_failure));
				break;
			case 4:
				com.minevia.android.common.view.b_2.a();
				photoCallback();
				break;
			case 1:// 加载完成
				loadSuccess = true;
				mImage.setVisibility(View.VISIBLE);
				mImage.setImageBitmap(mBitmap_High);
				break;
			}
		};
	};

	protected void initData() {
		// 获取传入参数
		comeFrom = getIntent().getStringExtra("comeFrom");
		mImagePath_Src = CoreApplication.mImagePath;
		// Clearing the static field means a later screen cannot pick up this stale path.
		CoreApplication.mImagePath = null;
		mImagePath_High = l.a(2).getPath();
		// 设置照片编辑提示文字
		if (comeFrom != null) {
			if ("PopAddProblemBookAct".equals(comeFrom)) {
				photo_edit_tip_textview.setText(getString(R.string.photoeditact_operation_tip));
			} else if ("PopChangePortaitAct".equals(comeFrom)) {
				photo_edit_tip_textview.setText(getString(R.string.changeportraitact_operation_tip));
			}
		}
		new DisplayImageTask().start();
	}

	protected void initView() {
		// 获取组件
		mBack = (ImageView) findViewById(R.id.iv_flip);
		mFinish = (TextView) findViewById(R.id.btn_head_right);
		mHeadTitle = (TextView) findViewById(R.id.tv_head_center_title);
		photo_edit_tip_textview = (TextView) findViewById(R.id.photo_edit_tip_textview);
		mImage = (CropImageView) findViewById(R.id.CropImageView);
		mImage.a(1, 1);
		mLeftRotate = (ImageView) findViewById(R.id.photosedit_left_rotate);
		mRightRotate = (ImageView) findViewById(R.id.photosedit_right_rotate);
		mCrop = (ImageView) findViewById(R.id.photosedit_crop);
		mProgressBar = (ProgressBar) findViewById(R.id.bottom_progressbar);
		mImage.setVisibility(View.GONE);
		mFinish.setVisibility(View.VISIBLE);

		mHeadTitle.setText(getString(R.string.photoeditact_title));
		setListener();
	}

	private void setListener() {
		// 监听返回事件
		mBack.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
				overridePendingTransition(0, R.anim.roll_down);
			}
		});
		// 监听保存事件
		mFinish.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mBitmap_High == null || !loadSuccess) {
					b_2.e(getApplicationContext(), getString(R.string.photo_loading_please_wait));
				} else {
					int width = mBitmap_High.getWidth();
					int height = mBitmap_High.getHeight();
					// Images below 200×160 are not cropped but are still saved as they are; for
					// example, a 180×300 bitmap fails the width test.
					if (width >= 200 && height >= 160) {
						// The crop is not shown in the view, since the screen closes once the save
						// finishes.
						mBitmap_High = mImage.getCroppedImage();
					} else {
						b_2.e(getApplicationContext(), getString(R.string.Can_not_cut));
					}
					com.minevia.android.common.view.b_2.a(PhotoEditAct.this, false, getString(R.string.save_pictures));
					// Saving runs off the UI thread, and message 4 then calls photoCallback.
					new SaveImageTask().start();
				}
			}
		});
		// 监听左旋转事件
		mLeftRotate.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				rotateImage(-90);
			}
		});
		// 监听右旋转事件
		mRightRotate.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				rotateImage(90);
			}
		});
		// 监听裁剪事件
		mCrop.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				doCropImage();
			}
		});
	}

	/**
	 * 拍照返回结果
	 */
	final void photoCallback() {
		Intent intent = new Intent();
		intent.putExtra("picHigh", mImagePath_High);
		if (!w.e(comeFrom)) {
			if (comeFrom.equals("MainFrameAct")) {
				intent.putExtra("comeFrom", "PhotoEditAct");
				setResult(RESULT_OK, intent);
			} else if (comeFrom.equals("PopChangePortaitAct")) {
				setResult(RESULT_OK, intent);
			} else if (comeFrom.equals("PopAddProblemBookAct")) {
				intent.setClass(this, ProblemBookPublishAct.class);
				startActivity(intent);
			}
		}else{
		  setResult(RESULT_OK, intent);
		}
		finish();
		overridePendingTransition(R.anim.roll_up, R.anim.roll);
	}

	/**
	 * 裁剪图片
	 */
	final void doCropImage() {
		if (mBitmap_High == null || !loadSuccess) {
			b_2.e(getApplicationContext(), getString(R.string.photo_loading_please_wait));
		} else {
			int width = mBitmap_High.getWidth();
			int height = mBitmap_High.getHeight();
			if (width >= 200 && height >= 160) {
				mBitmap_High = mImage.getCroppedImage();
				mImage.setImageBitmap(mBitmap_High);
			} else {
				b_2.e(getApplicationContext(), getString(R.string.Can_not_cut));
			}
		}

	}

	/**
	 * 旋转图片
	 * 
	 * @param angle
	 */
	final void rotateImage(int angle) {
		if (mBitmap_High == null || !loadSuccess) {
			b_2.e(getApplicationContext(), getString(R.string.photo_loading_please_wait));
		} else {
			Matrix matrix = new Matrix();
			float rotationAngle = angle;
			matrix.postRotate(rotationAngle);
			mBitmap_High = Bitmap.createBitmap(mBitmap_High, 0, 0, mBitmap_High.getWidth(), mBitmap_High.getHeight(), matrix, true);
			ImageLoader.getInstance().getMemoryCache().put("rotate_image", mBitmap_High);
			mImage.setImageBitmap(mBitmap_High);
		}

	}

	/**
	 * 加载图片线程
	 */
	private class DisplayImageTask extends Thread {

		@Override
		public void run() {
			try {
				mBitmap_High = h.c(mImagePath_Src, 480, 320);
				if (mBitmap_High != null) {
					mHandler.sendEmptyMessageDelayed(1, 1500);
				} else {
					mHandler.sendEmptyMessageDelayed(0, 1500);
				}
			} catch (Exception e) {
				mHandler.sendEmptyMessageDelayed(0, 1500);
			}
		}
	}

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

	/**
	 * Sends message 4 only after h.a returns, so photoCallback hands over the path once the write
	 * call has completed.
	 */
	class SaveImageTask extends Thread {
		@Override
		public void run() {
			h.a(mImagePath_High, mBitmap_High, 90);
			mHandler.sendEmptyMessageDelayed(4, 1000);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The isRecycled check avoids recycling twice, and nulling the field keeps later reads
		// away from a released bitmap.
		if (mBitmap_High != null && !mBitmap_High.isRecycled()) {
			mBitmap_High.recycle();
			mBitmap_High = null;
		}

	}

}
