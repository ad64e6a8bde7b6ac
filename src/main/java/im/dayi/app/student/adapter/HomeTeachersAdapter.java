/*
 * Binds teacher rows showing an avatar loaded from the teacher's thumbnail URL, plus name, college
 * and major, and description. Each row's views are found once and kept in a ViewHolder tag, and
 * one set of image options is shared by all rows.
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
import im.dayi.app.student.model.Teacher;

import java.util.List;

public class HomeTeachersAdapter extends BaseAdapter{

	private List<Teacher> mTeacherList;
	private Context mContent;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	public HomeTeachersAdapter(Context context,List<Teacher> teacherList) {
		mTeacherList = teacherList;
		mContent = context;
		imageLoader = ImageLoader.getInstance();
		// This chain matches the other adapters' options except that it passes 100 instead of 0 to
		// RoundedBitmapDisplayer.
		options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).considerExifParams(true).displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(100))
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();
	}

	@Override
	public int getCount() {
		// The list is read on every call, so changes to it appear once the adapter is notified.
		return mTeacherList.size();
	}

	@Override
	public Object getItem(int position) {
		return mTeacherList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder;
		if(null == convertView){
			mHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContent).inflate(R.layout.home_list_item_teacher, null);
			mHolder.ivTeacherHeadimg =  (ImageView) convertView.findViewById(R.id.iv_teacher_headimg);
			mHolder.tvTeacherNick = (TextView) convertView.findViewById(R.id.tv_teacher_nick);
			mHolder.tvTeacherMajor = (TextView) convertView.findViewById(R.id.tv_teacher_school_major);
			mHolder.tvTeacherDesc = (TextView) convertView.findViewById(R.id.tv_teacher_description);
			convertView.setTag(mHolder);
		}else{
			mHolder = (ViewHolder) convertView.getTag();
		}
		Teacher teachter = mTeacherList.get(position);
		// A null entry leaves the recycled row showing whatever it held before.
		if(teachter != null){
			// Any exception from setting or loading the avatar is ignored, so the text fields
			// below are still filled.
			try {
				// The default image is shown first so a recycled row does not keep another
				// teacher's avatar while the new one loads.
				mHolder.ivTeacherHeadimg.setImageResource(R.drawable.default_user_image);
				imageLoader.displayImage(teachter.getHeadimgThumb(), mHolder.ivTeacherHeadimg, options);
			} catch (Exception e) {
			}
			mHolder.tvTeacherNick.setText(teachter.getFullname());
			mHolder.tvTeacherMajor.setText(teachter.get_college_major());
			mHolder.tvTeacherDesc.setText(teachter.getDescription());
		}
		return convertView;
	}
	
	/**
	 * The fields are private but still reachable from getView because ViewHolder is nested in the
	 * adapter.
	 */
	static class ViewHolder{
		private TextView tvTeacherNick;
		private TextView tvTeacherMajor;
		private TextView tvTeacherDesc;
		private ImageView ivTeacherHeadimg;
	}

}
