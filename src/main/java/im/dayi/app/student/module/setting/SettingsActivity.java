/*
 * Hosts the app's settings list and sends each row tap to its action: alert settings, feedback,
 * sharing, cache clearing, update checking, the earphone switch and the about page. Work that
 * updates the UI reaches a main-thread handler as messages, told apart by four what codes. Cache
 * clearing runs on its own thread. It sends a start message, measures the cache folder before and
 * after deleting, and returns a summary joined with commas, which handleResult splits apart again.
 * A broadcast receiver, registered in onCreate and removed in onDestroy, redraws the update badge
 * from the stored pref_has_update flag.
 */
package im.dayi.app.student.module.setting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.anchorer.lib.util.Logger;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.minevia.android.common.util.ImageFileCreator;
import com.minevia.android.common.util.PopupUtils;

import im.dayi.app.library.utils.Toaster;
import im.dayi.app.student.R;
import im.dayi.app.student.base.BaseShareActivity;
import im.dayi.app.student.core.AppUtil;
import im.dayi.app.student.manager.prefs.UserPrefs;
import im.dayi.app.student.manager.update.ApkUpdateManager;
import im.dayi.app.student.module.popup.ShareHelper;
import im.dayi.app.student.module.web.WebActivity;

import java.io.File;

/**
 * 应用设置
 */
public class SettingsActivity extends BaseShareActivity implements View.OnClickListener
{
	/**
	 * Set in registerUpdateReceiver; onFeedbackClick uses it for the login check.
	 */
	private UserPrefs userManager;
	
	private LinearLayout parentLayout;
	private RelativeLayout notificationLayout;  //Message alert //消息提醒
	private RelativeLayout shareLayout; 		//分享APP
	private RelativeLayout feedbackLayout; 		//用户反馈
	private RelativeLayout clearCacheLayout;  	//清除缓存
	private RelativeLayout aboutLayout; 		//关于
	private RelativeLayout checkUpdateLayout; 	//检查更新
	private ImageView checkUpdateBadge; 		//检查更新，有新版本可更新标识
	private RelativeLayout voiceLayout; 		//耳机听课开关
	private ImageView voiceRadio; 				//耳机听课，是否启用开关
		
	//======Cache======// //缓存清除
	private final int msgClearCacheStart = 1; 		//清除缓存开始
	private final int msgClearCacheEnd 	 = 2; 		//清除缓存完成
	//=================//
	
	private final int msgUpdateSet   	 = 3; 		//设置已更新标识
	private final int msgUpdateClear 	 = 4; 		//清除已更新标识

	
	/**
	 * Business results are sent back to this Handler, which updates the interface.
	 * 所有的业务结果都在此返回到Handler中，在Handler中处理刷新界面的操作。
	 */
	private Handler handler =  new Handler((msg) -> { return handleResult(msg);});
	
