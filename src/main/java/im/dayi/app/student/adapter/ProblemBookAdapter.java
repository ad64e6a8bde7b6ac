/*
 * Lists saved problem-book entries, each row showing a picture, a creation time and an optional
 * memo. One ImageLoader instance and one DisplayImageOptions, built in the constructor, serve
 * every row's picture. getView stores the current entry in the mProblemBook field before binding,
 * so that field only reflects the last row bound.
 */
package im.dayi.app.student.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import im.dayi.app.student.R;
import im.dayi.app.student.model.ProblemBook;

import java.util.List;

public class ProblemBookAdapter extends BaseAdapter {

	private List<ProblemBook> mProblemBooklist;
	private Context mContext;
	private LayoutInflater mInflater = null;
	private ProblemBook mProblemBook;
	private ImageLoader mImageLoader;
	DisplayImageOptions options;
    
    public ProblemBookAdapter(List<ProblemBook> list, Context context){
    	this.mProblemBooklist = list;
    	this.mContext = context;
    	this.mInflater = LayoutInflater.from(mContext);
    	mImageLoader = ImageLoader.getInstance();
		// The options cache images in memory and on disk, honour EXIF orientation and stretch
		// images to fit the view exactly. They also use a rounded displayer with a corner radius
		// of 0.
		options = new DisplayImageOptions.Builder()
		.cacheInMemory(true).cacheOnDisc(true)
		.considerExifParams(true)
		.displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(0)).imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
		.build();
    }
    
	@Override
	public int getCount() {
		return mProblemBooklist.size();
	}

	@Override
	public Object getItem(int position) {
		return mProblemBooklist.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids come from each entry's own id, so they follow the content rather than the
		// position.
		return mProblemBooklist.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		mProblemBook = mProblemBooklist.get(position);
		
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.problem_book_item, null);
			holder.problemBookPic = (ImageView) convertView.findViewById(R.id.problem_book_item_pic);
			holder.problemBookDate = (TextView) convertView.findViewById(R.id.problem_book_item_date);
			holder.problemBookMemo = (TextView) convertView.findViewById(R.id.problem_book_item_memo);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// The placeholder is set first, so a recycled row does not show its previous picture while
		// the new one loads.
		holder.problemBookPic.setImageResource(R.drawable.default_question_pic);
		// The entry's picture path is appended to a fixed media base address before the load
		// starts.
		mImageLoader.displayImage("http://media.example/media/" + mProblemBook.getPic(),
				holder.problemBookPic, options);
		
		holder.problemBookDate.setText(mProblemBook.getCreate_time());
		
		// A null or empty memo hides the memo view with GONE, so it takes no space in the row.
		if(mProblemBook.getMemo() != null && !mProblemBook.getMemo().equals("")){
			holder.problemBookMemo.setVisibility(View.VISIBLE);
			holder.problemBookMemo.setText(mProblemBook.getMemo());
		}else{
			holder.problemBookMemo.setVisibility(View.GONE);
		}
		
		return convertView;
	}
	
	static class ViewHolder {
		ImageView problemBookPic;
		TextView problemBookDate;
		TextView problemBookMemo;
	}
}
