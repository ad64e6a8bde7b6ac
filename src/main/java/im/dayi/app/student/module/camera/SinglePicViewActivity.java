/*
 * Shows a single image from a URL full screen in a scalable view and closes when the image is
 * tapped. The URL arrives as an intent extra set by gotoPicViewActivity. It is loaded through
 * Universal Image Loader with display options built from default_banner.
 */
package im.dayi.app.student.module.camera;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.minevia.android.common.util.ImageUtils;
import com.minevia.android.common.view.ScalableImageView;

import im.dayi.app.student.R;
import im.dayi.app.student.base.BaseActivity;

public class SinglePicViewActivity extends BaseActivity implements View.OnClickListener {
	
	private static final String EXTRA_IMAGE_URL = "image_url";
	private ImageLoader imageLoader;
	private ScalableImageView imageView;
	private String imageUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pic_view_single);
		imageLoader = ImageLoader.getInstance();
		initViews();
	}

	protected void initViews() {
		imageView = (ScalableImageView) findViewById(R.id.pic_view_single_image);
		imageView.setOnClickListener(this);
		imageUrl = getIntent().getStringExtra(EXTRA_IMAGE_URL);
		
		imageLoader.displayImage(imageUrl, imageView, ImageUtils.getDisplayImageOptions(R.drawable.default_banner));
	}

	@Override
	public void onClick(View v) {
		if(v == imageView) {
			finish();
		}
	}

	/**
	 * Does nothing for a null activity. Otherwise the URL is passed unchecked, through the intent,
	 * to the image loader.
	 */
	public static void gotoPicViewActivity(Activity activity, String imageUrl) {
		if(activity != null) {
			Intent intent = new Intent(activity, SinglePicViewActivity.class);
			intent.putExtra(EXTRA_IMAGE_URL, imageUrl);
			activity.startActivity(intent);
		}
	}
}
