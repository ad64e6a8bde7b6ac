/*
 * Shows the signed-in user's profile (nickname, avatar, account, school, grade) and lets each part
 * be edited or the user log out. onCreate binds the views and asks apiCenter for fresh user data;
 * every server callback reports its outcome by posting a message code to mHandler, which updates
 * the views from the cached UserUtils values. Changing the avatar takes a chain of screens: a
 * popup offers album or camera, the chosen image's path is put in mApplication.mImagePath,
 * PhotoEditAct is started for a result, and the returned file is uploaded. Nickname, school and
 * password edits run in other screens, and onResume redraws the profile when they return.
 */
package im.dayi.app.student.module.user;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.minevia.android.common.b.e;
import com.minevia.android.common.c.b_2;
import com.minevia.android.common.c.j;
import com.minevia.android.common.c.k;
import com.minevia.android.common.c.x;
import com.minevia.android.common.view.a_2;

import im.dayi.app.student.CoreApplication;
import im.dayi.app.student.R;
import im.dayi.app.student.activity.PhotoEditAct;
import im.dayi.app.student.activity.RegisterAct;
import im.dayi.app.student.base.BaseSherlockActionbarActivity;
import im.dayi.app.student.core.AppUtil;
import im.dayi.app.student.core.UserUtils;
import im.dayi.app.student.manager.webapi.BaseApi;

import java.io.File;

public class UserInfoActivity extends BaseSherlockActionbarActivity implements View.OnClickListener{
	
	//////// 布局 ////////
	
	// AvatarLayout
	private RelativeLayout mAvatarLayout;
	/**
	 * Package-private, unlike most view fields, like mGradeView below.
	 */
	ImageView mAvatarView;
	// NickLayout
	private RelativeLayout mNickLayout;
	private TextView mNickView;
	// AccountLayout
	private RelativeLayout mAccountLayout;
	private TextView mAccountView;
	// SchoolLayout
	private RelativeLayout mSchoolLayout;
	private TextView mSchoolView;
	private RelativeLayout mGradeLayout;
	TextView mGradeView;
	// 修改密码和退出
	private TextView mModifyPwView;
	private TextView mLogoutView;
	
	CoreApplication mApplication;
	UserUtils mUserUtils;
	
	DisplayImageOptions mImageOptions;
	ImageLoader mImageLoader;

	// 修改头像本布局 ---> Start
	// PopupWindow
	private PopupWindow mPopupWindow;
	private RelativeLayout mPopParentLayout;	// 有动画
	// 本地图片
	private TextView mPopFromAlbumView;		// 从相册选择
	private TextView mPopFromCameraView;		// 直接拍照
	
	public static final int SCHOOL_CHOICE = 0x0041;
	// 修改头像本布局 ----> End
	
	///////// 变量  /////////
	private final int REQUESTCODE_TAKE_PHOTO = 0x0010;
	/**
	 * onActivityResult switches on these codes, so each must stay distinct; REQUESTCODE_AVATAR
	 * marks the return from PhotoEditAct.
	 */
	private final int REQUESTCODE_SELECT_IMAGE = 0x0011;
	private final int REQUESTCODE_AVATAR = 0x0003;
	private final int REQUESTCODE_BIND_MOBILE = 0x0020;


	/**
	 * Message codes read by mHandler; -9 is used as a literal in syncLogout and is not declared
	 * here.
	 */
	final int STATUS_FAILED = -1;
	private final int MSG_GETUSER_SUCCESS = 2;
	private final int MSG_AVATAR_SUCCESS = 11;
	private final int MSG_AVATAR_FAIL = 12;
	private final int MSG_GRADE_SUCCESS = 21;
	private final int MSG_GRADE_FAIL = 22;


