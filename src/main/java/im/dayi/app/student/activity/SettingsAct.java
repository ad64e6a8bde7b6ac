/*
 * Builds the settings panel as an inflated view that the host gets through getView, rather than
 * through its own content view. The constructor inflates the layout, finds the views, fills in the
 * user and cache-size text, then wires listeners; the steps run in that order because each later
 * step uses views found by initView. Every row click goes through one onClick switch, which opens
 * a screen, shares the app, checks for updates or clears the cache. Cache clearing runs on a
 * worker thread that posts START and END messages to mHandler, which then updates the views. The
 * host reacts to the flip icon through setOnOpenListener.
 */
package im.dayi.app.student.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.minevia.android.common.c.b_2;
import com.minevia.android.common.c.d_2;
import com.minevia.android.common.c.h;
import com.minevia.android.common.c.t;

import im.dayi.app.student.CoreApplication;
import im.dayi.app.student.R;
import im.dayi.app.student.base.BaseHomeActivity;
import im.dayi.app.student.core.AppUtil;
import im.dayi.app.student.core.UserUtils;
import im.dayi.app.student.manager.control.ApkUpdateControl;
import im.dayi.app.student.model.OnlineUser;
import im.dayi.app.student.model.ShareModel;
import im.dayi.app.student.module.teacher.MyFollowTeacherActivity;
import im.dayi.app.student.module.teacher.MyTeachTeacherActivity;
import im.dayi.app.student.module.user.UserInfoActivity;

import java.io.File;

/**
 * fileName：SettingsAct <br>
 */
public class SettingsAct extends BaseHomeActivity implements View.OnClickListener {
	/**
	 * Host activity, used for startActivityForResult, transition animations, the confirm dialog
	 * and the update check.
	 */
	private Activity mActivity;
	private TextView mTitleView;
	private ImageView mFlip;
	private ImageView mFlipNewIcon;
	private View mParentView;// 设置面板主方法面板
	CoreApplication mApplication;
	/**
	 * Used to inflate the layout and start most screens; shareApp casts it to Activity, so sharing
	 * needs an Activity here.
	 */
	Context mContext;
	private RelativeLayout mUserinfoLayout;
	private RelativeLayout mMyFollowTeacherLayout;
	private RelativeLayout mMyTeachTeacherLayout;

	private RelativeLayout mFeedbackLayout;
	private RelativeLayout mAboutLayout;
	private RelativeLayout mCustomServiceLayout;
	private RelativeLayout mShareLayout;
	private RelativeLayout mCheckUpdateLayout;

	private UMSocialService mSocialService;// 友盟分享服务
	private UserUtils mUserUtils;// 里面保存了关于用户的信息的类

	private RelativeLayout mClearCacheLayout;// 清除缓存布局
	TextView mCacheSizeView;// 缓存大小

	private TextView userName;// 用户名
	private ImageView mPortraitView;// 用户头像
	private com.nostra13.universalimageloader.core.ImageLoader imageLoader;
	private DisplayImageOptions options;
	private OnlineUser user;

	/**
	 * Message codes for mHandler; the worker thread in clean_cache sends START first and END after
	 * the work.
	 */
	public static final int CLEAR_APP_CACHE_START = 257;
	public static final int CLEAR_APP_CACHE_END = 258;

	/**
	 * The fields are assigned before initView, updatePersonalInfo and setListener run, because
	 * those methods read mParentView, mUserUtils, imageLoader and options.
	 */
	public SettingsAct(CoreApplication app, Context context, Activity act, int homeType, UMSocialService socialService) {
		super(homeType);
		mApplication = app;
		mContext = context;
		mActivity = act;
		mParentView = LayoutInflater.from(mContext).inflate(R.layout.activity_settings, null);

		mUserUtils = UserUtils.getInstance();
		imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
		options = h.a(R.drawable.default_user_image, 150);

		mSocialService = socialService;
		initView();
		updatePersonalInfo();
		setListener();
	}

	/** 初始化布局 */
	protected void initView() {
		mTitleView = (TextView) mParentView.findViewById(R.id.tv_head_center_title);
		mFlip = (ImageView) mParentView.findViewById(R.id.iv_flip);
		mFlipNewIcon = (ImageView) mParentView.findViewById(R.id.iv_flip_new);
		// mMsgUnreadCount comes from the base class, so the unread marker reflects the count known
		// when the panel is built.
		setNewIconVisibility(mMsgUnreadCount);
		userName = (TextView) mParentView.findViewById(R.id.settings_username);

		mUserinfoLayout = (RelativeLayout) mParentView.findViewById(R.id.settings_userinfo);
		mMyFollowTeacherLayout = (RelativeLayout) mParentView.findViewById(R.id.settings_my_follow_teacher);
		mMyTeachTeacherLayout = (RelativeLayout) mParentView.findViewById(R.id.settings_my_teach_teacher);

		mFeedbackLayout = (RelativeLayout) mParentView.findViewById(R.id.settings_feedback);
		mAboutLayout = (RelativeLayout) mParentView.findViewById(R.id.settings_about);
		mCustomServiceLayout = (RelativeLayout) mParentView.findViewById(R.id.settings_cs);
		mShareLayout = (RelativeLayout) mParentView.findViewById(R.id.settings_app_share);
		mCheckUpdateLayout = (RelativeLayout) mParentView.findViewById(R.id.settings_app_update);
		mClearCacheLayout = (RelativeLayout) mParentView.findViewById(R.id.settings_clear_mem);
		mPortraitView = (ImageView) mParentView.findViewById(R.id.settings_user_head_image);
		mCacheSizeView = (TextView) mParentView.findViewById(R.id.settings_cache_dir_size);
		mTitleView.setText(mApplication.getString(R.string.settings_act_title));
	}

