/*
 * Shows the signed-in user's profile fields from UserPrefs and lets the user change each one.
 * Tapping a row opens another screen, a popup or a confirmation. The avatar goes through picture
 * picking, cropping and upload, the grade through a server request, and logout through a server
 * call followed by local cleanup. Each server call is given the shared handler plus a pair of
 * message codes, and that handler reacts to the code that comes back. setUserInfo runs on each
 * resume, so the screen re-reads UserPrefs whenever the user returns from a screen it launched.
 */
package im.dayi.app.student.module.user.info;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.anchorer.lib.util.Logger;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.minevia.android.common.util.MediaUtil;
import com.minevia.android.common.util.PopupUtils;

import de.greenrobot.event.EventBus;
import im.dayi.app.library.upload.UploadListener;
import im.dayi.app.library.utils.Toaster;
import im.dayi.app.library.view.ProgressDialogs;
import im.dayi.app.student.CoreApplication;
import im.dayi.app.student.R;
import im.dayi.app.student.base.BaseActivity;
import im.dayi.app.student.core.AppUtil;
import im.dayi.app.student.manager.params.AppEvent;
import im.dayi.app.student.manager.params.LogoutEvent;
import im.dayi.app.student.manager.params.TypeCode;
import im.dayi.app.student.manager.prefs.UserPrefs;
import im.dayi.app.student.manager.upload.PrestoreUploader;
import im.dayi.app.student.module.camera.PicCropActivity;
import im.dayi.app.student.module.user.account.RegisterActivity;

import java.io.File;

/**
 * Modify the user's personal information, including goto ModifyPwActivity
 */
public class UserInfoActivity extends BaseActivity implements View.OnClickListener,UploadListener{

	private UserPrefs userManager;
	private ImageLoader imageLoader;
	private DisplayImageOptions displayOptions;
	private View topView;

	private ScrollView scrollView;

	private RelativeLayout avatarLayout;
	private ImageView avatarView;

	private RelativeLayout nickLayout;
	private TextView nickText;

	private RelativeLayout accountLayout;
	private TextView accountText;
	private ImageView accountArrow;

	private RelativeLayout schoolLayout;
	private TextView schoolText;

	private RelativeLayout gradeLayout;
	private TextView gradeText;

	private RelativeLayout modifyPwLayout;

	private RelativeLayout logoutLayout;

	//Popup Window
	private PopupWindow avatarPopup,gradePopup;
	private RelativeLayout avatarPopupParent;
	private TextView albumText,cameraText;

	//Take pictures
	private String picPath;

	/**
	 * Request codes for startActivityForResult; onActivityResult tells the camera, album and crop
	 * results apart by these values.
	 */
	private final int REQUEST_CAMERA = 16;
	private final int REQUEST_ALBUM = 17;
	private final int REQUEST_CROP = 3;

	// Logout success
	private final static int MSG_LOGOUT_SUCCESS = 31;
	// Logout failed
	private final static int MSG_LOGOUT_FAILED = 32;

	/**
	 * Message codes handed to the service calls in success and failure pairs; the handler's switch
	 * dispatches on them, so the six message values must stay distinct from one another.
	 */
	private final int MSG_AVATAR_OK = 11;
	private final int MSG_AVATAR_FAIL = 12;
	private final int MSG_GRADE_OK = 21;
	private final int MSG_GRADE_FAIL = 22;

	/**
	 * This is a request code, not a message code, so sharing the value 32 with MSG_LOGOUT_FAILED
	 * causes no clash: one is matched in onActivityResult, the other in the handler.
	 */
	private final int REQUEST_BIND_MOBILE = 32;

	//The selected grade
	private int selectedGrade = 0;

	//The selected avatar file
	private File picFile;

	@Override
	protected void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
		setContentView(R.layout.user_info);

