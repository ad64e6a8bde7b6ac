/*
 * Lets the user pick a school by finding a region, loading its schools into two tabs, and saving
 * the tapped school with that region. The region comes from the stored place id when positive,
 * from ChoosePlaceActivity when the place row is tapped, or else from one location fix whose
 * province, city and district are sent by name. Each load returns the middle and high school lists
 * in one message, and both tab fragments are refreshed together, with empty lists on failure. A
 * tapped school is sent with the place id and grade 0. Place and school reach UserPrefs only after
 * the service confirms. Every service reply and the location result arrive through one handler,
 * which first hides the progress dialog.
 */
package im.dayi.app.student.module.user.info;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.minevia.android.common.view.viewpagerindicator.PageIndicator;

import im.dayi.app.library.utils.Toaster;
import im.dayi.app.library.view.ProgressDialogs;
import im.dayi.app.student.CoreApplication;
import im.dayi.app.student.R;
import im.dayi.app.student.base.BaseActivity;
import im.dayi.app.student.manager.prefs.UserPrefs;
import im.dayi.app.student.model.School;
import im.dayi.app.student.module.user.place.ChoosePlaceActivity;
import im.dayi.app.student.module.user.school.SchoolListFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 修改学校
 */
public class ModifySchoolActivity extends BaseActivity implements View.OnClickListener,
        SchoolListFragment.SchoolChooseCallback {

    /**
     * Read for the initial place and written only when a school save succeeds.
     */
    private UserPrefs userManager;

    private LinearLayout placeLayout;
    private TextView placeText;

    private PageIndicator tabs;
    private ViewPager pager;
    private FragmentPagerAdapter pagerAdapter;
    private List<Fragment> fragments;
    private SchoolListFragment midSchoolFragment;
    private SchoolListFragment highSchoolFragment;

    /**
     * Request code for ChoosePlaceActivity, matched in onActivityResult.
     */
    private final int placeRequestCode = 1;

    /**
     * Place the saved school belongs to, set from prefs or the place picker; a location fix sets
     * only placeName, so placeId keeps its earlier value, 0 if none was ever set.
     */
    private int placeId;
    private String placeName;

    /**
     * Captured when a school is tapped and written to prefs only once the save message returns.
     */
    private int schoolId;
    private String schoolName;

    private List<School> midSchools;
    private List<School> highSchools;

    /**
     * Load codes go to getSchool, save codes to modifyPlaceSchoolGrade, and msgLocated comes from
     * the location listener; all five must be distinct within this handler.
     */
    private final int msgMidSchoolsLoaded = 11;
    private final int msgSchoolsLoadFailed = 12;

    private final int msgSchoolSaved = 21;
    private final int msgSchoolSaveFailed = 22;

    private final int msgLocated = 31;

    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            ProgressDialogs.hideProgressDialog();
            switch (msg.what) {
                case msgMidSchoolsLoaded:
                    Bundle data = msg.getData();
                    // The load reply carries two serialized lists under "mid_school" and
                    // "high_school"; each fragment gets its list plus the text it shows when the
                    // list is empty.
                    midSchools = (List<School>) data.getSerializable("mid_school");
                    highSchools = (List<School>) data.getSerializable("high_school");
                    midSchoolFragment.updateSchoolList(midSchools, getString(R.string.user_modify_school_nomid));
                    highSchoolFragment.updateSchoolList(highSchools, getString(R.string.user_modify_school_nohigh));
                    break;
                case msgSchoolsLoadFailed:
                    Toaster.show("获取学校失败，请稍候再试");
                    // On failure both tabs are given empty lists with their empty-state texts.
                    midSchoolFragment.updateSchoolList(new ArrayList<School>(), getString(R.string.user_modify_school_nomid));
                    highSchoolFragment.updateSchoolList(new ArrayList<School>(), getString(R.string.user_modify_school_nohigh));
                    break;
                case msgSchoolSaved:
                    // Prefs change only here, so a failed save leaves the stored place and school
                    // as they were.
                    userManager.setUserPlaceId(placeId);
                    userManager.setUserPlace(placeName);
                    userManager.setUserSchoolId(schoolId);
                    userManager.setUserSchool(schoolName);
                    Toaster.show("修改成功！");
                    finish();
                    break;
                case msgSchoolSaveFailed:
                    Toaster.show("修改失败，请稍候再试");
                    break;
                case msgLocated:
                    // All three names are needed. Otherwise the place text stays as it was and no
                    // schools load. The load goes by names with place id 0; the names are kept as
                    // the place name that a chosen school saves.
                    if (!TextUtils.isEmpty(province) && !TextUtils.isEmpty(city) && !TextUtils.isEmpty(district)) {
                        // Province "P", city "C" and district "D" give the place name "P C D".
                        placeName = province + " " + city + " " + district;
                        placeText.setText(placeName);

                        loadSchools(0, province, city, district);
                    }
                    break;
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.user_modify_school);

        // initViewPager creates the fragments the handler updates; replies to this main-thread
        // handler are handled only after onCreate returns.
        initViews();
        initViewPager();
    }

    private void initViews() {
        userManager = UserPrefs.getInstance();

        backIcon = (ImageView) findViewById(R.id.public_ab_general_backicon);
        titleText = (TextView) findViewById(R.id.public_ab_general_title);
        showTitle("学校选择");

        placeLayout = (LinearLayout) findViewById(R.id.user_modifyschool_place_layout);
        placeLayout.setOnClickListener(this);
        placeText = (TextView) findViewById(R.id.user_modifyschool_place);

        String userPlace = userManager.getUserPlace();

        // With no stored place the row shows a prompt to choose one.
        if (TextUtils.isEmpty(userPlace)) {
            placeText.setText("请点击选择地区");
        } else {
            placeText.setText(userPlace);
        }

        int userPlaceId = userManager.getUserPlaceId();
        // A positive stored id loads schools by id; zero or a negative id falls back to locating
        // the user.
        if (userPlaceId > 0) {
            placeId = userPlaceId;
            placeName = userPlace;
            loadSchools(userPlaceId, null, null, null);
        } else {
            locateUser();
        }
    }

    private void initViewPager() {
        // The add order fixes the tabs: index 0 is middle school and 1 is high school, matching
        // getPageTitle.
        fragments = new ArrayList<Fragment>(2);

        midSchoolFragment = new SchoolListFragment();
        midSchoolFragment.setCallback(this);
        fragments.add(midSchoolFragment);

        highSchoolFragment = new SchoolListFragment();
        highSchoolFragment.setCallback(this);
        fragments.add(highSchoolFragment);

        pager = (ViewPager) findViewById(R.id.user_modifyschool_pager);
        tabs = (PageIndicator) findViewById(R.id.user_modifyschool_tabs);

        pagerAdapter = new SchoolPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(pagerAdapter);
        tabs.setViewPager(pager);
    }


    /**
     * Written by the location callback and read by the msgLocated case; they stay null until a
     * usable fix arrives.
     */
    private String province;
    private String city;
    private String district;

    private void locateUser(){
        LocationManagerProxy locationManagerProxy = LocationManagerProxy.getInstance(this);
        locationManagerProxy.requestLocationData("lbs", -1, 15, new AMapLocationListener() {
                    @Override
                    public void onLocationChanged(AMapLocation aMapLocation) {
                        if (aMapLocation != null
                                && aMapLocation.getAMapException().getErrorCode() == 0) {
                            province = aMapLocation.getProvince();//获取省份
                            city = aMapLocation.getCity();//获取城市
                            district = aMapLocation.getDistrict();//获取区县
                            // The three fields are set before posting, so the handler reads
                            // complete values on the main thread.
                            handler.sendEmptyMessage(msgLocated);
                        }
                    }

                    @Override
                    public void onLocationChanged(Location location) {

                    }

                    @Override
                    public void onStatusChanged(String s, int i, Bundle bundle) {

                    }

                    @Override
                    public void onProviderEnabled(String s) {

                    }

                    @Override
                    public void onProviderDisabled(String s) {

                    }
                }
        );
        // GPS is switched off on the proxy after the request is made.
        locationManagerProxy.setGpsEnable(false);
    }

    @Override
    public void onClick(View v) {
        if (v == placeLayout) {
            Intent intent = new Intent(this, ChoosePlaceActivity.class);
            startActivityForResult(intent, placeRequestCode);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick leaves the current place and school lists unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case placeRequestCode:
                    // A missing extra gives place id 0.
                    placeId = data.getIntExtra("placeId", 0);
                    placeName = data.getStringExtra("placeName");
                    placeText.setText(placeName);
                    // Reloads by id alone, with no province, city or district names.
                    loadSchools(placeId, null, null, null);
                    break;
            }
        }
    }

    private void loadSchools(int placeId, String province, String city, String district) {
        ProgressDialogs.showProgressDialog(this, false, "正在加载");
        CoreApplication.appServices.getSchool(placeId, province, city, district, handler, msgMidSchoolsLoaded, msgSchoolsLoadFailed);
    }

    @Override
    public void onChooseSchool(School school) {
        // Id and name are kept in fields so the handler can store them when the save succeeds.
        schoolId = school.getId();
        schoolName = school.getName();
        ProgressDialogs.showProgressDialog(this, false, "提交学校");
        // Grade is sent as 0, and the place id sent is the current field value.
        CoreApplication.appServices.modifyPlaceSchoolGrade(placeId, schoolId, 0, handler, msgSchoolSaved, msgSchoolSaveFailed);
    }


    class SchoolPagerAdapter extends FragmentPagerAdapter {

        public SchoolPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Positions index straight into fragments, and getCount returns its size, 2.
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            CharSequence title;
            // Positions 0 and 1 get the middle and high school titles; any other position uses the
            // superclass default.
            switch (position) {
                case 0:
                    title = getString(R.string.tab_middle_school);
                    break;
                case 1:
                    title = getString(R.string.tab_high_school);
                    break;
                default:
                    title = super.getPageTitle(position);
            }
            return title;
        }
    }
}