	/**
	 * Name and portrait are set only when logged in; when logged out the views are left as they
	 * are. The cache-size text is refreshed in both cases.
	 */
	public void updatePersonalInfo() {
		if (mUserUtils.isLogin()) {
			user = mUserUtils.getUserInfo();
			userName.setText(user.getNickName());
			imageLoader.displayImage(user.getPortrait(), mPortraitView, options);

		}
		setMemView();
	}

	protected void setMemView() {
		// This path must match the one in clean_cache, or the size shown and the folder cleared
		// would differ.
		String memSizeDir = d_2.b(d_2.c(new File(d_2.a() + "/dayi.im/student/caches/")));
		mCacheSizeView.setText(memSizeDir);
	}

	/** 设置点击事件 */
	protected void setListener() {
		mFlip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Null check, so a tap before setOnOpenListener does nothing.
				if (mOnOpenListener != null) {
					mOnOpenListener.onOpen();
				}
			}
		});

		mUserinfoLayout.setOnClickListener(this);
		mMyFollowTeacherLayout.setOnClickListener(this);
		mMyTeachTeacherLayout.setOnClickListener(this);
		mFeedbackLayout.setOnClickListener(this);
		mAboutLayout.setOnClickListener(this);
		mCustomServiceLayout.setOnClickListener(this);
		mShareLayout.setOnClickListener(this);
		mCheckUpdateLayout.setOnClickListener(this);
		mClearCacheLayout.setOnClickListener(this);
	}

	/**
	 * Set by the host; read only when the flip icon is tapped.
	 */
	com.minevia.android.common.view.d_2.b_2 mOnOpenListener;

	public void setOnOpenListener(com.minevia.android.common.view.d_2.b_2 open) {
		mOnOpenListener = open;
	}

	public View getView() {
		return mParentView;
	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {
		//用户信息
		case R.id.settings_userinfo:
			if (mUserUtils.isLogin()) {
				Intent userInfoIntent = new Intent(mApplication, UserInfoActivity.class);
				// Request code 32 lets the host's onActivityResult tell this return apart from its
				// other results.
				mActivity.startActivityForResult(userInfoIntent, 32);
				mActivity.overridePendingTransition(R.anim.roll_up, R.anim.roll);
			} else  {
			    AppUtil.toastMessage(mApplication, mApplication.getString(R.string.please_login_to_use), 0);
            }
			break;
			//我关注的老师
		case R.id.settings_my_follow_teacher:
			Intent mMyFollowTeacherIntent = new Intent(mContext,MyFollowTeacherActivity.class);
			mContext.startActivity(mMyFollowTeacherIntent);
			break;
			//教过我的老师
		case R.id.settings_my_teach_teacher:
			Intent mMyTeachTeacherIntent = new Intent(mContext,MyTeachTeacherActivity.class);
			mContext.startActivity(mMyTeachTeacherIntent);
			break;
		//用户反馈	
		case R.id.settings_feedback:
			
			if(mUserUtils.isLogin()) {
				Intent mFeedbackIntent = new Intent(mApplication, FeedAct.class);// 进入用户反馈界面
	             mContext.startActivity(mFeedbackIntent);
	 			 mActivity.overridePendingTransition(R.anim.roll_up, R.anim.roll);
			} else  {
			    AppUtil.toastMessage(mApplication, mApplication.getString(R.string.please_login_to_use), 0);
            }
			break;
		//关于我们
		case R.id.settings_about:
			Intent mAboutusIntent = new Intent(mApplication, AboutUsAct.class);// 进入关于我们界面
			mContext.startActivity(mAboutusIntent);
			mActivity.overridePendingTransition(R.anim.roll_up, R.anim.roll);
			break;
		
		
		case R.id.settings_cs:// 客服聊天
			Intent mChatRoomIntent = new Intent(mApplication, ChatRoomAct.class);// 进入聊天界面
			mContext.startActivity(mChatRoomIntent);
			mActivity.overridePendingTransition(R.anim.roll_up, R.anim.roll);
			break;
		case R.id.settings_app_share:
			shareApp();
			break;
		case R.id.settings_app_update:
			ApkUpdateControl.getInstance().checkAppUpdate(mActivity, true);
			break;
		case R.id.settings_clear_mem:
			clean_cache();
			break;
		}

	}

	/** 进行应用分享 */
	private void shareApp() {
		// Title, text, image URL and target URL all come from string resources; the image handed
		// to setShareImage is built by t.a from this model.
		ShareModel share = new ShareModel();
		share.setTitle(mContext.getString(R.string.share_app_title));
		share.setContent(mContext.getString(R.string.share_app_text));
		share.setImageUrl(mContext.getString(R.string.share_app_image));
		share.setTargetUrl(mContext.getString(R.string.share_app_url));

		mSocialService.setShareContent(mContext.getString(R.string.share_app_text));
		UMImage UMImage = t.a((Activity) mContext, share);
		mSocialService.setShareImage(UMImage);

		// 添加微信支持，并且设置微信分享的相关内容
		UMWXHandler wxHandler = new UMWXHandler(mContext, "YOUR_WX_APP_ID", "YOUR_WX_APP_SECRET");
		wxHandler.addToSocialSDK();

		// 添加微信朋友圈支持
		UMWXHandler wxCircleHandler = new UMWXHandler(mContext, "YOUR_WX_APP_ID", "YOUR_WX_APP_SECRET");
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();

		// 设置新浪微博支持
		mSocialService.getConfig().setSsoHandler(new SinaSsoHandler());
		// 添加QQ支持，并且设置QQ分享的相关内容
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler((Activity) mContext, "YOUR_QQ_APP_ID",
				"YOUR_QQ_APP_KEY");
		qqSsoHandler.addToSocialSDK();

		// Sets the platforms offered by the share panel opened just below.
		mSocialService.getConfig().setPlatforms(com.umeng.socialize.bean.SHARE_MEDIA.WEIXIN, com.umeng.socialize.bean.SHARE_MEDIA.WEIXIN_CIRCLE,
				com.umeng.socialize.bean.SHARE_MEDIA.SINA, com.umeng.socialize.bean.SHARE_MEDIA.QQ);

		mSocialService.openShare((Activity) mContext, false);
	}

	// 点击清空缓存时，确认后清空缓存
	public void clean_cache() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setTitle(R.string.app_tips_title);
		builder.setMessage(R.string.clear_cache_sure);
		builder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The dialog closes first, and the clearing then runs on a new thread so file work
				// stays off the thread that handles the dialog.
				dialog.dismiss();
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							// START is posted before any file work, so its toast comes ahead of
							// the result.
							mHandler.sendEmptyMessage(CLEAR_APP_CACHE_START);
							File cacheDir = new File(d_2.a() + "/dayi.im/student/caches/");
							// The size is read before and after clearing. clearCacheFolder gets
							// the current time and returns the count that the result message
							// reports.
							long size = d_2.c(cacheDir);
							long count = AppUtil.clearCacheFolder(cacheDir, System.currentTimeMillis());
							long remainingSize = d_2.c(cacheDir);
							Message message = new Message();
							message.what = CLEAR_APP_CACHE_END;
							// The result string is three comma-joined parts: size before, count
							// with its suffix, and remaining size. The handler splits on commas,
							// so none of the parts may contain a comma of its own.
							message.obj = d_2.b(size) + "," + count + "个文件," + d_2.b(remainingSize);
							// The result is delivered 2000 ms after posting, so the start toast
							// shows before the outcome.
							mHandler.sendMessageDelayed(message, 2000);
						} catch (Exception e) {
						}
					}
				}).start();
			}
		});
		builder.setNegativeButton(R.string.cancle, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.show();
	}

	/**
	 * The handler is created with the object, so handleMessage runs on the thread that built this
	 * panel, and the worker thread never touches views itself.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {

			switch (msg.what) {
			case CLEAR_APP_CACHE_START:// 开始清空缓存
				b_2.a(mApplication, R.string.app_clear_cache_start);
				break;
			case CLEAR_APP_CACHE_END:// 清空缓存结束
				// Indexes 0, 1 and 2 follow the order in which clean_cache joined the parts.
				String objStr = ((String) msg.obj);
				String[] infors = objStr.split(",");
				String str1 = infors[0];
				String count = infors[1];
				String str2 = infors[2];
				mCacheSizeView.setText(str2);
				// When the size before clearing formats as ".00B", a no-cache notice replaces the
				// counts message.
				if (str1.equals(".00B")) {
					b_2.e(mApplication, "当前没有缓存可清除。");
				} else {
					b_2.e(mApplication,String.format(mContext.getString(R.string.app_clear_cache_end),str1, count, str2));
				}
				// Recomputes the size from the folder, replacing the remaining-size text set
				// above.
				setMemView();
				break;
			default:
				break;
			}

		};
	};

	/**
	 * Zero or a negative count hides the marker with GONE; any positive count shows it. The null
	 * check covers calls made before initView has found the icon.
	 */
	public void setNewIconVisibility(int count) {
		if (mFlipNewIcon != null) {
			mFlipNewIcon.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
		}
	}
}
