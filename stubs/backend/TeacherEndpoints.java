/*
 * Stands in for the app's web API (part of the local replacement server, see BackendServer):
 * the teacher endpoints - recommended teachers, the teacher search with its filters, follow,
 * my teachers (followed, and those who taught me) with pinning and removal, share info.
 */
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class TeacherEndpoints {
    private static final String IOS = BackendServer.IOS;
    static final Comparator<JSONObject> QUALITY_FIRST =
            (a, b) -> Boolean.compare(b.getBooleanValue("is_quality"), a.getBooleanValue("is_quality"));

    private TeacherEndpoints() {
    }

    static void addTo(Map<String, BackendServer.Endpoint> routes) {
        BackendServer.route(routes, IOS + "get_recommend_teachers/", TeacherEndpoints::recommendTeachers);
        BackendServer.route(routes, IOS + "follow_teacher_new/", TeacherEndpoints::followTeachers);
        BackendServer.route(routes, IOS + "get_teacher_share_info/", TeacherEndpoints::shareInfo);
        BackendServer.route(routes, IOS + "get/teacher/info/", TeacherEndpoints::info);
        BackendServer.route(routes, IOS + "new_teacher_list/", TeacherEndpoints::search);
        BackendServer.route(routes, IOS + "recommended_teacher_list/", TeacherEndpoints::recommendedList);
        BackendServer.route(routes, IOS + "follow_teach_teacher_list/", TeacherEndpoints::myTeachers);
        BackendServer.route(routes, IOS + "operate_follow_teach_teacher/", TeacherEndpoints::operate);
    }

    /**
     * province, city (names, both optional). Teachers who teach in that city (or, with no city,
     * that province; with no province, anywhere), and who teach the student's grade when a
     * logged-in student has one. Quality teachers first.
     */
    static String recommendTeachers(Request req) {
        Store store = req.store;
        Student s = req.student();
        int regionId = 0;
        String province = req.text("province");
        if (!province.isEmpty()) {
            regionId = store.placeIdByNames(province, req.text("city"));
            if (regionId == 0) {
                // a region the server has no teachers for
                return Reply.ok(new JSONArray());
            }
        }
        int grade = s == null ? 0 : s.grade;

        List<JSONObject> quality = new ArrayList<>();
        List<JSONObject> others = new ArrayList<>();
        for (Object o : store.list("teachers")) {
            JSONObject t = (JSONObject) o;
            if (regionId != 0 && !teachesIn(store, t, regionId)) {
                continue;
            }
            if (grade != 0 && !Store.array(t, "grades").contains(grade)) {
                continue;
            }
            JSONObject item = new JSONObject(true);
            item.put("teacher_id", t.getIntValue("id"));
            item.put("headimg", t.getString("headimg"));
            item.put("name", t.getString("name"));
            item.put("is_quality", t.getBooleanValue("is_quality"));
            item.put("hometown", t.getString("hometown"));
            item.put("college", t.getString("college"));
            item.put("senior_school", t.getString("senior_school"));
            (t.getBooleanValue("is_quality") ? quality : others).add(item);
        }
        JSONArray data = new JSONArray();
        data.addAll(quality);
        data.addAll(others);
        return Reply.ok(data);
    }

    /** True when one of the teacher's regions lies in the place regionId, or contains it. */
    private static boolean teachesIn(Store store, JSONObject teacher, int regionId) {
        List<JSONObject> target = store.placeChain(regionId);
        for (Object r : Store.array(teacher, "regions")) {
            int region = ((Number) r).intValue();
            for (JSONObject p : store.placeChain(region)) {
                if (p.getIntValue("id") == regionId) {
                    return true;
                }
            }
            for (JSONObject p : target) {
                if (p.getIntValue("id") == region) {
                    return true;
                }
            }
        }
        return false;
    }

    /** teacher_ids ("[3,7]"), action ("on" follows). */
    static String followTeachers(Request req) {
        Store store = req.store;
        Student s = req.student();
        if (s == null) {
            return Reply.tokenExpired();
        }
        List<Integer> ids;
        try {
            ids = JSON.parseArray(req.text("teacher_ids"), Integer.class);
        } catch (RuntimeException e) {
            return Reply.fail("老师参数错误");
        }
        if (ids == null || ids.isEmpty()) {
            return Reply.fail("请选择老师");
        }
        for (int id : ids) {
            if (store.byId("teachers", id) == null) {
                return Reply.fail("老师不存在");
            }
        }
        if (!"on".equals(req.text("action"))) {
            return Reply.fail("操作参数错误");
        }
        s.follows.addAll(ids);
        return Reply.ok(new JSONObject());
    }

    /** A teacher as the app's teacher lists read it (TeacherModel). */
    static JSONObject listItem(JSONObject t) {
        JSONObject item = new JSONObject(true);
        item.put("teacher_id", t.getIntValue("id"));
        item.put("id", t.getIntValue("id"));
        item.put("name", t.getString("name"));
        item.put("headimg", t.getString("headimg"));
        item.put("headimg_thumb", t.getString("headimg"));
        item.put("is_certified", 1);
        item.put("is_high_quality", t.getBooleanValue("is_quality") ? 1 : 0);
        item.put("college", t.getString("college"));
        item.put("major", t.getString("major"));
        item.put("answer_count", t.getIntValue("answer_count"));
        item.put("answer_status", t.getIntValue("answer_status"));
        item.put("is_online", t.getIntValue("answer_status") == 1 ? 1 : 0);
        item.put("is_online_teacher", t.getIntValue("type") == 2 ? 1 : 0);
        item.put("goods_price", t.getIntValue("price"));
        item.put("o2o_time_length", t.getIntValue("o2o_hours"));
        item.put("province_name", t.getString("hometown"));
        item.put("subject_names", subjectNames(t));
        return item;
    }

    private static JSONArray subjectNames(JSONObject t) {
        JSONArray names = new JSONArray();
        for (Object id : Store.array(t, "subjects")) {
            names.add(HomeEndpoints.SUBJECTS[((Number) id).intValue()]);
        }
        return names;
    }

    /** teacher_id: the teacher as the chat's settings page shows him. */
    static String info(Request req) {
        JSONObject t = req.store.byId("teachers", req.intParam("teacher_id", 0));
        if (t == null) {
            return Reply.fail("老师不存在");
        }
        JSONObject data = new JSONObject(true);
        data.put("teacher_id", t.getIntValue("id"));
        data.put("name", t.getString("name"));
        data.put("headimg_thumbnail_url", t.getString("headimg"));
        data.put("solve_count", t.getIntValue("answer_count"));
        data.put("hometown", t.getString("hometown"));
        data.put("college", t.getString("college"));
        data.put("major", t.getString("major"));
        return Reply.ok(data);
    }

    /** teacher_id: what sharing the teacher's profile posts. */
    static String shareInfo(Request req) {
        JSONObject t = req.store.byId("teachers", req.intParam("teacher_id", 0));
        if (t == null) {
            return Reply.fail("老师不存在");
        }
        JSONObject share = new JSONObject(true);
        share.put("title", t.getString("name") + "老师");
        share.put("content", t.getString("college") + " " + t.getString("major") + "，已解答" + t.getIntValue("answer_count") + "道题");
        share.put("imageUrl", t.getString("headimg"));
        share.put("targetUrl", "http://app.example/teacher/wap/new_detail/android/" + t.getIntValue("id") + "/");
        JSONObject data = new JSONObject(true);
        data.put("share", share);
        return Reply.ok(data);
    }

    /**
     * keyword (in the name, college, major or a subject), order (1 most answers, 2 most praised,
     * 3 most tutoring hours, else quality first), subject, gender, answer_status, type,
     * junior_school_major (branch), province, college (names, comma-separated), experience: -10 or
     * absent leaves a filter unset. page_no pages the result.
     */
    static String search(Request req) {
        Store store = req.store;
        String keyword = req.text("keyword");
        List<String> colleges = req.text("college").isEmpty() ? null : java.util.Arrays.asList(req.text("college").split(","));
        List<JSONObject> found = new ArrayList<>();
        for (Object o : store.list("teachers")) {
            JSONObject t = (JSONObject) o;
            if (!keyword.isEmpty() && !(t.getString("name") + " " + t.getString("college") + " " + t.getString("major")
                    + " " + subjectNames(t)).contains(keyword)) {
                continue;
            }
            if (!matches(req, "subject", Store.array(t, "subjects"))
                    || !matches(req, "gender", t.get("gender")) || !matches(req, "answer_status", t.get("answer_status"))
                    || !matches(req, "type", t.get("type")) || !matches(req, "junior_school_major", t.get("branch"))
                    || !matches(req, "province", t.get("province")) || !matches(req, "experience", t.get("experience"))
                    || (colleges != null && !colleges.contains(t.getString("college")))) {
                continue;
            }
            found.add(t);
        }
        String key = new String[]{"", "answer_count", "good_count", "o2o_hours"}[Math.max(0, Math.min(3, req.intParam("order", 0)))];
        found.sort(key.isEmpty() ? QUALITY_FIRST : (a, b) -> Integer.compare(b.getIntValue(key), a.getIntValue(key)));
        JSONObject data = page(req, found, null);
        data.put("buy_audition_o2o_url", store.config.getString("buy_audition_o2o_url"));
        data.put("o2o_package_recharge_url", store.config.getString("o2o_package_recharge_url"));
        return Reply.ok(data);
    }

    /** True when the filter named param is unset (-10 or absent) or the teacher's value has it. */
    private static boolean matches(Request req, String param, Object value) {
        int wanted = req.intParam(param, -10);
        if (wanted == -10) {
            return true;
        }
        return value instanceof JSONArray ? ((JSONArray) value).contains(wanted) : value != null && ((Number) value).intValue() == wanted;
    }

    /** The seed teachers who teach the student's grade; all of them without a student or grade. */
    static List<JSONObject> forGrade(Store store, Student s) {
        List<JSONObject> found = new ArrayList<>();
        for (Object o : store.list("teachers")) {
            JSONObject t = (JSONObject) o;
            if (s == null || s.grade == 0 || Store.array(t, "grades").contains(s.grade)) {
                found.add(t);
            }
        }
        return found;
    }

    /** page_no: the teachers for the logged-in student's grade (all without one), quality first. */
    static String recommendedList(Request req) {
        List<JSONObject> found = forGrade(req.store, req.student());
        found.sort(QUALITY_FIRST);
        return Reply.ok(page(req, found, null));
    }

    /** category (1 followed, 2 taught me), page_no: pinned teachers first, newest first after them. */
    static String myTeachers(Request req) {
        Student s = req.student();
        if (s == null) {
            return Reply.tokenExpired();
        }
        int category = req.intParam("category", 0);
        if (category != 1 && category != 2) {
            return Reply.fail("参数错误");
        }
        List<Integer> ids = new ArrayList<>(category == 1 ? s.follows : s.taughtBy);
        java.util.Collections.reverse(ids);
        Set<Integer> pinned = category == 1 ? s.pinnedFollows : s.pinnedTaught;
        ids.sort((a, b) -> Boolean.compare(pinned.contains(b), pinned.contains(a)));
        List<JSONObject> found = new ArrayList<>();
        for (int id : ids) {
            found.add(req.store.byId("teachers", id));
        }
        return Reply.ok(page(req, found, pinned));
    }

    /**
     * teacher_id, op_type: 2 remove from followed, 3 pin it, 4 unpin it; 6 remove from taught me,
     * 7 pin it, 8 unpin it.
     */
    static String operate(Request req) {
        Student s = req.student();
        if (s == null) {
            return Reply.tokenExpired();
        }
        int id = req.intParam("teacher_id", 0);
        int op = req.intParam("op_type", 0);
        Set<Integer> list = op >= 2 && op <= 4 ? s.follows : op >= 6 && op <= 8 ? s.taughtBy : null;
        if (list == null) {
            return Reply.fail("操作参数错误");
        }
        if (!list.contains(id)) {
            return Reply.fail("老师不在列表中");
        }
        Set<Integer> pinned = list == s.follows ? s.pinnedFollows : s.pinnedTaught;
        switch (op % 4) {
            case 2:
                list.remove(id);
                pinned.remove(id);
                break;
            case 3:
                pinned.add(id);
                break;
            default:
                pinned.remove(id);
                break;
        }
        return Reply.ok(new JSONObject());
    }

    /** One page (page_no from 1) of the teachers, as list items; pinned ones marked is_special. */
    private static JSONObject page(Request req, List<JSONObject> teachers, Set<Integer> pinned) {
        int size = req.store.config.getIntValue("teacher_page_size");
        JSONArray items = new JSONArray();
        for (JSONObject t : req.page(teachers, "page_no", size)) {
            JSONObject item = listItem(t);
            item.put("is_special", pinned != null && pinned.contains(t.getIntValue("id")) ? 1 : 0);
            items.add(item);
        }
        JSONObject data = new JSONObject(true);
        data.put("page_size", size);
        data.put("teachers", items);
        return data;
    }
}
