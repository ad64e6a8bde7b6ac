/*
 * Binds teacher rows for the newer home layout: avatar, name, college and major, awards, average
 * score and a formatted answer count. It follows the same holder-and-recycling pattern as
 * HomeTeachersAdapter. Its image options come from h.a, called with the default user image
 * resource and 100.
 */
package im.dayi.app.student.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.minevia.android.common.c.h;

import im.dayi.app.student.R;
import im.dayi.app.student.model.Teacher;

import java.util.List;

public class NewHomeTeachersAdapter extends BaseAdapter{

	private List<Teacher> mTeacherList;
	private Context mContent;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	public NewHomeTeachersAdapter(Context context,List<Teacher> teacherList) {
		mTeacherList = teacherList;
		mContent = context;
		imageLoader = ImageLoader.getInstance();
		// Built once and reused for every row's avatar load.
		options = h.a(R.drawable.default_user_image, 100);
	}

	@Override
	public int getCount() {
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
			convertView = LayoutInflater.from(mContent).inflate(R.layout.new_home_list_item_teacher, null);
			mHolder.ivTeacherHeadimg =  (ImageView) convertView.findViewById(R.id.new_home_teacher_headimg);
			mHolder.tvTeacherNick = (TextView) convertView.findViewById(R.id.new_home_teacher_nick);
			mHolder.tvTeacherMajor = (TextView) convertView.findViewById(R.id.new_home_teacher_school_major);
			mHolder.tvTeacherAvgScore = (TextView) convertView.findViewById(R.id.new_home_avg_score);
			mHolder.tvTeacherAnswerCount = (TextView) convertView.findViewById(R.id.new_home_teacher_answer_count);
			mHolder.tvTeacherAwards = (TextView) convertView.findViewById(R.id.new_home_teacher_awards);
			convertView.setTag(mHolder);
		}else{
			mHolder = (ViewHolder) convertView.getTag();
		}
		Teacher teachter = mTeacherList.get(position);
		// Null entries are skipped, leaving the recycled row's previous contents in place.
		if(teachter != null){
			// No placeholder is set before loading here and no exception is caught around the
			// call.
			imageLoader.displayImage(teachter.getHeadimgThumb(), mHolder.ivTeacherHeadimg, options);
			mHolder.tvTeacherNick.setText(teachter.getFullname());
			mHolder.tvTeacherMajor.setText(teachter.get_college_major());
			mHolder.tvTeacherAwards.setText(teachter.getAwards());
			mHolder.tvTeacherAvgScore.setText(teachter.getAvg_score());
			// The answer count is passed as the format argument of the teacher_item_answer_count
			// string resource, so the surrounding text comes from resources.
			mHolder.tvTeacherAnswerCount.setText(mContent.getResources().getString(R.string.teacher_item_answer_count,teachter.getAnswer_count()));
		}
		return convertView;
	}
	
	/**
	 * One holder per inflated row; getView looks up its six views only when convertView is null.
	 */
	static class ViewHolder{
		private TextView tvTeacherNick;
		private TextView tvTeacherMajor;
		private TextView tvTeacherAwards;
		private TextView tvTeacherAvgScore;
		private ImageView ivTeacherHeadimg;
		private TextView tvTeacherAnswerCount;
	}

}
