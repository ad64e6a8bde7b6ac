/*
 * Drives the student login screen, either by phone and password or through Sina or QQ
 * authorization. The buttons and the password field's send action lead to attemptLogin or
 * startOauthLogin, and both paths hand the shared handler to CoreApplication.appServices together
 * with the message codes to report with. The handler hides the progress dialog, clears
 * loginInProgress, and then either shows an error popup or broadcasts login events and calls the
 * registered callback. The location fetched at startup is kept in fields and is sent only with
 * third-party logins. setSocialService, setEnterMainFrame and setCallback take effect only for
 * actions that run after them.
 */
package im.dayi.app.student.module.user.account;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.anchorer.lib.util.Logger;
import com.anchorer.lib.view.ClearableEditText;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.minevia.android.common.util.AppPreferences;
import com.minevia.android.common.util.LocationHelper;
import com.minevia.android.common.util.PhoneUtils;
import com.minevia.android.common.util.PopupUtils;
import com.minevia.android.common.util.PushClientIdUploader;

import de.greenrobot.event.EventBus;
import im.dayi.app.library.utils.Toaster;
import im.dayi.app.library.view.ProgressDialogs;
import im.dayi.app.student.CoreApplication;
import im.dayi.app.student.R;
import im.dayi.app.student.manager.params.AppEvent;
import im.dayi.app.student.manager.params.LoginNotifyEvent;
import im.dayi.app.student.manager.params.LoginRefreshEvent;
import im.dayi.app.student.manager.params.LoginSyncEvent;
import im.dayi.app.student.module.main.MainFrameActivity;

import java.util.Map;

public class LoginFragment extends Fragment implements View.OnClickListener {
	/**
	 * Success code handed to thirdPartLogin; the handler treats it as a third-party result whose
	 * Integer obj tells whether the account is new.
	 */
	private static final int MSG_JOINEXAM_OK = 3;

	/**
	 * Error code handed to thirdPartLogin; the handler reroutes it to the common error case -1.
	 */
	private static final int MSG_ERROR_RETRY = -3;

	private UMSocialService socialService;
	private LinearLayout parentLayout;
	private ClearableEditText accountField;
	private ClearableEditText passwordField;
	private TextView loginButton, registerButton, sinaButton, qqButton, forgetPasswordButton;
	private String phoneNumber, password, deviceModel;
	private LoginSuccessListener callback;
	/**
	 * Codes handed to the phone login; 1 and -1 match the handler's success and error cases.
	 */
	final int STATE_LOGGED_IN = 1;
	final int STATE_NONE = -1;
	final int STATE_PENDING = 2;
	private final int SOURCE_SINA = 0;
	private final int SOURCE_QQ = 1;
	/**
	 * Both stay 0.0 until a non-null location arrives, so a third-party login started earlier
	 * sends 0.0, 0.0.
	 */
	private double latitude = 0.0;
	private double longitude = 0.0;
	/**
	 * When true, the register and forgot-password screens receive the extra des=main.
	 */
	private boolean enterMainFrame = false;

