/*
 * Lets the user pick a place in up to three steps (province, city, district) and returns the
 * choice to the caller as intent extras. Each step is a list fragment shown in one container. The
 * fragments report a tap through listener interfaces that this activity implements. A choice with
 * no lower level ends the flow at once. The chosen province and city are kept in fields and saved
 * across recreation because the later steps build their result from them.
 */
package im.dayi.app.student.module.user.place;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.widget.ImageView;
import android.widget.TextView;

import im.dayi.app.student.CoreApplication;
import im.dayi.app.student.R;
import im.dayi.app.student.base.BaseActivity;
import im.dayi.app.student.model.place.City;
import im.dayi.app.student.model.place.District;
import im.dayi.app.student.model.place.Province;
import im.dayi.app.student.module.user.place.CityFragment.CityChosenListener;
import im.dayi.app.student.module.user.place.DistrictFragment.DistrictChosenListener;
import im.dayi.app.student.module.user.place.ProvinceFragment.ProvinceChosenListener;

import java.io.Serializable;

/**
 * 选择所在地页面 Activity
 */
public class ChoosePlaceActivity extends BaseActivity implements CityChosenListener, DistrictChosenListener, ProvinceChosenListener{

	/**
	 * Set by showCityList and showDistrictList or restored in onCreate; onChooseCity and
	 * onChooseDistrict read them, so they must be set before those callbacks fire.
	 */
	private Province selectedProvince;
	private City selectedCity;
	
	private ProvinceFragment provinceFragment;
	private CityFragment cityFragment;
	private DistrictFragment districtFragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_choose_place);
		
		//初始化标题栏
		this.backIcon = (ImageView) findViewById(R.id.public_ab_general_backicon);
		this.titleText = (TextView) findViewById(R.id.public_ab_general_title);
		showTitle("所在地选择");
		
		// After recreation the fragment manager restores the fragments itself, so only the saved
		// selections are read back here.
		if(savedInstanceState == null){
			showProvinceList();
		}else {
			selectedProvince = (Province) savedInstanceState.getSerializable("selectedProvince");
			selectedCity = (City) savedInstanceState.getSerializable("selectedCity");
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("selectedProvince", selectedProvince);
		outState.putSerializable("selectedCity", selectedCity);
	}
	
	@Override
	public void onAttachFragment(Fragment fragment) {
		super.onAttachFragment(fragment);
		// Fragment callbacks live only in memory, so every attached place fragment, including
		// those the fragment manager restores, is wired back to this activity here.
		if(fragment instanceof ProvinceFragment){
			((ProvinceFragment) fragment).setCallback(this);
		}else if(fragment instanceof CityFragment){
			((CityFragment) fragment).setCallback(this);
		}else if(fragment instanceof DistrictFragment){
			((DistrictFragment) fragment).setCallback(this);
		}
	}
	
	
	/**
	 * 设置显示主页fragment
	 */
	private void showProvinceList(){
		provinceFragment = new ProvinceFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable(ProvinceFragment.PROVINCE_LIST_KEY, (Serializable) CoreApplication.provinces);
		provinceFragment.setArguments(bundle);
		provinceFragment.setCallback(this);
		
		showFragment(provinceFragment, false);
	}
	
	private void showCityList(Province selectedProvince){
		this.selectedProvince = selectedProvince;
		cityFragment = new CityFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable(CityFragment.CITY_LIST_KEY, (Serializable) selectedProvince.getCityList());
		cityFragment.setArguments(bundle);
		cityFragment.setCallback(this);
		
		showFragment(cityFragment, true);
	}
	
	private void showDistrictList(City selectedCity){
		this.selectedCity = selectedCity;
		districtFragment = new DistrictFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable(DistrictFragment.DISTRICT_LIST_KEY, (Serializable) selectedCity.getDistrictList());
		districtFragment.setArguments(bundle);
		districtFragment.setCallback(this);
		
		showFragment(districtFragment, true);
	}
	

	private void showFragment(Fragment fragment, boolean addToBackStack){
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction().replace(R.id.user_choose_place_layout, fragment);
		// The province list stays off the back stack, so back from it leaves the activity, while
		// back from a city or district list returns one level.
		if(addToBackStack){
			transaction.addToBackStack(null);
		}
		transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		transaction.commit();
	}
	
	@Override
	public void onChooseProvince(Province province) {
		if(province != null){
			// A province with no cities finishes at once: city and district ids are 0 with empty
			// names, and the place id and name are the province's own.
			if(province.getCityCount() > 0){
				showCityList(province);
			}else {
				returnPlace(province.getId(), province.getName(), 0, "", 0, "", province.getId(), province.getName());
			}
		}
	}


	@Override
	public void onChooseCity(City city) {
		if(city != null){
			if(city.getDistrictCount() > 0){
				showDistrictList(city);
			}else {
				returnPlace(selectedProvince.getId(), selectedProvince.getName(), city.getId(), city.getName(), 0, "", city.getId(), 
						selectedProvince.getName() + " " + city.getName());
			}
		}
	}
	

	@Override
	public void onChooseDistrict(District district) {
		if(district != null){
			returnPlace(selectedProvince.getId(), selectedProvince.getName(), selectedCity.getId(), selectedCity.getName(), 
					district.getId(), district.getName(), 
					district.getId(), selectedProvince.getName() + " " + selectedCity.getName() + " " + district.getName());
		}
	}
	
	
	private void returnPlace(int provinceId, String provinceName, int cityId, String cityName, int districtId, String districtName, 
			int placeId, String placeName){
		// The place id is the deepest chosen level's id and the place name is the space-joined
		// path, e.g. province "A", city "B", district "C" give "A B C".
		Intent intent = new Intent();
		intent.putExtra("provinceId", provinceId);
		intent.putExtra("provinceName", provinceName);
		intent.putExtra("cityId", cityId);
		intent.putExtra("cityName", cityName);
		intent.putExtra("districtId", districtId);
		intent.putExtra("districtName", districtName);
		intent.putExtra("placeId", placeId);
		intent.putExtra("placeName", placeName);
		
		setResult(RESULT_OK, intent);
		finish();
	}
}
