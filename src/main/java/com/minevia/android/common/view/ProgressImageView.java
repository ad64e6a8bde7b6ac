/*
 * Loads a network image through Universal Image Loader into a given ImageView and shows a
 * ProgressBar while it loads. init must run before setImageUrl, because the views, options and
 * loader are all null until then. The view registers itself as the load listener: the bar appears
 * when loading starts and is hidden when the load completes, fails or is cancelled.
 */
package com.minevia.android.common.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * 网络图片及其加载进度：布局中包含一个 ImageView 和一个 ProgressBar，加载期间显示进度条。
 */
public class ProgressImageView extends RelativeLayout implements ImageLoadingListener {
    private ImageView imageView;
    private ProgressBar progressBar;
    private DisplayImageOptions options;
    /**
     * All four fields stay null until init sets them.
     */
    private ImageLoader imageLoader;

    public ProgressImageView(Context context) {
        super(context);
    }

    public ProgressImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Called once per inflated view with its own image and progress children.
     */
    public void init(ImageView imageView, ProgressBar progressBar, DisplayImageOptions options, ImageLoader imageLoader) {
        this.imageView = imageView;
        this.progressBar = progressBar;
        this.options = options;
        this.imageLoader = imageLoader;
    }

    public void setImageUrl(String url) {
        // Passing this as the listener ties the progress bar to this load's callbacks.
        imageLoader.displayImage(url, imageView, options, this);
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        // Failure, completion and cancellation all hide the bar in the same way, so it never stays
        // visible after the load ends.
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {
        progressBar.setVisibility(View.GONE);
    }
}
