/*
 * Displays a list of schools and reports the tapped one through SchoolChooseCallback. The owner
 * pushes data in with updateSchoolList, which either shows the list through a new PlaceAdapter or
 * hides it and shows errMsg in the empty view. Updates made before onCreateView has run are
 * dropped, because the views are still null.
 */
package im.dayi.app.student.module.user.school;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import im.dayi.app.student.R;
import im.dayi.app.student.model.School;
import im.dayi.app.student.module.user.place.PlaceAdapter;

import java.util.List;

public class SchoolListFragment extends Fragment implements
		AdapterView.OnItemClickListener {

	private ListView schoolListView;
	private PlaceAdapter<School> schoolAdapter;
	private TextView emptyView;

	private SchoolChooseCallback callback;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.user_choose_school_fragment,
				null);

		schoolListView = (ListView) rootView
				.findViewById(R.id.user_choose_school_fragment_list);
		schoolListView.setOnItemClickListener(this);
		emptyView = (TextView) rootView
				.findViewById(R.id.user_choose_school_fragment_empty);
		return rootView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Taps are ignored before any non-empty update or when no callback is set.
		if (schoolAdapter != null) {
			School school = schoolAdapter.getItem(position);
			if (callback != null) {
				callback.onChooseSchool(school);
			}
		}
	}

	public void setCallback(SchoolChooseCallback callback) {
		this.callback = callback;
	}

	public void updateSchoolList(List<School> schools, String errMsg) {
		// The empty view gets errMsg even when the list is non-empty, where it stays hidden.
		setEmptyText(errMsg);
		if (emptyView != null && schoolListView != null) {
			if (schools == null || schools.size() == 0) {
				schoolListView.setVisibility(View.GONE);
				emptyView.setVisibility(View.VISIBLE);
				emptyView.setText(errMsg);
			} else {
				emptyView.setVisibility(View.GONE);
				schoolListView.setVisibility(View.VISIBLE);
				// Each non-empty update builds a new adapter instead of refreshing the old one.
				schoolAdapter = new PlaceAdapter<School>(getActivity(), schools);
				schoolListView.setAdapter(schoolAdapter);
			}
		}
	}
	
	public void setEmptyText(String errMsg) {
		if( emptyView != null ) {
			emptyView.setText(errMsg);
		}
	}

	/**
	 * Implemented by the owner to receive the tapped school; if it is never set, taps do nothing.
	 */
	public interface SchoolChooseCallback {
		void onChooseSchool(School school);
	}

}
