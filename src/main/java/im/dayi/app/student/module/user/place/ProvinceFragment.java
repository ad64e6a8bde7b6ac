/*
 * Lists all provinces and reports the tapped Province to a ProvinceChosenListener; it is the first
 * step of the place choice. The list arrives in the argument bundle under PROVINCE_LIST_KEY. It is
 * read again in onActivityCreated so a restored fragment still has it, and it is shown through a
 * PlaceAdapter.
 */
package im.dayi.app.student.module.user.place;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import im.dayi.app.student.R;
import im.dayi.app.student.model.place.Province;

import java.util.List;

public class ProvinceFragment extends Fragment {

	public static final String PROVINCE_LIST_KEY = "province_list";
	
	private ListView listView;
	
	private List<Province> provinces;
	
	/**
	 * Lives only in memory; after recreation ChoosePlaceActivity restores it from
	 * onAttachFragment.
	 */
	private ProvinceChosenListener callback;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.user_choose_place_fragment, null);
		
		listView = (ListView) rootView.findViewById(R.id.user_choose_place_fragment_list);
		
		return rootView;
	}
	
	/**
	 * Caches the list in the field as soon as arguments arrive; a null bundle keeps the previous
	 * value.
	 */
	@Override
	public void setArguments(Bundle bundle) {
		if(bundle != null){
			provinces = (List<Province>) bundle.getSerializable(PROVINCE_LIST_KEY);
		}
		super.setArguments(bundle);
	}
	
	public void setCallback(ProvinceChosenListener callback) {
		this.callback = callback;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// A fragment restored after the screen turns gets its arguments without setArguments.
		provinces = (List<Province>) getArguments().getSerializable(PROVINCE_LIST_KEY);
		
		final PlaceAdapter<Province> adapter = new PlaceAdapter<Province>(getActivity(), provinces);
		listView.setAdapter(adapter);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// With no listener the tap is dropped; if the adapter returns null for the
				// position, the listener gets null and ChoosePlaceActivity ignores it.
				if(callback != null){
					Province province = adapter.getItem(position);
					callback.onChooseProvince(province);
				}
			}
		});
	}
	
	public interface ProvinceChosenListener{
		
		void onChooseProvince(Province province);
		
	}
}
