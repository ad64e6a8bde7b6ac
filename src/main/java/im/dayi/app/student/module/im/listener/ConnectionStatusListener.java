/*
 * Keeps CoreApplication.debugEnabled in step with the IM connection. It is set true on CONNECTED
 * and false on DISCONNECTED, NETWORK_UNAVAILABLE or KICKED_OFFLINE_BY_OTHER_CLIENT, and any other
 * status leaves it unchanged. TeacherInfoActivity reads the flag to decide whether to connect
 * before calling the IM client.
 */
package im.dayi.app.student.module.im.listener;

import im.dayi.app.student.CoreApplication;

import io.rong.imlib.RongIMClient;

public class ConnectionStatusListener implements RongIMClient.ConnectionStatusListener {

    @Override
    public void onChanged(RongIMClient.ConnectionStatusListener.ConnectionStatus connectionStatus) {
        switch (connectionStatus) {
            case CONNECTED: // 连接成功
                CoreApplication.debugEnabled = true;
                break;
            case DISCONNECTED: // 断开连接
                CoreApplication.debugEnabled = false;
                break;
            case NETWORK_UNAVAILABLE: // 网络不可用
                CoreApplication.debugEnabled = false;
                break;
            case KICKED_OFFLINE_BY_OTHER_CLIENT: // 用户账户在其他设备登录，本机会被踢掉线
                CoreApplication.debugEnabled = false;
                break;
            default:
                break;
        }
    }

}
