/*
 * Handles broadcasts from the push SDK: pass-through payloads and the client id. For a payload it
 * acknowledges receipt, parses the bytes as JSON and dispatches on the type field. Depending on
 * the type, it sends refresh broadcasts, launches activities, broadcasts an unread count or builds
 * a web-page notification in createNotification. onReceive stores the broadcast's context in
 * mContext before anything else, and createNotification relies on it. A client id is saved to
 * shared preferences.
 */
package im.dayi.app.student.receiver;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.igexin.sdk.PushManager;
import com.minevia.android.common.c.i;
import com.minevia.android.common.c.j;
import com.minevia.android.common.c.m;
import com.minevia.android.common.c.r;

import im.dayi.app.student.CoreApplication;
import im.dayi.app.student.R;
import im.dayi.app.student.core.AppConfig;
import im.dayi.app.student.core.AppUtil;
import im.dayi.app.student.core.UserUtils;
import im.dayi.app.student.exception.AppException;
import im.dayi.app.student.module.question.QuestionPageActivity;
import im.dayi.app.student.module.question.detail.QuestionDetailActivity;
import im.dayi.app.student.module.teacher.TeacherWebDetailActivity;
import im.dayi.app.student.module.web.WebActivity;

public class GetuiPushReceiver extends BroadcastReceiver {
	/**
	 * Reassigned at the start of each onReceive, and null before the first broadcast.
	 */
	private Context mContext = null;

	/**
	 * Values of the payload's type field. Any value without a matching case below falls through
	 * the switch and does nothing.
	 */
	final int TYPE_QUESTION_DETAIL = 1;        // 提问详细
	final int TYPE_HOME = 2;                   // 首页
	final int TYPE_MY_QUESTION = 3;            // 我要提问（提问记录）
	final int TYPE_TEACHER_DETAIL = 5;         // 老师详情
	final int TYPE_CUSTOM_SERVICE = 8;         // 客服
	final int TYPE_MSG_COUNT = 9;              // 消息数
	final int TYPE_PUSH_URL = 20;              //  个推推送 Url

	/**
	 * Values of is_login in a type 20 payload, which decide in createNotification whether the
	 * notification is shown.
	 */
	final int LOGIN_TYPE_ONLINE = 1; // 上线
	final int LOGIN_TYPE_OFFLINE = 2; // 下线
	
	@Override
	public void onReceive(Context context, Intent intent) {
		mContext = context;
		Bundle data = intent.getExtras();
		SharedPreferences.Editor editor = AppConfig
				.getSharedPreferences(context.getApplicationContext()).edit();
		// Requested on every broadcast, whatever its action.
		CoreApplication.apiCenter.getUnreadMsgCount();

		// Only actions 10001 and 10002 are handled; for any other action the editor goes unused.
		switch (data.getInt("action")) {
		case 10001: // 透传消息数据
			byte[] payload = data.getByteArray("payload");
			// 向个推服务器回执收到消息（任务编号、消息编号）
            String taskid = data.getString("taskid");
            String messageid = data.getString("messageid");
	         // The receipt is sent before the payload is checked, so it goes out even when no
	         // payload is attached.
	         PushManager.getInstance().sendFeedbackMessage(context, taskid, messageid, 90001);  
			if (payload != null) {
				// Decoded with the platform default charset.
				String json = new String(payload);
				j.b("DYJ", "Push Data: " + json);
				try {
					JSONObject data2 = i.b(json);
					switch (data2.getInteger("type")) {
					case TYPE_HOME:
						int refresh = data2.getIntValue("refresh");
						if (refresh == 1) { // 刷新首页
							AppUtil.sendRefreshBroadcast(context,
									"im.dayi.student.action.HomePage", true, 1001, 0);
						}
						break;
					case TYPE_QUESTION_DETAIL: // 提问详细
						// qid is passed on under the extra questionId and sqid under question_id.
						// The refresh broadcast narrows questionId to int.
						long questionId = data2.getLong("qid");
						long categoryId = data2.getLong("sqid");
						int ref = data2.getIntValue("refresh");
						if (ref == 1) {
							AppUtil.sendRefreshBroadcast(context, "im.dayi.student.action.QuestionDetail", true, 1001, (int)questionId);
						}
						Intent questionDetailIntent = new Intent(mContext, QuestionDetailActivity.class);
						questionDetailIntent.putExtra("questionId", questionId); // 提问Id
						questionDetailIntent.putExtra("question_id", categoryId);
						// NEW_TASK is needed because the activity is started from a receiver's
						// context rather than an Activity.
						questionDetailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						mContext.startActivity(questionDetailIntent);
						Intent in = new Intent();
						in.setAction("action_update_question_detail");
						context.sendBroadcast(in);
						break;
					case TYPE_TEACHER_DETAIL: // 老师详情
						int teacherId = data2.getInteger("tid");
						// For a tid of 42 the path ends in /android/42/.
						String teacherUrl = "https://tutor.example/teacher/wap/new_detail/android/"+teacherId+"/";
						Intent teacherIntent = new Intent(mContext, TeacherWebDetailActivity.class);
						teacherIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						teacherIntent.putExtra("url", teacherUrl);
						teacherIntent.putExtra("title", "老师详情");
						teacherIntent.putExtra(TeacherWebDetailActivity.KEY_TEACHER_ID, teacherId);
						mContext.startActivity(teacherIntent);
						break;
					case TYPE_MY_QUESTION: // 我要提问
						// Only a refresh of 1 opens the question page; any other value does
						// nothing.
						int refresh4 = data2.getInteger("refresh");
						if (refresh4 == 1) {
							Intent viewQuestionIntent = new Intent(mContext, QuestionPageActivity.class);
							viewQuestionIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							mContext.startActivity(viewQuestionIntent);
						}
						break;
					case TYPE_CUSTOM_SERVICE: // 客服
						Intent intent2 = new Intent(mContext, WebActivity.class);
						intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent2.putExtra("url", "https://tutor.example/api/app/student/ios/stu_chat/");
						intent2.putExtra("title", "客服咨询");
						mContext.startActivity(intent2);
						break;
					case TYPE_MSG_COUNT: // 消息数
						int code = data2.getInteger("msg_count");
						m.b().a(code);
						// Tells the main frame the new count, with isLogin always set to true.
						Intent intent3 = new Intent();
						intent3.setAction("im.dayi.student.action.MainFrameAct");
						intent3.putExtra("come", "getui_type_9");
						intent3.putExtra("isLogin", true);
						intent3.putExtra("msg_count", code);
						mContext.sendBroadcast(intent3);
						break;
					case TYPE_PUSH_URL: // 个推推送 Url
						// Last case in the switch, so no break is needed.
						int loginType = data2.getInteger("is_login");
						boolean enforce = data2.getInteger("enforce") == 1;
						String title = data2.getString("title");
						String content = data2.getString("content");
						String url = data2.getString("url");
						createNotification(loginType, enforce, title, content, url);
					}
				} catch (AppException e) {
					j.e("DYJ", "GetuiPushReceiver Exception", e);
				}
			}
			break;

		case 10002: // 获取到 clientid
			String cid = data.getString("clientid");
			// apply writes the id in the background without blocking the receiver.
			editor.putString("getui_client_id", cid).apply();
			// The follow-up call runs only when a user token is present.
			if (!TextUtils.isEmpty(UserUtils.getInstance().getUserToken())) {
				r.a();
			}
			break;
		}
	}