		initViews();

	}

	/**
	 * Looks up every view and registers this activity as the click listener for all seven rows;
	 * onClick then tells the source apart by comparing view references.
	 */
	private void initViews() {
		imageLoader = ImageLoader.getInstance();
		displayOptions = AppUtil.roundOption();
		userManager = UserPrefs.getInstance();

		backIcon = (ImageView)findViewById(R.id.public_ab_general_backicon);
		titleText = (TextView)findViewById(R.id.public_ab_general_title);
		showTitle("个人设置");

		topView = findViewById(R.id.userinfo_top_view);
		scrollView = (ScrollView)findViewById(R.id.userinfo_parent);

		avatarLayout = (RelativeLayout)findViewById(R.id.userinfo_avatar_layout);
		avatarView = (ImageView)findViewById(R.id.userinfo_avatar);

		nickLayout = (RelativeLayout)findViewById(R.id.userinfo_nick_layout);
		nickText = (TextView)findViewById(R.id.userinfo_nick);

		accountLayout = (RelativeLayout)findViewById(R.id.userinfo_account_layout);
		accountText = (TextView)findViewById(R.id.userinfo_account);
		accountArrow = (ImageView)findViewById(R.id.userinfo_account_arrow);

		schoolLayout = (RelativeLayout)findViewById(R.id.userinfo_school_layout);
		schoolText = (TextView)findViewById(R.id.userinfo_school);

		gradeLayout = (RelativeLayout)findViewById(R.id.userinfo_grade_layout);
		gradeText = (TextView)findViewById(R.id.userinfo_grade);

		modifyPwLayout = (RelativeLayout)findViewById(R.id.userinfo_modify_pw);
		logoutLayout = (RelativeLayout)findViewById(R.id.userinfo_logout);

		avatarLayout.setOnClickListener(this);
		nickLayout.setOnClickListener(this);
		accountLayout.setOnClickListener(this);
		gradeLayout.setOnClickListener(this);
		schoolLayout.setOnClickListener(this);
		modifyPwLayout.setOnClickListener(this);
		logoutLayout.setOnClickListener(this);

	}

	@Override
	protected void onResume(){
		super.onResume();

		//显示用户信息
		setUserInfo();
	}


	@Override
	public void onClick(View v) {
		// The avatar popup is rebuilt on every avatar tap, so its three view fields below are
		// reassigned each time and point at the popup currently shown.
		if(v == avatarLayout){
			View avatarSelectView = LayoutInflater.from(this).inflate(R.layout.pop_user_modify_avatar, null);
			avatarPopup = new PopupWindow(avatarSelectView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
					false);
			// A background drawable combined with outside-touchable and focusable lets a touch
			// outside the popup or the back key dismiss it.
			avatarPopup.setBackgroundDrawable(new BitmapDrawable());
			avatarPopup.setOutsideTouchable(true);
			avatarPopup.setFocusable(true);
			avatarPopup.setAnimationStyle(R.style.pop_style_fade);
			avatarPopup.showAtLocation(scrollView, Gravity.CENTER, 0, 0);

			avatarPopupParent = (RelativeLayout)avatarSelectView.findViewById(R.id.pop_user_modify_avatar_parent);
			albumText = (TextView)avatarSelectView.findViewById(R.id.pop_user_modify_avatar_from_album);
			cameraText = (TextView)avatarSelectView.findViewById(R.id.pop_user_modify_avatar_from_camera);

			// The full-screen parent acts as a backdrop: tapping it dismisses without choosing,
			// while the album and camera entries dismiss and then start their picker.
			avatarPopupParent.setOnClickListener(this);
			albumText.setOnClickListener(this);
			cameraText.setOnClickListener(this);
		}else if(v == avatarPopupParent){
			PopupUtils.dismissPopupWindow(avatarPopup);
		}else if(v == albumText){
			PopupUtils.dismissPopupWindow(avatarPopup);
			MediaUtil.startMediaPicActivity(this, REQUEST_ALBUM);
		}else if(v == cameraText){
			// The path returned by startCamera is kept in picPath so the REQUEST_CAMERA result can
			// find the photo; an empty path there is reported as a read failure.
			PopupUtils.dismissPopupWindow(avatarPopup);
			//Go to Camera
			picPath = MediaUtil.startCamera(this, REQUEST_CAMERA, true);

		}else if(v == nickLayout){
			Intent intent = new Intent(UserInfoActivity.this, ModifyNickActivity.class);
			startActivity(intent);
		}else if(v == accountLayout){
			// Binding a phone number reuses RegisterActivity in a mode selected by the type extra;
			// the number comes back in the mobile extra under REQUEST_BIND_MOBILE.
			Intent intent = new Intent(UserInfoActivity.this,RegisterActivity.class);
			intent.putExtra("type", "bindMobile");
			startActivityForResult(intent, REQUEST_BIND_MOBILE);
		}else if(v == schoolLayout){
			Intent intent = new Intent(UserInfoActivity.this, ModifySchoolActivity.class);
			startActivity(intent);
		}else if(v == gradeLayout){
			// The grade popup is built once and reused; its callback passes the chosen grade to
			// saveGrade, and this code dismisses the popup only after MSG_GRADE_OK arrives.
			if(gradePopup == null)
				gradePopup = PopupUtils.createGradeWindow(this, (int grade) -> {
					saveGrade(grade);
				});

			gradePopup.showAsDropDown(topView, 0, 0);
		}else if(v == modifyPwLayout){
			// A missing account is stored either as empty or as the literal text None; both mean
			// no phone is bound, and setUserInfo applies the same test.
			if(TextUtils.isEmpty(userManager.getUserAccount()) || userManager.getUserAccount().equals("None")){
				Toaster.show("请先绑定手机号");
			} else {
				Intent intent = new Intent(UserInfoActivity.this, ModifyPwActivity.class);
				startActivity(intent);
			}



		}else if(v == logoutLayout){
			showLogoutConfirm();
		}

	}

	/**
	 * The choice is stored before sending because the handler's MSG_GRADE_OK branch writes
	 * selectedGrade into UserPrefs, so the field must still hold the grade that was sent.
	 */
	private void saveGrade(int grade) {

		selectedGrade = grade;
		requestGradeModify();
	}

	/**
	 * Fills every row from UserPrefs, substituting a prompt when the grade or school is empty.
	 */
	public void setUserInfo(){
		nickText.setText(userManager.getUserNick());
		imageLoader.displayImage(userManager.getUserAvatar(),avatarView, displayOptions);
		String grade = userManager.getUserGradeStr();
		if(TextUtils.isEmpty(grade))
			gradeText.setText(R.string.user_choose_grade);
		else
			gradeText.setText(grade);

		String school = userManager.getUserSchool();
		if(TextUtils.isEmpty(school))
			schoolText.setText("请选择学校");
		else
			schoolText.setText(school);

		String account = userManager.getUserAccount();
		// An unbound account keeps the row clickable with its arrow shown; once bound, the
		// listener is removed and the arrow made invisible while keeping its space, so tapping the
		// number does nothing.
		if(TextUtils.isEmpty(account)|| account.equals("None")){
			accountText.setText("请点击绑定手机");
			accountLayout.setOnClickListener(this);
			accountArrow.setVisibility(View.VISIBLE);
		}else{
			accountText.setText(account);
			accountLayout.setOnClickListener(null);
			accountArrow.setVisibility(View.INVISIBLE);

		}
	}

	/**
	 * No action is supplied for the first button; only the second button's callback goes on to
	 * startLogout.
	 */
	private void showLogoutConfirm(){
		//退出登录操作
		//Logout Confirmation
		PopupUtils.popGeneralAlertWindow(UserInfoActivity.this, scrollView, null, "您确定要退出登录吗？", "否", null, "是", () -> {
					//退出登录
                    startLogout();
				});
	}

	/**
	 * The handler calls finishLogout for both logout reply codes, so local logout happens whether
	 * or not the server call succeeds.
	 */
	final void startLogout(){
		//退出登录操作
		ProgressDialogs.showProgressDialog(this, false,"正在注销");
		//请求服务器注销动作
		CoreApplication.appServices.logout(handler,MSG_LOGOUT_SUCCESS,MSG_LOGOUT_FAILED);
	}

	/**
	 * Clears the stored user through UserPrefs, turns off the app-wide debug flag and posts four
	 * events on the default EventBus for subscribers elsewhere, then closes this screen.
	 */
	private void finishLogout(){
		//退出登录操作
		userManager.logout();
		CoreApplication.debugEnabled = false;
		EventBus.getDefault().post(new LogoutEvent());
		EventBus.getDefault().post(new TypeCode(2));
		EventBus.getDefault().post(new AppEvent(1));
		EventBus.getDefault().post(new AppEvent(3));

		finish();
	}

	/**
	 * Direct upload path used when the prestore upload fails; it sends the cropped file itself and
	 * reports through the same avatar message codes as the prestore path.
	 */
	private void uploadAvatar(File file){
		ProgressDialogs.showProgressDialog(UserInfoActivity.this, false,"正在上传");
		CoreApplication.appServices.uploadUserAvatar(file,handler,MSG_AVATAR_OK,MSG_AVATAR_FAIL);

	}

	/**
	 * Save the grade to server
	 */
	private void requestGradeModify() {
		// Only the grade is chosen here; the two leading arguments are passed as 0 alongside it.
		CoreApplication.appServices.modifyPlaceSchoolGrade(0,0, selectedGrade, handler,MSG_GRADE_OK,MSG_GRADE_FAIL);

	}

	Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Runs for every message, covering the progress dialogs shown before the avatar upload
			// and logout calls; the grade request shows none.
			ProgressDialogs.hideProgressDialog();

			switch (msg.what) {
				case MSG_AVATAR_OK:
					//Upload avatar OK
					imageLoader.displayImage(userManager.getUserAvatar(),avatarView, displayOptions);
					Toaster.show("修改头像成功");
					break;
				case MSG_AVATAR_FAIL:
					//Upload avatar NG
					Toaster.show("上传头像失败，请稍候再试");
					break;

				case MSG_GRADE_OK:
					//Modify the grade OK
					userManager.setUserGrade(selectedGrade);
					gradeText.setText(userManager.getUserGradeStr());
					PopupUtils.dismissPopupWindow(gradePopup);
					Toaster.show("修改年级成功");
					break;
				case MSG_GRADE_FAIL:
					//Modify the grade NG
					Toaster.show("年级修改失败，请稍候再试");
					break;
				case MSG_LOGOUT_SUCCESS:
					finishLogout();
					break;
				case MSG_LOGOUT_FAILED:
					finishLogout();
					break;

			}

			// Returning false lets Handler also run its own handleMessage, which a plain Handler
			// leaves empty.
			return false;
		}
	});

	@Override
	protected void onActivityResult(final int requestCode, int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored entirely, so backing out of the camera, album or
		// crop leaves the avatar unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case REQUEST_CAMERA:
					//拍照返回
					boolean res = false;
					// res stays false if picPath is empty or launching the crop screen throws, and
					// either case shows the camera read failure hint.
					if(!TextUtils.isEmpty(picPath)){
						try{
							//Jump to PicCropActivity
							PicCropActivity.gotoActivityForResult(this,Uri.parse(picPath),0,true,REQUEST_CROP);
							res = true;
						}catch(Throwable e){}
					}

					if(res == false){
						Toaster.show(R.string.hint_read_pic_from_camera_fail);
					}

					break;

				case REQUEST_ALBUM:
					//从相册返回
					String path = MediaUtil.resolveFilePathOnActivityResult(this, data);
					// An empty resolved path means the album result could not be turned into a
					// file path, so cropping is skipped.
					if (TextUtils.isEmpty(path)) {
						Toaster.show(R.string.hint_read_pic_from_album_fail);
					} else {
						//Jump to PicCropActivity
						PicCropActivity.gotoActivityForResult(this,Uri.parse(path),0,true,REQUEST_CROP);
					}

					break;

				case REQUEST_CROP:
					//Cropping Successful
					if (data != null) {
						// The crop screen returns the cropped file's path in the path extra; it
						// replaces picPath and becomes picFile, which the upload callbacks reuse
						// if they fall back to uploadAvatar.
						picPath = data.getStringExtra("path");
						Logger.d("DYJ", "Get Pic Path: " + picPath);

						//上传头像到服务器
						picFile = new File(picPath);
						ProgressDialogs.showProgressDialog(this,true,"正在上传");
						// Passing this as the listener routes the outcome into onUploadComplete,
						// onUploadFail or onUploadPrestoreFail below.
						PrestoreUploader.uploadPrestore(picFile,null,null,this);
					}

					break;
				case REQUEST_BIND_MOBILE:
					if(data != null){
						// The bound number goes to both the label and UserPrefs; setUserInfo, run
						// when the activity resumes right after this result, then makes the row
						// unclickable and hides its arrow.
						String mobile = data.getStringExtra("mobile");
						accountText.setText(mobile);
						userManager.setUserAccount(mobile);
					}

					break;

			}
		}
	}

	//预备上传失败
    @Override
    public void onUploadPrestoreFail() {
        // Falls back to sending picFile directly; picFile was set in the REQUEST_CROP branch
        // before the prestore upload began.
        uploadAvatar(picFile);
    }

    @Override
    public void onUploadComplete(JSONArray arrayPic, JSONArray arrayVoice) {
        // The uploaded picture entries are wrapped under a pic key, so one entry E yields
        // {"pic":[E]}, and that JSON string is sent instead of the file.
        JSONObject jsonPic = new JSONObject();
        jsonPic.put("pic",arrayPic);

        Logger.d("DYJ","Upload Success: " + jsonPic.toString());
        CoreApplication.appServices.modifyUserAvatar(jsonPic.toString(),handler,MSG_AVATAR_OK,MSG_AVATAR_FAIL);
    }

    @Override
    public void onUploadFail() {
        // Same fallback as onUploadPrestoreFail: a failed upload is tried once more through the
        // direct avatar upload.
        uploadAvatar(picFile);
    }
}