	/**
	 * 对Message内容做统一处理
	 */
	Handler mHandler = new Handler(){
		
		// The Handler is built with the activity and has no Looper argument, so handleMessage runs
		// on the thread that created the activity.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Runs before the switch for every message code, including codes that match no case.
			a_2.a();
			
			switch(msg.what){
			case STATUS_FAILED:
				AppUtil.toastMessage(mApplication, getString(R.string.save_the_information_failure), Toast.LENGTH_SHORT);
				break;
			// Only syncLogout's onError sends this code.
			case -9:	// 网络连接错误
				b_2.e(mApplication,	mApplication.getString(R.string.network_connection_error));
				break;
			case MSG_GETUSER_SUCCESS:
				setUserInfo();
				break;
			case MSG_AVATAR_SUCCESS:
				// Reloads the avatar from the URL cached in UserUtils, not from the local file
				// that was uploaded.
				mImageLoader.displayImage(mUserUtils.getUserAvatar(), mAvatarView, 
						mImageOptions);
				AppUtil.toastMessage(UserInfoActivity.this, "修改头像成功");
				break;
			case MSG_AVATAR_FAIL:
				AppUtil.toastMessage(UserInfoActivity.this, "上传头像失败，请稍候再试");
				break;
			case MSG_GRADE_SUCCESS:
				// Shows the grade text cached in UserUtils, not the id that was sent.
				mGradeView.setText(mUserUtils.getUserGradeStr());
				AppUtil.toastMessage(UserInfoActivity.this, "修改年级成功");
				break;
			case MSG_GRADE_FAIL:
				AppUtil.toastMessage(UserInfoActivity.this, "年级修改失败，请稍候再试");
				break;
			default:
				break;
			}
		}
		
	};
	
	
	/**
	 * initLayoutAndTool must run first because getUserInfo reads mApplication.apiCenter, and its
	 * callback posts to mHandler, which uses the fields set there.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userinfo);
		
		initLayoutAndTool();
		getUserInfo();
	}

	/**
	 * Also registers this activity as click listener on all seven rows; the popup's views get
	 * their listeners later, each time the popup is built.
	 */
	private void initLayoutAndTool(){
		mApplication = (CoreApplication) getApplication();
		mImageLoader = ImageLoader.getInstance();
		mImageOptions = AppUtil.roundOption();
		mUserUtils = UserUtils.getInstance();
		
		setAbTitle("个人设置");
		
		mAvatarLayout = (RelativeLayout) findViewById(R.id.userinfo_avatar_layout);
		mAvatarView = (ImageView) findViewById(R.id.userinfo_avatar);
		mNickLayout = (RelativeLayout) findViewById(R.id.userinfo_nick_layout);
		mNickView = (TextView) findViewById(R.id.userinfo_nick);
		mAccountLayout = (RelativeLayout) findViewById(R.id.userinfo_account_layout);
		mAccountView = (TextView) findViewById(R.id.userinfo_account);
		mSchoolLayout = (RelativeLayout) findViewById(R.id.userinfo_school_layout);
		mSchoolView = (TextView) findViewById(R.id.userinfo_school);
		mGradeLayout = (RelativeLayout) findViewById(R.id.userinfo_grade_layout);
		mGradeView = (TextView) findViewById(R.id.userinfo_grade);
		mModifyPwView  = (TextView) findViewById(R.id.userinfo_modify_pw);
		mLogoutView = (TextView) findViewById(R.id.userinfo_logout);
		
		mAvatarLayout.setOnClickListener(this);
		mNickLayout.setOnClickListener(this);
		mAccountLayout.setOnClickListener(this);
		// setUserInfo may remove this listener again once an account is bound.
		mGradeLayout.setOnClickListener(this);
		mSchoolLayout.setOnClickListener(this);
		mModifyPwView.setOnClickListener(this);
		mLogoutView.setOnClickListener(this);
		
	}

	/**
	 * Redraws from the cached UserUtils values, so changes made while ModifyNickActivity,
	 * ModifySchoolActivity or another screen was open appear on return.
	 */
	@Override
	protected void onResume() {
		super.onResume();
        
		setUserInfo();
	}
	
	/**
	 * Finds the clicked view by reference equality with the fields. Until the avatar popup has
	 * been shown, the popup fields are null and can never match a clicked view.
	 */
	@Override
	public void onClick(View v) {
		Intent intent = null;
		if( v == mAvatarLayout){
			/**
			 * 修改头像
			 */
			View contentView = LayoutInflater.from(this).inflate(R.layout.pop_user_modify_avatar, null);
			// A new popup and new child views are built on every avatar click, and the popup
			// fields are replaced each time.
			mPopupWindow = new PopupWindow(contentView,LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,false);
			mPopupWindow.setBackgroundDrawable(new BitmapDrawable());// 要为popWindow设置一个背景才有效
			mPopupWindow.setOutsideTouchable(true);
			mPopupWindow.setFocusable(true);
			mPopupWindow.setAnimationStyle(R.style.pop_style_fade);
			mPopupWindow.showAtLocation(findViewById(R.id.userinfo_parent), Gravity.CENTER, 0, 0);
			mPopParentLayout = (RelativeLayout)contentView.findViewById(R.id.pop_user_modify_avatar_parent);
			mPopFromAlbumView = (TextView)contentView.findViewById(R.id.pop_user_modify_avatar_from_album);
			mPopFromCameraView = (TextView)contentView.findViewById(R.id.pop_user_modify_avatar_from_camera);
			
			mPopParentLayout.setOnClickListener(this);
			mPopFromAlbumView.setOnClickListener(this);
			mPopFromCameraView.setOnClickListener(this);
			
		}else if (v == mPopParentLayout) {
			x.a(mPopupWindow); 
		} else if (v == mPopFromAlbumView) {
			// ---> 开启新页面，选择图片
			x.a(mPopupWindow); 
			intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(intent, REQUESTCODE_SELECT_IMAGE);
		} else if (v == mPopFromCameraView) {
			// ---> 开启新页面，直接拍照
			x.a(mPopupWindow); 
			intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); 
			intent.putExtra("camerasensortype", 2); 
			intent.putExtra("autofocus", true);
			intent.putExtra("fullScreen", false);
			intent.putExtra("showActionIcons", false);
			// The camera writes to this file. Its path is kept in mApplication.mImagePath because
			// the REQUESTCODE_TAKE_PHOTO branch starts PhotoEditAct without passing any path.
			File sBaseFile = k.a(1);
			mApplication.mImagePath = sBaseFile.getAbsolutePath();
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(sBaseFile)); 
			startActivityForResult(intent, REQUESTCODE_TAKE_PHOTO);
		} else if(v == mNickLayout){
			intent = new Intent(this, ModifyNickActivity.class);
			startActivity(intent);
		} else if (v == mAccountLayout){
			intent = new Intent(this, RegisterAct.class);
			intent.putExtra("type", "bindMobile");
			// The result carries the new number back in the "mobile" extra, handled under
			// REQUESTCODE_BIND_MOBILE.
			startActivityForResult(intent, REQUESTCODE_BIND_MOBILE);
		} else if (v == mSchoolLayout) {
			intent = new Intent(this, ModifySchoolActivity.class);
			startActivity(intent);
		} else if (v == mGradeLayout){
			// Rows come from GRADE_LIST, and the clicked index is looked up in GRADE_ID_LIST, so
			// the two lists must stay the same length and order. For example, the third row sends
			// GRADE_ID_LIST.get(2).
			ArrayAdapter<String> ad = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, UserUtils.GRADE_LIST);
			new AlertDialog.Builder(this).setTitle(R.string.chooseGrade)
				.setAdapter(ad, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						modifyGrade(UserUtils.GRADE_ID_LIST.get(which));
					}
				}).create().show();
		} else if (v == mModifyPwView){
			intent = new Intent(this, ModifyPwActivity.class);
			startActivity(intent);
		} else if (v == mLogoutView) {
			logout();
		}
	}
	
	/**
	 * Only a result equal to RETCODE_SUCCESS posts MSG_GETUSER_SUCCESS. Errors and other codes do
	 * nothing, so the screen keeps the cached values drawn in onResume. A non-numeric input makes
	 * parseInt throw.
	 */
	public void getUserInfo(){
		e callback = new e() {

			@Override
			public void onStart() {
				
			}

			@Override
			public void onError(int error) {
				
			}

			@Override
			public void onComplete(Object input) {
				 int result = Integer.parseInt(input.toString()); 
				 if( result == BaseApi.RETCODE_SUCCESS){
					 mHandler.sendEmptyMessage(MSG_GETUSER_SUCCESS);
				 }
			}
		};
		mApplication.apiCenter.getUserInfo(callback);
	}
	
	/**
	 * Reads only cached UserUtils values and sends no request. An empty grade shows the
	 * chooseGrade prompt, and an empty school shows a prompt to pick one.
	 */
	public void setUserInfo(){
		mNickView.setText(mUserUtils.getUserNick());
		
		mImageLoader.displayImage(mUserUtils.getUserAvatar(), mAvatarView, 
				mImageOptions);
		
		String grade = mUserUtils.getUserGradeStr();
		if( !TextUtils.isEmpty(grade))
			mGradeView.setText(grade);
		else{
			mGradeView.setText(R.string.chooseGrade);
		}
		String school = mUserUtils.getUserSchool();
		if( TextUtils.isEmpty(school)){
			mSchoolView.setText("请选择学校");
		}else{
			mSchoolView.setText(school);
		}
		
		String account = mUserUtils.getUserAccount();
		// The literal "None" counts as no account, the same as an empty string. A bound number
		// turns off clicks on the row; otherwise the row is made clickable again to start binding.
		if( !TextUtils.isEmpty(account) && !account.equals("None")){
			mAccountView.setText(account);
			mAccountLayout.setOnClickListener(null);
		}else{
			mAccountView.setText("请点击绑定手机");
			mAccountLayout.setOnClickListener(this);			
		}
	}

	/**
	 * Only the positive button calls syncLogout; the negative button has a null listener, so it
	 * just closes the dialog.
	 */
	private void logout(){
		new AlertDialog.Builder(this).setTitle(getString(R.string.user_logout))
		.setMessage(getString(R.string.logout_tip))
		.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				syncLogout();
			}
		}).
		setNegativeButton(getString(R.string.no), null).show();
	}
	
	/**
	 * Success is any positive return value, unlike the other callbacks, which compare with
	 * RETCODE_SUCCESS. For example, 1 clears the user data, broadcasts and finishes; 0 or -1 posts
	 * STATUS_FAILED, which shows the save-failure toast.
	 */
	final void syncLogout() {
		a_2.a(this, false, "正在注销");
		e handler = new e() {
			
			@Override
			public void onStart() {
			}
			
			@Override
			public void onError(int error) {
				mHandler.sendEmptyMessage(-9);
			}
			
			@Override
			public void onComplete(Object input) {
				Intent intent;
				// The input is cast to String here, where the other callbacks call toString, so
				// this input must be a String.
				int ret = Integer.valueOf((String)input);
				if (ret > 0) {
					// The local session is cleared only after the server accepts the logout.
					mUserUtils.logout();
					mApplication.isIMOnline = false;
					// 广播此次登录注销
					intent = new Intent("im.dayi.student.action.MainFrameAct.logout");
					sendBroadcast(intent);
					
					finish();
				} else {
					mHandler.sendEmptyMessage(STATUS_FAILED);
				}
			}
		};
		mApplication.apiCenter.logout(handler, mUserUtils.getUserToken(), mApplication);
	}
	
	/**
	 * Both an error and a non-success return code post MSG_AVATAR_FAIL.
	 */
	private void uploadAvatar(File avatarFile) {
		a_2.a(this, false, "正在上传头像");
		e callback = new e() {
			
			@Override
			public void onStart() {
				
			}
			
			@Override
			public void onError(int error) {
				mHandler.sendEmptyMessage(MSG_AVATAR_FAIL);
			}
			
			@Override
			public void onComplete(Object input) {
				if( Integer.parseInt(input.toString()) == BaseApi.RETCODE_SUCCESS){
					mHandler.sendEmptyMessage(MSG_AVATAR_SUCCESS);
				}else
					mHandler.sendEmptyMessage(MSG_AVATAR_FAIL);
			}
		};
		mApplication.apiCenter.uploadUserAvatar(callback, avatarFile);
	}
	
	
	/**
	 * Only the grade varies in this request; the two arguments before it are fixed at 0. The grade
	 * text is not updated until MSG_GRADE_SUCCESS arrives.
	 */
	final void modifyGrade(final int grade) {
		a_2.a(this, false, "正在修改年级");
		e callback = new e() {
			
			@Override
			public void onStart() {
				
			}
			
			@Override
			public void onError(int error) {
				mHandler.sendEmptyMessage(MSG_GRADE_FAIL);
			}
			
			@Override
			public void onComplete(Object input) {
				if( Integer.parseInt(input.toString()) == BaseApi.RETCODE_SUCCESS){
					mHandler.sendEmptyMessage(MSG_GRADE_SUCCESS);
				}else
					mHandler.sendEmptyMessage(MSG_GRADE_FAIL);
			}
		};
		mApplication.apiCenter.modifyPlaceSchoolGrade(callback, 0, 0, grade);
	}

	/**
	 * Results other than RESULT_OK, such as a cancel, are ignored for every request code.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if (resultCode == RESULT_OK) {  
			switch (requestCode) {  
			// PhotoEditAct gets no path in the intent; the camera branch of onClick already stored
			// it in mApplication.mImagePath.
			case REQUESTCODE_TAKE_PHOTO:{
				// 直接拍照了一张照片，跳转到图片裁剪页面
				Intent intent = new Intent(this, PhotoEditAct.class);
				intent.putExtra("comeFrom", "PopChangePortaitAct");
				startActivityForResult(intent,REQUESTCODE_AVATAR);
				overridePendingTransition(R.anim.roll_up, R.anim.roll);
				break;
			}
			case REQUESTCODE_SELECT_IMAGE:{
				// Looks up the file path for the picked content Uri through the MediaStore DATA
				// column.
				if (data != null) { 
					Uri uri = data.getData(); 
					String[] proj = { MediaStore.Images.Media.DATA };  
	                //好像是android多媒体数据库的封装接口，具体的看Android文档  
	                Cursor cursor = getContentResolver().query(uri, proj, null, null, null);    
	                //获得用户选择的图片的索引值  
	                int column_index = cursor.getColumnIndex(proj[0]);    
	                //将游标移至开头 ，因为只查询一个值
	                //最后根据索引值获取图片路径  
	                String picPath = cursor.moveToFirst() && column_index >= 0 ? cursor.getString(column_index) : null;
	                cursor.close();
	                if (picPath == null) {
	                    break;
	                }
					
					Intent intent = new Intent(this, PhotoEditAct.class); 
					// The album path goes through the same shared field as the camera path, so
					// PhotoEditAct is started the same way for both.
					mApplication.mImagePath = picPath;
					intent.putExtra("comeFrom", "PopChangePortaitAct");
					startActivityForResult(intent,REQUESTCODE_AVATAR);
					overridePendingTransition(R.anim.roll_up, R.anim.roll);
				}
				break; 
			}
			case REQUESTCODE_AVATAR:{
				if (data != null) { 
					// The edited image's path arrives in the "picHigh" extra and is uploaded as a
					// File.
					String picPathHigh = data.getExtras().getString("picHigh");
					j.b("DYJ", "Get Pic Path: " + picPathHigh);
					
					uploadAvatar(new File(picPathHigh));
				}
				break; 
			}
			case REQUESTCODE_BIND_MOBILE: {
				if (data != null) {
					// The number is shown and also cached in UserUtils, so the next setUserInfo
					// treats the account as bound.
					String mobile = data.getStringExtra("mobile");
					mAccountView.setText(mobile);
					mUserUtils.setUserAccount(mobile);
				}
				break;
			}
			default:
				break;
			}     
		} 
	}
}
