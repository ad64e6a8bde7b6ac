/*
 * Stands in for the app's web API (part of the local replacement server, see BackendServer):
 * the home page endpoints - banners, check-in hint, activity popup, recommended teachers and the
 * recommended subject, one-to-one course requests, banner share reports.
 */
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class HomeEndpoints {
    private static final String IOS = BackendServer.IOS;

    /** subject names as the app's course request form lists them, by subject id */
    static final String[] SUBJECTS = {"", "语文", "数学", "英语", "物理", "化学", "地理", "生物", "历史", "政治"};

    private HomeEndpoints() {
    }

    static void addTo(Map<String, BackendServer.Endpoint> routes) {
        BackendServer.route(routes, IOS + "index21/", HomeEndpoints::home);
        BackendServer.route(routes, IOS + "index_get_recommendation_info/", HomeEndpoints::recommendation);
        BackendServer.route(routes, IOS + "add_o2o_intention/", HomeEndpoints::addO2oIntention);
        BackendServer.route(routes, IOS + "share_notice_success/", HomeEndpoints::shareNotice);
    }

    /**
     * teacher_page: which batch of teachers. Answers the banners, the check-in hint, the activity
     * popup (when one is set) or else whether to ask a logged-in student for a course request, and
     * one page of teachers - those who teach the student's grade when logged in - with the next
     * page's number. The request's user_token is echoed at the top level.
     */
    static String home(Request req) {
        Store store = req.store;
        Student s = req.student();
        JSONObject data = new JSONObject(true);
        data.put("notices", store.list("notices"));
        data.put("sign_text", "每日签到领" + store.config.getIntValue("sign_coin") + "金币");
        JSONObject activity = store.byId("notices", store.config.getIntValue("home_activity_id"));
        if (activity != null) {
            data.put("activity", activity);
        } else {
            data.put("pop_fill_o2o", s != null && s.o2oIntentions.isEmpty() ? 1 : 0);
        }
        data.put("need_loading_recommendation", s != null ? 1 : 0);

        List<JSONObject> teachers = TeacherEndpoints.forGrade(store, s);
        int pageSize = store.config.getIntValue("home_page_size");
        int pages = Math.max(1, (teachers.size() + pageSize - 1) / pageSize);
        int page = Math.floorMod(req.intParam("teacher_page", 0), pages);
        JSONArray items = new JSONArray();
        for (JSONObject t : teachers.subList(Math.min(page * pageSize, teachers.size()),
                Math.min((page + 1) * pageSize, teachers.size()))) {
            items.add(TeacherEndpoints.listItem(t));
        }
        data.put("page_size", pageSize);
        data.put("teachers", items);
        data.put("teacher_page", (page + 1) % pages);

        JSONObject body = JSON.parseObject(Reply.ok(data));
        body.put("user_token", req.text("user_token"));
        return body.toJSONString();
    }

    /**
     * The subject most taught by the teachers the student follows (lowest id on a tie), with the
     * sentence the home page shows; fails when the student follows no teacher.
     */
    static String recommendation(Request req) {
        Student s = req.student();
        if (s == null) {
            return Reply.tokenExpired();
        }
        Map<Integer, Integer> counts = new HashMap<>();
        for (int id : s.follows) {
            JSONObject t = req.store.byId("teachers", id);
            for (Object subject : Store.array(t, "subjects")) {
                counts.merge(((Number) subject).intValue(), 1, Integer::sum);
            }
        }
        int best = 0;
        for (Map.Entry<Integer, Integer> e : counts.entrySet()) {
            if (best == 0 || e.getValue() > counts.get(best) || (e.getValue().equals(counts.get(best)) && e.getKey() < best)) {
                best = e.getKey();
            }
        }
        if (best == 0) {
            return Reply.fail("暂无推荐");
        }
        JSONObject data = new JSONObject(true);
        data.put("recommended_subject", best);
        data.put("recommended_rich_text", "根据你关注的老师，为你推荐<font color='#E9573E'>" + SUBJECTS[best] + "</font>老师");
        return Reply.ok(data);
    }

    /** name, grade (id), subject (name), mobile, qq: a one-to-one course request. */
    static String addO2oIntention(Request req) {
        Student s = req.student();
        if (s == null) {
            return Reply.tokenExpired();
        }
        String subject = req.text("subject");
        if (req.text("name").isEmpty() || req.text("qq").isEmpty()) {
            return Reply.fail("请填写完整信息");
        }
        if (req.intParam("grade", 0) < 1 || req.intParam("grade", 0) > 13) {
            return Reply.fail("年级参数错误");
        }
        if (!"咨询".equals(subject) && !java.util.Arrays.asList(SUBJECTS).subList(1, SUBJECTS.length).contains(subject)) {
            return Reply.fail("科目参数错误");
        }
        if (!UserEndpoints.isPhone(req.text("mobile"))) {
            return Reply.fail("请输入正确的手机号");
        }
        JSONObject intention = new JSONObject(true);
        for (String key : new String[]{"name", "grade", "subject", "mobile", "qq"}) {
            intention.put(key, req.text(key));
        }
        s.o2oIntentions.add(intention);
        return Reply.ok("提交成功", new JSONObject());
    }

    /** notice_id, channel (1 moments, 2 WeChat, 3 QQ, 4 QZone): a banner was shared. */
    static String shareNotice(Request req) {
        int noticeId = req.intParam("notice_id", 0);
        int channel = req.intParam("channel", 0);
        if (req.store.byId("notices", noticeId) == null || channel < 1 || channel > 4) {
            return Reply.fail("参数错误");
        }
        Student s = req.student();
        JSONObject share = new JSONObject(true);
        share.put("notice_id", noticeId);
        share.put("channel", channel);
        share.put("stu_id", s == null ? 0 : s.id);
        req.store.noticeShares.add(share);
        return Reply.ok(new JSONObject());
    }
}
