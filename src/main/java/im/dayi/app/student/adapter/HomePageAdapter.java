/*
 * Binds the home question list. Position 0 is a reminder row whose text comes from the first
 * entry's data map. Every later position is a question row with subject icon, id and status line,
 * time, type mark, sample text and thumbnail. The list is the shared CoreApplication.questions, so
 * the adapter shows whatever that list holds when it rebinds. Two view types keep the two row
 * layouts from being recycled into each other.
 */
package im.dayi.app.student.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.minevia.android.common.c.w;

import im.dayi.app.student.CoreApplication;
import im.dayi.app.student.R;
import im.dayi.app.student.activity.PhotoViewerAct;
import im.dayi.app.student.model.json.GradeSubject;
import im.dayi.app.student.model.json.QuestionListResponse;

import java.util.List;
import java.util.Map;

/**
 * 首页问题列表
 */
public class HomePageAdapter extends BaseAdapter {
	private Context mContext = null;
	private Activity mActivity = null;
	private LayoutInflater mInflater = null;
	private ImageLoader mImageLoader;
	private List<QuestionListResponse> questions;
	DisplayImageOptions options;

	public HomePageAdapter(CoreApplication coreApp, Context c, Activity activity) {
		this.mContext = c;
		this.mActivity = activity;
		mInflater = LayoutInflater.from(mContext);
		// Keeps a reference to the shared static list, so getCount and getView read its current
		// contents.
		questions = CoreApplication.questions;
		mImageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).considerExifParams(true)
				.displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(0)).imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();
	}

	@Override
	public int getCount() {
		// Position 0 is always rendered as the reminder row, so a list of n entries shows n - 1
		// questions.
		return questions.size();
	}

	@Override
	public Object getItem(int position) {
		return questions.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// With getViewTypeCount returning 2, the list only hands back a convertView of the same
		// type. A reminder row's holder, which sets only tvReminderTxt, therefore never reaches
		// the question branch.
		if (position == 0)
			return 0;
		else
			return 1;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	/**
	 * Holds only the views of the layout it was created for; reminder holders leave every question
	 * field null.
	 */
	static class ViewHolder {
		ImageView ivSubjectIcon;
		TextView tvSubjectStatus;
		TextView tvOptTime;
		
		ImageView ivQctype;
		
		LinearLayout layoutQtext;
		TextView tvQtext;
		ImageView ivQpic;
		LinearLayout layoutQpic;

		TextView tvReminderTxt;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			if (position == 0) {// 第一个位显示导流广告
				convertView = mInflater.inflate(R.layout.list_item_reminder,
						null);
				holder.tvReminderTxt = (TextView) convertView
						.findViewById(R.id.tv_qlist_reminder_txt);
			} else {
				convertView = mInflater.inflate(
						R.layout.home_list_item_question, null);
				holder.ivSubjectIcon = (ImageView) convertView
						.findViewById(R.id.iv_subject_icon);
				holder.tvSubjectStatus = (TextView) convertView
						.findViewById(R.id.tv_home_subject_status);
				holder.tvOptTime = (TextView) convertView
						.findViewById(R.id.tv_opttime);
				holder.ivQctype = (ImageView) convertView.findViewById(R.id.iv_home_ctype);
				holder.layoutQtext = (LinearLayout) convertView
						.findViewById(R.id.home_layout_question_text);
				holder.tvQtext = (TextView) convertView
						.findViewById(R.id.tv_home_question_text);
				holder.ivQpic = (ImageView) convertView
						.findViewById(R.id.iv_subject_icon);
				holder.layoutQpic = (LinearLayout) convertView
						.findViewById(R.id.home_layout_question_pic);
				holder.ivQpic = (ImageView) convertView
						.findViewById(R.id.iv_home_question_pic);
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		 
		@SuppressWarnings("unused")
		String imgPath;
		if (position == 0) {// 第一个位导流广告
			Map<String, Object> data = questions.get(position).getData();
			if (position == 0)
				holder.tvReminderTxt.setText(setReminderText(data));
		} else {
			QuestionListResponse question = questions.get(position);
			// 科目、创建时间，状态
			int subjectIcon = GradeSubject.getSubjectIconById(question.getSubject());
			holder.ivSubjectIcon.setImageResource(subjectIcon);
			String statusName = "";
			// Example: sqid 42 with status name X gives "Q42 - X"; when w.e returns true for the
			// status name the text is just "Q42".
			if (!w.e(
					question.getStatusName())) {
				statusName = "Q"+question.getSqid()+" - "+question.getStatusName();
			} else {
				statusName = "Q"+question.getSqid(); 
			}
			holder.tvSubjectStatus.setText(statusName);
			holder.tvOptTime.setText(question.getOptTime());
			// cType为4时显示类型标记
			if(question.getcType() == 4){
				holder.ivQctype.setVisibility(View.VISIBLE);
			}else{
				holder.ivQctype.setVisibility(View.GONE);
			}
			// 问题文字
			if (!w.e(
					question.getSampleText())) {
				// Every visibility here is set in both branches because recycled rows carry the
				// previous question's state.
				holder.layoutQtext.setVisibility(View.VISIBLE);
				holder.tvQtext.setText(question.getSampleText());
			} else {
				holder.layoutQtext.setVisibility(View.GONE);
			}
			// 问题图片
			if (!w.e(
					question.getPosterThumbnail())) {
				holder.layoutQpic.setVisibility(View.VISIBLE);
				// The placeholder is set first so a recycled row does not show the previous
				// question's picture while the new thumbnail loads.
				holder.ivQpic.setImageResource(R.drawable.default_question_pic);
				mImageLoader.displayImage(question.getPosterThumbnail(),
						holder.ivQpic, options);

				imgPath = question.getPosterThumbnail();
				if (!w.e(question.getPoster())) {
					imgPath = question.getPoster();
				}
				
			} else {
				holder.layoutQpic.setVisibility(View.GONE);
			}

		}

		return convertView;
	}

	/**
	 * 设置提示
	 * 
	 * @param data
	 * @return
	 */
	private String setReminderText(Map<String, Object> data) {
		// Returns "" for a null or empty map; a map without a "tip" key yields null.
		if (data != null && data.size() > 0) {
			return (String) data.get("tip");
		}
		return "";
	}

	/**
	 * 点击事件。 目前主要是查看大图
	 */
	private class OnClickEvent implements View.OnClickListener {
		/**
		 * Only targetType 1 is acted on, and targetObj must then be a String image path.
		 */
		private int targetType;
		private Object targetObj;


		/**
		 * 构造函数
		 * 
		 * @param targetType
		 * @param targetObj
		 */
		public OnClickEvent(int targetType, Object targetObj) {
			this.targetType = targetType;
			this.targetObj = targetObj;
		}

		@Override
		public void onClick(View v) {
			if (this.targetType == 1) {
				String mImagePath = (String) targetObj;
				Intent intent = new Intent(mContext,
						PhotoViewerAct.class);

				intent.putExtra("mImagePath", mImagePath);
				mContext.startActivity(intent);
				// overridePendingTransition is an Activity method called right after
				// startActivity, which is why mActivity is kept beside mContext.
				mActivity.overridePendingTransition(R.anim.roll_up,
						R.anim.roll);
			}
		}
	}
}