	/**
	 * The handler is a field built while the activity is constructed, so this runs on the UI
	 * thread even for messages sent from the cache thread. That makes the view and toast calls
	 * here allowed.
	 */
	private boolean handleResult(Message msg) {
		switch (msg.what) {
		case msgClearCacheStart: 
			{
				Toaster.show(R.string.app_clear_cache_start);
				break;
			}
		case msgClearCacheEnd: 
			{
				// obj has the form before,count个文件,after. For example "A,12个文件,B" splits into A,
				// "12个文件" and B, so fileCount keeps its unit suffix for the format string.
				String msgStr 	  = (String) msg.obj;
				String[] msgSplit = msgStr.split(",");
				String beforeCache = msgSplit[0];
				String fileCount  = msgSplit[1];
				String afterCache = msgSplit[2];
				
				// When the formatted before-size matches this literal, the code treats the cache
				// as empty and shows a notice instead of the three-part summary.
				if (beforeCache.equals(".00B")) {
					Toaster.show("当前没有缓存可清除。");
				}else{
					Toaster.show(String.format(getString(R.string.app_clear_cache_end), beforeCache, fileCount, afterCache));
				}
				break;
			}  
		// The flag is written before the redraw because refreshUpdateBadge reads only the stored
		// flag, not the message.
		case msgUpdateSet:
			{
				appHelper.set("pref_has_update",  true);
				refreshUpdateBadge();
				break;
			}
		case msgUpdateClear:
			{
				appHelper.set("pref_has_update",  false);
				refreshUpdateBadge();
				break;
			}
		}
		return false;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);
		// Registered before initViews. Delivery happens on the main thread after onCreate returns,
		// by which time the badge view exists.
		registerUpdateReceiver();
		initViews();
	}
	
	/**
	 * 注册版本更新通知
	 */
	private void registerUpdateReceiver() 
	{
		userManager = UserPrefs.getInstance();
		IntentFilter filter = new IntentFilter("action_app_update");
		registerReceiver(updateReceiver, filter);
	}
	
	/**
	 * Ignores what the intent contains and redraws from the stored flag, so a broadcast only
	 * changes the badge if pref_has_update was already updated.
	 */
	private BroadcastReceiver updateReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			refreshUpdateBadge();
		}
	};
	
	/**
	 * Must run after setContentView, since every lookup targets the settings layout. It wires the
	 * title bar by assigning the inherited backIcon and titleText directly, binds each row to
	 * onClick, then draws the badge and earphone radio from stored preferences.
	 */
	private void initViews()
	{
		//init the title bar
		backIcon  = (ImageView) findViewById(R.id.public_ab_general_backicon);
		titleText = (TextView) findViewById(R.id.public_ab_general_title);
		showTitle("设置");
		
		//init other views
		parentLayout = (LinearLayout) findViewById(R.id.settings_parent);
		notificationLayout = (RelativeLayout) findViewById(R.id.settings_notification);
		shareLayout 	   = (RelativeLayout) findViewById(R.id.settings_share);
		feedbackLayout 	   = (RelativeLayout) findViewById(R.id.settings_feedback);
		clearCacheLayout   = (RelativeLayout) findViewById(R.id.settings_clear_cache);
		aboutLayout 	   = (RelativeLayout) findViewById(R.id.settings_about);
		checkUpdateLayout  = (RelativeLayout) findViewById(R.id.settings_check_update);
		checkUpdateBadge   = (ImageView)      findViewById(R.id.settings_check_update_new);
		voiceLayout 	   = (RelativeLayout) findViewById(R.id.settings_voice);
		voiceRadio  	   = (ImageView)      findViewById(R.id.settings_voice_radio);
		
		notificationLayout.setOnClickListener(this);
		shareLayout.setOnClickListener(this);
		feedbackLayout.setOnClickListener(this);
		clearCacheLayout.setOnClickListener(this);
		aboutLayout.setOnClickListener(this);
		checkUpdateLayout.setOnClickListener(this);
		voiceLayout.setOnClickListener(this);
		voiceRadio.setOnClickListener(this);
		
		refreshUpdateBadge();
		refreshEarphoneRadio();
	}

	@Override
	public void onClick(View v)
	{
		if(v == notificationLayout){
			startActivity(new Intent(SettingsActivity.this, NotificationSettingsActivity.class));
		}
		else if(v == shareLayout) {
			ShareHelper.shareApp(this, socialService, "http://app.example/mobile/app/download/?from=android_setting_share", shareListener);
		}
		else if(v == feedbackLayout) {
			onFeedbackClick();
		}
		else if(v == clearCacheLayout){
			showClearCacheDialog();
		}
		else if(v == checkUpdateLayout){
			ApkUpdateManager.getInstance().checkAppUpdate(SettingsActivity.this, parentLayout, true);
		}
		else if(v == voiceLayout || v == voiceRadio) {
			toggleEarphone();
		}
		else if(v == aboutLayout){
			WebActivity.gotoWebActivity(this, "https://app.example/api/app/view/aboutus/", "关于示例应用");
		}	
	}
	
	/**
	 * Feedback button pressed
	 * 点击用户反馈
	 */
	private void onFeedbackClick()
	{
		// Feedback needs a signed-in user; otherwise only a toast appears and no screen opens.
		if (userManager.isLogin())
        {
            startActivity(new Intent(this, FeedbackActivity.class));
        }
		else
        {
            Toast.makeText(SettingsActivity.this, getString(R.string.please_login_to_use), Toast.LENGTH_SHORT).show();
        }
	}
	
	//======Cache======// //缓存清除
	
	/**
	 * Shows the dialog that confirms clearing the cache.
	 * 清除缓存确认对话框
	 */
	private void showClearCacheDialog()
	{
		PopupWindow mPopup = PopupUtils.createCustomAlertDialog(this);
		// The confirm callback closes the popup and then starts clearing; the cancel button gets
		// null as its listener.
		PopupUtils.displayCustomAlertDialog(this, mPopup, parentLayout, "确定清除本地缓存吗？", 
				"确定", R.color.question_pop_text_blue, v -> {
				//Click to confirm and close dialog.
					  onClearCacheConfirmed(mPopup, v);
			    }, "取消", R.color.question_pop_text_gray,
			    null);
	}

	private void onClearCacheConfirmed(PopupWindow mPopup, View v) {
		PopupUtils.dismissPopupWindow(mPopup);
		clearCache();
	}
	
	/**
	 * Clears the cache on a background thread.
	 * 在后台线程中清理缓存。
	 */
	private void clearCache() {
		// Scanning and deleting happen off the UI thread; results reach the screen only through
		// handler messages or posts.
		Thread thread = new Thread(() -> {
			doClearCache();
		});
		thread.start();
	}

	final void doClearCache() {
		try {
			handler.sendEmptyMessage(msgClearCacheStart);
			File filesFile = new File(ImageFileCreator.getSDCARDRootPath() + "/service.example/student/caches/");
			//Get the current cache size (before cleaning the cache)
			//获取当前缓存大小（清理缓存前）
			long cacheSizeBefore  = ImageFileCreator.getDirSize(filesFile);
			long lastModifiedTime = System.currentTimeMillis();
			//Delete the files in the folder, returning how many were deleted.
			//删除文件夹下的文件，返回删除的文件数
			long beDeleteFileSize = AppUtil.clearCacheFolder(filesFile, lastModifiedTime);
			//Get the cache size after cleaning.
			//获取缓存清理后的大小
			long cacheSizeAfter   = ImageFileCreator.getDirSize(filesFile);
			//Message object interactive information.
			Message msgObj = new Message();
			msgObj.what    = msgClearCacheEnd;
			// Joined with commas so that handleResult can split it into exactly three parts. It is
			// sent with a 2000 ms delay, so the summary toast arrives at least two seconds after
			// the start message.
			msgObj.obj 	   = ImageFileCreator.formatFileSize(cacheSizeBefore) + "," +beDeleteFileSize + "个文件," 
					                          + ImageFileCreator.formatFileSize(cacheSizeAfter);
			//Send the interactive message
			//发送交互消息
			handler.sendMessageDelayed(msgObj, 2000);
		} catch (Exception e) {
			// Any failure while measuring or deleting skips the end message. The toast is posted
			// so that it runs on the UI thread and not on this worker thread.
			handler.post(() -> Toaster.show("清除缓存失败。"));
		}
	}
	
	private void refreshUpdateBadge() 
	{
		if (appHelper.getBoolean("pref_has_update")) {
			checkUpdateBadge.setVisibility(View.VISIBLE);
		}
		else{
			checkUpdateBadge.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Check for use earphones play.
	 * 检测是否使用耳机播放。
	 */
	private void toggleEarphone() 
	{
		// Flips the stored value, then redraws from storage, so the radio shows what was saved.
		boolean checked = appHelper.getBoolean("pref_voice_earphone");
		appHelper.set("pref_voice_earphone", !checked);
		refreshEarphoneRadio();
	}

	private void refreshEarphoneRadio() 
	{
		boolean checked = appHelper.getBoolean("pref_voice_earphone");
		Logger.d("DYJ","听筒开关：" + checked);
		voiceRadio.setImageResource(checked ? R.drawable.public_radio_checked : R.drawable.public_radio_unchecked);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(updateReceiver);
	}
	
	private SocializeListeners.SnsPostListener shareListener = new SocializeListeners.SnsPostListener() {

		@Override
		public void onStart() {
		}

		@Override
		public void onComplete(SHARE_MEDIA platform, int stCode, SocializeEntity entity) {
			String showText;// 显示的文本
			// Code 200 counts as success. Code -101 adds an authorisation note and shows
			// 分享失败[没有授权]; any other code shows plain 分享失败.
			if (stCode == 200) {
				showText = "分享成功！";
			}
			else
			{
				String errorText = "";
				// 对 -101 错误码特殊处理，提示没有授权
				if (stCode == -101) {
					errorText = "没有授权";
				}
				showText = TextUtils.isEmpty(errorText) ? "分享失败" : "分享失败[" + errorText + "]";
			}
            Toast.makeText(SettingsActivity.this, showText, Toast.LENGTH_SHORT).show();
		}
	};
}
