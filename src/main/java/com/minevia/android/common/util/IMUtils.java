/*
 * Wraps the RongCloud IM SDK for the app. It initialises the SDK in the right processes, caches
 * chat users' names and portraits in AppPreferences, and maps numeric teacher and student ids to
 * prefixed IM ids and back. To connect, it reads a stored token or fetches one from the app's
 * service and then calls RongIM.connect. A rejected token or a connect error fetches a fresh token
 * and retries, counted in the shared static connectRetryCount. Results reach the caller through a
 * ConnectionListener, and a successful connect also posts an AppEvent on the EventBus.
 */
package com.minevia.android.common.util;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.anchorer.lib.util.Logger;
import com.minevia.android.common.net.CommonResponse;
import com.minevia.android.common.net.CommonResponseHandler;

import de.greenrobot.event.EventBus;
import im.dayi.app.student.CoreApplication;
import im.dayi.app.student.manager.params.AppEvent;
import im.dayi.app.student.manager.prefs.UserPrefs;
import im.dayi.app.student.model.ChatUserInfo;
import im.dayi.app.student.module.im.listener.ConnectionStatusListener;
import im.dayi.app.student.module.im.listener.ConversationClickListener;
import im.dayi.app.student.module.im.listener.PushNotificationListener;
import im.dayi.app.student.module.im.message.RecommendCourseMessage;
import im.dayi.app.student.module.im.provider.CourseMessageProvider;
import im.dayi.app.student.module.im.provider.RongUserInfoProvider;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.widget.provider.CameraInputProvider;
import io.rong.imkit.widget.provider.ImageInputProvider;
import io.rong.imkit.widget.provider.InputProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

/**
 * RongCloud IM SDK Helper Class
 */
public class IMUtils {
    public static final String NAME_SUFFIX = "_name";
    public static final String PORTRAIT_SUFFIX = "_portrait";
    /**
     * Preference keys are built as prefix + userId + suffix, e.g. user teacher_7 gives
     * chatinfo_teacher_7_name and chatinfo_teacher_7_portrait.
     */
    public static final String CHAT_INFO_PREFIX = "chatinfo_";
    /**
     * These prefixes tell teacher and student IM ids apart; the generate methods add them and the
     * resolve methods strip them.
     */
    private static final String TEACHER_PREFIX = "teacher_";
    private static final String STUDENT_PREFIX = "student_";

    public static void init(Context context) {
        String curProcessName = CoreApplication.getCurProcessName(context);
        Logger.d("DYJ", "RongIm Init: " + curProcessName);
        // RongIM is initialised only in the main app process and the io.rong.push process; the
        // input extensions, user info provider, listeners and custom message type are registered
        // only in the main process.
        if ("im.dayi.app.student".equals(curProcessName) || "io.rong.push".equals(curProcessName)) {
            long initStart = System.currentTimeMillis();
            RongIM.init(context);
            Logger.d("DYJ", "RongIM Init[" + curProcessName + "] Time: " + (System.currentTimeMillis() - initStart));

            if ("im.dayi.app.student".equals(curProcessName)) {
                InputProvider.ExtendProvider[] provider = {
                        new ImageInputProvider(RongContext.getInstance()),
                        new CameraInputProvider(RongContext.getInstance())
                };

                // Private chats get an image picker and a camera as their input extensions.
                RongIM.resetInputExtensionProvider(Conversation.ConversationType.PRIVATE, provider);

                //获取用户信息时回调
                RongIM.setUserInfoProvider(new RongUserInfoProvider(), true);
                //会话界面操作监听器
                RongIM.setConversationBehaviorListener(new ConversationClickListener());
                //设置推送消息接收监听器
                RongIM.setOnReceivePushMessageListener(new PushNotificationListener());
                //融云连接状态监听器
                RongIMClient.setConnectionStatusListener(new ConnectionStatusListener());

                // Registers the custom message class together with the provider that renders it.
                RongIM.registerMessageType(RecommendCourseMessage.class);
                RongIM.registerMessageTemplate(new CourseMessageProvider());
                Logger.d("DYJ", "RongIM SetListener[" + curProcessName + "] Time: " + (System.currentTimeMillis() - initStart));
            }
        }
    }

