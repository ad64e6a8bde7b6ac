package im.dayi.app.student.module.msg;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.socialize.controller.UMSocialService;
import com.minevia.android.common.util.IMUtils;
import com.minevia.android.common.util.MsgUtil;

import de.greenrobot.event.EventBus;

import im.dayi.app.library.view.ProgressDialogs;
import im.dayi.app.student.CoreApplication;
import im.dayi.app.student.R;
import im.dayi.app.student.base.BaseFragment;
import im.dayi.app.student.manager.params.AppEvent;
import im.dayi.app.student.manager.prefs.UserPrefs;
import im.dayi.app.student.module.msg.notification.NotificationListActivity;
import im.dayi.app.student.module.user.account.LoginFragment;
import im.dayi.app.student.module.web.WebActivity;

/**
 * Message Fragment
 *
 */
public class MessageFragment extends BaseFragment implements View.OnClickListener, IMUtils.ConnectionListener {

    private UserPrefs userManager;
    private MsgUtil msgUtil;

    private UMSocialService socialService;

    private LoginFragment loginFragment;

    private LinearLayout contentLayout;
    private FrameLayout emptyLayout;

    private RelativeLayout notificationLayout;
    private TextView notificationBadge;
    private RelativeLayout chatLayout;
    private TextView chatBadge;
    private RelativeLayout serviceLayout;
    private TextView serviceBadge;
    private RelativeLayout systemLayout;
    private TextView systemBadge;

    /**
     * Message codes for the handler. Connection callbacks are posted through it so that UI work
     * runs on the thread that constructed the fragment.
     */
    private final int connectSuccessWhat = 101;
    private final int connectFailWhat = 102;
    private Handler handler = new Handler(this::onHandleMessage);

    /**
     * The progress dialog is hidden for every message before dispatch. Returning false lets the
     * Handler also run its own handleMessage.
     */
    boolean onHandleMessage(Message msg) {
        ProgressDialogs.hideProgressDialog();
        switch (msg.what) {
            case connectSuccessWhat:
                openConversationList();
                break;

            case connectFailWhat:
                showMessageToast(msg, "初始化聊天失败");
                break;
        }

        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable final Bundle savedInstanceState) {
        // Inflated with a null parent, so the XML root's layout params are not resolved against a
        // container.
        View v = inflater.inflate(R.layout.msg, null);
        contentLayout = (LinearLayout) v.findViewById(R.id.msg_content_layout);
        emptyLayout = (FrameLayout) v.findViewById(R.id.msg_empty_layout);
        notificationLayout = (RelativeLayout) v.findViewById(R.id.msg_notification_layout);
        notificationBadge = (TextView) v.findViewById(R.id.msg_notification_new);
        chatLayout = (RelativeLayout) v.findViewById(R.id.msg_chat_layout);
        chatBadge = (TextView) v.findViewById(R.id.msg_chat_new);
        serviceLayout = (RelativeLayout) v.findViewById(R.id.msg_service_layout);
        serviceBadge = (TextView) v.findViewById(R.id.msg_service_new);
        systemLayout = (RelativeLayout) v.findViewById(R.id.msg_system_layout);
        systemBadge = (TextView) v.findViewById(R.id.msg_system_new);

        notificationLayout.setOnClickListener(this);
        chatLayout.setOnClickListener(this);
        serviceLayout.setOnClickListener(this);
        systemLayout.setOnClickListener(this);

        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        msgUtil = MsgUtil.getInstance();
        userManager = UserPrefs.getInstance();

        // Balanced by unregister in onDestroy. Event 1 refreshes the login view and event 2 the
        // badges.
        EventBus.getDefault().register(this);

        updateLoginView();
    }


    /**
     * Must be set before the first logged-out update, because the login fragment receives this
     * value only when it is created.
     */
    public void setSocialService(UMSocialService socialService) {
        this.socialService = socialService;
    }

    /**
     * Update view of Message for LoginIn and NonLoginIn.
     */
    private void updateLoginView() {
        if (userManager.isLogin()) {
            // If LoginIn
            // Show Badge about Message
            if (contentLayout.getVisibility() != View.VISIBLE) {
                // Refresh Badge.
                CoreApplication.appServices.getUnreadMsgCount();
            }

            contentLayout.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
            // To update data.
            refreshBadges();
        } else {
            // If Non-LoginIn
            // Show Login view.
            contentLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
            // The login fragment is created once and kept; getActivity() is null while detached.
            // State loss is allowed because events can arrive after state is saved.
            if (loginFragment == null && getActivity() != null) {
                loginFragment = new LoginFragment();
                loginFragment.setSocialService(socialService);
                getActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.msg_empty_layout, loginFragment).commitAllowingStateLoss();
            }
        }
    }

    private void refreshBadges() {
        int notiCount = msgUtil.getNotificationCount();
        setBadge(notificationBadge, notiCount);
        int chatCount = IMUtils.getTotalUnreadCount();
        setBadge(chatBadge, chatCount);
        int serviceCount = msgUtil.getCustomServiceCount();
        setBadge(serviceBadge, serviceCount);
        int systemCount = msgUtil.getSystemMsgCount();
        setBadge(systemBadge, systemCount);
    }

    public void onEvent(AppEvent event) {

        switch (event.getEventId()) {
            case 1:
                updateLoginView();
                break;

            case 2:
                refreshBadges();
                break;
        }
    }

    private void setBadge(TextView txtView, int newMsgCount) {
        // Counts of zero or less hide the badge; the text is set either way.
        txtView.setVisibility(newMsgCount > 0 ? View.VISIBLE : View.GONE);
        txtView.setText(String.valueOf(newMsgCount));
    }

    @Override
    public void onClick(View v) {
        if (v == notificationLayout) {
            // Open Notification Activity.
            startActivity(new Intent(getActivity(), NotificationListActivity.class));
        } else if (v == chatLayout) {
            // Open Chat Activity.
            if (CoreApplication.debugEnabled) {
                // With debug enabled, the connect step is skipped and the list opens directly.
                openConversationList();
            } else {
                ProgressDialogs.showProgressDialog(getActivity(), true, "初始化聊天");
                IMUtils.connectRongIMServer(this);
            }
        } else if (v == serviceLayout) {
            // Open WebActivity.
            WebActivity.gotoWebActivity(getActivity(), "https://tutor.example/api/app/student/ios/stu_chat/", "客服咨询");
            // The counter is cleared as soon as the page is opened, not when its content is read.
            msgUtil.clearCustomServiceCount();
        } else if (v == systemLayout) {
            // Open WebActivity.
            WebActivity.gotoWebActivity(getActivity(), "https://app.example/api/app/student/ios/sys_notify/", "系统消息");
            msgUtil.updateReadMaxSystemMsgId();
        }
    }

    private void openConversationList() {
        // Guarded because the handler can deliver after the fragment is detached.
        if (getActivity() != null) {
            Intent intent = new Intent();
            // Implicit intent: it resolves to whichever activity declares this rong scheme and
            // path.
            Uri uri = Uri.parse("rong://im.dayi.app.student/conversationlist");
            intent.setData(uri);
            startActivity(intent);
        }
    }

    @Override
    public void onGetTokenFail(String errorCause) {
        // A token failure and a connect failure share one message code and one toast.
        sendHandlerMessage(handler, connectFailWhat, errorCause);
    }

    @Override
    public void onConnectSuccess() {
        handler.sendEmptyMessage(connectSuccessWhat);
    }

    @Override
    public void onConnectFail(String reason) {
        sendHandlerMessage(handler, connectFailWhat, reason);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
