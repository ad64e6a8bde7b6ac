/*
 * Fills teacher rows with a portrait, name, status flags, college and major, subjects, a price or
 * answer count, taught hours and coloured tag chips, and routes a row tap by mode. In the detail
 * mode a tap opens the teacher's web detail screen; in the post mode it posts a holder wrapping
 * the teacher on the default event bus. The O2O flag, set at construction and changeable through
 * its setter, switches the right-hand figure between a one-to-one hourly price and the answer
 * count. Recycled rows keep their child views in a holder in the tag.
 */
package im.dayi.app.student.module.teacher.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.minevia.android.common.util.ImageUtils;
import com.minevia.android.common.util.ViewUtils;

import de.greenrobot.event.EventBus;

import im.dayi.app.student.R;
import im.dayi.app.student.manager.params.TeacherHolder;
import im.dayi.app.student.model.TeacherModel;
import im.dayi.app.student.model.TeacherTagModel;
import im.dayi.app.student.module.teacher.TeacherWebDetailActivity;

import java.util.List;

import org.apmem.tools.layouts.FlowLayout;

/**
 * 教师列表适配器
 */
public class TeacherListAdapter extends BaseAdapter {

	/**
	 * Tap modes read by onTeacherClick; the constructor argument overrides the MODE_DETAIL default
	 * below.
	 */
	public static final int MODE_POST = 1;
	public static final int MODE_DETAIL = 2;

	private Context context;
	private ImageLoader imageLoader;
	private DisplayImageOptions displayOptions;
	private List<TeacherModel> teachers;

	/**
	 * When true, rows show a price; when false, an answer count. A change through the setter
	 * affects rows bound afterwards.
	 */
	private boolean displayO2oTeachers;

	private int mode = MODE_DETAIL;

	public TeacherListAdapter(Context context, List<TeacherModel> teachers,
			boolean displayO2oTeachers, int mode) {
		this.context = context;
		// The shared loader instance is fetched once and reused for every portrait.
		this.imageLoader = ImageLoader.getInstance();
		this.displayOptions = ImageUtils.getDisplayImageOptions(
				R.drawable.default_user_image, 150);
		this.teachers = teachers;
		this.displayO2oTeachers = displayO2oTeachers;
		this.mode = mode;
	}

	@Override
	public int getCount() {
		return teachers == null ? 0 : teachers.size();
	}

	@Override
	public TeacherModel getItem(int position) {
		return position >= 0 && position < getCount() ? teachers.get(position)
				: null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final TeacherModel item = getItem(position);
		ViewHolder viewHolder;

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.teacher_list_nomal, null);
			viewHolder = new ViewHolder();
			viewHolder.container = (LinearLayout) convertView
					.findViewById(R.id.teacher_list_parent);
			viewHolder.portrait = (ImageView) convertView
					.findViewById(R.id.teacher_list_portrait);
			viewHolder.name = (TextView) convertView
					.findViewById(R.id.teacher_list_name);
			viewHolder.verifiedFlag = (ImageView) convertView
					.findViewById(R.id.teacher_list_flag_verified);

			viewHolder.onlineFlag = (ImageView) convertView
					.findViewById(R.id.teacher_list_flag_online);
			viewHolder.teachFlag = (ImageView) convertView
					.findViewById(R.id.teacher_list_flag_teach);

			viewHolder.collegeMajor = (TextView) convertView
					.findViewById(R.id.teacher_list_college_major);
			viewHolder.subjects = (TextView) convertView
					.findViewById(R.id.teacher_list_subjects);
			viewHolder.awards = (FlowLayout) convertView
					.findViewById(R.id.teacher_list_awards);

			viewHolder.answerCountHint = (TextView) convertView
					.findViewById(R.id.teacher_list_answer_count_hint);
			viewHolder.answerCount = (TextView) convertView
					.findViewById(R.id.teacher_list_answer_count);
			viewHolder.o2oTime = (TextView) convertView
					.findViewById(R.id.teacher_list_o2o_time);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// The request targets the holder's ImageView, so a recycled row is given the new teacher's
		// portrait.
		imageLoader.displayImage(item.getPortrait(),
				new ImageViewAware(viewHolder.portrait, false),
				displayOptions);

		viewHolder.name.setText(item.getName());

		viewHolder.verifiedFlag.setVisibility(item.isVerified() ? View.VISIBLE
				: View.GONE);

		// The status value and the flag view are passed to TeacherModel, which sets the flag's
		// image.
		TeacherModel.setStatusFlagImage(item.getStatus(), viewHolder.onlineFlag);