    /**
     * 保存用户信息
     */
    public static void cacheUserInfo(ChatUserInfo userInfo) {
        // A null user is ignored, and an empty name or portrait leaves the cached value as it was,
        // so partial info does not erase what was stored.
        if (userInfo != null) {
            AppPreferences prefs = AppPreferences.getInstance();
            String userId = userInfo.getUserId();
            String userName = userInfo.getName();
            String userPortrait = userInfo.getPortrait();
            if (!TextUtils.isEmpty(userName)) {
                prefs.set(nameKey(userId), userName);
            }
            if (!TextUtils.isEmpty(userPortrait)) {
                prefs.set(portraitKey(userId), userPortrait);
            }
        }
    }

    /**
     * 获取用户信息
     */
    public static ChatUserInfo getUserInfo(String userId) {
        // Builds a fresh object from the cache on each call, without checking whether anything was
        // ever stored for this id.
        ChatUserInfo userInfo = new ChatUserInfo(userId);
        AppPreferences prefs = AppPreferences.getInstance();
        userInfo.setName(prefs.getString(nameKey(userId)));
        userInfo.setPortrait(prefs.getString(portraitKey(userId)));
        return userInfo;
    }

    private static String nameKey(String userId) {
        return CHAT_INFO_PREFIX + userId + NAME_SUFFIX;
    }

    private static String portraitKey(String userId) {
        return CHAT_INFO_PREFIX + userId + PORTRAIT_SUFFIX;
    }

    public static String generateIMTeacherId(long teacherId) {
        return TEACHER_PREFIX + teacherId;
    }

    public static String generateIMStudentId(long studentId) {
        return STUDENT_PREFIX + studentId;
    }

    /**
     * Returns the number after teacher_, e.g. teacher_42 gives 42; null, empty, another prefix, or
     * a tail that is not a number within int range gives 0, and parse errors are logged.
     */
    public static int resolveTeacherId(String imTeacherId) {
        if (!TextUtils.isEmpty(imTeacherId) && imTeacherId.startsWith(TEACHER_PREFIX)) {
            String id = imTeacherId.substring(TEACHER_PREFIX.length());
            try {
                return Integer.parseInt(id);
            } catch (Exception e) {
                Logger.e("DYJ", "IMUtils resolveTeacherId Exception", e);
            }
        }
        return 0;
    }

    /**
     * Works like resolveTeacherId for the student_ prefix: student_9 gives 9, and anything
     * unparsable gives 0.
     */
    public static int resolveStudentId(String imStudentId) {
        if (!TextUtils.isEmpty(imStudentId) && imStudentId.startsWith(STUDENT_PREFIX)) {
            String id = imStudentId.substring(STUDENT_PREFIX.length());
            try {
                return Integer.parseInt(id);
            } catch (Exception e) {
                Logger.e("DYJ", "IMUtils resolveStudentId Exception", e);
            }
        }
        return 0;
    }

    public static UserInfo generateRongIMUserInfo(ChatUserInfo userInfo) {
        // A null input yields a UserInfo with every field null rather than a null result.
        UserInfo info = userInfo != null ? new UserInfo(userInfo.getUserId(), userInfo.getName(),
                Uri.parse(userInfo.getPortrait())) : new UserInfo(null, null, null);
        return info;
    }

    public interface ConnectionListener {
        void onConnectSuccess();

        void onConnectFail(String err);

        void onGetTokenFail(String err);
    }

    /**
     * Counts the token refetches made after connect failures; it is static and shared by every
     * connection attempt, and it goes back to 0 on success or when the retry limit gives up.
     */
    public static int connectRetryCount = 0;

    public static void connectRongIMServer(final ConnectionListener listener) {
        // connectRong's callbacks set debugEnabled true on success and false on error, so after a
        // successful connect later calls report success at once without contacting the server.
        if (CoreApplication.debugEnabled) {
            if (listener != null) {
                listener.onConnectSuccess();
            }
        } else {
            UserPrefs userPrefs = UserPrefs.getInstance();
            final String imToken = userPrefs.getUserImToken();
            // With no stored token, a logged-in user fetches one from the server; otherwise the
            // listener gets a not-logged-in failure.
            if (TextUtils.isEmpty(imToken)) {
                if (userPrefs.isLogin()) {
                    fetchIMToken(listener, false);
                } else {
                    if (listener != null) {
                        listener.onGetTokenFail("未登录");
                    }
                }
            } else {
                connectRong(listener, imToken);
            }
        }
    }

