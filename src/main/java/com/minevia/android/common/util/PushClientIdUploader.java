/*
 * Sends the stored push client id, the device model and a channel meta-data value to the server
 * through CoreApplication.appServices. The request runs asynchronously, and the handler records
 * the result in AppPreferences under a key built from the user token.
 */
package com.minevia.android.common.util;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.anchorer.lib.util.AppMetaUtils;
import com.anchorer.lib.util.Logger;
import com.minevia.android.common.net.CommonResponse;
import com.minevia.android.common.net.CommonResponseHandler;

import im.dayi.app.student.CoreApplication;
import im.dayi.app.student.manager.prefs.UserPrefs;

public class PushClientIdUploader {

    // Reports the push client id once per user token; success is remembered in preferences.
    public static void uploadClientId(Context context) {
        AppPreferences appPrefs = AppPreferences.getInstance();
        UserPrefs prefs = UserPrefs.getInstance();
        final String userToken = prefs.getUserToken();
        final String clientId = appPrefs.getString("pref_getui_client_id");
        // Skips the upload when no client id is stored (null or empty) or when the flag for the
        // current token is already set; for token "abc" the key read is
        // "pref_getui_cid_report_success_abc".
        if (!TextUtils.isEmpty(clientId) && !appPrefs.getBoolean("pref_getui_cid_report_success_" + prefs.getUserToken())) {
            String model = Build.MODEL;
            String channel = AppMetaUtils.getMetaValue(context, "UMENG_CHANNEL");
            Logger.d("DYJ", "Report Push Info ==> clientId: " + clientId + ", build: " + model + ", channel: " + channel);
            CoreApplication.appServices.uploadPushInfo(clientId, model, channel, new CommonResponseHandler("UploadPushInfo", false) {
                @Override
                public void onSuccess(CommonResponse response) {
                    // A null or unsuccessful response leaves the flag unset, as onFailure also
                    // does, so a later call with the same token sends the upload again.
                    if (response != null && response.isSucceed()) {
                        Logger.d("DYJ", "Report Getui Cid Success! [" + clientId + "]");
                        // The flag goes under the token that was current when the upload started.
                        appPrefs.set("pref_getui_cid_report_success_" + userToken, true);
                    }
                }

                @Override
                public void onFailure() {
                }
            });
        }
    }

}
