/*
 * Registration step that recommends teachers for the user's region and lets them follow a
 * selection in one request. onCreate reads the optional "des" extra, then requests a network
 * location; the listener fills mProvince and mCity and posts a message. Either location outcome
 * leads to getTeacherList with whatever province and city are set. Request callbacks only store
 * data in mTempTeacherList and post message codes, and mHandler applies them to the views. Picking
 * a place in ChoosePlaceActivity replaces province and city and fetches again. Follow success,
 * skip and back all end in enterApp.
 */
package im.dayi.app.student.module.user.register;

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
import com.minevia.android.common.b.g;
import com.minevia.android.common.view.b_2;

import im.dayi.app.student.CoreApplication;
import im.dayi.app.student.R;
import im.dayi.app.student.base.BaseActivity;
import im.dayi.app.student.core.AppUtil;
import im.dayi.app.student.core.UserUtils;
import im.dayi.app.student.manager.webapi.BaseApi;
import im.dayi.app.student.model.TeacherModel;
import im.dayi.app.student.module.main.MainFrameActivity;
import im.dayi.app.student.module.teacher.adapter.TeacherRecommendListAdapter;
import im.dayi.app.student.module.user.place.ChoosePlaceActivity;

import java.util.List;
import java.util.Map;

/**
 * 老师推荐：Activity类
 * 
 */
