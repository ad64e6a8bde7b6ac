/*
 * Names the custom URL schemes the app recognizes and provides tests and parsers for URLs that use
 * them. Each isXxxScheme check rejects null or empty input, then matches the prefix "scheme:".
 * isAvailableScheme accepts any of the fourteen constants. The text after the colon is a JSON
 * payload, which getJsonData and getCallbackMethod parse without URL-decoding it first.
 */
package im.dayi.app.student.module.scheme;

import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;

import im.dayi.app.library.utils.JsonUtils;

public class SchemeHelper {

    /**
     * 打开题目
     * 参数 Qid
     */
    public static final String SCHEME_QUESTION = "dyques";

    /**
     * 打开老师
     * 参数 Tid
     */
    public static final String SCHEME_TEACHER = "dyteacher";
    /**
     * 打开一个网页
     * 参数 Url
     */
    public static final String SCHEME_WEBPAGE = "dywebpage";

    /**
     * 登录
     */
    public static final String SCHEME_LOGIN = "dylogin";

    /**
     * 开启一个聊天页面
     * 参数 Cid
     */
    public static final String SCHEME_PCHAT = "dypchat";
    /**
     * 提问
     * 参数 Tid  Tname
     */
    public static final String SCHEME_ASK_QUESTION = "dyaskques";
    /**
     * 绑定手机
     * 参数 null
     */
    public static final String SCHEME_BIND_PHONE = "dybindphone";
    /**
     * 分享
     */
    public static final String SCHEME_SHARE = "dyshare";
    /**
     * 提示登录
     */
    public static final String SCHEME_REMIND_LOGIN = "dyremindlogin";
    /**
     * 支付
     */
    public static final String SCHEME_PAY = "dypay";

    public static final String SCHEME_FRONT_JSM = "dyfrontjsm";

    /**
     * 关闭 WebView
     */
    public static final String SCHEME_POP_VC = "dypopvc";

    /**
     * 打开推荐题目列表
     */
    public static final String SCHEME_WINNOW_QUESTION = "dywinnowquestion";

    /**
     * 应用分享
     */
    public static final String SCHEME_APP_SHARE = "dyappshare";


    /**
     * When this payload key is true, getCallbackMethod returns the string under
     * CALLBACK_METHOD_KEY.
     */
    public static final String NEED_CALLBACK_KEY = "NeedCallBack";

    public static final String CALLBACK_METHOD_KEY = "CallBackMethod";

    public static boolean isAvailableScheme(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        // The colon is part of each prefix, so a URL like dywebpage2:{} matches nothing. Matching
        // is case-sensitive.
        if (url.startsWith(SCHEME_WEBPAGE + ":")
                || url.startsWith(SCHEME_QUESTION + ":")
                || url.startsWith(SCHEME_TEACHER + ":")
                || url.startsWith(SCHEME_LOGIN + ":")
                || url.startsWith(SCHEME_PCHAT + ":")
                || url.startsWith(SCHEME_ASK_QUESTION + ":")
                || url.startsWith(SCHEME_BIND_PHONE + ":")
                || url.startsWith(SCHEME_SHARE + ":")
                || url.startsWith(SCHEME_REMIND_LOGIN + ":")
                || url.startsWith(SCHEME_PAY + ":")
                || url.startsWith(SCHEME_FRONT_JSM + ":")
                || url.startsWith(SCHEME_POP_VC + ":")
                || url.startsWith(SCHEME_WINNOW_QUESTION + ":")
                || url.startsWith(SCHEME_APP_SHARE + ":")
                ) {
            return true;
        }
        return false;
    }


    /**
     * Matches only the dyshare prefix. dyappshare has its own check, and neither prefix overlaps
     * the other.
     */
    public static boolean isShareScheme(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        if (url.startsWith(SCHEME_SHARE + ":")) {
            return true;
        }
        return false;
    }

    /**
     * Detects the app-share scheme, which is kept apart from plain dyshare.
     */
    public static boolean isDyappshareScheme(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        if (url.startsWith(SCHEME_APP_SHARE + ":")) {
            return true;
        }
        return false;
    }


    public static boolean isRemindLoginScheme(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        if (url.startsWith(SCHEME_REMIND_LOGIN + ":")) {
            return true;
        }
        return false;
    }

    public static boolean isPayScheme(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        if (url.startsWith(SCHEME_PAY + ":")) {
            return true;
        }
        return false;
    }

    public static boolean isFrontJsmScheme(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        if (url.startsWith(SCHEME_FRONT_JSM + ":")) {
            return true;
        }
        return false;
    }

    /**
     * Detects dypopvc, the scheme that asks for the WebView to close.
     */
    public static boolean isCloseWebScheme(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        if (url.startsWith(SCHEME_POP_VC + ":")) {
            return true;
        }
        return false;
    }

    /**
     * Returns "" when the URL has no scheme, the payload fails to parse or the flag is absent or
     * false. For example, dyfrontjsm:{"NeedCallBack":true,"CallBackMethod":"f"} gives "f". A null
     * parse result throws inside the try and also yields "".
     */
    public static String getCallbackMethod(String url) {
        String scheme = Uri.parse(url).getScheme();
        if (!TextUtils.isEmpty(scheme)) {
            String dataInfo = url.substring(scheme.length() + 1);
            try {
                JSONObject inviteJSON = JsonUtils.toJSONObject(dataInfo);
                if (inviteJSON.getBooleanValue(NEED_CALLBACK_KEY)) {
                    return inviteJSON.getString(CALLBACK_METHOD_KEY);
                }
            } catch (Exception e) {

            }
        }
        return "";
    }

    /**
     * A scheme-less URL or a parse failure gives an empty JSONObject, and the payload is read
     * undecoded, unlike in SchemeActivity.
     */
    public static JSONObject getJsonData(String url) {
        String scheme = Uri.parse(url).getScheme();
        if (!TextUtils.isEmpty(scheme)) {
            String dataInfo = url.substring(scheme.length() + 1);
            try {
                return JsonUtils.toJSONObject(dataInfo);
            } catch (Exception e) {
            }
        }
        return new JSONObject();
    }


}
