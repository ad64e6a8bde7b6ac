/*
 * Shared base for the web API classes: it holds response field names, return codes, option values
 * and endpoint URLs, and builds the common appid, user_token and version_code parameters that
 * requests carry. The constructor stores the Context and the UserUtils instance in static fields,
 * so all instances share whatever was passed last, and the static helpers depend on one having
 * been built. Responses go through filterReturnCode, which broadcasts a login-expiry action for
 * conflict or expiry codes, and resolveNormalReturnResult, which hands the retcode and msg to a
 * callback.
 */
package im.dayi.app.student.manager.webapi;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.minevia.android.common.b.g;
import com.minevia.android.common.c.x;

import im.dayi.app.student.core.UserUtils;

import java.util.HashMap;
import java.util.Map;

public class BaseApi {

    /**
     * Request parameter names for the common parameters added by createParamMap, createParamStr
     * and generateWebUrl.
     */
    public static final String FIELD_APPID = "appid";
    public static final String FIELD_TOKEN = "user_token";
    public static final String FIELD_VERSION = "version_code";

    /**
     * Field names read from response JSON; resolveNormalReturnResult uses retcode and msg.
     */
    public static final String FIELD_RETCODE = "retcode";
    public static final String FIELD_MSG = "msg";

    public static final String FIELD_DATA = "data";
    public static final String FIELD_REPLY = "reply";

    /**
     * Values of the retcode field; filterReturnCode acts only on RETCODE_LOGIN_CONFLICT and
     * RETCODE_LOGIN_EXPIRE, comparing them with an int by unboxing.
     */
    public static final Integer RETCODE_SUCCESS = 1;
    public static final Integer RETCODE_NEED_LOGIN = -6;
    public static final Integer RETCODE_LOGIN_CONFLICT = -10;
    public static final Integer RETCODE_LOGIN_EXPIRE = -11;
    public static final Integer RETCODE_COIN_NOT_ENOUGH = -20;

    public static final int API_PROVINCE_ALL = -10;

    public static final int API_SUBJECT_ALL = -10;
    public static final String API_COLLEGE_ALL = "所有大学";

    public static final int API_TEACHER_FOLLOW_ON = 1;
    public static final int API_TEACHER_FOLLOW_OFF = 0;

    public static final int API_TEACHER_TYPE_FOLLOWED = 1;   //关注的小猫
    public static final int API_TEACHER_TYPE_TEACHED = 2;   //以前教过我的小猫
    public static final int API_TEACHER_ONLINE = 1;

    public static final String API_TEACHER_BATCH_FOLLOW_ON = "on";

    public static final String API_VERIFY_CODE_NO = "no";
    public static final String API_VERIFY_CODE_YES = "yes";

    public static final int API_SHARE_CAT_EVALUATE = 2;
    public static final int API_CUSTOM_SERVICE_REPORT_EXIT = 0;
    public static final int API_CUSTOM_SERVICE_REPORT_ENTER = 1;

    /**
     * The endpoint URLs carry no query string of their own; createParamStr appends one beginning
     * with a question mark for the common parameters.
     */
    public static final String API_USER_INFO = "https://service.example/api/app/student/ios/user_info/";
    public static final String API_USER_MODIFY_PW = "https://service.example/api/app/student/ios/update_password/";
    public static final String API_USER_SAVE_AVATAR = "https://service.example/api/app/student/ios/save_headimg/";
    public static final String API_USER_SAVE_NICK = "https://service.example/api/app/student/ios/save_nick/";
    public static final String API_USER_SAVE_PLACE_SCHOOL_GRADE = "https://service.example/api/app/student/ios/save_place_school_grade/";
    public static final String API_USER_SCHOOL_LIST = "https://service.example/api/app/student/ios/get_school/";
    public static final String API_USER_ENFORCE_LOGIN = "https://service.example/api/app/student/ios/enforce_login/";

