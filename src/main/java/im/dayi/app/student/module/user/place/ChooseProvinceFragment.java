/*
 * Lists the provinces handed in through the arguments bundle and passes the tapped province to a
 * registered callback. setArguments extracts the list under FIELD_PROVINCE_LIST when arguments are
 * set, before any view exists. onCreateView inflates the shared place-list layout and keeps its
 * ListView, and onActivityCreated binds a PlaceListAdapter over the stored list. Arguments must
 * arrive before onActivityCreated and setCallback must be called, or taps have no effect.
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
import im.dayi.app.student.model.place.Province;

import java.util.List;

/**
 * 选择省份 Fragment类
 *
 */
public class ChooseProvinceFragment extends Fragment {

	public static final String FIELD_PROVINCE_LIST = "province_list";

	private List<Province> mProvinceList;
	private ListView mProvinceListView;

	ChooseProvinceCallback mCallback;

	public interface ChooseProvinceCallback{
		public void onChooseProvince(Province province);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.user_choose_place_fragment, null);
		mProvinceListView = (ListView)view.findViewById(R.id.user_choose_place_fragment_list);
		return view;
	}

	@Override
	public void setArguments(Bundle args) {
		if(args!=null){
			// A null bundle leaves mProvinceList as it was; the unchecked cast requires a
			// serialized List of Province under this key.
			mProvinceList = (List<Province>) args.getSerializable(FIELD_PROVINCE_LIST);
		}
		super.setArguments(args);
	}

	public void setCallback(ChooseProvinceCallback callback){
		mCallback = callback;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		final PlaceListAdapter<Province> adapter = new PlaceListAdapter<Province>(getActivity(), mProvinceList);
		mProvinceListView.setAdapter(adapter);
		mProvinceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// When no callback is registered the tap is ignored; otherwise the Province at
				// that position comes from the adapter.
				if(mCallback != null){
					Province province = (Province) adapter.getItem(position);
					mCallback.onChooseProvince(province);
				}
			}
		});
	}
}
