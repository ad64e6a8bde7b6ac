/*
 * Shows a grid of problem-book subjects, each with an icon, a name and, when counts are known, an
 * unfinished/total label. Touching a cell swaps in a hover icon, and releasing it opens
 * ProblemBookListAct for that subject. The constructor copies the given subjects into its own list
 * and drops the last one, leaving the caller's list untouched. Counts are looked up in a map keyed
 * by position plus one.
 */
package im.dayi.app.student.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import im.dayi.app.student.R;
import im.dayi.app.student.model.json.GradeSubject;
import im.dayi.app.student.module.question.notebook.ProblemBookListAct;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProblemBookSubjectGridAdapter extends BaseAdapter {

	private List<GradeSubject> mSubjects = new ArrayList<GradeSubject>();
	Context mContext;
	private Map<Integer, HashMap> mSubjectList;

	public ProblemBookSubjectGridAdapter(Context context,
			List<GradeSubject> list, Map<Integer, HashMap> subjectList) {
		this.mContext = context;
		// addAll copies into this adapter's own list, so removing the final element affects only
		// the copy. An empty list stays empty.
		this.mSubjects.addAll(list);
		if (this.mSubjects.size() > 0) {
			this.mSubjects.remove(this.mSubjects.size() - 1);
		}
		this.mSubjectList = subjectList;
	}

	@Override
	public int getCount() {
		return mSubjects.size();
	}

	@Override
	public Object getItem(int position) {
		return mSubjects.get(position);
	}

	@Override
	public long getItemId(int position) {
		return (long) mSubjects.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final ViewHolder holder;
		final GradeSubject subject = mSubjects.get(position);

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.grid_item_subject, null);
			holder.subjectIcon = (ImageView) convertView
					.findViewById(R.id.ib_subject_icon);
			holder.subjectName = (TextView) convertView
					.findViewById(R.id.tv_subject_name);
			holder.subjectNumber = (TextView) convertView
					.findViewById(R.id.tv_subject_number);
			holder.layout = (LinearLayout) convertView
					.findViewById(R.id.problem_book_subject_layout);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Count keys start at 1, so the cell at position 0 reads key 1. A missing key hides the
		// label with INVISIBLE, which keeps its space so cells stay aligned.
		HashMap data = mSubjectList.get(position + 1);

		if (data != null) {
			holder.subjectNumber.setVisibility(View.VISIBLE);
			// Example: an unfinished_count of 3 and a count of 10 show as "3/10".
			holder.subjectNumber.setText(data.get("unfinished_count") + "/"
					+ data.get("count"));
		} else {
			holder.subjectNumber.setVisibility(View.INVISIBLE);
		}

		holder.subjectIcon.setImageResource(GradeSubject
				.getProblemBookSubjectDrawableBgV2ById(subject.getId()));
		holder.subjectName.setText(subject.getName());

		holder.layout.setBackgroundColor(mContext.getResources().getColor(
				R.color.base_bg_color));
		// A new listener is set on every bind. It captures this holder and subject, so it replaces
		// the listener left from the row's previous subject.
		holder.layout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true for ACTION_DOWN makes the view receive the later ACTION_UP.
				// CANCEL and all other actions return false and stay unconsumed.
				boolean flag = false;
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					flag = true;
					Log.i("log", "action_down");
					// 设置灰色背景
					holder.subjectIcon.setImageResource(GradeSubject
							.getProblemBookSubjectDrawableHoverBgV2ById(subject
									.getId()));
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					flag = true;
					Log.i("log", "action_up");
					// 恢复默认背景
					holder.subjectIcon.setImageResource(GradeSubject
							.getProblemBookSubjectDrawableBgV2ById(subject
									.getId()));
					// 科目跳转
					Intent intent = new Intent(mContext,
							ProblemBookListAct.class);
					// The subject id is passed as a long under the "subject" extra.
					intent.putExtra("subject", subject.getId().longValue());
					mContext.startActivity(intent);
				} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
					flag = false;
					Log.i("log", "action_cancel");
					// 恢复默认背景
					holder.subjectIcon.setImageResource(GradeSubject
							.getProblemBookSubjectDrawableBgV2ById(subject
									.getId()));

				}
				return flag;
			}
		});

		return convertView;
	}

	static class ViewHolder {
		LinearLayout layout;
		TextView subjectName;
		TextView subjectNumber;
		ImageView subjectIcon;
	}

}
