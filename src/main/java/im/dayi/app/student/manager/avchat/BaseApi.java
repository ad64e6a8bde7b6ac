/*
 * Holds the server endpoints, query-parameter names and reply codes used by the API managers, plus
 * shared helpers that sign URLs and turn a server reply into a message on an android Handler. The
 * constructor stores the Context and the UserPrefs instance in static fields, so they are shared
 * by every BaseApi and by the static helpers, and each new instance overwrites them.
 * createParamStr, generateWebUrl and resolveException read those statics, so they expect a BaseApi
 * to have been constructed first. A reply flows from handleResponse or handleResponseWithRetcode
 * into the send helpers, which post the caller's success or error code as Message.what.
 */
package im.dayi.app.student.manager.avchat;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.anchorer.lib.util.Logger;
import com.umeng.analytics.MobclickAgent;
import com.minevia.android.common.net.CommonResponse;
import com.minevia.android.common.util.AndroidUtils;
import de.greenrobot.event.EventBus;
import im.dayi.app.student.manager.params.TypeCode;
import im.dayi.app.student.manager.prefs.UserPrefs;

/**
 * Instance helpers are protected, for subclasses. The URL builders and resolveException are static
 * and need no instance once the static fields are set.
 */
public class BaseApi {
    public static final String GET_USER_INFO_URL = "https://service.example/api/app/student/ios/get/userinfo/";
    public static final String IM_HOST_URL = "http://.service.example:9899";
    public static final String WHITEBOARD_URL = "https://service.example/api/whiteboard/";
    /**
     * Built by concatenation from WHITEBOARD_URL, so this one resolves to the whiteboard base
     * followed by retrieve/sig/. Changing WHITEBOARD_URL moves all three derived endpoints.
     */
    public static final String WHITEBOARD_SIG_URL = WHITEBOARD_URL + "retrieve/sig/";
    public static final String WHITEBOARD_UPLOAD_PICS_URL = WHITEBOARD_URL + "upload_pics/";
    public static final String WHITEBOARD_LESSON_URL = WHITEBOARD_URL + "retrieve/lesson/";


    // begin questions
    public static final String CHAT_PAGE_URL = "https://service.example/api/app/student/ios/chat_page/";
    public static final int INT_TRUE = 1;
    public static final int INT_FALSE = 0;
    public static final String BEFORE_QUESTION_CALL_URL = "https://service.example/api/app/student/ios/before_question_call/";
    public static final String QUESTION_DETAIL_URL = "https://service.example/api/app/student/ios/qdetail/";
    public static final String DELETE_QUESTION_URL = "https://service.example/api/app/student/ios/delete_question/";
    public static final String ERROR_PROBLEM_LIST_URL = "https://service.example/api/app/student/ios/error_problem_list/";
    public static final int ERROR_PROBLEM_TYPE_TWO = 2;
    public static final String COMMIT_ERROR_PROBLEM_URL = "https://service.example/api/app/student/ios/commit_error_problem/";
    public static final String SET_ERROR_PROBLEM_STATUS_URL = "https://service.example/api/app/student/ios/set_error_problem_status/";
    public static final String CHANGE_QUESTION_TEACHER_URL = "https://service.example/api/app/student/ios/change_question_appoint_teacher/";
    public static final String EVALUATE_URL = "https://service.example/api/app/student/ios/evaluate/";
    public static final String WITHDRAW_QUESTION_URL = "https://service.example/api/app/student/ios/withdraw_question/";
    public static final String QUESTION_ADD_COIN_URL = "https://service.example/api/app/student/ios/question_add_coin/";
    public static final String ADD_QC_URL = "https://service.example/api/app/student/ios/new_add_qc/";
    public static final String CHANGE_QUESTION_ANSWER_TYPE_URL = "https://service.example/api/app/student/ios/change_question_answer_type/";
    public static final String GET_DEFAULT_ASK_TEACHER_URL = "https://service.example/api/app/student/ios/get_default_ask_teacher/";
    public static final String ASK_URL = "https://service.example/api/app/student/ios/ask/";
    public static final String QUESTION_LIST_URL = "https://service.example/api/app/student/ios/question_list/";
    public static final String FAVORITE_LIST_URL = "https://service.example/api/app/student/ios/favorite_list/";
    public static final int TYPE_ONE = 1;
    public static final int TYPE_TWO = 2;
    public static final String OPERATE_REFER_QUESTION_URL = "https://service.example/api/app/student/ios/operate_my_refer_question/";
    public static final String ADD_TREAD_ACTION = "add_tread";
    public static final String SHARE_WINNOW_QUESTION_SUCCESS_URL = "https://service.example/api/app/student/ios/share_winnow_question_success/";
    public static final int TYPE_FOUR = 4;
    public static final int TYPE_THREE = 3;
    public static final String WINNOW_QUESTION_DETAIL_URL = "https://service.example/api/app/student/ios/winnow_question_detail/";
    public static final String WINNOW_QUESTION_LIST_URL = "https://service.example/api/app/student/ios/winnow_question_list/";
    // end

