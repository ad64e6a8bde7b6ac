/*
 * Stands in for the app's web API (part of the local replacement server, see BackendServer):
 * the message endpoints - unread counts and the student's notifications (list, mark read, delete).
 */
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class MessageEndpoints {
    private static final String IOS = BackendServer.IOS;

    private MessageEndpoints() {
    }

    static void addTo(Map<String, BackendServer.Endpoint> routes) {
        BackendServer.route(routes, IOS + "get_student_unread_notify_info/", MessageEndpoints::unreadInfo);
        BackendServer.route(routes, IOS + "get_student_notification/", MessageEndpoints::notifications);
        BackendServer.route(routes, IOS + "mark_student_notification_read/", MessageEndpoints::markRead);
        BackendServer.route(routes, IOS + "delete_student_notification/", MessageEndpoints::delete);
        BackendServer.route(routes, IOS + "chat_page/", MessageEndpoints::chatPage);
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

    /** page_index: the student's notifications, newest first, with the sender teacher's name and picture. */
    static String notifications(Request req) {
        Student s = req.student();
        if (s == null) {
            return Reply.tokenExpired();
        }
        List<JSONObject> mine = new ArrayList<>();
        for (JSONObject notice : req.store.notices) {
            if (notice.getIntValue("stu_id") == s.id) {
                mine.add(0, notice);
            }
        }
        int size = req.store.config.getIntValue("list_page_size");
        JSONArray items = new JSONArray();
        for (JSONObject notice : req.page(mine, "page_index", size)) {
            JSONObject teacher = req.store.byId("teachers", notice.getIntValue("teacher_id"));
            JSONObject item = new JSONObject(true);
            item.put("notify_id", notice.getIntValue("id"));
            item.put("teacher_id", notice.getIntValue("teacher_id"));
            item.put("category", notice.getIntValue("category"));
            item.put("teacher_name", teacher == null ? "系统通知" : teacher.getString("name"));
            item.put("teacher_headpic", teacher == null ? "" : teacher.getString("headimg"));
            item.put("content", notice.getString("content"));
            item.put("target_id", notice.getIntValue("target_id"));
            item.put("wap_title", notice.getString("wap_title"));
            item.put("wap_url", notice.getString("wap_url"));
            item.put("read_status", notice.getBooleanValue("read") ? 1 : 0);
            item.put("create_time", notice.getString("create_time"));
            items.add(item);
        }
        JSONObject data = new JSONObject(true);
        data.put("page_size", size);
        data.put("notifications", items);
        return Reply.ok(data);
    }

    /** ids, such as "[12,13]": marks those of the student's notifications read; without ids, all of them. */
    static String markRead(Request req) {
        Student s = req.student();
        if (s == null) {
            return Reply.tokenExpired();
        }
        List<Integer> ids = req.param("ids") == null ? null : ids(req);
        if (req.param("ids") != null && ids == null) {
            return Reply.fail("参数错误");
        }
        for (JSONObject notice : req.store.notices) {
            if (notice.getIntValue("stu_id") == s.id && (ids == null || ids.contains(notice.getIntValue("id")))) {
                notice.put("read", true);
            }
        }
        return Reply.ok(new JSONObject());
    }

    /** ids, such as "[12,13]": removes those of the student's notifications. */
    static String delete(Request req) {
        Student s = req.student();
        if (s == null) {
            return Reply.tokenExpired();
        }
        List<Integer> ids = ids(req);
        if (ids == null || ids.isEmpty()) {
            return Reply.fail("参数错误");
        }
        req.store.notices.removeIf(n -> n.getIntValue("stu_id") == s.id && ids.contains(n.getIntValue("id")));
        return Reply.ok(new JSONObject());
    }

    /** status: 1 while the student has the custom-service chat page open, 0 when they leave it. */
    static String chatPage(Request req) {
        Student s = req.student();
        if (s == null) {
            return Reply.tokenExpired();
        }
        s.inServiceChat = req.intParam("status", 0) == 1;
        if (s.inServiceChat) {
            req.store.serviceUnread.remove(s.id);
        }
        return Reply.ok(new JSONObject());
    }

    /** The ids parameter as a list, or null when it is missing or no list of numbers. */
    private static List<Integer> ids(Request req) {
        try {
            return JSON.parseArray(req.text("ids"), Integer.class);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
