/*
 * Stands in for the app's web API (part of the local replacement server, see BackendServer):
 * the message endpoints - unread counts.
 */
package backend;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;

final class MessageEndpoints {
    private static final String IOS = BackendServer.IOS;

    private MessageEndpoints() {
    }

    static void addTo(Map<String, BackendServer.Endpoint> routes) {
        BackendServer.route(routes, IOS + "get_student_unread_notify_info/", MessageEndpoints::unreadInfo);
    }

    /**
     * notify_count: the student's unread notifications; service_count: unread custom-service
     * messages; max_sys_msg_id: the newest system message's id (0 when there is none).
     */
    static String unreadInfo(Request req) {
        Store store = req.store;
        Student s = req.student();
        if (s == null) {
            return Reply.tokenExpired();
        }
        int notifyCount = 0;
        for (JSONObject notice : store.notices) {
            if (notice.getIntValue("stu_id") == s.id && !notice.getBooleanValue("read")) {
                notifyCount++;
            }
        }
        int maxSysMsgId = 0;
        for (JSONObject message : store.systemMessages) {
            maxSysMsgId = Math.max(maxSysMsgId, message.getIntValue("id"));
        }
        JSONObject data = new JSONObject(true);
        data.put("notify_count", notifyCount);
        data.put("service_count", store.serviceUnread.getOrDefault(s.id, 0));
        data.put("max_sys_msg_id", maxSysMsgId);
        return Reply.ok(data);
    }
}
