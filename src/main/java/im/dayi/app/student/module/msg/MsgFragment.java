/*
 * Shows unread badges for four message entries and opens the matching screen on tap. onCreateView
 * binds the views, then onActivityCreated fetches mMsgUtil and fills the badges through
 * updateDiaplay, which needs both. Tapping chat while the IM is offline passes this fragment to
 * e.a. Its three e.a_2 callbacks post to mHandler, which opens the conversation list or shows a
 * failure toast.
 */
package im.dayi.app.student.module.msg;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.minevia.android.common.c.e;
import com.minevia.android.common.c.j;
import com.minevia.android.common.c.m;
import com.minevia.android.common.view.b_2;

import im.dayi.app.student.CoreApplication;
import im.dayi.app.student.R;
import im.dayi.app.student.module.web.WebActivity;

import io.rong.imkit.RongIM;

/**
 * “消息”
 * 
 */
public class MsgFragment extends Fragment implements View.OnClickListener, e.a_2{

	/**
	 * Set in onActivityCreated; any call to updateDiaplay or onClick before then would find it
	 * null.
	 */
	private m mMsgUtil;

	private RelativeLayout mNotificationLayout, mChatLayout, mServiceLayout, mSystemLayout;
	private TextView mNotificationCountView, mChatCountView, mServiceCountView, mSystemCountView;
	
	private final int MSG_IM_SUCCESS = 101;
	private final int MSG_IM_FAIL = 102;

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.msg, null);

		mNotificationLayout = (RelativeLayout) rootView.findViewById(R.id.msg_notification_layout);
		mNotificationCountView = (TextView) rootView.findViewById(R.id.msg_notification_count);
		mChatLayout = (RelativeLayout) rootView.findViewById(R.id.msg_chat_layout);
		mChatCountView = (TextView) rootView.findViewById(R.id.msg_chat_count);
		mServiceLayout = (RelativeLayout) rootView.findViewById(R.id.msg_service_layout);
		mServiceCountView = (TextView) rootView.findViewById(R.id.msg_service_count);
		mSystemLayout = (RelativeLayout) rootView.findViewById(R.id.msg_system_layout);
		mSystemCountView = (TextView) rootView.findViewById(R.id.msg_system_count);

		mNotificationLayout.setOnClickListener(this);
		mChatLayout.setOnClickListener(this);
		mServiceLayout.setOnClickListener(this);
		mSystemLayout.setOnClickListener(this);

		return rootView;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mMsgUtil = m.b();
		updateDiaplay();
	}

	/**
	 * Public so it can refresh the badges again later; it must run after onActivityCreated.
	 */
	public void updateDiaplay() {
		// 通知
		int notificationUnreadCount = mMsgUtil.e();
		setMsgCount(mNotificationCountView, notificationUnreadCount);
		
		// 聊天
		RongIM rongIM = RongIM.getInstance();
		// Stays 0 if RongIM throws, which hides the chat badge.
		int chatUnreadCount = 0;
		if (rongIM != null) {
			try {
				chatUnreadCount = rongIM.getTotalUnreadCount();
			} catch (RuntimeException e) {
				j.e("DYJ", "MsgFragment RongIM RuntimeException", e);
			}
			setMsgCount(mChatCountView, chatUnreadCount);
		} else {
			// Without a RongIM instance the chat badge is hidden rather than left with an old
			// count.
			mChatCountView.setVisibility(View.GONE);
		}
		
		// 客服
		int serviceUnreadCount = mMsgUtil.c();
		setMsgCount(mServiceCountView, serviceUnreadCount);
		
		// 系统
		int systemUnreadCount = mMsgUtil.g();
		setMsgCount(mSystemCountView, systemUnreadCount);
	}
	
	/**
	 * Counts above 99 show "n", e.g. 5 shows "5" and 150 shows "n"; zero or negative hides the
	 * badge.
	 */
	private void setMsgCount(TextView countView, int unreadCount) {
		if (unreadCount > 0) {
			countView.setVisibility(View.VISIBLE);
			countView.setText(unreadCount > 99 ? "n" : String.valueOf(unreadCount));
		} else {
			countView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == mNotificationLayout) {
			startActivity(new Intent(getActivity(), NotificationListActivity.class));
		} else if (v == mChatLayout) {
			// When the IM is already online the list opens at once; otherwise it opens only after
			// onConnectSuccess.
			if (CoreApplication.isIMOnline) {
				startConversationListActivity();
			} else {
				b_2.a(getActivity(), true, "初始化聊天");
				e.a(this, null);
			}
		} else if (v == mServiceLayout) {
			WebActivity.gotoWebActivity(getActivity(), "https://app.example/api/app/student/ios/stu_chat/", "客服咨询");
			// Each web entry calls its own helper method right after launching the page.
			mMsgUtil.d();
		} else if (v == mSystemLayout) {
			WebActivity.gotoWebActivity(getActivity(), "https://app.example/api/app/student/ios/sys_notify/", "系统消息");
			mMsgUtil.j();
		}
	}
	
	final void startConversationListActivity() {
		Intent intent = new Intent();
		intent.setData(Uri.parse("rong://im.dayi.app.student/conversationlist"));
		startActivity(intent);
	}

	@Override
	public void onGetTokenFail() {
		mHandler.sendEmptyMessage(MSG_IM_FAIL);
	}

	@Override
	public void onConnectSuccess() {
		mHandler.sendEmptyMessage(MSG_IM_SUCCESS);
	}

	@Override
	public void onConnectFail() {
		mHandler.sendEmptyMessage(MSG_IM_FAIL);
	}
	
	/**
	 * Created with no Looper, so it runs on the thread that built the fragment; routing the
	 * callbacks through it keeps the toast and activity start on that thread.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			b_2.a();
			// Once the fragment is detached, neither the toast nor the activity start is
			// attempted.
			if (getActivity() == null) {
				return false;
			}
			switch (msg.what) {
			case MSG_IM_FAIL:
				Toast.makeText(getActivity(), "初始化聊天失败，请稍后再试", Toast.LENGTH_SHORT).show();
				break;
			case MSG_IM_SUCCESS:
				startConversationListActivity();
				break;
			default:
				break;
			}
			return false;
		}
	});
}