		viewHolder.teachFlag.setVisibility(item.isTeach() ? View.VISIBLE
				: View.GONE);

		viewHolder.collegeMajor.setText(item.getCollege() + " / "
				+ item.getMajor());

		// An empty or null subject string hides the line; otherwise it is shown again, which
		// matters because a recycled row may have been hidden.
		String subjects = item.getSubjects();
		if (TextUtils.isEmpty(subjects)) {
			viewHolder.subjects.setVisibility(View.GONE);
		} else {
			viewHolder.subjects.setVisibility(View.VISIBLE);
			viewHolder.subjects.setText(subjects);
		}

		if (displayO2oTeachers) {
			viewHolder.answerCountHint.setText("一对一");
			// For a price of 120 the text is "120元/时 起"; the span starts at the index of "元/时" (3)
			// and runs to the end (length 8), so the unit and "起" draw at 0.6 of the number's
			// size.
			String priceText = item.getTeachPrice() + "元/时 起";
			// If building the span throws, the catch falls back to the plain, unstyled price text.
			try {
				Spannable spanText = new SpannableString(priceText);

				int start = priceText.indexOf("元/时");
				int end = priceText.length();

				spanText.setSpan(new RelativeSizeSpan(0.6f), start, end,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				viewHolder.answerCount.setText(spanText);

			} catch (Exception e) {
				viewHolder.answerCount.setText(priceText);
			}
		} else {
			viewHolder.answerCountHint.setText("答题数");
			viewHolder.answerCount.setText(String
					.valueOf(item.getAnswerCount()));
		}

		// Zero or negative hours hide the line; a positive count such as 5 renders "授课" followed
		// by "5小时" in the blue set by the font tag.
		if (item.getO2oTime() <= 0) {
			viewHolder.o2oTime.setVisibility(View.GONE);
		} else {
			String text = "授课<font color='#48a5d1'>" + item.getO2oTime() + "小时</font>";
			viewHolder.o2oTime.setText(Html.fromHtml(text));
			viewHolder.o2oTime.setVisibility(View.VISIBLE);
		}

		List<TeacherTagModel> tags = item.getTags();
		if (tags == null || tags.size() == 0) {
			viewHolder.awards.setVisibility(View.GONE);
		} else {
			viewHolder.awards.setVisibility(View.VISIBLE);
			// Recycled rows still hold the previous teacher's chips, so they are cleared before
			// new ones are added.
			viewHolder.awards.removeAllViews();
			// Margin and padding are converted from dp once per bind, not once per tag.
			final int rightMargin = ViewUtils.dp2px(context, 10);
			final int padding = ViewUtils.dp2px(context, 7);
			final Resources resources = context.getResources();

			for (TeacherTagModel tagModel : tags) {
				FlowLayout.LayoutParams layoutParams = new FlowLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				layoutParams.rightMargin = rightMargin;

				TextView tagText = new TextView(context);
				tagText.setLayoutParams(layoutParams);
				tagText.setText(tagModel.getTag());
				tagText.setTextColor(resources.getColor(R.color.white));
				tagText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
				// Each chip gets white 11sp text on the background resource its tag model
				// supplies, with a 10dp right gap between chips.
				tagText.setBackgroundResource(tagModel.getTagBgRes());
				tagText.setPadding(padding, -1, padding, 1);

				viewHolder.awards.addView(tagText);
			}

		}

		// A new listener is attached on every bind so the captured item is the teacher now shown
		// in this row, not the one the view first held.
		viewHolder.container.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onTeacherClick(item, v);
			}
		});

		return convertView;
	}

	/**
	 * Any mode other than the two constants does nothing. The detail branch casts the context to
	 * Activity, so the adapter needs an Activity context in that mode.
	 */
	final void onTeacherClick(TeacherModel teacher, View view) {
		if (mode == MODE_DETAIL) {
			TeacherWebDetailActivity.gotoTeacherDetailActivity(
					(Activity) context, teacher.getId(), teacher.getName());
		} else if (mode == MODE_POST) {
			TeacherHolder teacherHolder = new TeacherHolder(teacher);
			EventBus.getDefault().post(teacherHolder);
		}
	}

	class ViewHolder {
		LinearLayout container;
		ImageView portrait;
		TextView name;
		ImageView verifiedFlag;
		ImageView onlineFlag;
		ImageView teachFlag;
		TextView collegeMajor;
		TextView subjects;
		FlowLayout awards;
		TextView answerCountHint;
		TextView answerCount;
		TextView o2oTime;
	}

	public void setDisplayO2oTeachers(boolean displayO2oTeachers) {
		this.displayO2oTeachers = displayO2oTeachers;
	}
}
