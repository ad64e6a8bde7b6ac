/*
 * Locates the user with the AMap network location provider, loads recommended teachers for the
 * resulting province and city, and lets the user select teachers and follow them in one batch
 * request. The location callback and the network results all report as messages to one Handler,
 * which hides the progress dialog and chooses the next step. The flow is: locate, load the list,
 * show the list or the empty view, follow, then leave. Picking a place in ChoosePlaceActivity
 * replaces provinceName and cityName and reloads the list. Leaving through skip, back or a
 * successful follow opens the main frame only when the "des" launch extra is "main".
 */
package im.dayi.app.student.module.teacher;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;

import im.dayi.app.library.utils.Toaster;
import im.dayi.app.library.view.ProgressDialogs;
import im.dayi.app.student.CoreApplication;
import im.dayi.app.student.R;
import im.dayi.app.student.base.BaseActivity;
import im.dayi.app.student.model.TeacherModel;
import im.dayi.app.student.module.main.MainFrameActivity;
import im.dayi.app.student.module.teacher.adapter.TeacherRecommendAdapter;
import im.dayi.app.student.module.user.place.ChoosePlaceActivity;

import java.util.List;

public class TeacherRecommendActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    //Views
    private ListView listView;
    /**
     * Shown in place of the list when no teachers come back.
     */
    private LinearLayout emptyLayout;
    private RelativeLayout placeLayout;
    private TextView placeText;
    /**
     * Shows how many teachers are selected, redrawn by showSelectedCount.
     */
    private TextView selectCountText;
    private TextView submitButton, skipButton;
    
    //关注老师列表
    private List<TeacherModel> teachers, recommendedTeachers;
    /**
     * Created anew for each non-empty list and null until then, so submit and item clicks do
     * nothing before a list has loaded.
     */
    private TeacherRecommendAdapter teacherAdapter;
    
    //传递相关
    private Activity hostActivity;
    /**
     * Request code for ChoosePlaceActivity, matched again in onActivityResult.
     */
    private final int REQUEST_PLACE = 0x0b;
    
    //地区相关
    private String provinceName, cityName;
    /**
     * Kept so onDestroy can remove the listener and destroy the proxy.
     */
    private LocationManagerProxy locationManager;
    private AMapLocationListener locationListener;
    
    //页面入口来源
    private String source = "main";
    
    //消息类型
    private final int MSG_LOCATION_OK = 1;
    /**
     * Both the location listener and the app service calls report back with these ids, and each id
     * is handled by one case in handler.
     */
    private final int MSG_LOCATION_FAILED = 2;
    private final int MSG_TEACHERS_LOADED = 3;
    private final int MSG_TEACHERS_EMPTY = 4;
    private final int MSG_FOLLOW_OK = 5;
    private final int MSG_FOLLOW_FAILED = 6;
    
    /*********************************************************************************************************************/
    /*********************************************************************************************************************/
    /***************************************************** Create Methods ************************************************/
    /*********************************************************************************************************************/
    /*********************************************************************************************************************/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.teacher_recommend);
        
        /*********************************** 变量初始化 ***********************************/
        hostActivity = this;
        
        // Views are bound before locating, because the location callback writes placeText.
        bindViews();
        // The list is not loaded here; it loads only once a location success or failure message
        // arrives.
        locateUser();
    }
    
    private void bindViews(){
        backIcon = (ImageView)findViewById(R.id.public_ab_general_backicon);
        titleText = (TextView)findViewById(R.id.public_ab_general_title);
        
        placeLayout = (RelativeLayout)findViewById(R.id.teacher_recommend_location_layout);
        placeText = (TextView)findViewById(R.id.teacher_recommend_location);
        listView = (ListView)findViewById(R.id.teacher_recommend_list);
        emptyLayout = (LinearLayout)findViewById(R.id.teacher_recommend_empty_layout);
        selectCountText = (TextView)findViewById(R.id.teacher_recommend_select_count);
        submitButton = (TextView)findViewById(R.id.teacher_recommend_btn_submit);
        skipButton = (TextView)findViewById(R.id.teacher_recommend_btn_skip);
        
        // showTitle and setBackListener come from BaseActivity; backIcon is bound just above so
        // the back click reaches onClick.
        showTitle("关注答疑老师");
        setBackListener(this);
        placeLayout.setOnClickListener(this);
        skipButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        
        // Overwrites the "main" default; without a "des" extra, source becomes null and finishPage
        // then skips the main frame.
        this.source = getIntent().getStringExtra("des");
    }
    
    //***************************************************************************************
    //********************************** Locate Methods *************************************
    //***************************************************************************************
    
    //开启定位
    private void locateUser(){
        locationManager = LocationManagerProxy.getInstance(this);
        
        // 请求定位
        locationManager.requestLocationData(
            "lbs",             // 定位Provider
            -1,                // 最小定位间隔
            15,                // 最小定位距离（米）
            locationListener = new AMapLocationListener() {
                @Override
                public void onLocationChanged(AMapLocation location) {
                    // Success means a non-null location whose error code is 0; anything else posts
                    // the failure message.
                    if (location != null && location.getAMapException().getErrorCode() == 0) {
                        provinceName = location.getProvince();
                        cityName = location.getCity();
                        String districtName = location.getDistrict();
                        
                        // Province P, city C and district D display as "P-C-D"; the district is
                        // only displayed, and the list request uses province and city.
                        String fullAddr = provinceName + "-" + cityName + "-" + districtName;
                        placeText.setText(fullAddr);
                        // The load is started from handleMessage rather than from inside the
                        // listener.
                        handler.sendEmptyMessage(MSG_LOCATION_OK);
                    }else{
                        handler.sendEmptyMessage(MSG_LOCATION_FAILED);
                    }
                }
                // The remaining listener callbacks are left empty.
                @Override
                public void onLocationChanged(Location location) {}@Override
                public void onStatusChanged(String provider, int status, Bundle extras) {}@Override
                public void onProviderEnabled(String provider) {}@Override
                public void onProviderDisabled(String provider) {}
            }
        );

        // GPS is turned off, so the request relies on the "lbs" provider only.
        locationManager.setGpsEnable(false);// 不使用gps定位
    }
    
    //***************************************************************************************
    //***************************** Net Callback Methods ************************************
    //***************************************************************************************
    
    private void loadRecommendTeachers(){
        // The dialog is hidden by handler when the next message of any kind arrives.
        ProgressDialogs.showProgressDialog(hostActivity, false, "正在获取");//显示等待
        // The service answers with MSG_TEACHERS_LOADED carrying a list in msg.obj, or with
        // MSG_TEACHERS_EMPTY.
        CoreApplication.appServices.getRegisterRecommendTeacherList(provinceName, cityName, handler, MSG_TEACHERS_LOADED, MSG_TEACHERS_EMPTY);
    }
    
    //***************************************************************************************
    //******************************* Change Methods ****************************************
    //***************************************************************************************
    
    //显示老师列表
    private void showTeachers(boolean hasTeachers){
        if (hasTeachers){
            recommendedTeachers = teachers;
            // A new adapter is built for each load, so selections made before a place change are
            // dropped.
            teacherAdapter = new TeacherRecommendAdapter(this, recommendedTeachers);
            listView.setAdapter(teacherAdapter);
            listView.setVisibility(View.VISIBLE);
            listView.setOnItemClickListener(this);
            
            emptyLayout.setVisibility(View.GONE);
            // The count comes from the new adapter's own state, so any teachers it starts as
            // selected are counted immediately.
            showSelectedCount(teacherAdapter.getSelectedCount());
        }else{
            listView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
            showSelectedCount(0);
        }
    }
    
    //显示选中老师人数
    private void showSelectedCount(int selectedCount){
        // The count is wrapped in a red font tag, and Html.fromHtml turns that markup into styled
        // text.
        String newTip = "您选择关注了<font color='#ff4b47'>" + selectedCount + "</font>个老师";
        selectCountText.setText(Html.fromHtml(newTip));
    }
    
    /*********************************************************************************************************************/
    /*********************************************************************************************************************/
    /*************************************************** Listener Methods *************************************************/
    /*********************************************************************************************************************/
    /*********************************************************************************************************************/
    @Override
    public void onClick(View v) {
        // Skip and the title bar back icon leave the same way, through finishPage.
        if (v == skipButton || v == backIcon){
            finishPage();
        }else if (v == submitButton){
            followSelectedTeachers();
        }else if (v == placeLayout){
            Intent intent = new Intent(this, ChoosePlaceActivity.class);
            startActivityForResult(intent, REQUEST_PLACE);
        }
    }
    
    private void followSelectedTeachers(){
        // With no list shown yet, submit does nothing at all.
        if (teacherAdapter != null){
            int selectedCount = teacherAdapter.getSelectedCount();
            
            if (selectedCount <= 0){
                Toaster.show("请选择要关注的老师");
            }else{
                // The id string comes from the adapter and is passed to the service unchanged,
                // together with the "on" flag.
                String selectedTeacherIds = teacherAdapter.getSelectedTeacherIds();
                
                ProgressDialogs.showProgressDialog(hostActivity, false, "正在关注");//显示等待
                // Success closes the page through MSG_FOLLOW_OK; failure keeps it open so the user
                // can retry.
                CoreApplication.appServices.batchFollowTeacher(selectedTeacherIds, "on", handler, MSG_FOLLOW_OK, MSG_FOLLOW_FAILED);
            }
        }
    }
    
    //选择地区界面跳转
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // A canceled place pick leaves the place and the list unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            case REQUEST_PLACE:
                // Replaces the located values so the reload uses the picked province and city.
                provinceName = intent.getStringExtra("provinceName");
                cityName = intent.getStringExtra("cityName");
                String placeName = intent.getStringExtra("placeName");
                placeText.setText(placeName);
                loadRecommendTeachers();
                break;
            }
        }
    }
    
    private void finishPage(){
        // Only when opened with "main" does it go to the main frame; other sources (or none) just close.
        if ("main".equals(source)){
            startActivity(new Intent(this, MainFrameActivity.class));
        }
        finish();
    }
    
    //列表Item点击
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (teacherAdapter != null){
            // The adapter toggles the row's selection, and the count text is refreshed right
            // after.
            teacherAdapter.clickItem(position);
            showSelectedCount(teacherAdapter.getSelectedCount());
        }
    }
    
    /*********************************************************************************************************************/
    /*********************************************************************************************************************/
    /***************************************************** Handlers ******************************************************/
    /*********************************************************************************************************************/
    /*********************************************************************************************************************/
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // Runs for every message, including location results that were never preceded by a
            // dialog.
            ProgressDialogs.hideProgressDialog();
            switch (msg.what) {
            //定位成功，则直接开始加载
            case MSG_LOCATION_OK:
                loadRecommendTeachers();;
                break;
                
            //定位失败，提示用户并直接加载
            case MSG_LOCATION_FAILED:
                // Still loads the list, with whatever province and city are set: null if nothing
                // was located or picked before.
                placeText.setText("定位失败，设置您的所在地推荐最优老师");
                loadRecommendTeachers();
                break;
            
            //老师列表数据加载完成    
            case MSG_TEACHERS_LOADED:
                // Unchecked cast: the service is expected to put a List<TeacherModel> in msg.obj
                // for this id.
                teachers = (List<TeacherModel>)msg.obj;
                // A null or empty list is treated the same as MSG_TEACHERS_EMPTY.
                if (teachers != null && teachers.size() > 0){
                    showTeachers(true);
                }else{
                    showTeachers(false);
                }
                break;
                
            //老师列表数据加载失败    
            case MSG_TEACHERS_EMPTY:
                showTeachers(false);
                break;
                
            //关注老师成功
            case MSG_FOLLOW_OK:
                Toaster.show("关注成功！");
                finishPage();
                break;
                
            //关注老师失败
            case MSG_FOLLOW_FAILED:
                Toaster.show("关注失败，请稍后再试！");
                break;
                
            default:
                break;
            }
            // Returning false lets the Handler's own handleMessage run after this callback.
            return false;
        }
    });
    
    /**************************************************************************
     ****************************** 生命周期方法 ******************************
     **************************************************************************/
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the listener and then clearing pending messages keeps callbacks from reaching
        // views after the activity is gone.
        locationManager.removeUpdates(locationListener);
        locationManager.destroy();
        handler.removeCallbacksAndMessages(null);
        hostActivity = null;
    }

}
