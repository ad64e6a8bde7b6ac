/*
 * Receives push SDK broadcasts and branches on their action extra. Action 10002 saves the client
 * id to AppPreferences and uploads it. Action 10001 parses the payload as JSON, drops it when the
 * is_login filter does not match the login state in UserPrefs, then dispatches on type. Call types
 * 12 to 14 and refresh type 15 post an EventBus event or just log, then return. Every other type
 * builds a MainFrameActivity intent and a notification; question (1) and course (9) pushes also
 * post an event and use their own id as the notification id.
 */
package im.dayi.app.student.manager.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.anchorer.lib.util.Logger;
import com.minevia.android.common.util.AppPreferences;
import com.minevia.android.common.util.PushClientIdUploader;
import com.minevia.android.common.util2.NotificationHelper;

import de.greenrobot.event.EventBus;

import im.dayi.app.library.utils.JsonUtils;
import im.dayi.app.student.CoreApplication;
import im.dayi.app.student.manager.params.CourseInfo;
import im.dayi.app.student.manager.params.QuestionRequest;
import im.dayi.app.student.manager.params.SessionState;
import im.dayi.app.student.manager.prefs.UserPrefs;
import im.dayi.app.student.module.main.MainFrameActivity;

import java.util.ArrayList;
import java.util.List;

public class GetuiPushReceiver extends BroadcastReceiver {

    public static final int TYPE_QUESTION_DETAIL = 1;   // 提问详情
    public static final int TYPE_HOME = 2;  // 首页
    public static final int TYPE_MY_QUESTION = 3;   // 我的问题
    public static final int TYPE_MY_WALLET = 6; // 我的钱包
    public static final int TYPE_SYSTEM_SETTING = 7;    // 系统设置
    public static final int TYPE_CUSTOM_SERVICE = 8;    // 客服
    public static final int TYPE_COURSE_DETAIL = 9; // 课程详情
    public static final int TYPE_PUSH_URL = 20; // 推送 URL 链接
    public static final int TYPE_TEACHER_REJECT_AVCHAT = 12;   // teacher reject call
    public static final int TYPE_TEACHER_ACCEPT_AVCHAT = 13;   // teacher accept call
    public static final int TYPE_TEACHER_HANG_UP_AVCHAT = 14;   // teacher hang up call
    public static final int TYPE_REFRESH_CURRENT_QUESTION = 15; // refresh current question
    public static final int TYPE_MY_INVITATION = 11;    // 我的邀请
    /**
     * Values of the is_login filter; any other value, including 0 when the key is absent, shows
     * the message whatever the login state.
     */
    private static final int LOGIN_TYPE_ONLINE = 1; // 仅在已登录时显示
    private static final int LOGIN_TYPE_OFFLINE = 2;    // 仅在未登录时显示

    /**
     * Static, so every instance shares it for the life of the process; starting at 10 makes the
     * first generated id 11.
     */
    private static int mNotificationId = 10;
    /**
     * Holds ids taken from payloads (question and course ids) that generateNotificationId must
     * step over; entries are only ever added.
     */
    private List<Integer> mUnableIds = new ArrayList<>();
    private Context mContext = null;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Runs for every broadcast, whatever its action, before the extras are read.
        CoreApplication.appServices.getUnreadMsgCount();

        mContext = context;

        Bundle bundle = intent.getExtras();
        AppPreferences pref = AppPreferences.getInstance();

