/*
 * Startup screen. onCreate moves legacy login fields from AppConfig into UserPrefs, binds the
 * welcome images, fires config and push setup, and starts this activity as a background Runnable.
 * run() loads the bundled region data into CoreApplication.provinces, creates storage folders and
 * prepares the SQLite schema, then waits 500 ms. After that it always calls enter(), even if setup
 * threw. enter() starts the guide, login or main screen from that worker thread and finishes this
 * activity.
 */
package im.dayi.app.student.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.anchorer.lib.util.Logger;
import com.igexin.sdk.PushManager;
import com.umeng.analytics.MobclickAgent;
import com.minevia.android.common.util.AndroidUtils;
import com.minevia.android.common.util.AppPreferences;
import com.minevia.android.common.util.ImageUtils;
import com.minevia.android.common.util.PushClientIdUploader;

import im.dayi.app.library.utils.JsonUtils;
import im.dayi.app.student.AppConfig;
import im.dayi.app.student.CoreApplication;
import im.dayi.app.student.R;
import im.dayi.app.student.base.BaseActivity;
import im.dayi.app.student.core.AppUtil;
import im.dayi.app.student.exception.DBException;
import im.dayi.app.student.manager.dao.AppDao;
import im.dayi.app.student.manager.prefs.AppManager;
import im.dayi.app.student.manager.prefs.UserPrefs;
import im.dayi.app.student.model.place.City;
import im.dayi.app.student.model.place.District;
import im.dayi.app.student.model.place.Province;
import im.dayi.app.student.module.main.MainFrameActivity;
import im.dayi.app.student.module.main.WelcomeGuideActivity;
import im.dayi.app.student.module.user.account.LoginActivity;

import java.io.File;
import java.util.ArrayList;

/**
 * 应用程序启动类：显示欢迎界面并跳转到主界面和使用介绍界面
 */
public class AppStartAct extends BaseActivity implements Runnable {