    public static final String API_USER_LOGIN = "https://service.example/api/app/student/ios/login/";
    public static final String API_USER_REGISTER = "https://service.example/api/app/student/ios/register/";
    public static final String API_USER_LOGIN_THIRD = "https://service.example/api/app/student/ios/connect_login/";

    public static final String API_INVITE_LIST = "https://service.example/api/app/student/ios/my_inviters/";
    public static final String API_VERIFY_CODE = "https://service.example/api/app/student/ios/verifycode/";
    public static final String API_FORGET_PASSWORD = "https://service.example/api/app/student/ios/forgot_password/";
    public static final String API_BIND_PHONE = "https://service.example/api/app/student/ios/connect_user_bind_phone/";

    public static final String API_COIN_LOG = "https://service.example/api/app/student/ios/coin_log/";
    public static final String API_WALLET = "https://service.example/api/app/student/ios/user_wallet/";

    public static final String API_QUESTION_ADD = "https://service.example/api/app/student/ios/new_add_qc/";
    public static final String API_QUESTION_DETAIL = "https://service.example/api/app/student/ios/qdetail/";
    public static final String API_QUESTION_FAV = "https://service.example/api/app/student/ios/add_question_favorite/";
    public static final String API_QUESTION_ADDCOIN = "https://service.example/api/app/student/ios/question_add_coin/";

    public static final String API_QUESTION_CHANGE_TEACHER = "https://service.example/api/app/student/ios/change_question_appoint_teacher/";
    public static final String API_QUESTION_ANSWER_TYPE = "https://service.example/api/app/student/ios/change_question_answer_type/";
    public static final String API_QUESTION_REPORT_TEACHER = "https://service.example/api/app/student/ios/report/";
    public static final String API_QUESTION_EVALUATE = "https://service.example/api/app/student/ios/evaluate/";
    public static final String API_QUESTION_UNFAV = "https://service.example/api/app/student/ios/del_question_favorite/";
    public static final String API_QUESTION_WITHDRAW = "https://service.example/api/app/student/ios/withdraw_question/";
    public static final String API_QUESTION_DELETE = "https://service.example/api/app/student/ios/delete_question/";

    public static final String API_IM_TOKEN = "https://service.example/api/app/student/ios/get/rtoken/";
    public static final String API_CUSTOM_SERVICE_REPORT = "https://service.example/api/app/student/ios/chat_page/";
    public static final String API_IM_USER_INFO = "https://service.example/api/app/student/ios/get/userinfo/";
    public static final String API_ASK_CONFIG = "https://service.example/api/app/student/ios/get_default_ask_teacher/";
    public static final String API_ASK = "https://service.example/api/app/student/ios/ask/";
    public static final String API_SHARE_COIN = "https://service.example/api/app/student/ios/add_share_coin/";

    public static final String API_TEACHER_LIST = "https://service.example/api/app/student/ios/new_teacher_list/";
    public static final String API_TEACHER_INFO = "https://service.example/api/app/student/ios/get/teacher/info/";
    public static final String API_TEACHER_FOLLOW = "https://service.example/api/app/student/ios/follow_teacher/";
    public static final String API_TEACHER_FOLLOW_BATCH = "https://service.example/api/app/student/ios/follow_teacher_new/";
    public static final String API_TEACHER_FOLLOW_LIST = "https://service.example/api/app/student/ios/follow_teach_teacher_list/";
    public static final String API_TEACHER_RECOMMEND_LIST = "https://service.example/api/app/student/ios/recommended_teacher_list/";
    public static final String API_REGISTER_TEACHER_RECOMMEND = "https://service.example/api/app/student/ios/get_recommend_teachers/";

    public static final String API_MSG_UNREAD_COUNT = "https://service.example/api/app/student/ios/get_student_unread_notify_info/";
    public static final String API_NOTIFICATION_LIST = "https://service.example/api/app/student/ios/get_student_notification/";
    public static final String API_NOTIFICATION_READ = "https://service.example/api/app/student/ios/mark_student_notification_read/";