public class TeacherRecommendActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	/* 传递参数标识 */
	private final int REQUEST_CODE_CHOOSE_PLACE = 11; // 请求码 选择地区

	/* 界面控件 */
	private RelativeLayout mLocationLayout;
	/**
	 * Shows "province-city-district" after location succeeds, a failure prompt after it fails, or
	 * the place name returned by the place picker.
	 */
	TextView mLocationView;
	private ListView mTeacherListView;
	private LinearLayout mEmptyLayout;
	
	private TextView mCountView;
	private TextView mSubmitBtn;
	private TextView mSkipBtn;
	
	/* 成员变量 */
	private Activity mActivity;
	private UserUtils mUserUtils;
	
	private List<TeacherModel> mTeacherList;
	private TeacherRecommendListAdapter mTeacherListAdapter;
	/**
	 * Null until location succeeds or a place is chosen; passed unchanged to the recommendation
	 * request.
	 */
	String mProvince;
	String mCity;
	
	/**
	 * Defaults to "main" and is replaced only by a non-null "des" extra, so enterApp's equals call
	 * never sees null.
	 */
	private String mDes = "main";
	
	/* Handler消息 */
	private final int MSG_LOCATION_SUCCESS = 1;
	/**
	 * Every request or location callback maps its outcome to exactly one of these codes.
	 */
	private final int MSG_LOCATION_FAIL = 2;
	private final int MSG_TEACHER_LIST_SUCCESS = 3;
	private final int MSG_TEACHER_LIST_FAIL = 4;
	private final int MSG_FOLLOW_SUCCCESS = 5;
	private final int MSG_FOLLOW_FAIL = 6;

	Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Called with no arguments for every message, location results included, before the
			// switch.
			b_2.a();
			switch (msg.what) {
			case MSG_LOCATION_SUCCESS:
				getTeacherList();
				break;

			case MSG_LOCATION_FAIL:
				// Location failure still fetches a list, using whatever province and city are set,
				// which is null on the first run.
				mLocationView.setText("定位失败，设置您的所在地推荐最优老师");
				getTeacherList();
				break;

			case MSG_TEACHER_LIST_SUCCESS:
				displayTeacherList(true);
				break;

			case MSG_TEACHER_LIST_FAIL:
				displayTeacherList(false);
				break;

			case MSG_FOLLOW_SUCCCESS:
				AppUtil.toastMessage(TeacherRecommendActivity.this, "关注成功！");
				enterApp();
				break;

			case MSG_FOLLOW_FAIL:
				AppUtil.toastMessage(TeacherRecommendActivity.this, "关注失败，请稍后再试！");
				break;
			}
			return false;
		}
	});
	/**
	 * Written by the list request callback and read by displayTeacherList; holds a non-empty list
	 * whenever MSG_TEACHER_LIST_SUCCESS is posted.
	 */
	List<TeacherModel> mTempTeacherList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.teacher_recommend);

		mActivity = this;

		init();
		// Runs after init because the listener writes mLocationView and posts to mHandler.
		initLocation();
	}

	private void init() {
		mUserUtils = UserUtils.getInstance();
		
		mAbBackView = (ImageView) findViewById(R.id.public_ab_general_backicon);
		mAbTitleView = (TextView) findViewById(R.id.public_ab_general_title);

		mLocationLayout = (RelativeLayout) findViewById(R.id.teacher_recommend_location_layout);
		mLocationView = (TextView) findViewById(R.id.teacher_recommend_location);
		mTeacherListView = (ListView) findViewById(R.id.teacher_recommend_list);
		mEmptyLayout = (LinearLayout) findViewById(R.id.teacher_recommend_empty_layout);
		
		mCountView = (TextView) findViewById(R.id.teacher_recommend_select_count);
		mSubmitBtn = (TextView) findViewById(R.id.teacher_recommend_btn_submit);
		mSkipBtn = (TextView) findViewById(R.id.teacher_recommend_btn_skip);

		initMenuActionbar("关注答疑老师");
		setBackListener(this);

		mLocationLayout.setOnClickListener(this);
		mSkipBtn.setOnClickListener(this);
		mSubmitBtn.setOnClickListener(this);
		
		String des = getIntent().getStringExtra("des");
		if (des != null) {
			mDes = des;
		}
	}

	private void initLocation() {
		LocationManagerProxy locationManager = LocationManagerProxy
				.getInstance(TeacherRecommendActivity.this);
		locationManager.requestLocationData(
				"lbs", -1L, 15.0F,
				new AMapLocationListener() {

					@Override
					public void onLocationChanged(Location loc) {
					}

					@Override
					public void onProviderDisabled(String provider) {
					}

					@Override
					public void onProviderEnabled(String provider) {
					}

					@Override
					public void onStatusChanged(String provider,
							int status, Bundle extras) {
					}

					@Override
					public void onLocationChanged(
							AMapLocation loc) {
						// Success needs a non-null location with error code 0; for example
						// province A, city B and district C display as "A-B-C".
						if (loc != null
								&& loc.getAMapException().getErrorCode() == 0) {
							mProvince = loc.getProvince();
							mCity = loc.getCity();
							String district = loc.getDistrict();
							String location = mProvince + "-"
									+ mCity + "-" + district;
							mLocationView.setText(location);

							mHandler.sendEmptyMessage(MSG_LOCATION_SUCCESS);
						} else {
							// 定位失败
							mHandler.sendEmptyMessage(MSG_LOCATION_FAIL);
						}
					}
				});
		locationManager.setGpsEnable(false);
	}

	/**
	 * Can run several times, after a location result and after each place choice; onError, a
	 * non-success code, or a missing or empty "teacher_list" all post MSG_TEACHER_LIST_FAIL.
	 */
	final void getTeacherList() {
		b_2.a(mActivity, false, "获取推荐老师");

		CoreApplication.apiCenter.getRegisterRecommendTeacherList(new g() {

			@Override
			public void onError(int error) {
				mHandler.sendEmptyMessage(MSG_TEACHER_LIST_FAIL);
			}

			@SuppressWarnings("unchecked")
			@Override
			public void onComplete(Object o, Map<String, Object> map) {
				int retCode = Integer.parseInt(o.toString());
				if (retCode == BaseApi.RETCODE_SUCCESS) {
					mTempTeacherList = (List<TeacherModel>) map.get("teacher_list");
					if (mTempTeacherList != null && mTempTeacherList.size() > 0) {
						mHandler.sendEmptyMessage(MSG_TEACHER_LIST_SUCCESS);
					} else {
						mHandler.sendEmptyMessage(MSG_TEACHER_LIST_FAIL);
					}
				} else {
					mHandler.sendEmptyMessage(MSG_TEACHER_LIST_FAIL);
				}
			}

			@Override
			public void onStart() {
			}
		}, mProvince, mCity);
	}
	
	/**
	 * On success a new adapter replaces any earlier one, so selections made before a refetch are
	 * dropped and the count is taken from the new adapter; on failure the list is hidden, the
	 * empty layout shown and the count reset to 0.
	 */
	final void displayTeacherList(boolean isSuccess){
		if(isSuccess){
			mTeacherList = mTempTeacherList;
			
			// 显示推荐老师列表
			mTeacherListAdapter = new TeacherRecommendListAdapter(this, mTeacherList);
			mTeacherListView.setAdapter(mTeacherListAdapter);
			mTeacherListView.setVisibility(View.VISIBLE);
			mTeacherListView.setOnItemClickListener(this);
			
			// 隐藏空界面
			mEmptyLayout.setVisibility(View.GONE);
			
			displayCountView(mTeacherListAdapter.getSelectedCount());
		}else{
			mTeacherListView.setVisibility(View.GONE);
			mEmptyLayout.setVisibility(View.VISIBLE);
			
			displayCountView(0);
		}
	}
	
	private void displayCountView(int count){
		// The count sits inside a red font tag rendered by Html.fromHtml; a count of 3 shows the
		// sentence with "3" in red.
		String content = "你选择关注了<font color='#ff4b47'>"+count+"</font>个老师";
		mCountView.setText(Html.fromHtml(content));
	}

	@Override
	public void onClick(View v) {
		// The back icon, routed here by setBackListener(this), leaves the screen the same way as
		// skip.
		if(v == mSkipBtn || v == mAbBackView){
			enterApp();
		}else if(v == mSubmitBtn){
			batchFollow();
		}else if (v == mLocationLayout) {
			startActivityForResult(new Intent(TeacherRecommendActivity.this, ChoosePlaceActivity.class), REQUEST_CODE_CHOOSE_PLACE);
		} 
	}
	
	/**
	 * Does nothing until a list has loaded; with none selected it only shows a prompt, otherwise
	 * it sends the adapter's selected teacher IDs with "on". Failure shows a toast and keeps the
	 * screen open.
	 */
	private void batchFollow(){
		if(mTeacherListAdapter != null){
			if(mTeacherListAdapter.getSelectedCount() <= 0){
				AppUtil.toastMessage(TeacherRecommendActivity.this, "请选择要关注的老师");
			}else{
				String ids = mTeacherListAdapter.getSelectedTeacherIds();
				
				b_2.a(mActivity, false, "正在关注");
				
				CoreApplication.apiCenter.batchFollowTeacher(new g() {
					
					@Override
					public void onStart() {}
					
					@Override
					public void onError(int error) {
						mHandler.sendEmptyMessage(MSG_FOLLOW_FAIL);
					}
					
					@Override
					public void onComplete(Object o) {
						int retCode = Integer.parseInt(o.toString());
						if(retCode == BaseApi.RETCODE_SUCCESS){
							mHandler.sendEmptyMessage(MSG_FOLLOW_SUCCCESS);
						}else{
							mHandler.sendEmptyMessage(MSG_FOLLOW_FAIL);
						}
					}
				}, ids, "on");
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK from the place picker counts; its provinceName, cityName and placeName
		// extras replace the current location before refetching.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_CHOOSE_PLACE:
				mProvince = data.getStringExtra("provinceName");
				mCity = data.getStringExtra("cityName");
				mLocationView.setText(data.getStringExtra("placeName"));
				
				getTeacherList();
				break;
			}
		}
	}
	
	final void enterApp(){
		// Only "main" opens MainFrameActivity; any other destination just finishes and returns to
		// the caller.
		if(mDes.equals("main")){
			startActivity(new Intent(TeacherRecommendActivity.this, MainFrameActivity.class));
		}
		
		finish();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if(mTeacherListAdapter != null){
			// Hands the tap to the adapter, then re-reads its selected count so the header stays
			// in step.
			mTeacherListAdapter.clickItem(position);
			displayCountView(mTeacherListAdapter.getSelectedCount());
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mActivity = null;
	}
}
