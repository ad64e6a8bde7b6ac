/*
 * Sends app-level reports and lookups through HttpHelper. The crash report, share report, contact
 * upload and banner share are posted with an EmptyAction and tell the caller nothing.
 * getSystemConfig stores its answer in AppPreferences instead of replying. uploadPrestore hands
 * the caller's own CommonResponseHandler straight to the request. Only getLatestReleaseVersionInfo
 * replies through a Handler.
 */
package im.dayi.app.student.manager.avchat;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.RequestParams;
import com.minevia.android.common.net.CommonResponse;
import com.minevia.android.common.net.CommonResponseHandler;
import com.minevia.android.common.net.EmptyAction;
import com.minevia.android.common.net.HttpHelper;
import com.minevia.android.common.util.AppPreferences;

import im.dayi.app.student.model.json.ApkVersionInfo;

/**
 * App-level requests: crash reports, share reports, upload tokens, server config, update check.
 */
public class SystemApi extends BaseApi {

    public SystemApi(Context context) {
        super(context);
    }

    /**
     * APP 崩溃日志上传
     */
    public void reportError(Activity activity, Throwable error) {
        RequestParams params = new RequestParams();
        // Starts empty so that the report still goes out when the package lookup fails; appVersion
        // is then sent as an empty string.
        String appVersion = "";
        try {
            PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            // Formatted as name(code), for example 2.3.1(45).
            appVersion = packageInfo.versionName + "(" + packageInfo.versionCode + ")";
        } catch (Exception e) {
            // The failure goes to resolveException with this report's URL and name, and the crash
            // report continues without a version.
            resolveException(e, ERROR_REPORT_URL, "ReportError", false);
        }
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        ((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(memoryInfo);

        // The user id comes from the inherited userSession and is sent as text.
        params.put("userId", String.valueOf(userSession.getUserId()));
        params.put("category", "1");
        params.put("appVersion", appVersion);
        params.put("osType", "Android");
        // The release string is URI-encoded before it is added, while the model name below is not.
        params.put("osVersion", Uri.encode(Build.VERSION.RELEASE));
        params.put("machine", Build.MODEL);
        // Screen size as width*height in pixels, for example 1080*1920.
        params.put("screen", metrics.widthPixels + "*" + metrics.heightPixels);
        // Total device memory in bytes, as MemoryInfo.totalMem reports it.
        params.put("ram", String.valueOf(memoryInfo.totalMem));
        // The stack trace, including its causes, goes as one string.
        params.put("errorLog", Log.getStackTraceString(error));

        HttpHelper.post(appContext, ERROR_REPORT_URL, params, new EmptyAction());
    }

    /**
     * 上报分享成功
     *
     * @param tags JSON array of the tags shared with, or null
     */
    public void shareSuccessReport(String shareRecordId, String tags) {
        RequestParams params = new RequestParams();
        params.put("share_record_id", shareRecordId);
        // tags is added only when given, so the server receives no tags field rather than an empty
        // one.
        if (tags != null) {
            params.put("tags", tags);
        }

        HttpHelper.post(appContext, SHARE_SUCCESS_URL, params, new EmptyAction());
    }

    /**
     * 获取七牛上传凭证
     *
     * @param fileNames JSON array of the local file names; the data answers a key for each
     */
    public void uploadPrestore(String fileNames, CommonResponseHandler responseHandler) {
        RequestParams params = new RequestParams();
        params.put("filenames", fileNames);

        // The caller's handler receives the response directly; nothing is parsed here.
        HttpHelper.post(appContext, PRESTORE_UPLOAD_URL, params, responseHandler);
    }

    /**
     * 获取服务器配置，存入 AppPreferences
     */
    public void getSystemConfig() {
        HttpHelper.get(appContext, SYS_DATA_URL, null, new CommonResponseHandler("GetSystemConfig", false) {
            @Override
            public void onSuccess(CommonResponse response) {
                // When the response is missing, refused or has unparsable data, nothing is stored
                // and the earlier preference values stay.
                if (response != null && response.isSucceed()) {
                    JSONObject data = JSONObject.parseObject(response.getData());
                    if (data != null) {
                        AppPreferences prefs = AppPreferences.getInstance();
                        // Flags arrive as ints and are stored as booleans. Only 1 gives true, so
                        // 0, 2 or a missing key (read as 0) all give false.
                        prefs.set("pref_credit_enabled", data.getIntValue("credit_enabled") == 1);
                        prefs.set("pref_recommend_question_detail_need_login",
                                data.getIntValue("recommend_question_detail_need_login") == 1);
                        // getString yields null for an absent key, and that null is what gets
                        // passed to set.
                        prefs.set("pref_coin_not_enough_hint", data.getString("coin_not_enough_hint"));
                        prefs.set("pref_register_success_award_hint", data.getString("register_success_award_hint"));
                        prefs.set("pref_pull_to_refresh_text", data.getString("pull_to_refresh_text"));
                        // The crop fractions are written only when present, so a missing key keeps
                        // the stored value instead of overwriting it with 0.
                        if (data.containsKey("crop_width_per")) {
                            prefs.set("pref_crop_width_per", data.getFloatValue("crop_width_per"));
                        }
                        if (data.containsKey("crop_height_per")) {
                            prefs.set("pref_crop_height_per", data.getFloatValue("crop_height_per"));
                        }
                    }
                }
            }

            @Override
            public void onFailure() {
            }
        });
    }

    /**
     * 上传通讯录
     */
    public void uploadContactList(JSONArray phoneNumbers) {
        RequestParams params = new RequestParams();
        // The array is sent as one JSON string. phoneNumbers must not be null, or this line throws
        // before any request is made.
        params.put("contact_list", phoneNumbers.toJSONString());

        HttpHelper.post(appContext, UPLOAD_CONTACT_LIST_URL, params, new EmptyAction());
    }

    /**
     * 上报 banner 分享
     *
     * @param channel 1 朋友圈, 2 微信, 3 QQ, 4 QQ空间
     */
    public void reportBannerShare(int noticeId, int channel) {
        RequestParams params = new RequestParams();
        params.put("notice_id", noticeId);
        params.put("channel", channel);

        HttpHelper.post(appContext, SHARE_NOTICE_SUCCESS_URL, params, new EmptyAction());
    }

    /**
     * 获取APP最新的版本信息，成功时返回 ApkVersionInfo
     */
    public void getLatestReleaseVersionInfo(String currentVersion, final Handler handler, final int successWhat, final int failWhat) {
        RequestParams params = new RequestParams();
        params.put("current_version", currentVersion);

        HttpHelper.get(appContext, APP_UPDATE_URL, params, new CommonResponseHandler("GetLatestReleaseVersionInfo", true) {
            @Override
            public void onSuccess(CommonResponse response) {
                // A refusal and a null response both send an empty failWhat, so the server's
                // message is not passed on here.
                if (response != null && response.isSucceed()) {
                    // The parsed info is sent without a null check.
                    ApkVersionInfo versionInfo = JSONObject.parseObject(response.getData(), ApkVersionInfo.class);
                    sendMessageWithObject(handler, successWhat, versionInfo);
                } else {
                    sendEmptyMessage(handler, failWhat);
                }
            }

            @Override
            public void onFailure() {
                sendEmptyMessage(handler, failWhat);
            }
        });
    }
}