    /**
     * Static and overwritten by each constructor call, so every instance and the static helpers
     * see the most recently passed Context and UserUtils.
     */
    public static UserUtils mUserUtils;
    public static Context mContext;

    public BaseApi(Context context) {
        BaseApi.mContext = context;
        mUserUtils = UserUtils.getInstance();
    }

    /**
     * 为公共参数创建一个Map
     */
    protected Map<String, String> createParamMap() {
        // A fresh map per call, so subclasses can add request-specific entries; the token is read
        // at call time and reflects the current login.
        Map<String, String> paramMap = new HashMap<String, String>();
        paramMap.put(FIELD_APPID, "im.dayi.app.student");
        paramMap.put(FIELD_TOKEN, mUserUtils.getUserToken());
        // x.g(mContext) supplies the version_code value, so mContext must already have been set by
        // a constructor.
        paramMap.put(FIELD_VERSION, x.g(mContext));
        return paramMap;
    }

    /**
     * 为公共参数创建一个字符串
     */
    public static String createParamStr(String apiURI) {
        // Example: for API_WALLET this returns that URL followed by
        // ?appid=im.dayi.app.student&user_token=T&version_code=V. The question mark is added
        // unconditionally, so apiURI must not already contain a query string; mUserUtils is read
        // statically, so a BaseApi must have been constructed first.
        StringBuffer keyValue = new StringBuffer();

        //拼接公共参数
        keyValue.append("?");
        keyValue.append(BaseApi.FIELD_APPID + "=").append("im.dayi.app.student").append("&");
        keyValue.append(BaseApi.FIELD_TOKEN + "=").append(mUserUtils.getUserToken()).append("&");
        keyValue.append(BaseApi.FIELD_VERSION + "=").append(x.g(mContext));

        return apiURI + keyValue.toString();
    }

    public static String generateWebUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            if (url.contains("?")) {
                url += "&";
            } else {
                url += "?";
            }
            // Unlike createParamStr this reads the token through UserUtils.getInstance(), so only
            // mContext needs to have been set; the parameter order also differs, with the token
            // first.
            url = new StringBuilder().append(url).append(FIELD_TOKEN + "=").append(UserUtils.getInstance().getUserToken()).toString();
            url = new StringBuilder().append(url).append("&").append(FIELD_APPID + "=").append("im.dayi.app.student").toString();
            url = new StringBuilder().append(url).append("&").append(FIELD_VERSION + "=").append(x.g(mContext)).toString();
        }
        return url;
    }

    /**
     * 过滤retcode
     */
    protected void filterReturnCode(int intRetCode) {
        // Without a stored Context no broadcast can be sent, so every code is ignored.
        if (mContext == null) {
            return;
        }
        // Only the conflict and expiry codes trigger the broadcast; success, RETCODE_NEED_LOGIN
        // and all other codes pass through with no effect.
        if (intRetCode == RETCODE_LOGIN_CONFLICT || intRetCode == RETCODE_LOGIN_EXPIRE) {
            Intent intent = new Intent();
            intent.setAction("im.dayi.student.action.MainFrameActivity.login.expire");
            mContext.sendBroadcast(intent);
        }
    }

    /**
     * 处理一般返回结果
     */
    protected void resolveNormalReturnResult(g callBack, JSONObject jsonObj) {
        // These defaults hold when jsonObj is null: the callback gets retcode 0 and an empty map.
        int retCode = 0;
        Map<String, Object> map = new HashMap<String, Object>();
        if (jsonObj != null) {
            // getIntValue yields 0 when retcode is absent, the same as the null case, so callers
            // cannot tell the two apart; msg may be stored as null.
            retCode = jsonObj.getIntValue(FIELD_RETCODE);
            map.put(FIELD_MSG, jsonObj.getString(FIELD_MSG));
        }
        // The retcode is boxed and passed with the map in one onComplete call; filterReturnCode is
        // not called here, so login-expiry handling is left to the caller.
        callBack.onComplete(Integer.valueOf(retCode), map);
    }
}
