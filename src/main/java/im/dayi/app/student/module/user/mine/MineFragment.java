/*
 * Builds the "mine" tab. If the user is logged in it shows the profile, counters and entry rows,
 * and if not it shows an embedded LoginFragment instead. onCreateView only finds views and wires
 * clicks. onActivityCreated fetches the singletons, registers the update broadcast receiver and
 * EventBus, then calls setViewsData, so none of these may be used before it runs. The red "new"
 * dots for orders, wallet, report and settings are driven by AppPreferences flags. Taps on those
 * entries clear their dot and update the flag. AppEvent ids redraw or refetch the data, and
 * onDestroy undoes both registrations.
 */
package im.dayi.app.student.module.user.mine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.socialize.controller.UMSocialService;
import com.minevia.android.common.util.AppPreferences;
import com.minevia.android.common.util.ImageUtils;

import de.greenrobot.event.EventBus;

import im.dayi.app.student.CoreApplication;
import im.dayi.app.student.R;
import im.dayi.app.student.manager.params.AppEvent;
import im.dayi.app.student.manager.params.MineEntryEvent;
import im.dayi.app.student.manager.prefs.UserPrefs;
import im.dayi.app.student.module.course.list.MyCourseActivity;
import im.dayi.app.student.module.question.book.QuestionBookActivity;
import im.dayi.app.student.module.question.list.MyFavedQuestionActivity;
import im.dayi.app.student.module.question.list.MyQuestionActivity;
import im.dayi.app.student.module.setting.SettingsActivity;
import im.dayi.app.student.module.teacher.my.MyTeacherActivity;
import im.dayi.app.student.module.user.account.LoginFragment;
import im.dayi.app.student.module.user.credit.DayiCreditActivity;
import im.dayi.app.student.module.user.info.UserInfoActivity;
import im.dayi.app.student.module.user.invite.MyInviteActivity;
import im.dayi.app.student.module.user.mine.apps.AppsActivity;
import im.dayi.app.student.module.user.wallet.MyWalletActivity;
import im.dayi.app.student.module.web.WebActivity;

public class MineFragment extends Fragment implements OnClickListener {
	private UserPrefs userManager;
	private ImageLoader imageLoader;
	private DisplayImageOptions displayOptions;
	private AppPreferences prefs;
	
	/**
	 * This must be set before setViewsData first builds the login fragment, because it is handed
	 * over only when that fragment is created.
	 */
	private UMSocialService socialService;

	private RelativeLayout infoLayout;
	private ImageView portrait;
	private TextView nickView;
	private TextView accountView;
	private TextView questionCountView;
	private TextView courseCountView;
	private TextView creditView;
	private TextView teacherCountView;
	private LinearLayout questionLayout;
	private LinearLayout courseLayout;
	private LinearLayout teacherLayout;
	private RelativeLayout orderLayout;
	private RelativeLayout walletLayout;
	private RelativeLayout ticketLayout;
	private RelativeLayout marketLayout;
	private RelativeLayout inviteLayout;
	private RelativeLayout favLayout;
	private RelativeLayout notebookLayout;
	private RelativeLayout reportLayout;
	private RelativeLayout appsLayout;
	private RelativeLayout settingLayout;
	
	private LinearLayout contentLayout;
	private FrameLayout emptyLayout;
	private LoginFragment accountFragment;
	
	private View orderUnpayDot;
	private View walletNewDot;
	private View reportNewDot;
	private ImageView settingNewDot;
	/**
	 * Receives the "action_app_update" broadcast and only refreshes the settings dot from the
	 * stored preference.
	 */
	private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
			
		@Override
		public void onReceive(Context context, Intent intent) {
			updateNewIndicator();
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.main_my, null);
		
		infoLayout = (RelativeLayout) rootView.findViewById(R.id.my_info_layout);
		portrait = (ImageView) rootView.findViewById(R.id.my_portrait);
		nickView = (TextView) rootView.findViewById(R.id.my_nick);
		accountView = (TextView) rootView.findViewById(R.id.my_account);
		questionCountView = (TextView) rootView.findViewById(R.id.my_question_count);
		courseCountView = (TextView) rootView.findViewById(R.id.my_course_count);
		
		teacherCountView = (TextView) rootView.findViewById(R.id.my_teacher_count);
		questionLayout = (LinearLayout) rootView.findViewById(R.id.my_question);
		courseLayout = (LinearLayout) rootView.findViewById(R.id.my_course);
		marketLayout = (RelativeLayout) rootView.findViewById(R.id.my_market);
		teacherLayout = (LinearLayout) rootView.findViewById(R.id.my_teacher);
		
		orderLayout = (RelativeLayout) rootView.findViewById(R.id.my_order);
		orderUnpayDot = rootView.findViewById(R.id.mine_order_unpay);
		walletLayout = (RelativeLayout) rootView.findViewById(R.id.mine_wallet);
		
		ticketLayout = (RelativeLayout) rootView.findViewById(R.id.my_ticket);
		inviteLayout = (RelativeLayout) rootView.findViewById(R.id.my_invite);
		creditView = (TextView) rootView.findViewById(R.id.mine_credit);
		walletNewDot = (View)rootView.findViewById(R.id.mine_wallet_new);
		