    /**
     * newToken is passed through to the app's getIMToken call; retries after a failed connect pass
     * true.
     */
    private static void fetchIMToken(final ConnectionListener listener, boolean newToken) {
        Logger.d("DYJ", "GetIMToken Start.");
        CoreApplication.appServices.getIMToken(newToken, new CommonResponseHandler("GetIMToken", false) {
            @Override
            public void onSuccess(CommonResponse response) {
                Logger.d("DYJ", "GetIMToken Result: " + response);
                if (response == null || !response.isSucceed()) {
                    if (listener != null) {
                        listener.onGetTokenFail(response == null ? "获取token失败" : response.getMsg());
                    }
                } else {
                    // On a succeeded response the data field is parsed as JSON and im_token is
                    // saved in UserPrefs before connecting; a missing or empty token reports
                    // onGetTokenFail instead.
                    JSONObject data = JSONObject.parseObject(response.getData());
                    String token = "";
                    if (data != null) {
                        token = data.getString("im_token");
                        UserPrefs.getInstance().setUserImToken(token);
                    }

                    if (!TextUtils.isEmpty(token)) {
                        connectRong(listener, token);
                    } else {
                        if (listener != null) {
                            listener.onGetTokenFail("获取token失败");
                        }
                    }
                }
            }

            @Override
            public void onFailure() {
                Logger.d("DYJ", "GetIMToken Failure");
                if (listener != null) {
                    listener.onGetTokenFail("获取token错误");
                }
            }
        });
    }

    private static void connectRong(final ConnectionListener listener, String token) {
        Logger.d("DYJ", "Connect RongIM: " + token);
        try {
            RongIM.connect(token, new RongIMClient.ConnectCallback() {

                @Override
                public void onTokenIncorrect() {
                    // Trace from a count of 0: the first failure refetches and sets 1, the second
                    // refetches and sets 2, the third reports onConnectFail and resets to 0, so
                    // one call makes up to three connect attempts; onError follows the same rule.
                    if (connectRetryCount >= 2) {
                        if (listener != null) {
                            listener.onConnectFail("token错误，超过最大尝试次数");
                        }
                        connectRetryCount = 0;
                    } else {
                        fetchIMToken(listener, true);
                        connectRetryCount++;
                    }
                }

                @Override
                public void onSuccess(String userId) {
                    Logger.d("DYJ", "RongIM connect success!");
                    connectRetryCount = 0;
                    // Marks the client as connected, so connectRongIMServer returns success
                    // immediately next time.
                    CoreApplication.debugEnabled = true;
                    if (listener != null) {
                        listener.onConnectSuccess();
                    }
                    // AppEvent(2) goes to EventBus subscribers after the listener has been told.
                    EventBus.getDefault().post(new AppEvent(2));
                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {
                    Logger.d("DYJ", "RongIM connect fail! " + errorCode);
                    CoreApplication.debugEnabled = false;
                    if (connectRetryCount >= 2) {
                        if (listener != null) {
                            listener.onConnectFail(errorCode.getMessage());
                        }
                        connectRetryCount = 0;
                    } else {
                        fetchIMToken(listener, true);
                        connectRetryCount++;
                    }
                }
            });
        } catch (Throwable t) {
            Logger.e("DYJ", "IMConnect Exception", t);
            CoreApplication.debugEnabled = false;
            if (listener != null) {
                listener.onConnectFail("连接融云异常");
            }
            connectRetryCount = 0;
        }
    }

    public static int getTotalUnreadCount() {
        // Returns 0 if either SDK instance is missing or the call throws any Exception or Error,
        // so callers always get a number.
        if (RongIM.getInstance() != null && RongIMClient.getInstance() != null) {
            try {
                return RongIM.getInstance().getRongIMClient().getTotalUnreadCount();
            } catch (Exception | Error e) {
                return 0;
            }
        }
        return 0;
    }
}
