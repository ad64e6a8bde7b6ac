package com.minevia.android.common.net;

import com.minevia.android.common.util.AndroidUtils;
import com.minevia.android.common.util.ContextUtils;
import com.minevia.android.common.util.StringUtils;

/**
 * 请求头的值，与 HttpHelper 发送的 appSecret / APPDEVICEID 相同
 */
public class RequestHeaderProvider {

    /**
     * appSecret: app id, millisecond timestamp and the encrypted id + timestamp + salt, comma-separated.
     */
    public static String getHeaderValues() {
        long timestamp = System.currentTimeMillis();
        return "im.dayi.app.student," + timestamp + "," + StringUtils.encrypt("im.dayi.app.student" + timestamp + "YOUR_APP_SECRET_SALT");
    }

    public static String getDeviceID() {
        return AndroidUtils.getDeviceId(ContextUtils.getContext());
    }
}