    // begin teachers
    public static final String FOLLOW_TEACHER_LIST_URL = "https://service.example/api/app/student/ios/follow_teach_teacher_list/";
    public static final String NEW_TEACHER_LIST_URL = "https://service.example/api/app/student/ios/new_teacher_list/";
    public static final int DEFAULT_GRADE_ID = -10;
    public static final int DEFAULT_SUBJECT_ID = -10;
    public static final String RECOMMENDED_TEACHER_LIST_URL = "https://service.example/api/app/student/ios/recommended_teacher_list/";
    public static final String GET_TEACHER_INFO_URL = "https://service.example/api/app/student/ios/get/teacher/info/";
    public static final String TEACHER_SHARE_INFO_URL = "https://service.example/api/app/student/ios/get_teacher_share_info/";
    public static final String GET_RECOMMEND_TEACHERS_URL = "https://service.example/api/app/student/ios/get_recommend_teachers/";
    public static final String FOLLOW_TEACHER_URL = "https://service.example/api/app/student/ios/follow_teacher_new/";
    public static final String OPERATE_FOLLOW_TEACHER_URL = "https://service.example/api/app/student/ios/operate_follow_teach_teacher/";
    public static final int OPERATION_FOLLOW = 1;
    public static final int OPERATION_UNFOLLOW = 2;
    public static final int OPERATION_TYPE_TWO = 2;
    public static final int OPERATION_TYPE_SIX = 6;
    public static final int OPERATION_TYPE_FOUR = 4;
    public static final int OPERATION_TYPE_THREE = 3;
    public static final int OPERATION_TYPE_SEVEN = 7;
    public static final int OPERATION_TYPE_EIGHT = 8;

    // end

    // begin courses
    public static final String COURSE_DETAIL_URL = "https://service.example/api/app/student/ios/course_detail/";
    public static final String EVALUATE_COURSE_URL = "https://service.example/api/app/student/ios/evaluate_course/";
    public static final String COURSE_LIST_URL = "https://service.example/api/app/student/ios/course_list/";
    // end

    public static final String MY_DUIBA_CREDITS_URL = "https://service.example/api/app/student/ios/my_duiba_credits/";
    public static final String MY_INVITERS_URL = "https://service.example/api/app/student/ios/my_inviters/";
    public static final String POINT_LOG_URL = "https://service.example/api/app/api/point/log/";
    public static final String DUIBA_CREDITS_LOGS_URL = "https://service.example/api/app/student/ios/duiba_credits_logs/";
    public static final String COIN_LOG_URL = "https://service.example/api/app/student/ios/coin_log/";
    public static final String USER_WALLET_URL = "https://service.example/api/app/student/ios/user_wallet/";

    // begin notices
    public static final String DELETE_NOTIFICATION_URL = "https://service.example/api/app/student/ios/delete_student_notification/";
    public static final String MARK_NOTIFICATION_READ_URL = "https://service.example/api/app/student/ios/mark_student_notification_read/";
    public static final String GET_UNREAD_NOTIFY_URL = "https://service.example/api/app/student/ios/get_student_unread_notify_info/";
    public static final String GET_NOTIFICATION_URL = "https://service.example/api/app/student/ios/get_student_notification/";
    // end

