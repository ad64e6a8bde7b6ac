/*
 * Lists the cities handed in through the arguments bundle and reports the tapped one to a
 * registered callback. setArguments pulls the list under FIELD_CITY_LIST as soon as arguments are
 * set, before any view exists. onCreateView inflates the shared place-list layout and keeps its
 * ListView, and onActivityCreated binds a PlaceListAdapter over the stored list. Arguments must
 * therefore be set before onActivityCreated runs, and setCallback must be called for taps to have
 * any effect.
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
import im.dayi.app.student.adapter.PlaceListAdapter;
import im.dayi.app.student.model.place.City;

import java.util.List;

/**
 * 选择地区 - 选择城市 Fragment类
 *
 */
public class ChooseCityFragment extends Fragment {

	public static final String FIELD_CITY_LIST = "city_list";
	
	private List<City> mCityList;
	private ListView mCityListView;

	ChooseCityCallback mCallback;
	
	public interface ChooseCityCallback{
		public void onChooseCity(City city);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.user_choose_place_fragment, null);
		mCityListView = (ListView)view.findViewById(R.id.user_choose_place_fragment_list);
		return view;
	}
	
	@Override
	public void setArguments(Bundle args) {
		if(args!=null){
			// A null bundle leaves mCityList unchanged; the unchecked cast expects the serialized
			// value to be a List of City.
			mCityList = (List<City>) args.getSerializable(FIELD_CITY_LIST);
		}
		super.setArguments(args);
	}
	
	public void setCallback(ChooseCityCallback callback){
		mCallback = callback;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		final PlaceListAdapter<City> adapter = new PlaceListAdapter<City>(getActivity(), mCityList);
		mCityListView.setAdapter(adapter);
		mCityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Taps are dropped while no callback is set; the City comes from the adapter at
				// the tapped position.
				if(mCallback != null){
					City city = (City) adapter.getItem(position);
					mCallback.onChooseCity(city);
				}
			}
		});
	}
}
