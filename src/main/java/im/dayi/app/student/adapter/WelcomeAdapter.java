/*
 * Pages a ViewPager through a list of drawable resource ids, one full image per page. Each page is
 * inflated fresh in instantiateItem and removed in destroyItem, and the page view itself serves as
 * its key. The page at position 2 also shows a text image and a start button, whose click
 * WelcomeStartClickListener handles using this adapter's activity, user and preference fields.
 */
package im.dayi.app.student.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.minevia.android.common.c.s;

import im.dayi.app.student.R;
import im.dayi.app.student.core.UserUtils;

import java.util.List;

public class WelcomeAdapter extends PagerAdapter  {
	private LayoutInflater mInflater = null;
	private List<Integer> mList;
	Activity mActivity;
	UserUtils mUserUtils;
	s mPref;

	public WelcomeAdapter(Activity activity, List<Integer> list) {
		mActivity = activity;
		mInflater = LayoutInflater.from(activity);
		mList = list;
		mUserUtils = UserUtils.getInstance();
		mPref = s.a();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The identity check works because instantiateItem returns the page view itself as the key
		// object.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View v = mInflater.inflate(R.layout.welcome_adapter, null);
		ImageView imageView = (ImageView) v.findViewById(R.id.welcome_adapter_image);
		ImageView textView = (ImageView) v.findViewById(R.id.welcome_adapter_text);
		Button startButton = (Button) v.findViewById(R.id.welcome_adapter_start_button);

		// The position is fixed, so with three images the start button appears on the last page.
		if(position == 2){
			textView.setVisibility(View.VISIBLE);
			startButton.setVisibility(View.VISIBLE);

			startButton.setOnClickListener(new WelcomeStartClickListener(this));

		}else{
			textView.setVisibility(View.GONE);
			startButton.setVisibility(View.GONE);
		}

		try {
			// If decoding the drawable runs out of memory, the error is logged and the page is
			// still added, without its image.
			imageView.setImageDrawable(mActivity.getResources().getDrawable(mList.get(position)));
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}

		container.addView(v, 0);
		return v;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);

	}

	public static class ViewHolder {
		ImageView imageView;
	}
}