	/**
	 * Single dispatch point for login results, running on the looper of the thread that builds the
	 * fragment. Every message first hides the progress dialog and clears loginInProgress,
	 * including the follow-up messages the handler sends to itself.
	 */
	Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			ProgressDialogs.hideProgressDialog();
			loginInProgress = false;
			switch (msg.what) {
			case -3: {
				// forward third-party login errors to the common error handling
				Message errorMsg = new Message();
				errorMsg.what = -1;
				errorMsg.obj = msg.obj;
				handler.sendMessage(errorMsg);
				break;
			}
			case -1: {
				// Errors from both login paths end here; obj is read as the message text.
				String message = (String) msg.obj;
				showLoginError(message);
				break;
			}
			// Success: uploads the push client id, posts AppEvent 1 and 3 plus the three login
			// events, then notifies the callback if one is set.
			case 1:
				PushClientIdUploader.uploadClientId(getActivity());
				EventBus.getDefault().post(new AppEvent(1));
				EventBus.getDefault().post(new AppEvent(3));
				EventBus.getDefault().post(new LoginSyncEvent());
				EventBus.getDefault().post(new LoginRefreshEvent());
				EventBus.getDefault().post(new LoginNotifyEvent());
				// A missing callback is allowed; the events above still announce the login.
				if (callback != null) {
					callback.onLoginSuccess();
				}
				break;
			case 2:
				showRegisterAwardHint();
				break;
			case 3: {
				// a result of 1 means a new account was registered through the third-party login
				if (((Integer) msg.obj).intValue() == 1) {
					// Example: obj 1 sends 2, the award popup shows, and closing it sends 1; any
					// other value sends 1 directly.
					handler.sendEmptyMessage(2);
					break;
				}
				handler.sendEmptyMessage(1);
				break;
			}
			default:
				break;
			}
			return false;
		}
	});
	/**
	 * Set once an authorization returns a uid, so repeated onComplete deliveries start only one
	 * third-party login; it is cleared by every handler message and by the failure branches in
	 * startOauthLogin.
	 */
	private boolean loginInProgress = false;

	public interface LoginSuccessListener {
		/**
		 * Called after a successful login.
		 */
		void onLoginSuccess();
	}

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Views are looked up once here; onActivityCreated binds the listeners later, so the
		// fields are set before any click can arrive.
		View v = inflater.inflate(R.layout.user_login, null);
		parentLayout = (LinearLayout) v.findViewById(R.id.login_parent);
		accountField = new ClearableEditText((EditText) v.findViewById(R.id.login_account),
				(ImageView) v.findViewById(R.id.login_account_clear));
		passwordField = new ClearableEditText((EditText) v.findViewById(R.id.login_pw),
				(ImageView) v.findViewById(R.id.login_pw_clear));
		loginButton = (TextView) v.findViewById(R.id.login_btn_login);
		registerButton = (TextView) v.findViewById(R.id.login_btn_register);
		sinaButton = (TextView) v.findViewById(R.id.login_btn_sina);
		qqButton = (TextView) v.findViewById(R.id.login_btn_qq);
		forgetPasswordButton = (TextView) v.findViewById(R.id.login_forget_pw);
		return v;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		bindListeners();
		// Runs after onCreateView, since it writes into accountField.
		prefillAccountAndLocation();
	}

	/**
	 * Sets the social service used for third-party login.
	 */
	public void setSocialService(UMSocialService action) {
		socialService = action;
	}

	protected void prefillAccountAndLocation() {
		phoneNumber = PhoneUtils.getTELNO(getActivity());
		deviceModel = android.os.Build.MODEL;
		
		// The field is prefilled only when PhoneUtils returns a number; otherwise it keeps its
		// content.
		if (phoneNumber != null) {
			accountField.setText(phoneNumber);
		}
		
		// request the device location
		try {
			// The callback may run later; it writes latitude and longitude only for a non-null
			// location.
			LocationHelper.LocationCallback lc = new LocationHelper.LocationCallback() {
				@Override
				public void gotLocation(final Location location) {
					// Got the location!
					if (location == null) {
						return;
					}
					latitude = location.getLatitude();
					longitude = location.getLongitude();
				}
			};
			new LocationHelper().getLocation(getActivity(), lc);
		} catch (Exception e) {
			Log.e("获取坐标地址出错", e.toString());
		}

	}

	private void bindListeners() {
		loginButton.setOnClickListener(this);
		registerButton.setOnClickListener(this);
		sinaButton.setOnClickListener(this);
		qqButton.setOnClickListener(this);
		forgetPasswordButton.setOnClickListener(this);
		
		// The send key on the password keyboard submits the form like the login button; returning
		// false lets the keyboard continue its default handling.
		passwordField.setOnEditorActionListener((TextView textView, int id, KeyEvent keyEvent) -> {
			if (id == EditorInfo.IME_ACTION_SEND) {
				attemptLogin();
			}
			return false;
		});

	}

	@Override
	public void onClick(View v) {
		// Clicks after detachment are ignored, since every branch needs the activity.
		if (getActivity() == null)
			return;
		if (v == loginButton) {
			attemptLogin();
		} else if (v == registerButton) {
			// Registration and password reset share RegisterActivity and are told apart by the
			// type extra.
			Intent intent = new Intent(getActivity(), RegisterActivity.class);
			intent.putExtra("type", "register");
			if (enterMainFrame) {
				intent.putExtra("des", "main");
			}
			startActivity(intent);
		} else if (v == sinaButton) {
			startOauthLogin(SHARE_MEDIA.SINA);
		} else if (v == qqButton) {
			startOauthLogin(SHARE_MEDIA.QQ);
		} else if (v == forgetPasswordButton) {
			Intent intent = new Intent(getActivity(), RegisterActivity.class);
			intent.putExtra("type", "forgetPw");
			if (enterMainFrame) {
				intent.putExtra("des", "main");
			}
			startActivity(intent);
		}
	}

	private void startOauthLogin(final SHARE_MEDIA platform) {
		// The dialog shows at once; it is hidden by the handler or by one of the failure callbacks
		// below.
		ProgressDialogs.showProgressDialog(getActivity(), true, "正在登录");
		// Must run before doOauthVerify, since socialService may still be null here.
		ensureSocialService();
		socialService.doOauthVerify(getActivity(), platform, new SocializeListeners.UMAuthListener() {

			@Override
			public void onStart(SHARE_MEDIA shareMedia) {
			}

			@Override
			public void onComplete(Bundle bundle, SHARE_MEDIA share_media) {
				// Authorization counts only when the bundle carries a non-empty uid, which is
				// later sent as tdToken.
				if (bundle != null && !TextUtils.isEmpty(bundle.getString("uid"))) {
					if (!loginInProgress) {
						loginInProgress = true;
						Toaster.show("授权成功");
						final String uid = bundle.getString("uid");
						socialService.getPlatformInfo(getActivity(), platform, new SocializeListeners.UMDataListener() {

							@Override
							public void onStart() {
							}

							@Override
							public void onComplete(int status, Map<String, Object> info) {
								// Only status 200 with data goes on; screen_name and
								// profile_image_url become the nickname and avatar.
								if (status == 200 && info != null) {
									String screen_name = info.get("screen_name").toString();
									String profile_image_url = info.get("profile_image_url").toString();
									// QQ maps to source 1 and Sina to 0; any other platform only
									// clears the flag and does not log in.
									if (platform == SHARE_MEDIA.QQ) {
										loginThirdParty(SOURCE_QQ, uid, screen_name, profile_image_url);
									} else if (platform == SHARE_MEDIA.SINA) {
										loginThirdParty(SOURCE_SINA, uid, screen_name, profile_image_url);
									} else {
										loginInProgress = false;
									}
								} else {
									Logger.e("DYJ", "Platform Data Error: " + status);
									Toaster.show("获取平台信息失败");
									loginInProgress = false;
									ProgressDialogs.hideProgressDialog();
								}
							}

						});
					}
				} else {
					Toaster.show("授权失败");
					loginInProgress = false;
					ProgressDialogs.hideProgressDialog();
				}
			}

			@Override
			public void onError(SocializeException e, SHARE_MEDIA share_media) {
				// Error and cancel hide the dialog and show a toast but leave loginInProgress
				// unchanged.
				ProgressDialogs.hideProgressDialog();
				Toaster.show("授权失败");
			}

			@Override
			public void onCancel(SHARE_MEDIA share_media) {
				ProgressDialogs.hideProgressDialog();
				Toaster.show("取消授权");
			}
		});
	}

	/**
	 * Resolves the service in this order: the one set by setSocialService, then the shared one on
	 * MainFrameActivity, and otherwise a new login service. Sina and QQ single sign-on handlers
	 * are configured only in that last case.
	 */
	private void ensureSocialService() {
		if (socialService == null) {
			if (MainFrameActivity.socialService != null) {
				socialService = MainFrameActivity.socialService;
			} else {
				socialService = UMServiceFactory.getUMSocialService("com.umeng.login");
				socialService.getConfig().setSsoHandler(new com.umeng.socialize.sso.SinaSsoHandler());
				com.umeng.socialize.sso.UMQQSsoHandler qqSsoHandler = new com.umeng.socialize.sso.UMQQSsoHandler(getActivity(), "YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
				qqSsoHandler.addToSocialSDK();
			}
		}
	}


	/**
	 * Validates the login form and starts the login request. If a field is
	 * empty, a hint is shown and that field gets the focus instead.
	 */
	private void attemptLogin() {

		// Store values at the time of the login attempt.
		phoneNumber = accountField.getText();
		// The phone number is checked first and the password is read only once the number is
		// present, so only the first empty field gets a toast and the focus.
		if (TextUtils.isEmpty(phoneNumber)) {
			Toaster.show(R.string.please_enter_the_mobile_phone_number);
			accountField.requestFocus();
		} else {
			password = passwordField.getText();
			if (TextUtils.isEmpty(password)) {
				Toaster.show(R.string.login_toast_enter_pw);
				passwordField.requestFocus();
			} else {
				performLogin();
			}
		}

	}

	private void performLogin() {
		ProgressDialogs.showProgressDialog(getActivity(), false, getString(R.string.logining));
		// Uses the values captured in attemptLogin; STATE_LOGGED_IN and STATE_NONE match the
		// handler's success and error cases.
		CoreApplication.appServices.login(phoneNumber, password, handler, STATE_LOGGED_IN, STATE_NONE);
	}

	/**
	 * @param sourceType
	 *            : 0 means Sina, 1 means QQ
	 * @param tdToken
	 *            : uid returned by the platform
	 * @param nickName
	 * @param avatarUrl
	 */
	private void loginThirdParty(int sourceType, String tdToken,
			String nickName, String avatarUrl) {
		// The channel comes from the UMENG_CHANNEL manifest meta-data; any failure while reading
		// it leaves it null, and the login still goes ahead.
		String channel = null;
		try {
			channel = getActivity().getPackageManager().getApplicationInfo(getActivity().getPackageName(),
					PackageManager.GET_META_DATA).metaData.getString("UMENG_CHANNEL");

		} catch (Exception e) {

		}
		// Sends the location captured at startup (0.0 when none arrived) and the device model read
		// in prefillAccountAndLocation.
		CoreApplication.appServices.thirdPartLogin(sourceType, tdToken, nickName, avatarUrl, latitude, longitude, deviceModel, channel, handler, MSG_JOINEXAM_OK, MSG_ERROR_RETRY);
	}

	private void showLoginError(String message) {
		// Null or empty text falls back to a generic failure message.
		PopupUtils.popGeneralAlertWindow(getActivity(), parentLayout, null,
				TextUtils.isEmpty(message) ? "登录失败" : message, "我知道了", null);
	}

	private void showRegisterAwardHint() {
		// continue with the normal login success flow once the hint is closed
		PopupUtils.TriggerListener onClose = () -> handler.sendEmptyMessage(1);
		// The text comes from the pref_register_success_award_hint preference; the same listener
		// is passed twice, so either way of closing the popup leads on.
		PopupUtils.popGeneralAlertWindow(getActivity(), parentLayout, null,
				AppPreferences.getInstance().getString("pref_register_success_award_hint"), "我知道了", onClose, onClose);
	}

	/**
	 * Whether the register screen should lead to the main frame.
	 */
	public void setEnterMainFrame(boolean value) {
		enterMainFrame = value;
	}

	/**
	 * The handler calls this listener on each successful login; it may stay null.
	 */
	public void setCallback(LoginSuccessListener call) {
		callback = call;
	}
}
