/*
 * Feeds a ViewPager with one ImageView per page, built from a list of Notice banners and cycled
 * endlessly. instantiateItem maps each page position onto the notice list by remainder and builds
 * a fresh view. It fills the view with a bundled drawable or a remotely loaded poster, then
 * attaches a click handler that opens the notice's web page or the login screen. The created view
 * is also the page key, which isViewFromObject and destroyItem rely on.
 */
package im.dayi.app.student.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import im.dayi.app.student.CoreApplication;
import im.dayi.app.student.R;
import im.dayi.app.student.activity.LoginAct;
import im.dayi.app.student.activity.WebActivity;
import im.dayi.app.student.core.UserUtils;
import im.dayi.app.student.model.json.Notice;

import java.util.List;

public class BannerAdapter extends PagerAdapter {
	private ImageView mImageView;
	private List<ImageView> mImageList;
	Context mContext;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private List<Notice> mNoticeList;
	private Notice mNotice;
	private CoreApplication mApplication;

	public BannerAdapter(Context context, List<ImageView> imageVeiws,
			List<Notice> noticeList, CoreApplication application) {
		mImageList = imageVeiws;
		mContext = context;
		mNoticeList = noticeList;
		imageLoader = ImageLoader.getInstance();
		mApplication = application;

		// Caches in memory and on disk, honours EXIF orientation, uses a zero corner radius and
		// stretches exactly; one options object serves every page.
		options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).considerExifParams(true)
				.displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(0)).imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();
	}

	@Override
	public int getCount() {
		// Makes the pager practically endless; instantiateItem folds any position back onto the
		// notice list.
		return Integer.MAX_VALUE;
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public Object instantiateItem(ViewGroup group, int position) {
		mImageView = new ImageView(mContext);
		LinearLayout.LayoutParams linearlp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		mImageView.setLayoutParams(linearlp);
		// With an empty notice list the view is returned without content or listener, and it is
		// not added to the group.
		if (mNoticeList.size() > 0) {
			// Example: with 3 notices, position 7 uses index 7 % 3 = 1.
			mNotice = mNoticeList.get(position % mNoticeList.size());
			// Copied into final locals so each page's click listener keeps its own notice after
			// mNotice is replaced by a later page.
			final String title = mNotice.getTitle();
			final String url = mNotice.getUrl();
			final Integer needLogin = mNotice.getNeedLogin();
			// Only ids 1, 4, 8 and 9 have bundled drawables, so any other id below 10 gets no
			// image; ids from 10 up load getPoster through the image loader.
			if (mNotice.getId() < 10) {// id小于10的使用本地图片
				if (mNotice.getId().equals(1)) {
					mImageView.setBackgroundResource(R.drawable.b1);
				} else if (mNotice.getId().equals(4)) {
					mImageView.setBackgroundResource(R.drawable.b4);
				} else if (mNotice.getId().equals(8)) {
					mImageView.setBackgroundResource(R.drawable.b8);
				} else if (mNotice.getId().equals(9)) {
					mImageView.setBackgroundResource(R.drawable.b9);
				}
			} else {
				imageLoader.displayImage(mNotice.getPoster(), mImageView, options);
			}
			mImageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// needLogin 1 with a logged-in user opens WebActivity, and needLogin 1 without
					// a login opens LoginAct. Any other value opens WebActivity with no login
					// check.
					if (needLogin == 1
							&& UserUtils.getInstance().isLogin()) {
						Intent i = new Intent(mContext, WebActivity.class);
						i.putExtra("url", url);
						i.putExtra("title", title);
						mContext.startActivity(i);
					} else if (needLogin == 1) {// 需要登录
						Intent i = new Intent(mContext, LoginAct.class);
						mContext.startActivity(i);
					} else {
						Intent i = new Intent(mContext, WebActivity.class);
						i.putExtra("url", url);
						i.putExtra("title", title);
						mContext.startActivity(i);
					}
				}
			});
			group.addView(mImageView);
		}
		return mImageView;
	}

}