	private ImageView mBgImageView;
	private ImageView mUpImageView;
	private ImageView mDownImageView;
	private UserPrefs mUserPrefs;
	private CoreApplication mApplication;
	private AppPreferences mPref;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered with AppManager here; onDestroy hands the activity back through
		// finishActivity.
		AppManager.getAppManager().addActivity(AppStartAct.this);
		setContentView(R.layout.activity_welcome);
		mUserPrefs = UserPrefs.getInstance();
		mApplication = (CoreApplication) getApplication();
		// 原登录信息转移到新的存储处
		AppConfig appConfig = AppConfig.getAppConfig(mApplication);
		// Migration runs only when a legacy token is present. In that case "user.uid" and
		// "user.grade" must hold numeric strings, or the parse calls throw inside onCreate.
		if (!TextUtils.isEmpty(appConfig.get("user.token"))) {
			mUserPrefs.setUserId(Long.parseLong(appConfig
					.get("user.uid")));
			mUserPrefs.setUserToken(appConfig.get("user.token"));
			mUserPrefs.setUserEmail(appConfig.get("user.email"));
			mUserPrefs.setUserNick(appConfig
					.get("user.nickName"));
			mUserPrefs.setUserAccount(appConfig.get("user.mobile"));
			mUserPrefs.setUserMobile(appConfig.get("user.mobile"));
			mUserPrefs
					.setUserAvatar(appConfig.get("user.portrait"));
			mUserPrefs.setUserGrade(Integer.parseInt(appConfig
					.get("user.grade")));
			// The old keys are cleared next, and the empty token makes this block run only once.
			// 清除被转移数据
			AppConfig.getAppConfig(AppStartAct.this).set(
					"user.uid", "0");
			AppConfig.getAppConfig(AppStartAct.this).set(
					"user.token", "");
			AppConfig.getAppConfig(AppStartAct.this).set(
					"user.email", "");
			AppConfig.getAppConfig(AppStartAct.this).set(
					"user.nickName", "");
			AppConfig.getAppConfig(AppStartAct.this).set(
					"user.mobile", "");
			AppConfig.getAppConfig(AppStartAct.this).set(
					"user.portrait", "");
			AppConfig.getAppConfig(AppStartAct.this).set(
					"user.grade", "-1");
		}
		initView();
		initData();
		MobclickAgent.updateOnlineConfig(this);
		MobclickAgent.setDebugMode(true);
	}

	protected void initView() {
		mBgImageView = (ImageView) findViewById(R.id.welcome_bg);
		mUpImageView = (ImageView) findViewById(R.id.welcome_up);
		mDownImageView = (ImageView) findViewById(R.id.welcome_down);
	}

	protected void initData() {
		// mPref must be assigned before the worker thread starts, since enter() reads it at the
		// end of run().
		mPref = AppPreferences.getInstance();
		getEnforceLoginFlag();
		CoreApplication.appServices.getSystemConfig();
		CoreApplication.appServices.getQuestionDefaultConfig();
		// The new thread runs run() below, so parsing, file and database work stay off the UI
		// thread.
		new Thread(this).start();
		initGetui();
	}

	@Override
	public void run() {
		try {
			this.initPlaceData();
			this.createAppFolders();
			initDB();
			// Adds a fixed 500 ms pause after setup so the welcome images stay visible before
			// navigation.
			Thread.sleep(500);
		} catch (Exception e) {
			Logger.e("DYJ", "AppStartAct: run Exception", e);
		} finally {
			// Navigation is in finally, so a failure in place data, folders or the database still
			// leaves the splash screen.
			this.enter();
		}
	}

	// 创建相关目录
	public void createAppFolders() {
		// 创建系统目录
		File dirTemp = new File(AppConfig.getFullPath("/app-service.example/student/sys/"));
		// Each directory is created with mkdirs only when absent, which also builds missing parent
		// folders. The boolean results are ignored.
		if (!dirTemp.exists()) {
			dirTemp.mkdirs();
		}

		// 创建缓存目录
		File dirSys = new File(AppConfig.getFullPath("/service.example/student/caches/"));
		if (!dirSys.exists()) {
			dirSys.mkdirs();
		}

		// 创建日志目录
		File dirLogTemp = new File(AppConfig.getFullPath("/app-service.example/student/log/"));
		if (!dirLogTemp.exists()) {
			dirLogTemp.mkdirs();
		}

		// 创建图片目录
		File dirImageTemp = new File(AppConfig.getFullPath("/app-service.example/student/medias/image/"));
		if (!dirImageTemp.exists()) {
			dirImageTemp.mkdirs();
		}

		// 创建语音目录
		File dirAudioTemp = new File(AppConfig.getFullPath("/app-service.example/student/medias/audio/"));
		if (!dirAudioTemp.exists()) {
			dirAudioTemp.mkdirs();
		}

		// 创建视频目录
		File dirVideoTemp = new File(AppConfig.getFullPath("/app-service.example/student/medias/video/"));
		if (!dirVideoTemp.exists()) {
			dirVideoTemp.mkdirs();
		}
	}
	
	/**
	 * Makes sure the app tables exist, makes sure a sql_ver table records the schema version, then
	 * calls the upgrade to version 2 when the stored version differs.
	 */
	private void initDB() throws DBException {
		String dbFilePath = AppConfig.getDBFilePath();

		
		File f = new File(dbFilePath);
		int sqlVer = 1;
		AppDao dao = AppDao.getInstance();
		String[] createSQLs = AppUtil.create_tables_sql;
		
		// There are three cases. With no database file, the tables are created. If getCount over
		// the listed tables returns 0, the file is deleted and recreated. Otherwise verifyTables
		// checks the existing ones.
		if (!f.exists()) {
			dao.createAppTables(createSQLs);
		} else {
			String[] verifyTables = AppUtil.tables();
			if (dao.getCount(verifyTables) == 0) {
				dao.deleteDB(f.getPath());
				dao.createAppTables(createSQLs);
			} else {
				dao.verifyTables(verifyTables);
			}
		}
		int rc = 0;
		Cursor countCursor = dao.getDBOperator()
				.openQuery(
						"select count(*) as 'count' from sqlite_master where type ='table' and name = 'sql_ver'",
						null);
		// The cursor is read without moving it first, so openQuery must return a cursor already
		// positioned on its row.
		rc = countCursor.getInt(countCursor.getColumnIndex("count"));
		countCursor.close();

		// If sql_ver exists, its first row supplies the version. Otherwise the table is created
		// holding 1, and sqlVer keeps its default of 1, so the upgrade call receives (1, 2).
		if (rc > 0) {
			Cursor cursor = dao.getDBOperator().openQuery("select ver from sql_ver limit 0,1",null);
			sqlVer = cursor.getInt(cursor.getColumnIndex("ver"));
			cursor.close();
		} else {
			dao.getDBOperator().execQuery("CREATE TABLE [sql_ver] ([ver] INT);");
			dao.getDBOperator().execQuery("insert into sql_ver(ver) values (1);");
		}
		
		// 数据库结构升级到版本2
		 if (sqlVer != 2) {
			 AppUtil.sqlUpdate(sqlVer,2);
		 }
	}

	/**
	 * The metadata lookup gates push setup: if the package lookup fails, PushManager is not
	 * initialized and only the stack trace is printed.
	 */
	public void initGetui() {
		String pkgName = getApplicationContext().getPackageName();
		try {
			getPackageManager()
					.getApplicationInfo(
							pkgName,
							PackageManager.GET_META_DATA);
			PushManager.getInstance().initialize(getApplicationContext());
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	public void checkChanelId() {
		PushClientIdUploader.uploadClientId(this);
	}

	private void getEnforceLoginFlag() {
		CoreApplication.appServices.getEnforceLoginFlag();
	}

	/**
	 * Builds a Province → City → District tree from the citys_all.json asset. The shared list is
	 * replaced first, so a parse error leaves only the provinces added before the failure.
	 */
	private void initPlaceData() {
		CoreApplication.provinces = new ArrayList<Province>();
		String provinceJsonString = AndroidUtils.readAssetFile(this, "citys_all.json");
		try {
			// 第一层解析
			JSONArray jsonArrayProvince = JsonUtils.toJSONArray(provinceJsonString);
			int provinceSize = jsonArrayProvince.size();
			for (int i = 0; i < provinceSize; i++) {
				JSONObject jsonObjectProvince = jsonArrayProvince.getJSONObject(i);
				Province province = new Province();
				province.setId(jsonObjectProvince.getInteger("id"));
				province.setName(jsonObjectProvince.getString("name"));

				// 第二层解析
				JSONArray jsonArrayCity = jsonObjectProvince
						.getJSONArray("cities");
				// A missing "cities" or "districts" array is skipped, giving a province with no
				// cities or a city with no districts.
				if (jsonArrayCity != null) {
					int citySize = jsonArrayCity.size();
					for (int j = 0; j < citySize; j++) {
						JSONObject jsonObjectCity = jsonArrayCity.getJSONObject(j);
						City city = new City();
						city.setId(jsonObjectCity.getInteger("id"));
						city.setName(jsonObjectCity.getString("name"));

						// 第三层解析
						JSONArray jsonArrayDistrict = jsonObjectCity
								.getJSONArray("districts");
						if (jsonArrayDistrict != null) {
							int districtSize = jsonArrayDistrict.size();
							for (int k = 0; k < districtSize; k++) {
								JSONObject jsonObjectDistrict = jsonArrayDistrict
										.getJSONObject(k);
								District district = new District();
								district.setId(jsonObjectDistrict.getInteger("id"));
								district.setName(jsonObjectDistrict.getString("name"));
								city.addDistrict(district);
							}
						}
						province.addCity(city);
					}
				}
				CoreApplication.provinces.add(province);
			}

		} catch (Exception e) {
			e.printStackTrace();
			Logger.e("DYJ", "Read Place Data Exception", e);
		}
	}

	/**
	 * 跳转到引导界面、登录界面或主界面
	 */
	private void enter() {
		// 进入应用。如果是第一次启动则进入引导界面；否则在强制登录且未登录时进入登录界面，其余进入主界面
		if (mPref.getBoolean("pref_first_open")) {
			startActivity(new Intent(this, WelcomeGuideActivity.class));
			mPref.set("pref_first_open", false);
		} else {
			boolean hasLoged = mUserPrefs.isLogin();
			boolean prefLoginEnforce = mPref.getBoolean("pref_login_enforce");
			Intent intent = new Intent();
			// Login is shown only when the user is logged out and enforcement is on. For example,
			// a logged-out user without enforcement goes to the main screen. The extra tells the
			// login screen to continue into the main frame.
			if (!hasLoged && prefLoginEnforce) {
				intent.setClass(this, LoginActivity.class);
				intent.putExtra("enterMainFrame", true);
				startActivity(intent);
			} else {
				intent.setClass(this, MainFrameActivity.class);
				startActivity(intent);
			}
		}
		// Finishing removes the splash screen from the back stack after any branch.
		this.finish();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Images are released on stop because the activity finishes right after navigating.
		ImageUtils.releaseImageViewResource(mBgImageView);
		ImageUtils.releaseImageViewResource(mUpImageView);
		ImageUtils.releaseImageViewResource(mDownImageView);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppManager.getAppManager().finishActivity(AppStartAct.this);
	}
}