    public static final int ERROR_PROBLEM_TYPE_ONE = 1;
    public static final String FLAG_ON = "on";
    public static final String OPERATE_QUESTION_LOCK_URL = "https://service.example/api/app/student/ios/operate_question_lock_status/";
    public static final String ADD_O2O_INTENTION_URL = "https://service.example/api/app/student/ios/add_o2o_intention/";
    public static final String O2O_TIME_LENGTH_LOGS_URL = "https://service.example/api/app/student/ios/o2o_time_length_logs/";
    public static final String UPLOAD_PUSH_INFO_URL = "https://service.example/api/app/student/ios/upload_push_info/";
    public static final String DEL_TREAD_ACTION = "del_tread";
    public static final String VALID_COIN_LIST_URL = "https://service.example/api/app/student/ios/valid_coin_list/";
    public static final String ADD_FAVORITE_ACTION = "add_favorite";
    public static final String DEL_FAVORITE_ACTION = "del_favorite";
    public static final String RECOMMEND_APP_LIST_URL = "https://service.example/api/app/student/ios/recommend_app_list/";
    public static final String SHARE_NOTICE_SUCCESS_URL = "https://service.example/api/app/student/ios/share_notice_success/";
    public static final String INDEX_URL = "https://service.example/api/app/student/ios/index21/";
    public static final String UPLOAD_CONTACT_LIST_URL = "https://service.example/api/app/student/ios/upload_student_contact_list/";
    public static final String SYS_DATA_URL = "https://service.example/api/app/student/ios/sys_data/";
    public static final String GET_RTOKEN_URL = "https://service.example/api/app/student/ios/get/rtoken/";
    public static final String GET_SCHOOL_URL = "https://service.example/api/app/student/ios/get_school/";
    public static final String GET_RECOMMENDATION_INFO_URL = "https://service.example/api/app/student/ios/index_get_recommendation_info/";
    public static final String SAVE_PLACE_SCHOOL_GRADE_URL = "https://service.example/api/app/student/ios/save_place_school_grade/";
    public static final String UPDATE_PASSWORD_URL = "https://service.example/api/app/student/ios/update_password/";
    public static final String SAVE_NICK_URL = "https://service.example/api/app/student/ios/save_nick/";
    public static final String SAVE_HEADIMG_URL = "https://service.example/api/app/student/ios/save_headimg/";
    public static final String USER_INFO_URL = "https://service.example/api/app/student/ios/user_info/";
    /**
     * Boxed Integer constants. When compared with an int, as in postLogoutEventOnError, they are
     * unboxed, so == compares the numbers rather than object references.
     */
    public static final Integer RETCODE_FORCE_LOGOUT = -20;
    public static final Integer RETCODE_ACCOUNT_LOCKED = -11;
    public static final Integer RETCODE_TOKEN_EXPIRED = -10;
    public static final String FORGOT_PASSWORD_URL = "https://service.example/api/app/student/ios/forgot_password/";
    public static final String BIND_PHONE_URL = "https://service.example/api/app/student/ios/connect_user_bind_phone/";
    public static final String TYPE_CALL = "call";
    public static final String TYPE_SMS = "sms";
    public static final String FLAG_YES = "yes";
    public static final String FLAG_NO = "no";
    public static final String VERIFY_CODE_URL = "https://service.example/api/app/student/ios/verifycode/";
    public static final String REGISTER_URL = "https://service.example/api/app/student/ios/register/";
    public static final String CONNECT_LOGIN_URL = "https://service.example/api/app/student/ios/connect_login/";
    public static final String LOGIN_URL = "https://service.example/api/app/student/ios/login/";
    public static final String KEY_CATEGORY = "category";
    public static final String KEY_VERSION_CODE = "version_code";
    public static final String KEY_APPID = "appid";
    public static final String KEY_USER_TOKEN = "user_token";
    public static final String KEY_DEVICE_INFO = "device_info";
    public static final String KEY_DAYI_TOKEN = "dayi_token";
    /**
     * The handlers below decide success through CommonResponse.isSucceed and do not read this
     * constant directly.
     */
    public static final Integer RETCODE_SUCCESS = 1;
    public static final String KEY_RETCODE = "retcode";
    public static final String KEY_MSG = "msg";
    public static final String KEY_DATA = "data";

