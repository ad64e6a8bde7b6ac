/*
 * Lets the user pick a region and then a school, and saves the choice both on the server and in
 * the local user settings. On start the region label is filled from stored user data, and a stored
 * region id above zero loads that region's schools; picking a region through ChoosePlaceActivity
 * reloads the schools for the new region. Network callbacks only store results in fields and post
 * message codes to mHandler, which fills the two ChooseSchoolFragment pages or reacts to the
 * submit result. Choosing a school on either page submits the region id and school id; on success
 * the four user settings are updated and the screen closes.
 */
package im.dayi.app.student.module.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.minevia.android.common.b.e;
import com.minevia.android.common.view.a_2;
import com.minevia.android.common.view.viewpagerindicator.g;

import im.dayi.app.student.CoreApplication;
import im.dayi.app.student.R;
import im.dayi.app.student.base.BaseSherlockActionbarActivity;
import im.dayi.app.student.core.AppUtil;
import im.dayi.app.student.core.UserUtils;
import im.dayi.app.student.manager.webapi.BaseApi;
import im.dayi.app.student.model.School;
import im.dayi.app.student.module.user.place.ChoosePlaceActivity;
import im.dayi.app.student.module.user.school.ChooseSchoolFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ModifySchoolActivity extends BaseSherlockActionbarActivity implements View.OnClickListener,
ChooseSchoolFragment.ChooseSchoolCallback{
	
	/**
	 * Request code passed to startActivityForResult and matched again in onActivityResult.
	 */
	private final int REQUEST_CHOOSE_PLACE = 1; 
	
	/**
	 * Message codes posted from network callbacks to mHandler; the 1x pair answers the school-list
	 * request and the 2x pair answers the submit request.
	 */
	private final int MSG_GET_SCHOOL_SUCCESS = 11;
	private final int MSG_GET_SCHOOL_FAIL = 12;
	private final int MSG_MODIFY_SCHOOL_SUCCESS = 21;
	private final int MSG_MODIFY_SCHOOL_FAIL = 22;
	
	UserUtils mUserUtils;
	
	private List<Fragment> mFragments;
	private FragmentPagerAdapter mPagerAdapter;
	private ViewPager mViewPager;
	private g mPageIndicator;
	private LinearLayout mPlaceLayout;
	private TextView mPlaceView;
	
	ChooseSchoolFragment mMiddleSchoolFragment;
	ChooseSchoolFragment mHighSchoolFragment;
	
	/**
	 * Written by the school-list callback before MSG_GET_SCHOOL_SUCCESS is posted, then read in
	 * mHandler; each new region load overwrites both.
	 */
	List<School> mMidSchoolList;
	List<School> mHighSchoolList;
	
	/**
	 * The place fields start as 0 and null and are set from stored user data or from the
	 * ChoosePlaceActivity result; onChooseSchool submits them and saves them.
	 */
	int mSelectedPlaceId;
	String mSelectedPlaceName;
	int mSelectedSchoolId;
	String mSelectedSchoolName;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_modify_school);
		
		// initLayoutAndTools may start a school load before initViewPager creates the fragments,
		// which works because the fragments are only touched in mHandler, whose queued messages
		// run after onCreate returns.
		initLayoutAndTools();
		initViewPager();
		
	}
	
	private void initLayoutAndTools(){
		mUserUtils = UserUtils.getInstance();
		
		setAbTitle("学校选择");
		
		mPlaceLayout = (LinearLayout) findViewById(R.id.user_modifyschool_place_layout);
		mPlaceLayout.setOnClickListener(this);
		
		mPlaceView = (TextView) findViewById(R.id.user_modifyschool_place);
		
		String userPlace = mUserUtils.getUserPlace();
		// A null or empty stored place shows a prompt instead.
		if(TextUtils.isEmpty(userPlace)){
			mPlaceView.setText("请点击选择地区");
		}else{
			mPlaceView.setText(userPlace);
		}
		
		int userPlaceId = mUserUtils.getUserPlaceId();
		// An id of 0 or less counts as no saved region, so no school list loads until the user
		// picks one.
		if(userPlaceId >0){
			// Keep the stored place so choosing a school without changing place submits it
			mSelectedPlaceId = userPlaceId;
			mSelectedPlaceName = userPlace;
			getSchoolList(userPlaceId);
		}
	}
	
	private void initViewPager(){
		
		// Index 0 is the middle-school page and index 1 the high-school page; getPageTitle relies
		// on this order.
		mFragments = new ArrayList<Fragment>(2); 
		mMiddleSchoolFragment = new ChooseSchoolFragment();
		mMiddleSchoolFragment.setCallback(this);
		mFragments.add(mMiddleSchoolFragment);
		mHighSchoolFragment = new ChooseSchoolFragment();
		mHighSchoolFragment.setCallback(this);
		mFragments.add(mHighSchoolFragment);
		
		mViewPager = (ViewPager)findViewById(R.id.user_modifyschool_pager);
		mPageIndicator = (g)findViewById(R.id.user_modifyschool_tabs);
		mPagerAdapter = new SchoolPagerAdapter(getSupportFragmentManager());
		
		mViewPager.setAdapter(mPagerAdapter);
		mPageIndicator.setViewPager(mViewPager);
	}

	@Override
	public void onClick(View v) {
		if(v == mPlaceLayout){
			Intent intent = new Intent(this, ChoosePlaceActivity.class);
			startActivityForResult(intent, REQUEST_CHOOSE_PLACE);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results are ignored, so the previous region and its lists stay in place.
		if(resultCode == Activity.RESULT_OK){
			switch (requestCode) {
			case REQUEST_CHOOSE_PLACE:
				// A result without "placeId" yields 0, and that 0 is still passed to
				// getSchoolList.
				mSelectedPlaceId = data.getIntExtra("placeId", 0);
				mSelectedPlaceName = data.getStringExtra("placeName");
				mPlaceView.setText(mSelectedPlaceName);
				getSchoolList(mSelectedPlaceId);
				break;
			}
		}
	}
	
	Handler mHandler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			// Runs for every message, pairing with the a_2.a(...) call made before each request.
			a_2.a();
			
			switch(msg.what){
				case MSG_GET_SCHOOL_SUCCESS:
					// Each page gets its own list and the string resource it shows when that list
					// is empty.
					mMiddleSchoolFragment.updateSchoolList(mMidSchoolList, getString(R.string.user_modify_school_nomid));
					mHighSchoolFragment.updateSchoolList(mHighSchoolList, getString(R.string.user_modify_school_nohigh));
					break;
				case MSG_GET_SCHOOL_FAIL:
					AppUtil.toastMessage(ModifySchoolActivity.this, "获取学校失败，请稍候再试");
					
					// On failure both pages get fresh empty lists, so schools from a previously
					// chosen region are cleared.
					mMiddleSchoolFragment.updateSchoolList(new ArrayList<School>(), getString(R.string.user_modify_school_nomid));
					mHighSchoolFragment.updateSchoolList(new ArrayList<School>(), getString(R.string.user_modify_school_nohigh));
					break;
				case MSG_MODIFY_SCHOOL_SUCCESS:
					AppUtil.toastMessage(ModifySchoolActivity.this, "修改成功！");
					finish();
					break;
				case MSG_MODIFY_SCHOOL_FAIL:
					AppUtil.toastMessage(ModifySchoolActivity.this, "修改失败，请稍候再试");
					break;
			}
			
			// Returning false lets the Handler's own handleMessage run as well, which does nothing
			// for a plain Handler.
			return false;
		}
	});

	
	// Student Request ------------------------------------
		private void getSchoolList(int placeId){
			a_2.a(this, false, "获取学校列表");
			// The callback methods only store results and post messages, so all view updates
			// happen inside mHandler.
			e cbGetSchool = new e() {
				@Override
				public void onStart() {
				}
	
				@Override
				public void onError(int statusCode) {
					mHandler.sendEmptyMessage(MSG_GET_SCHOOL_FAIL);
	
				}
	
				@SuppressWarnings("unchecked")
	            @Override
				public void onComplete(Object retCode, Map<String, Object> headers) {
					// retCode is parsed from its string form, so a non-numeric code throws
					// NumberFormatException inside the callback.
					if(Integer.parseInt(retCode.toString()) == BaseApi.RETCODE_SUCCESS){
						// The lists are read from the map passed as headers under "mid_school" and
						// "high_school"; a missing key leaves the field null.
						mMidSchoolList = (List<School>) headers.get("mid_school");
						mHighSchoolList = (List<School>) headers.get("high_school");
						mHandler.sendEmptyMessage(MSG_GET_SCHOOL_SUCCESS);
					}else{
						mHandler.sendEmptyMessage(MSG_GET_SCHOOL_FAIL);
					}
				}
			};

			CoreApplication.apiCenter.getSchool(cbGetSchool, placeId);
		}
		
		@Override
		public void onChooseSchool(School school) {
			// Kept in fields so the submit callback can save the school name locally after the
			// server accepts it.
			mSelectedSchoolId = school.getId();
			mSelectedSchoolName = school.getName();
			
			a_2.a(this, false, "提交学校");
			e cbSubmitSchool = new e() {
				@Override
				public void onStart() {
				}
	
				@Override
				public void onError(int statusCode) {
					mHandler.sendEmptyMessage(MSG_MODIFY_SCHOOL_FAIL);
	
				}
	
	            @Override
				public void onComplete(Object retCode) {
					// Local settings change only after the server reports success, so a failure
					// leaves the stored region and school untouched and the screen open.
					if(Integer.parseInt(retCode.toString()) == BaseApi.RETCODE_SUCCESS){
						mUserUtils.setUserPlaceId(mSelectedPlaceId);
						mUserUtils.setUserPlace(mSelectedPlaceName);
						mUserUtils.setUserSchoolId(mSelectedSchoolId);
						mUserUtils.setUserSchool(mSelectedSchoolName);
						mHandler.sendEmptyMessage(MSG_MODIFY_SCHOOL_SUCCESS);
					}else{
						mHandler.sendEmptyMessage(MSG_MODIFY_SCHOOL_FAIL);
					}
				}
	
			};
			
			// Sends whatever region id mSelectedPlaceId holds at this moment, together with the
			// chosen school id.
			CoreApplication.apiCenter.modifyPlaceSchoolGrade(cbSubmitSchool, mSelectedPlaceId, mSelectedSchoolId, 0);
		}

	/**
	 * Serves the fragments in mFragments in list order, and that order decides which tab title
	 * each page gets.
	 */
	class SchoolPagerAdapter extends FragmentPagerAdapter {

        public SchoolPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }
        
        @Override
	    public CharSequence getPageTitle(int position) {
        	// Positions beyond 1 fall back to the superclass title.
        	CharSequence contentTitle = "";
        	switch (position) {
			case 0:
				contentTitle = getString(R.string.tab_middle_school);
				break;
			case 1:
				contentTitle = getString(R.string.tab_high_school);
				break;
			default:
				contentTitle = super.getPageTitle(position);
				break;
			}
        	return contentTitle;
        }
    }

}