		favLayout = (RelativeLayout) rootView.findViewById(R.id.my_fav);
		notebookLayout = (RelativeLayout) rootView.findViewById(R.id.my_notebook);
		reportLayout = (RelativeLayout) rootView.findViewById(R.id.my_report);
		reportNewDot = (View)rootView.findViewById(R.id.mine_report_new);
		appsLayout = (RelativeLayout) rootView.findViewById(R.id.my_apps);
		settingLayout = (RelativeLayout) rootView.findViewById(R.id.my_setting);
		settingNewDot = (ImageView) rootView.findViewById(R.id.my_setting_new);
		
		contentLayout = (LinearLayout) rootView.findViewById(R.id.my_content_layout);
		emptyLayout = (FrameLayout) rootView.findViewById(R.id.my_empty_layout);
		
		// All fourteen entry views share this fragment as listener, and onClick tells them apart
		// by reference.
		infoLayout.setOnClickListener(this);
		questionLayout.setOnClickListener(this);
		courseLayout.setOnClickListener(this);
		teacherLayout.setOnClickListener(this);
		orderLayout.setOnClickListener(this);
		walletLayout.setOnClickListener(this);
		ticketLayout.setOnClickListener(this);
		marketLayout.setOnClickListener(this);
		inviteLayout.setOnClickListener(this);
		favLayout.setOnClickListener(this);
		notebookLayout.setOnClickListener(this);
		reportLayout.setOnClickListener(this);
		appsLayout.setOnClickListener(this);
		settingLayout.setOnClickListener(this);
		
		return rootView;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// These fields are assigned here, not in onCreateView, so setViewsData and any click
		// handler that reads prefs depend on this method having run.
		userManager = UserPrefs.getInstance();
		imageLoader = ImageLoader.getInstance();
	    displayOptions = ImageUtils.getDisplayImageOptions(R.drawable.default_user_image, 150);
	    prefs = AppPreferences.getInstance();
	    
	    // The receiver and the EventBus subscription are both released in onDestroy, and the two
	    // must stay paired.
	    getActivity().registerReceiver(updateReceiver, new IntentFilter("action_app_update"));
	    EventBus.getDefault().register(this);
	    
	    // The market entry is shown only while the credit feature preference is true.
	    marketLayout.setVisibility(prefs.getBoolean("pref_credit_enabled")?View.VISIBLE:View.GONE);
	    
