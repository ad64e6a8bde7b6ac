/*
 * Shows one province's cities as a list and reports the tapped City to a CityChosenListener. The
 * list arrives in the argument bundle under CITY_LIST_KEY and is read again in onActivityCreated
 * so it also works after recreation. It is wrapped in a PlaceAdapter.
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
import im.dayi.app.student.model.place.City;

import java.util.List;

public class CityFragment extends Fragment {

	public static final String CITY_LIST_KEY = "city_list";
	
	private ListView listView;
	
	private List<City> cities;
	
	/**
	 * Kept only in memory; after recreation the host must set it again, which ChoosePlaceActivity
	 * does in onAttachFragment.
	 */
	private CityChosenListener callback;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.user_choose_place_fragment, null);
		
		listView = (ListView) rootView.findViewById(R.id.user_choose_place_fragment_list);
		
		return rootView;
	}
	
	/**
	 * Also caches the list in the field as soon as arguments are set; a null bundle leaves the
	 * field unchanged.
	 */
	@Override
	public void setArguments(Bundle bundle) {
		if(bundle != null){
			cities = (List<City>) bundle.getSerializable(CITY_LIST_KEY);
		}
		super.setArguments(bundle);
	}
	
	public void setCallback(CityChosenListener callback) {
		this.callback = callback;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// A fragment restored after the screen turns gets its arguments without setArguments.
		cities = (List<City>) getArguments().getSerializable(CITY_LIST_KEY);
		
		final PlaceAdapter<City> adapter = new PlaceAdapter<City>(getActivity(), cities);
		listView.setAdapter(adapter);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Taps before a listener is set are ignored; an out-of-range position yields null
				// from the adapter, which is passed on as is.
				if(callback != null){
					City city = adapter.getItem(position);
					callback.onChooseCity(city);
				}
			}
		});
	}
	
	
	public interface CityChosenListener{
		
		void onChooseCity(City city);
		
	}
}
