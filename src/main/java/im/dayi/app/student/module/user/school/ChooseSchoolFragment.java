/*
 * Shows a list of schools and hands the tapped school to a registered callback. The host calls
 * setCallback, and it calls updateSchoolList once the view exists. updateSchoolList switches
 * between the list and an empty-hint label, and it builds a fresh adapter for each non-empty list.
 * onItemClick reads that adapter back by position.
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
import im.dayi.app.student.adapter.PlaceListAdapter;
import im.dayi.app.student.model.School;

import java.util.List;

public class ChooseSchoolFragment extends Fragment implements AdapterView.OnItemClickListener{
	private ListView				   mListView;
	private TextView                   mEmptyView;
	/**
	 * Stays null until the first non-empty list arrives, and onItemClick ignores taps while it is
	 * null.
	 */
	private PlaceListAdapter<School> mListAdapter;
	private ChooseSchoolCallback mCallback;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.user_choose_school_fragment, null);
		mListView = (ListView)contentView.findViewById(R.id.user_choose_school_fragment_list);
		mListView.setOnItemClickListener(this);
		mEmptyView = (TextView)contentView.findViewById(R.id.user_choose_school_fragment_empty);
		return contentView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (mListAdapter != null) {
			School school = mListAdapter.getItem(position);
			if (mCallback != null) {
				mCallback.onChooseSchool(school);
			}
		}
	}
	
	public void setCallback(ChooseSchoolCallback callback) {
		mCallback = callback;
	}
	
	/**
	 * Dereferences mListView and mEmptyView without a check, so it must run after onCreateView. A
	 * null or zero-size list hides the list and shows emptyHint. Otherwise a new adapter replaces
	 * the previous one.
	 */
	public void updateSchoolList(List<School> schools,String emptyHint) {
		setEmptyText(emptyHint);
		if (schools == null || schools.size() == 0) {
			mListView.setVisibility(View.GONE);
			mEmptyView.setVisibility(View.VISIBLE);
			mEmptyView.setText(emptyHint);
		} else {
			mEmptyView.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
			mListAdapter = new PlaceListAdapter<School>(getActivity(), schools);
			mListView.setAdapter(mListAdapter);
		}
	}
	
	/**
	 * Null-guarded so it can be called before the view is inflated, in which case the text is not
	 * kept anywhere.
	 */
	public void setEmptyText(String text) {
		if (mEmptyView != null) {
			mEmptyView.setText(text);
		}
	}
	
	public interface ChooseSchoolCallback {
		public void onChooseSchool(School school);
	}

}