	    setViewsData();
	    if (userManager.isLogin()) {
			// 已登录则刷新用户资料
			getUserInfo();
		}
	}
	
	public void setSocialService(UMSocialService socialService) {
		this.socialService = socialService;
	}
	
	private void setViewsData() {
		if (userManager.isLogin()) {
			// 已登录
		    if (contentLayout.getVisibility() != View.VISIBLE) {
		    	getUserInfo();
		    }
			contentLayout.setVisibility(View.VISIBLE);
			emptyLayout.setVisibility(View.GONE);
			
			// The wallet dot shows only when credit is enabled and wallet credit has not been used
			// yet. For example, enabled true and used false gives VISIBLE, and enabled false
			// always gives GONE.
			boolean walletDotHidden = prefs.getBoolean("pref_is_wallet_credit_used") || !prefs.getBoolean("pref_credit_enabled");
			walletNewDot.setVisibility(walletDotHidden ? View.GONE : View.VISIBLE);
			
			setVariableViewsData();
		} else {
			// 未登录
			contentLayout.setVisibility(View.GONE);
			emptyLayout.setVisibility(View.VISIBLE);
			
			// The login fragment is created at most once per fragment instance, and the creation
			// is skipped while the fragment is detached from an activity.
			if (accountFragment == null && getActivity() != null) {
				accountFragment = new LoginFragment();
				accountFragment.setSocialService(socialService);
				getActivity().getSupportFragmentManager().beginTransaction()
						.replace(R.id.my_empty_layout, accountFragment)
						.commitAllowingStateLoss();
			}
		}
	}
	
	private void setVariableViewsData() {
		imageLoader.displayImage(userManager.getUserAvatar(), portrait, displayOptions);
		nickView.setText(userManager.getUserNick());
		String account = userManager.getUserAccount();
		// A null, empty or "None" account shows the unbound-phone text instead of the account label.
		accountView.setText(TextUtils.isEmpty(account) || "None".equals(account) ? "未绑定手机号" : "账号：" + account);
		questionCountView.setText(String.valueOf(userManager.getUserQuestionCount()));
		courseCountView.setText(String.valueOf(userManager.getUserCourseCount()));
		creditView.setText(userManager.getUserCreditCountStr());
		teacherCountView.setText(String.valueOf(userManager.getUserTeacherCount()));
		
		updateNewIndicator();
		
		boolean walletDotHidden = prefs.getBoolean("pref_is_wallet_credit_used") || !prefs.getBoolean("pref_credit_enabled");
		walletNewDot.setVisibility(walletDotHidden ? View.GONE : View.VISIBLE);
		
		//订单新信息
		int unreadBillCount = userManager.getUserUnPayBillCount();
		int readBillCount = prefs.getInteger("pref_has_read_bill_count");
		if(unreadBillCount > readBillCount){
			orderUnpayDot.setVisibility(View.VISIBLE);
		}else{
			orderUnpayDot.setVisibility(View.GONE);
		}
		
		//成绩单新内容
		if(prefs.getBoolean("pref_is_report_new")){
			reportNewDot.setVisibility(View.GONE);
		}else{
			reportNewDot.setVisibility(View.VISIBLE);
		}
		
	}
	
	private void getUserInfo() {
		// Only a request is started here, and nothing in this method updates the views.
		CoreApplication.appServices.getUserInfo();
	}
	
	/**
	 * EventBus delivers AppEvent to this method by its name. Id 3 redraws the whole
	 * login-dependent layout, id 4 refreshes only the user data views, id 5 refetches the profile,
	 * and any other id is ignored.
	 */
	public void onEvent(AppEvent event) {
		switch (event.getEventId()) {
		case 3:
			setViewsData();
			break;
		case 4:
			setVariableViewsData();
			break;
		case 5:
			getUserInfo();
			break;
		}
	}
	
	@Override
	public void onClick(View v) {
		// Clicks that arrive while the fragment has no activity are dropped, because every branch
		// needs it for navigation or intents.
		if(getActivity()!=null){
			if (v == infoLayout) {
				Intent intent = new Intent(getActivity(), UserInfoActivity.class);
				startActivity(intent);
			} else if (v == questionLayout) {
				MyQuestionActivity.gotoActivity(getActivity(), 1);
			} else if (v == courseLayout) {
				startActivity(new Intent(getActivity(), MyCourseActivity.class));
			} else if (v == teacherLayout) {
				startActivity(new Intent(getActivity(), MyTeacherActivity.class));
			} else if (v == orderLayout) {
				// The current unpaid count is saved as read, which is the threshold used by the
				// dot check in setVariableViewsData.
				prefs.set("pref_has_read_bill_count", userManager.getUserUnPayBillCount());
				orderUnpayDot.setVisibility(View.GONE);
				
				WebActivity.gotoWebActivity(getActivity(), "https://student-app.example/bill/wap/bill_list/android/", "我的订单");
				// A MineEntryEvent is posted only by the order, wallet and settings entries.
				EventBus.getDefault().post(new MineEntryEvent());
			} else if (v == walletLayout) {
				boolean walletDotHidden = prefs.getBoolean("pref_is_wallet_credit_used") || !prefs.getBoolean("pref_credit_enabled");
				// The first tap while the dot is showing saves the used flag, so later
				// setViewsData calls keep the dot hidden.
				if (!walletDotHidden) {
					prefs.set("pref_is_wallet_credit_used", true);
					walletNewDot.setVisibility(View.GONE);
				}
				Intent intent = new Intent(getActivity(), MyWalletActivity.class);
				startActivity(intent);
				EventBus.getDefault().post(new MineEntryEvent());
			} else if (v == ticketLayout) {
				WebActivity.gotoWebActivity(getActivity(), "https://student-app.example/api/app/student/ios/vouchers/view/", "我的优惠券");
			} else if (v == marketLayout) {
				DayiCreditActivity.gotoActivity(getActivity(), userManager.getUserCreditMarketUrl());
			} else if (v == inviteLayout) {
				Intent intent = new Intent(getActivity(), MyInviteActivity.class);
				startActivity(intent);
			} else if (v == favLayout) {
				Intent intent = new Intent(getActivity(), MyFavedQuestionActivity.class);
				startActivity(intent);
			} else if (v == notebookLayout) {
				Intent intent = new Intent(getActivity(), QuestionBookActivity.class);
				startActivity(intent);
			} else if (v == reportLayout) {
				
				// Setting the flag to true hides the report dot on this and every later redraw.
				prefs.set("pref_is_report_new", true);
				reportNewDot.setVisibility(View.GONE);
				
				WebActivity.gotoWebActivity(getActivity(), "https://student-app.example/student/wap/mark/index/", "成绩单");
				
			} else if (v == appsLayout) {
				Intent intent = new Intent(getActivity(), AppsActivity.class);
				startActivity(intent);
			} else if (v == settingLayout) {
				Intent intent = new Intent(getActivity(), SettingsActivity.class);
				startActivity(intent);
				EventBus.getDefault().post(new MineEntryEvent());
			}
		}
	}
	
	private void updateNewIndicator() {
		// The settings dot follows the stored update flag, whether it is reached from a redraw or
		// from the broadcast.
		boolean isNew = prefs.getBoolean("pref_has_update");
		settingNewDot.setVisibility(isNew ? View.VISIBLE : View.GONE);
    }
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// This relies on onActivityCreated having registered both, and unregistering a receiver
		// that was never registered throws.
		getActivity().unregisterReceiver(updateReceiver);
		EventBus.getDefault().unregister(this);
	}
}
