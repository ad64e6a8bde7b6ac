package com.minevia.android.common.net;

import com.minevia.android.common.util.AndroidUtils;
import com.minevia.android.common.util.ContextUtils;

/**
 * 请求头的值，与 HttpHelper 发送的 appSecret / APPDEVICEID 相同
 */
public class RequestHeaderProvider {

    /**
     * appSecret, made as HttpHelper makes it for its own requests.
     */
    public static String getHeaderValues() {
        return HttpHelper.createAppSecret();
    }

    public static String getDeviceID() {
        return AndroidUtils.getDeviceId(ContextUtils.getContext());
    }
}