	/**
	 * Shows a tap-to-open notification for url, gated by login state. A loginType of 1 shows only
	 * when logged in, 2 only when logged out, and any other value shows regardless. For example,
	 * loginType 2 while logged in returns before anything is built.
	 */
	private void createNotification(int loginType, boolean enforce,
			String title, String content, String url) {
		boolean isLoggin = UserUtils.getInstance().isLogin();
		if ((loginType == LOGIN_TYPE_ONLINE && !isLoggin)
				|| (loginType == LOGIN_TYPE_OFFLINE && isLoggin)) {
			return;
		}
		try {
			Intent notificationIntent = new Intent(mContext, WebActivity.class);
			notificationIntent.putExtra("url", url);
			notificationIntent.putExtra("title", title);
			// 构建栈信息
			TaskStackBuilder stackBuilder = TaskStackBuilder.create(mContext);
			// 添加返回栈中的父 Activity
			ComponentName component = notificationIntent.getComponent();
			// The intent was built with a class, so a component is present. Adding its parent
			// stack makes Back from WebActivity go to the declared parent instead of leaving the
			// app.
			if (component != null) {
				stackBuilder.addParentStack(component);
			}
			// 添加要启动的Activity的Intent
			stackBuilder.addNextIntent(notificationIntent);
			// 取得PendingIntent，该标志值等同 FLAG_CANCEL_CURRENT，会先取消前一个PendingIntent
			PendingIntent pendingIntent = stackBuilder.getPendingIntent(0,
					Intent.FLAG_ACTIVITY_NEW_TASK);

			// Sound, vibration and lights use the system defaults, and auto-cancel removes the
			// notification when it is tapped.
			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
					mContext).setContentTitle(title).setContentText(content)
					.setSmallIcon(R.drawable.ic_launcher)
					.setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_launcher))
					.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS)
					.setAutoCancel(true);
			mBuilder.setContentIntent(pendingIntent);
			Notification notification = mBuilder.build();
			// FLAG_NO_CLEAR keeps clear-all from removing it, though tapping still dismisses it
			// through auto-cancel.
			if (enforce) {
				notification.flags |= Notification.FLAG_NO_CLEAR;
			}
			NotificationManager updateNM = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
			// The notification id and the request code are both fixed at 0, so each new URL push
			// replaces the notification shown before it.
			updateNM.notify(0, notification);
		} catch (RuntimeException e) {
			// Any runtime failure while building or posting is logged, and no notification appears
			// for this push.
			j.e("DYJ", "GetuiPushReceiver createNotification Exception", e);
		}
	}
}