    public static final String APP_UPDATE_URL = "https://service.example/api/app/app_update";

    public static final String PRESTORE_UPLOAD_URL = "https://service.example/netfilesys/rest/upload/app/prestore/";

    public static final String SHARE_SUCCESS_URL = "https://service.example/api/app/student/ios/share_success/";

    /**
     * Static and reassigned by every constructor call, so the most recently built instance wins.
     * Both stay null until the first BaseApi is constructed.
     */
    public static Context appContext;
    public static UserPrefs userSession;

    public static final String REPORT_URL = "https://service.example/api/app/student/ios/report/";


    // begin video & voice calls
    public static final String HEART_BEAT_URL = "https://temp1.service.example:9801/heart/beat/";
    public static final String HANG_UP_ACTION = "hang_up";
    public static final String OPERATE_QUESTION_CALL_URL = "https://service.example/api/app/student/ios/operate_question_call/";
    public static final String TO_CALL_ACTION = "to_call";
    public static final String CANCEL_CALL_ACTION = "cancel_call";
    // end video & voice calls

    public static final String LOGOUT_URL = "https://service.example/api/app/student/logout/";
    public static final String FEEDBACK_URL = "https://service.example/api/app/student/feedback/";
    public static final String CHARGE_RECORD_URL = "https://service.example/api/app/student/charge_record/";

    public static final String ERROR_REPORT_URL = "https://service.example/api/app/errreport";

    /**
     * Writes the shared statics rather than instance fields; building any BaseApi refreshes the
     * Context seen by all of them.
     */
    public BaseApi(Context context) {
        appContext = context;
        userSession = UserPrefs.getInstance();
    }

    /**
     * Always appends "?", so url must not already carry a query string. For example, LOGIN_URL
     * becomes LOGIN_URL?appid=im.dayi.app.student&user_token=<token>&version_code=<app version
     * name>&dayi_token=<device id>. The token is read on every call, so a new login is picked up
     * without rebuilding anything. If userSession is still null, a NullPointerException is thrown.
     */
    public static String createParamStr(String url) {
        return url + "?"
                + KEY_APPID + "=" + "im.dayi.app.student"
                + "&"
                + KEY_USER_TOKEN + "=" + userSession.getUserToken()
                + "&"
                + KEY_VERSION_CODE + "=" + AndroidUtils.getAppVersionName(appContext)
                + "&" + KEY_DAYI_TOKEN + "=" + AndroidUtils.getDeviceId(appContext);
    }

    /**
     * Uses a different parameter set from createParamStr: a whiteboard appid, a fixed
     * category=student, and the device id under device_info instead of dayi_token. The token comes
     * from UserPrefs.getInstance() directly, so this builder does not depend on userSession being
     * set.
     */
    public static String whiteParamStr(String url) {
        return url +
                "?user_token=" + UserPrefs.getInstance().getUserToken()
                + "&category=student"
                + "&appid=im.dayi.whiteboard.android&device_info=" + AndroidUtils.getDeviceId(appContext)
                + "&version_code=" + AndroidUtils.getAppVersionName(appContext);
    }

    /**
     * 构建webview使用的url
     */
    public static String generateWebUrl(String url) {
        // Null or empty input is returned as is, with nothing appended.
        String resultUrl = url;
        if (!TextUtils.isEmpty(url)) {
            if (url.contains("?")) {
                url = url + "&";
            } else {
                url = url + "?";
            }
            // Parameters are appended in the order user_token, appid, version_code, dayi_token,
            // which differs from the order in createParamStr but uses the same keys.
            url += KEY_USER_TOKEN + "=" + UserPrefs.getInstance().getUserToken();
            url += "&" + KEY_APPID + "=" + "im.dayi.app.student";
            url += "&" + KEY_VERSION_CODE + "=" + AndroidUtils.getAppVersionName(appContext);
            url += "&" + KEY_DAYI_TOKEN + "=" + AndroidUtils.getDeviceId(appContext);
            resultUrl = url;
        }
        return resultUrl;
    }

