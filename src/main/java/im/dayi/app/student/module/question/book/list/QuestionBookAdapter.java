/*
 * Binds question book entries to list rows that show the subject icon and name, the modified time,
 * an optional first picture and optional text. It also edits its list in place when an entry is
 * updated, added or deleted. getView reuses rows through a ViewHolder stored as the row tag, and
 * bindViewHolder refills it on every call. Tapping a row opens the detail screen for its entry,
 * and update and delete match entries by qbid.
 */
package im.dayi.app.student.module.question.book.list;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.minevia.android.common.util.ImageUtils;
import com.minevia.android.common.util.ViewUtils;
import com.minevia.android.common.view.ProgressImageView;

import im.dayi.app.student.R;
import im.dayi.app.student.base.BaseListAdapter;
import im.dayi.app.student.model.QuestionBook;
import im.dayi.app.student.model.Subject;
import im.dayi.app.student.module.question.book.detail.QuestionBookDetailActivity;

import java.util.List;

public class QuestionBookAdapter extends BaseListAdapter<QuestionBook> {

	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions displayOptions = ImageUtils.getDisplayImageOptions(R.color.public_image_loading_bg);
	/**
	 * Width available for pictures is the screen width less 30dp; at 3x density, 1080 px minus 90
	 * px gives 990 px. Context is cast to Activity, so the adapter must be built with an Activity.
	 */
	private int screenWidth = ViewUtils.getScreenWidthPixels((Activity) context) - ViewUtils.dp2px(context, 30.0f);
	
	public QuestionBookAdapter(Context context, List<QuestionBook> qbooks) {
		super(context, qbooks);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.qbook_item, null);
			holder = new ViewHolder();
			holder.itemParent = (RelativeLayout) convertView.findViewById(R.id.qbook_item_parent);
			holder.subjectIcon = (ImageView) convertView.findViewById(R.id.qbook_item_subject_icon);
			holder.subjectName = (TextView) convertView.findViewById(R.id.qbook_item_subject);
			holder.imageLayout = (ProgressImageView) convertView.findViewById(R.id.qbook_item_image_layout);
			holder.image = (ImageView) convertView.findViewById(R.id.qbook_item_image);
			holder.imageProgress = (ProgressBar) convertView.findViewById(R.id.qbook_item_image_progress);
			holder.dateText = (TextView) convertView.findViewById(R.id.qbook_item_date);
			holder.contentText = (TextView) convertView.findViewById(R.id.qbook_item_content);
			
			// Links the progress image view to its image, progress bar and loader once per
			// inflated row, not on every bind.
			holder.imageLayout.init(holder.image, holder.imageProgress, displayOptions, imageLoader);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		bindViewHolder(holder, getItem(position));
		
		return convertView;
	}
	
	private void bindViewHolder(ViewHolder holder, QuestionBook qbook) {
		Subject subject = Subject.getQuestionBookSubjectById(qbook.getSubjectId());
		
		holder.subjectName.setText(subject.getName());
		holder.subjectIcon.setImageResource(subject.getResId());
		holder.dateText.setText(qbook.getModifyTimeStr());

		if (qbook.getPicCount() > 0) {
			holder.imageLayout.setVisibility(View.VISIBLE);
			
			String imageUrl = qbook.getFirstPicThumbUri();
			// A recycled row that already shows the same URL skips reloading; a null or empty
			// remembered URL, or a missing drawable, forces a load.
			if (TextUtils.isEmpty(holder.imageUrl) || (!holder.imageUrl.equals(imageUrl)) || holder.image.getDrawable() == null) {
				holder.imageLayout.setVisibility(View.VISIBLE);
				
				// Sizes the picture box from the available width and the picture's own width and
				// height before loading it.
				ViewUtils.setImageViewSize(context, holder.imageLayout, 
						screenWidth, 
						qbook.getFirstPicWidth(), qbook.getFirstPicHeight());
				
				holder.imageLayout.setImageUrl(imageUrl);
				holder.imageUrl = imageUrl;
			}
		} else {
			holder.imageLayout.setVisibility(View.GONE);
		}
		
		String text = qbook.getText();
		if (TextUtils.isEmpty(text)) {
			holder.contentText.setVisibility(View.GONE);
		} else {
			holder.contentText.setVisibility(View.VISIBLE);
			holder.contentText.setText(text);
		}
		
		// Replaced on every bind, so a recycled row opens the entry it currently shows.
		holder.itemParent.setOnClickListener(v -> openDetail(qbook, v));
	}

	private void openDetail(QuestionBook qbook, View v) {
		QuestionBookDetailActivity.gotoActivity((Activity) context, qbook);
	}
	
	class ViewHolder {
		RelativeLayout itemParent;
		ImageView subjectIcon;
		TextView subjectName;
		ProgressImageView imageLayout;
		ImageView image;
		ProgressBar imageProgress;
		TextView dateText;
		TextView contentText;
		
		/**
		 * Last URL loaded into this row, null until the first load.
		 */
		String imageUrl;
	}

	// 修改或者新添加一个错题后，刷新错题列表
	public void updateQuestionBookItem(QuestionBook qbook) {
		// With ids [4, 7], updating 7 replaces index 1, while updating 9 gives [4, 7, 9].
		boolean updated = false;
		int count = getCount();
		for (int i = 0; i < count; i++) {
			QuestionBook book = dataList.get(i);
			if (book.getQbid() == qbook.getQbid()) {
				dataList.set(i, qbook);
				updated = true;
				notifyDataSetChanged();
				break;
			}
		}
		// 列表中不存在，则添加到末尾
		if (!updated) {
			dataList.add(qbook);
			notifyDataSetChanged();
		}
	}
	
	// 删除后刷新错题列表
	public void deleteQuestionBookItem(QuestionBook qbook) {
		// Removes only the first match and then breaks, so the loop does not go on reading the
		// shortened list; with no match, nothing changes and no refresh is sent.
		int count = getCount();
		for (int i = 0; i < count; i++) {
			QuestionBook book = dataList.get(i);
			if (book.getQbid() == qbook.getQbid()) {
				dataList.remove(i);
				notifyDataSetChanged();
				break;
			}
		}
	}
	
}
