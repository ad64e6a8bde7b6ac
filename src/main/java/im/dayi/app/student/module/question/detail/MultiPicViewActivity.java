/*
 * Full-screen pager that shows the image URLs passed in the launching intent, one page per image,
 * and opens at a chosen index. loadPictures wraps each URL in a PicModel, and the adapter loads
 * each page's image through the shared ImageLoader, storing the loaded bitmap back in that model.
 * The rotate button turns the current page's bitmap by 90 degrees on screen only. The save button
 * starts a background thread that writes the current model's stored bitmap as a JPEG. That thread
 * sends one of three result codes to a Handler, which hides the progress dialog and shows a toast.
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
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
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
import im.dayi.app.student.model.PicModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 多张图片查看页面
 */
public class MultiPicViewActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Intent extra keys: gotoMultiPicViewActivity writes them and loadPictures reads them.
	 */
	private static final String imageUrlsExtra = "image_urls";
	private static final String indexExtra = "index";

	private ViewPager viewPager;
	private TextView saveButton;
	private RelativeLayout rotateButton;
	private ProgressBar progressBar;

	/**
	 * One model per URL, in intent order. A model's bitmap stays null until its page finishes
	 * loading, and the save thread reads it from the model.
	 */
	private List<PicModel> picModels;
	private ImageLoader imageLoader;
	private DisplayImageOptions displayOptions;
	private int currentIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.question_pic_view_multi);

		Window window = getWindow();
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

		initViews();
	}

	protected void initViews() {
		imageLoader = ImageLoader.getInstance();
		displayOptions = ImageUtils.getDisplayImageOptions(R.color.public_image_loading_bg);

		viewPager = (ViewPager) findViewById(R.id.question_pic_view_images);
		saveButton = (TextView) findViewById(R.id.question_pic_view_save);
		rotateButton = (RelativeLayout) findViewById(R.id.question_pic_view_rotate);
		progressBar = (ProgressBar) findViewById(R.id.question_image_progress);

		saveButton.setOnClickListener(this);
		rotateButton.setOnClickListener(this);

		loadPictures();
	}

	private void loadPictures() {
		Intent intent = getIntent();
		// The URL list must be present, because the loop below iterates it without a null check. A
		// missing index falls back to 0, the first image.
		List<String> imageUrls = intent.getStringArrayListExtra(imageUrlsExtra);
		currentIndex = intent.getIntExtra(indexExtra, 0);

		picModels = new ArrayList<>();
		for (String imageUrl : imageUrls) {
			PicModel primitive = new PicModel();
			primitive.setImageUrl(imageUrl);
			picModels.add(primitive);
		}

		// Keeps up to four pages on each side of the current one alive, so nearby pages are not
		// re-inflated and reloaded on each swipe.
		viewPager.setOffscreenPageLimit(4);
		viewPager.setAdapter(new PicPagerAdapter());
		viewPager.setCurrentItem(currentIndex);
	}

	@Override
	public void onClick(View view) {
		if (view == saveButton) {
			ProgressDialogs.showProgressDialog(MultiPicViewActivity.this, true, "正在保存");
			new SaveImageThread().start();

		} else if (view == rotateButton) {
			rotateImage();

		}
	}

	private void rotateImage() {
		try {
			// Finds the current page by its tag, which instantiateItem sets to the page position.
			// A page the adapter never added gives null, and the exception that follows is caught
			// below.
			View pageView = viewPager.findViewWithTag(viewPager.getCurrentItem());
			ScalableImageView imageView = ((ScalableImageView) pageView.findViewById(R.id.question_pic_view_multi_page));
			// A placeholder or failure drawable may not be a BitmapDrawable. The
			// ClassCastException that results, like any other failure here, is only logged.
			Bitmap bitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();

			Matrix matrix = new Matrix();
			matrix.postRotate(90);
			// Makes a new bitmap turned a quarter turn clockwise with filtering, so width and
			// height swap: 400 by 300 becomes 300 by 400. Only the view gets it; the model keeps
			// the unrotated bitmap that saving uses.
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
			imageView.setImageBitmap(bitmap);

		} catch (Throwable t) {
			Logger.e("DYJ", "RotateImage Exception", t);
		}
	}

	class PicPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return MultiPicViewActivity.this.picModels.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			final PicModel model = MultiPicViewActivity.this.picModels.get(position);

			View pageView;
			// A null model yields no page: nothing is added to the container, and destroyItem
			// skips the null it gets back.
			if (model == null) {
				pageView = null;

			} else {
				pageView = LayoutInflater.from(MultiPicViewActivity.this).inflate(R.layout.question_pic_view_multi_page, null);
				final ScalableImageView imageView = (ScalableImageView) pageView.findViewById(R.id.question_pic_view_multi_page);

				ImageLoadingListener loadingListener = new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						// Shows the placeholder and the spinner only when this model has no bitmap
						// yet. One progress bar is shared by all pages, so any page's callbacks
						// toggle it.
						if (model.getImageBitmap() == null) {
							((ScalableImageView) view).setImageDrawable(displayOptions.getImageOnLoading(getResources()));
							progressBar.setVisibility(View.VISIBLE);
						}
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason reason) {
						Logger.e("DYJ", "获取图片失败：" + imageUri, reason.getCause());
						Toaster.show("获取图片失败");
						((ScalableImageView) view).setImageDrawable(displayOptions.getImageOnFail(getResources()));
						progressBar.setVisibility(View.GONE);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						// The bitmap is stored before the null check, so a null result clears any
						// earlier bitmap and saving then reports the image as unavailable.
						model.setImageBitmap(loadedImage);
						if (loadedImage != null) {
							((ScalableImageView) view).setImageBitmap(loadedImage);
						}
						progressBar.setVisibility(View.GONE);
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {

					}
				};

				imageLoader.displayImage(model.getImageUrl(), imageView, displayOptions, loadingListener);
				imageView.setOnClickListener(PicViewClickListener.lambdaFactory$(this));

				pageView.setTag(position);
				container.addView(pageView);
			}

			return pageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object view) {
			if (view instanceof View) {
				Logger.d("DYJ", "Remove View: " + position);
				container.removeView((View)view);
			}
		}

		final void closeActivity(View v) {
			MultiPicViewActivity.this.finish();
		}

	}

	private File savedFile;
	private final int saveSuccessMsg = 1;
	private final int saveFailMsg = 2;
	private final int saveUnavailableMsg = 3;
	/**
	 * Created on the main thread when the activity is constructed, so this callback runs there and
	 * can touch the dialog and toasts even though messages come from the save thread.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			ProgressDialogs.hideProgressDialog();
			switch (msg.what) {
				case saveSuccessMsg:
					new MediaScanner(MultiPicViewActivity.this, savedFile);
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

	class SaveImageThread extends Thread {

		@Override
		public void run() {
			int position = viewPager.getCurrentItem();
			PicModel model = picModels.get(position);
			if (model != null && model.getImageBitmap() != null) {
				Bitmap bitmap = model.getImageBitmap();
				savedFile = MediaUtil.generateSaveImageFile(model.getImageUrl());
				FileOutputStream out = null;
				try {
					out = new FileOutputStream(savedFile);
					// Quality 100 is the highest JPEG setting. Errors as well as exceptions are
					// caught below, so a failure such as running out of memory still sends a
					// message that hides the dialog.
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
					handler.sendEmptyMessage(saveSuccessMsg);
				} catch (Exception | Error e) {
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
				// Sent when the current page has no model, or its image has not finished loading
				// or failed to load.
				handler.sendEmptyMessage(saveUnavailableMsg);
			}
		}
	}

	/**
	 * 跳转图片多张查看页面函数
	 * @param activity 当前上下文
	 * @param imageUrls 图片完整URL地址
	 * @param index 首个点击浏览图片位置
	 */
	public static void gotoMultiPicViewActivity(Activity activity, ArrayList<String> imageUrls, int index) {
		if (activity != null) {
			Intent intent = new Intent(activity, MultiPicViewActivity.class);
			intent.putStringArrayListExtra(imageUrlsExtra, imageUrls);
			intent.putExtra(indexExtra, index);
			activity.startActivity(intent);
		}
	}

}