    /**
     * 发送logout事件
     */
    protected void postLogoutEventOnError(int retcode) {
        // Does nothing until a BaseApi has set appContext.
        if (null != appContext) {
            // Only -10 (token expired) and -11 (account locked) post the event. For example,
            // retcode -20 (RETCODE_FORCE_LOGOUT) posts nothing here. The event is a TypeCode built
            // with 1, sent on the default EventBus to whatever subscribers exist.
            if (retcode == RETCODE_TOKEN_EXPIRED || retcode == RETCODE_ACCOUNT_LOCKED) {
                EventBus.getDefault().post(new TypeCode(1));
            }
        }
    }

    /**
     * Sends exactly one message per call. Success posts an empty message with code success. A
     * failed reply posts error with the server's msg as obj. A null response posts error with obj
     * left null, so the receiver has to allow for a missing message text.
     */
    protected void handleResponse(CommonResponse response, Handler handler, int success, int error) {
        if (null != response) {
            if (response.isSucceed()) {
                sendEmptyMessage(handler, success);
            } else {
                sendMessageWithObject(handler, error, response.getMsg());
            }
        } else {
            sendEmptyMessage(handler, error);
        }
    }

    /**
     * Like handleResponse, but one failure retcode can be routed to a separate code. For example,
     * with retcode -11 and a reply whose retcode is -11, errorWithToast is sent with the msg; any
     * other failure sends error. A null response always sends error, never errorWithToast.
     */
    protected void handleResponseWithRetcode(CommonResponse response, Handler handler, int success, int error, int retcode, int errorWithToast) {
        if (null != response) {
            if (response.isSucceed()) {
                sendEmptyMessage(handler, success);
            } else {
                if (response.getRetcode() == retcode) {
                    sendMessageWithObject(handler, errorWithToast, response.getMsg());
                } else {
                    sendMessageWithObject(handler, error, response.getMsg());
                }
            }
        } else {
            sendEmptyMessage(handler, error);
        }
    }

    /**
     * 记录异常，并按需上报
     */
    public static void resolveException(Throwable throwable, String url, String tag, boolean isReportError) {
        // Always logs under the DYJ tag. Only the Umeng report depends on the flag.
        Logger.e("DYJ", tag + " Exception", throwable);
        if (isReportError) {
            // Builds the report from the tag, the url, the user id from userSession and the full
            // stack trace. userSession must therefore be set whenever isReportError is true.
            MobclickAgent.reportError(appContext, tag + " api exception, the apiURI is [" + url
                    + ", userId is [" + userSession.getUserId() + "]\n"
                    + Log.getStackTraceString(throwable));
        }
    }

    /**
     * Shorthand that always reports to Umeng as well as logging.
     */
    public static void resolveException(Throwable throwable, String url, String tag) {
        resolveException(throwable, url, tag, true);
    }

    /**
     * 带Object返回Handle消息
     */
    protected void sendMessageWithObject(Handler handler, int resultType, Object result) {
        // Builds a fresh Message on each call and sets what and obj. The handler must be non-null.
        Message message = new Message();
        message.what = resultType;
        message.obj = result;
        handler.sendMessage(message);
    }

    /**
     * Same as sendMessageWithObject, but also carries an int in arg1, for example a list position,
     * next to the result object.
     */
    protected void sendMessageWithArg(Handler handler, int resultType, int arg, Object result) {
        Message message = new Message();
        message.what = resultType;
        message.arg1 = arg;
        message.obj = result;
        handler.sendMessage(message);
    }

    /**
     * Sends only the code: arg1 and obj stay at their defaults for the receiver.
     */
    protected void sendEmptyMessage(Handler handler, int resultType) {
        handler.sendEmptyMessage(resultType);
    }

    /**
     * Forwards a Message the caller has already filled. It is passed straight to the handler
     * without being changed.
     */
    protected void sendMessage(Handler handler, Message message) {
        handler.sendMessage(message);
    }

}
