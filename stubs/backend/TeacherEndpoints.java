/*
 * Stands in for the app's web API (part of the local replacement server, see BackendServer):
 * the teacher endpoints - recommended teachers for a region, follow / unfollow, share info.
 */
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class TeacherEndpoints {
    private static final String IOS = BackendServer.IOS;

    private TeacherEndpoints() {
    }

    static void addTo(Map<String, BackendServer.Endpoint> routes) {
        BackendServer.route(routes, IOS + "get_recommend_teachers/", TeacherEndpoints::recommendTeachers);
        BackendServer.route(routes, IOS + "follow_teacher_new/", TeacherEndpoints::followTeachers);
        BackendServer.route(routes, IOS + "get_teacher_share_info/", TeacherEndpoints::shareInfo);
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
        JSONArray subjects = new JSONArray();
        for (Object id : Store.array(t, "subjects")) {
            subjects.add(HomeEndpoints.SUBJECTS[((Number) id).intValue()]);
        }
        item.put("subject_names", subjects);
        return item;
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
}
