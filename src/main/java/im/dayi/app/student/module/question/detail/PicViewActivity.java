/*
 * Shows one image from a URL passed in the launching intent, with buttons to rotate and save it.
 * loadImage starts the load through the shared ImageLoader and keeps the finished bitmap in a
 * field; rotation only changes what the view displays. Saving runs on a background thread that
 * writes that field as a JPEG and sends one of three result codes to a main-thread Handler. The
 * Handler hides the progress dialog and shows a toast.
 */
package im.dayi.app.student.module.question.detail;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.anchorer.lib.util.Logger;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.minevia.android.common.util.ImageUtils;
import com.minevia.android.common.util.MediaUtil;
import com.minevia.android.common.view.ScalableImageView;

import im.dayi.app.library.audio.MediaScanner;
import im.dayi.app.library.utils.Toaster;
import im.dayi.app.library.view.ProgressDialogs;
import im.dayi.app.student.R;
import im.dayi.app.student.base.BaseActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class PicViewActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Written by gotoPicViewActivity and read in loadImage.
	 */
	private static final String imageUrlExtra = "image_url";

	private ScalableImageView imageView;
	private TextView saveButton;
	private RelativeLayout rotateButton;

	private ImageLoader imageLoader;
	private DisplayImageOptions displayOptions;
	/**
	 * Set by the load callback and read by the save thread. It stays null until a load completes,
	 * and while it is null saving reports the image as unavailable.
	 */
	private Bitmap bitmap;
	private String imageUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.question_pic_view);

		initViews();
		loadImage();
	}

	protected void initViews() {
		imageView = (ScalableImageView) findViewById(R.id.question_pic_view_image);
		saveButton = (TextView) findViewById(R.id.question_pic_view_save);
		rotateButton = (RelativeLayout) findViewById(R.id.question_pic_view_rotate);

		imageView.setOnClickListener(this);
		saveButton.setOnClickListener(this);
		rotateButton.setOnClickListener(this);
	}

	protected void loadImage() {
		imageLoader = ImageLoader.getInstance();
		displayOptions = ImageUtils.getDisplayImageOptions(R.drawable.question_pic_loading);

		Intent intent = getIntent();
		imageUrl = intent.getStringExtra(imageUrlExtra);
		// The trailing argument is a progress listener for this same load.
		imageLoader.displayImage(imageUrl, imageView, displayOptions, new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {

			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				Toaster.show("获取图片失败");
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				// Only the loaded bitmap is kept here and rotated copies are never stored, so
				// saving writes the unrotated image.
				bitmap = loadedImage;
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {

			}
		}, ImageProgressListener.lambdaFactory$());
	}

	/**
	 * Logs the URI, then total, then current, in that order.
	 */
	static void logLoadedPic(String imageUri, View view, int current, int total) {
		Logger.d("DYJ", "PicViewActivity GetPic: " + imageUri + ", " + total + ", " + current);
	}

	@Override
	public void onClick(View view) {
		if (view == saveButton) {
			ProgressDialogs.showProgressDialog(PicViewActivity.this, true, "正在保存");
			new PicViewSaveThread().start();

		} else if (view == rotateButton) {
			rotateImage();

		}
	}

	private void rotateImage() {
		try {
			// If the view holds a drawable other than a BitmapDrawable, the cast fails and the
			// exception is only logged.
			Bitmap bitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();

			Matrix matrix = new Matrix();
			matrix.postRotate(90);
			// Each press makes a new bitmap turned 90 degrees clockwise, swapping width and
			// height: 400 by 300 becomes 300 by 400.
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
			imageView.setImageBitmap(bitmap);

		} catch (Exception e) {
			Logger.e("DYJ", "RotateImage Exception", e);
		}
	}

	private File savedFile;
	private final int saveSuccessMsg = 1;
	private final int saveFailMsg = 2;
	private final int saveUnavailableMsg = 3;
	/**
	 * Built on the main thread as the activity is constructed, so results from the save thread are
	 * handled there.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			ProgressDialogs.hideProgressDialog();
			switch (msg.what) {
				case saveSuccessMsg:
					new MediaScanner(PicViewActivity.this, savedFile);
					Toaster.show("图片已保存至" + savedFile.getPath());
					break;
				case saveFailMsg:
					Toaster.show("图片保存失败");
					break;
				case saveUnavailableMsg:
					Toaster.show("图片无法保存");
					break;
			}
			return false;
		}
	});

	class PicViewSaveThread extends Thread {

		@Override
		public void run() {
			if (bitmap != null) {
				// Assigned before any result message is sent, so on success the handler can show
				// its path.
				savedFile = MediaUtil.generateSaveImageFile(imageUrl);
				FileOutputStream out = null;
				try {
					out = new FileOutputStream(savedFile);
					// Quality 100 is the highest JPEG setting. The stream is closed in finally
					// whether or not writing succeeded.
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
					handler.sendEmptyMessage(saveSuccessMsg);
				} catch (Exception e) {
					Logger.e("DYJ", "SaveFile Exception", e);
					handler.sendEmptyMessage(saveFailMsg);
				} finally {
					if (out != null) {
						try {
							out.close();
						} catch (IOException ignored) {
						}
					}
				}

			} else {
				handler.sendEmptyMessage(saveUnavailableMsg);
			}
		}
	}

	/**
	 * 跳转图片查看页面函数
	 * @param activity 当前上下文
	 * @param imageUrl 图片完整URL地址
	 */
	public static void gotoPicViewActivity(Activity activity, String imageUrl) {
		// A null activity is ignored.
		if (activity != null) {
			Intent intent = new Intent(activity, PicViewActivity.class);
			intent.putExtra(imageUrlExtra, imageUrl);
			activity.startActivity(intent);
		}
	}

}
