/*
 * Lists the districts of the chosen city and reports the tapped District to a
 * DistrictChosenListener. The list comes from the argument bundle under DISTRICT_LIST_KEY. It is
 * read again when the activity is created so a restored fragment still has it, then shown through
 * a PlaceAdapter. This is the last step of the place choice.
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
import im.dayi.app.student.model.place.District;

import java.util.List;

public class DistrictFragment extends Fragment{

	public static final String DISTRICT_LIST_KEY = "district_list";
	
	private ListView listView;
	
	private List<District> districts;
	
	/**
	 * Not saved with the fragment; ChoosePlaceActivity sets it again in onAttachFragment whenever
	 * a restored instance is attached.
	 */
	private DistrictChosenListener callback;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.user_choose_place_fragment, null);
		
		listView = (ListView) rootView.findViewById(R.id.user_choose_place_fragment_list);
		
		return rootView;
	}
	
	/**
	 * Keeps a field copy of the list as soon as arguments are set; a null bundle leaves the field
	 * as it was.
	 */
	@Override
	public void setArguments(Bundle bundle) {
		if(bundle != null){
			districts = (List<District>) bundle.getSerializable(DISTRICT_LIST_KEY);
		}
		super.setArguments(bundle);
	}
	
	public void setCallback(DistrictChosenListener callback) {
		this.callback = callback;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// A fragment restored after the screen turns gets its arguments without setArguments.
		districts = (List<District>) getArguments().getSerializable(DISTRICT_LIST_KEY);
		
		final PlaceAdapter<District> adapter = new PlaceAdapter<District>(getActivity(), districts);
		listView.setAdapter(adapter);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// No listener means the tap does nothing; an out-of-range position reaches the
				// listener as null, which ChoosePlaceActivity ignores.
				if(callback != null){
					District district = adapter.getItem(position);
					callback.onChooseDistrict(district);
				}
			}
		});
	}
	
	public interface DistrictChosenListener{
		
		void onChooseDistrict(District district);
		
	}
}
