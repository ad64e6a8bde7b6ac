package com.minevia.android.common.util;

/**
 * 未读消息数：通知、客服、系统消息。由拉取未读数的接口写入，消息页读取。
 * 已读过的最大系统消息 id 存在 AppPreferences 中。
 */
public class MsgUtil {
    private static final String KEY_READ_MAX_SYSTEM_MSG_ID = "pref_read_max_system_msg_id";

    private static MsgUtil instance;

    private int notificationCount;
    private int customServiceCount;
    private int maxSystemMsgId;

    public static void init() {
        instance = new MsgUtil();
    }

    public static MsgUtil getInstance() {
        return instance;
    }

    /**
     * Stores the server's unread info: notifications, custom-service messages and the newest
     * system message id.
     */
    public void setUnreadCounts(int notificationCount, int customServiceCount, int maxSystemMsgId) {
        this.notificationCount = notificationCount;
        this.customServiceCount = customServiceCount;
        this.maxSystemMsgId = maxSystemMsgId;
    }

    public int getNotificationCount() {
        return notificationCount;
    }

    public int getCustomServiceCount() {
        return customServiceCount;
    }

    public void clearCustomServiceCount() {
        customServiceCount = 0;
    }

    /**
     * System messages newer than the newest one already read, e.g. max id 57 with 54 read gives 3.
     */
    public int getSystemMsgCount() {
        return Math.max(0, maxSystemMsgId - AppPreferences.getInstance().getInteger(KEY_READ_MAX_SYSTEM_MSG_ID));
    }

    /**
     * Marks every system message known so far as read.
     */
    public void updateReadMaxSystemMsgId() {
        AppPreferences.getInstance().set(KEY_READ_MAX_SYSTEM_MSG_ID, maxSystemMsgId);
    }
}
