/*
 * Sends GET and POST requests through one shared AsyncHttpClient that is built lazily. Each call
 * first sets the appSecret and APPDEVICEID headers on the client. It then adds app id, user token,
 * version and device id to the caller's params and passes the request and response handler to the
 * client. The headers live on the shared client rather than on a single request.
 */
package com.minevia.android.common.net;

import android.content.Context;

import com.anchorer.lib.util.Logger;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.minevia.android.common.util.AndroidUtils;
import com.minevia.android.common.util.StringUtils;

import im.dayi.app.student.manager.prefs.UserPrefs;

public class HttpHelper {
    private static final int TIMEOUT_MS = 30000;
    private static final int MAX_RETRIES = 3;
    /**
     * Built on first use by getClient and then reused by every get and post.
     */
    private static AsyncHttpClient client = null;

    public static void get(Context context, String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        getClient().addHeader("appSecret", createAppSecret());
        getClient().addHeader("APPDEVICEID", AndroidUtils.getDeviceId(context));
        RequestParams requestParams = appendCommonParams(context, params);
        // Query parameters carry the user token, so only the base URL is logged
        Logger.d("DYJ", "Get request url: " + url);
        getClient().get(context, url, requestParams, responseHandler);
    }

    public static void post(Context context, String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        getClient().addHeader("appSecret", createAppSecret());
        getClient().addHeader("APPDEVICEID", AndroidUtils.getDeviceId(context));
        RequestParams requestParams = appendCommonParams(context, params);
        // Query parameters carry the user token, so only the base URL is logged
        Logger.d("DYJ", "Post request url: " + url);
        getClient().post(context, url, requestParams, responseHandler);
    }

    /**
     * Builds a comma-separated value from the app id, the current millis and the
     * StringUtils.encrypt result of app id plus millis plus a fixed suffix. For example, at 1000
     * ms it starts "im.dayi.app.student,1000," followed by that encrypt result.
     */
    static String createAppSecret() {
        long timestamp = System.currentTimeMillis();
        return "im.dayi.app.student," + timestamp + "," + StringUtils.encrypt("im.dayi.app.student" + timestamp + "YOUR_APP_SECRET_SALT");
    }

    /**
     * Writes into the caller's RequestParams object, so the passed object is changed, and a null
     * argument gets a fresh one. version_code is filled with the version name, and dayi_token with
     * the device id.
     */
    private static RequestParams appendCommonParams(Context context, RequestParams params) {
        if (params == null) {
            params = new RequestParams();
        }
        params.put("appid", "im.dayi.app.student");
        params.put("user_token", UserPrefs.getInstance().getUserToken());
        params.put("version_code", AndroidUtils.getAppVersionName(context));
        params.put("dayi_token", AndroidUtils.getDeviceId(context));
        return params;
    }

    /**
     * The 30 s timeout and the limit of 3 retries are set once, when the client is created.
     */
    private static AsyncHttpClient getClient() {
        if (client == null) {
            client = new AsyncHttpClient();
            client.setTimeout(TIMEOUT_MS);
            client.setMaxRetriesAndTimeout(MAX_RETRIES, TIMEOUT_MS);
        }
        return client;
    }
}
