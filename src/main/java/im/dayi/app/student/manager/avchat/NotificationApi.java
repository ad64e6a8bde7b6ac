package im.dayi.app.student.manager.avchat;

import android.content.Context;
import android.os.Handler;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.RequestParams;
import com.minevia.android.common.net.CommonResponse;
import com.minevia.android.common.net.CommonResponseHandler;
import com.minevia.android.common.net.EmptyAction;
import com.minevia.android.common.net.HttpHelper;
import com.minevia.android.common.util.MsgUtil;

import de.greenrobot.event.EventBus;
import im.dayi.app.student.manager.params.AppEvent;

/**
 * Message requests: unread counts, notifications read or deleted, custom-service chat state.
 */
public class NotificationApi extends BaseApi {

    public NotificationApi(Context context) {
        super(context);
    }

    /**
     * 上报客服对话页面状态
     *
     * @param status 1: the custom-service chat page is open, 0: it was left
     */
    public void reportChat(int status) {
        RequestParams params = new RequestParams();
        params.put("status", status);

        HttpHelper.post(appContext, CHAT_PAGE_URL, params, new EmptyAction());
    }

    /**
     * 获取未读消息数，存入 MsgUtil 后发送 AppEvent(2)
     */
    public void getUnreadMsgCount() {
        HttpHelper.get(appContext, GET_UNREAD_NOTIFY_URL, null, new CommonResponseHandler("GetUnreadMsgCount", false) {
            @Override
            public void onSuccess(CommonResponse response) {
                if (response != null && response.isSucceed()) {
                    JSONObject data = JSONObject.parseObject(response.getData());
                    if (data != null) {
                        MsgUtil.getInstance().setUnreadCounts(data.getIntValue("notify_count"),
                                data.getIntValue("service_count"), data.getIntValue("max_sys_msg_id"));
                        EventBus.getDefault().post(new AppEvent(2));
                    }
                }
            }

            @Override
            public void onFailure() {
            }
        });
    }

    /**
     * 标记通知已读
     *
     * @param ids bracketed id list such as "[12,13]"; null marks every notification read
     */
    public void reportNotificationRead(String ids, Handler handler, int successWhat, int failWhat) {
        postIds(MARK_NOTIFICATION_READ_URL, "ReportNotificationRead", ids, handler, successWhat, failWhat);
    }

    /**
     * 标记通知已读，不关心结果
     */
    public void reportNotificationRead(String ids) {
        RequestParams params = new RequestParams();
        params.put("ids", ids);

        HttpHelper.post(appContext, MARK_NOTIFICATION_READ_URL, params, new EmptyAction());
    }

    /**
     * 删除通知
     *
     * @param ids bracketed id list such as "[12,13]"
     */
    public void deleteNotifications(String ids, Handler handler, int successWhat, int failWhat) {
        postIds(DELETE_NOTIFICATION_URL, "DeleteNotifications", ids, handler, successWhat, failWhat);
    }

    /**
     * Posts the ids (left out when null). On success the handler gets them as a list (null when
     * none were named); otherwise the server's message.
     */
    private void postIds(String url, String tag, final String ids, final Handler handler, final int successWhat, final int failWhat) {
        RequestParams params = new RequestParams();
        if (ids != null) {
            params.put("ids", ids);
        }

        HttpHelper.post(appContext, url, params, new CommonResponseHandler(tag, true) {
            @Override
            public void onSuccess(CommonResponse response) {
                if (response != null && response.isSucceed()) {
                    sendMessageWithObject(handler, successWhat, ids == null ? null : JSONArray.parseArray(ids, Integer.class));
                } else {
                    handleResponse(response, handler, successWhat, failWhat);
                }
            }

            @Override
            public void onFailure() {
                sendEmptyMessage(handler, failWhat);
            }
        });
    }
}