        switch (bundle.getInt("action")) {
            case 10002:
                // The id is stored before the upload call runs; a missing clientid extra makes
                // getString return null.
                pref.set("pref_getui_client_id", bundle.getString("clientid"));
                PushClientIdUploader.uploadClientId(context);
                break;
            case 10001:
                byte[] payload = bundle.getByteArray("payload");

                if (payload != null) {
                    String data = new String(payload);
                    Logger.d("DYJ", "Push Data: " + data);

                    try {
                        JSONObject dataJson = JsonUtils.toJSONObject(data);

                        int type = dataJson.getIntValue("type");
                        // fastjson's getIntValue gives 0 for an absent key, so a payload without
                        // is_login is unfiltered and one without enforce is clearable.
                        int loginType = dataJson.getIntValue("is_login");
                        boolean enforce = dataJson.getIntValue("enforce") == 1;
                        String title = dataJson.getString("title");
                        String content = dataJson.getString("content");
                        boolean isLogin = UserPrefs.getInstance().isLogin();

                        // && binds tighter than ||, so this reads (online-only and logged out) or
                        // (offline-only and logged in); e.g. is_login 1 with nobody logged in
                        // breaks out of the outer switch and nothing is shown.
                        if (loginType == LOGIN_TYPE_ONLINE && !isLogin || loginType == LOGIN_TYPE_OFFLINE && isLogin) {
                            break;
                        }

                        JSONObject extra = dataJson.getJSONObject("data");
                        Intent i = new Intent(mContext, MainFrameActivity.class);
                        // A distinct action for each push keeps Intent.filterEquals from treating
                        // two of these intents as equal.
                        i.setAction(String.valueOf(System.currentTimeMillis()));
                        i.putExtra("entry", 2);
                        i.putExtra("type", type);
                        i.putExtra("extra", JsonUtils.toJSONString(extra));

                        // Taken before the type switch, so the counter advances even for types
                        // that replace the id or return early; a type 12 push still uses up one
                        // id.
                        int notificationId = generateNotificationId();
                        SessionState sessionState;

                        switch (type) {
                            case TYPE_QUESTION_DETAIL:
                                // The question id becomes the notification id, so repeat pushes
                                // about one question reuse it, and recording it keeps
                                // generateNotificationId from returning it.
                                notificationId = extra.getIntValue("sqid");
                                mUnableIds.add(notificationId);

                                EventBus.getDefault().post(new QuestionRequest(notificationId));

                                break;
                            case TYPE_COURSE_DETAIL:
                                int courseType = extra.getIntValue("course_type");
                                notificationId = extra.getIntValue("course_id");
                                mUnableIds.add(notificationId);

                                EventBus.getDefault().post(new CourseInfo(notificationId, courseType));
                                break;
                            // From here the call and refresh types return straight after their
                            // event, so no notification is built; a reject passes the push content
                            // on as its reason.
                            case TYPE_TEACHER_REJECT_AVCHAT:
                                sessionState = new SessionState(3);
                                sessionState.setReason(content);
                                EventBus.getDefault().post(sessionState);
                                return;
                            case TYPE_TEACHER_ACCEPT_AVCHAT:
                                String key = extra.getString("key");
                                String roomToken = extra.getString("room_token");
                                int qid = extra.getIntValue("sqid");

                                sessionState = new SessionState(2);
                                sessionState.setQuestionId(qid);
                                sessionState.setDynamicKey(key);
                                sessionState.setRoomToken(roomToken);

                                EventBus.getDefault().post(sessionState);
                                return;
                            case TYPE_TEACHER_HANG_UP_AVCHAT:
                                int sqid = extra.getIntValue("sqid");
                                Logger.d("DYJ", "teacher hang up avchat, sqid: " + sqid);
                                return;
                            // Posts the same QuestionRequest as type 1 but reserves no id and
                            // shows nothing.
                            case TYPE_REFRESH_CURRENT_QUESTION:
                                int question_id = extra.getIntValue("sqid");
                                EventBus.getDefault().post(new QuestionRequest(question_id));
                                return;
                        }
                        // Only enforce equal to 1 selects the non-clearable notification; types
                        // other than 1 and 9 arrive here with the generated id.
                        if (enforce) {
                            NotificationHelper.createNoClearNotification(context, notificationId, title, content, i);
                        } else {
                            NotificationHelper.createNormalNotification(context, notificationId, title, content, i);
                        }
                    } catch (Exception e) {
                        // Parse errors, and reads from a missing data object by types that use it,
                        // end here: the error is logged and no event or notification follows.
                        Logger.e("DYJ", "GetuiPushReceiver Exception", e);
                    }
                }
                break;
            default:
                break;

        }
    }

    /**
     * Advances the shared counter until its value is not in mUnableIds, then returns that value.
     * Example: counter 10, empty list: checks 11, returns 11.
     */
    private int generateNotificationId() {
        while (mUnableIds.contains(++mNotificationId)) ;
        // Example with a clash: counter 10 and mUnableIds holding 11 checks 11, then 12, and
        // returns 12; the counter stays at 12, so the next call starts at 13.
        return mNotificationId;
    }
}
