/*
 * Lists the districts handed in through the arguments bundle and reports the tapped district to a
 * registered callback. setArguments reads the list under FIELD_DISTRICT_LIST as soon as arguments
 * arrive, before the view exists. onCreateView inflates the same place-list layout used for cities
 * and provinces and keeps its ListView, and onActivityCreated wraps the stored list in a
 * PlaceListAdapter. Arguments must be set before onActivityCreated, and a callback must be
 * registered through setCallback, or taps do nothing.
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
import im.dayi.app.student.model.place.District;

import java.util.List;

/**
 * 选择地区 - 选择区县 Fragment
 *
 */
public class ChooseDistrictFragment extends Fragment {

	public static final String FIELD_DISTRICT_LIST = "district_list";
	
	private List<District> mDistrictList;
	private ListView mDistrictListView;

	ChooseDistrictCallback mCallback;
	
	public interface ChooseDistrictCallback{
		public void onChooseDistrict(District district);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.user_choose_place_fragment, null);
		mDistrictListView = (ListView)view.findViewById(R.id.user_choose_place_fragment_list);
		return view;
	}
	
	@Override
	public void setArguments(Bundle args) {
		if(args!=null){
			// With a null bundle mDistrictList keeps its previous value; the unchecked cast
			// expects a serialized List of District under this key.
			mDistrictList = (List<District>) args.getSerializable(FIELD_DISTRICT_LIST);
		}
		super.setArguments(args);
	}
	
	public void setCallback(ChooseDistrictCallback callback){
		mCallback = callback;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		final PlaceListAdapter<District> adapter = new PlaceListAdapter<District>(getActivity(), mDistrictList);
		mDistrictListView.setAdapter(adapter);
		mDistrictListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Without a callback the tap is ignored; otherwise the District at the tapped
				// position is read back from the adapter.
				if(mCallback != null){
					District district = (District) adapter.getItem(position);
					mCallback.onChooseDistrict(district);
				}
			}
		});
	}
}
