/*
 * Lists subjects as rows, colouring blue the one whose id matches selectedId. A tap records the
 * id, redraws, and sends the subject to the search fragment as the second argument of
 * updateFilterTeacher, with the other two arguments null. updateSelectedId changes the highlight
 * without notifying the fragment.
 */
package im.dayi.app.student.module.teacher.filter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import im.dayi.app.student.R;
import im.dayi.app.student.model.Subject;
import im.dayi.app.student.module.teacher.browse.TeacherSearchFragment;

import java.util.List;

public class SubjectFilterAdapter extends BaseAdapter {

	private Context context;
	private List<Subject> subjects;
	private int selectedId;
	private TeacherSearchFragment callback;

	public SubjectFilterAdapter(Context context, List<Subject> subjects,
			int selectedId, TeacherSearchFragment callback) {
		this.context = context;
		this.selectedId = selectedId;
		this.subjects = subjects;
		this.callback = callback;
	}

	@Override
	public int getCount() {
		return subjects == null ? 0 : subjects.size();
	}

	@Override
	public Subject getItem(int position) {
		return position >= 0 && position < getCount() ? subjects.get(position)
				: new Subject();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Subject item = getItem(position);
		final int id = item.getId();
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.public_search_filter_item, null);
			holder = new ViewHolder();
			holder.container = (RelativeLayout) convertView
					.findViewById(R.id.search_filter_item_parent);
			holder.label = (TextView) convertView
					.findViewById(R.id.search_filter_item_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.label.setText(item.getName());
		if (id == selectedId) {
			holder.label.setTextColor(context.getResources().getColor(
					R.color.public_blue_new));
		} else {
			holder.label.setTextColor(context.getResources().getColor(
					R.color.main_home_hint));
		}

		// The listener is rebound on every getView, so a recycled row reports the subject it
		// currently shows rather than the one it was first built for.
		holder.container.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectSubject(id, item, v);
			}
		});

		return convertView;
	}

	/**
	 * The id is set and the list redrawn before the callback, so the highlight already matches
	 * what the fragment is told.
	 */
	final void selectSubject(int id, Subject item, View view) {
		this.selectedId = id;
		notifyDataSetChanged();
		callback.updateFilterTeacher(null, item, null);
	}

	/**
	 * Mirrors a subject chosen elsewhere. Unlike a tap, it makes no call to the fragment.
	 */
	public void updateSelectedId(int id) {
		this.selectedId = id;
		notifyDataSetChanged();
	}

	class ViewHolder {
		RelativeLayout container;
		TextView label;
	}
}
