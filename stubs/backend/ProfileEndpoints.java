/*
 * Stands in for the app's web API (part of the local replacement server, see BackendServer):
 * the profile endpoints - user info, nickname, password, avatar, place, school and grade,
 * logout, feedback and the students one has invited.
 */
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;

final class ProfileEndpoints {
    private static final String IOS = BackendServer.IOS;

    private ProfileEndpoints() {
    }

    static void addTo(Map<String, BackendServer.Endpoint> routes) {
        BackendServer.route(routes, IOS + "user_info/", ProfileEndpoints::userInfo);
        BackendServer.route(routes, IOS + "save_nick/", ProfileEndpoints::saveNick);
        BackendServer.route(routes, IOS + "update_password/", ProfileEndpoints::updatePassword);
        BackendServer.route(routes, IOS + "save_headimg/", ProfileEndpoints::saveHeadImg);
        BackendServer.route(routes, IOS + "get_school/", ProfileEndpoints::schools);
        BackendServer.route(routes, IOS + "save_place_school_grade/", ProfileEndpoints::savePlaceSchoolGrade);
        BackendServer.route(routes, IOS + "my_inviters/", ProfileEndpoints::inviters);
        BackendServer.route(routes, "/api/app/student/logout/", ProfileEndpoints::logout);
        BackendServer.route(routes, "/api/app/student/feedback/", ProfileEndpoints::feedback);
    }

    /** The logged-in student with place, school and the counts of what the server holds for him. */
    static String userInfo(Request req) {
        Student s = req.student();
        if (s == null) {
            return Reply.tokenExpired();
        }
        JSONObject data = UserEndpoints.studentJson(s);
        data.put("place_str", placeName(req.store, s.placeId));
        JSONObject school = req.store.byId("schools", s.schoolId);
        data.put("school_str", school == null ? "" : school.getString("name"));
        java.util.Set<Integer> teachers = new java.util.HashSet<>(s.follows);
        teachers.addAll(s.taughtBy);
        data.put("my_teacher_count", teachers.size());
        data.put("follow_count", s.follows.size());
        data.put("duiba_title", req.store.config.getString("credit_mall_title"));
        data.put("duiba_url", req.store.config.getString("credit_mall_url"));
        data.put("course_count", req.store.courses.stream().filter(c -> c.getIntValue("stu_id") == s.id).count());
        data.put("question_count", req.store.questions.stream().filter(q -> q.getIntValue("stu_id") == s.id).count());
        data.put("duiba_valid_credits", String.valueOf(s.credits));
        data.put("un_pay_bill_count", req.store.orders.stream()
                .filter(o -> o.getIntValue("stu_id") == s.id && !o.getBooleanValue("paid")).count());
        return Reply.ok(data);
    }

    /** nick: not empty. */
    static String saveNick(Request req) {
        Student s = req.student();
        if (s == null) {
            return Reply.tokenExpired();
        }
        if (req.text("nick").isEmpty()) {
            return Reply.fail("昵称不能为空");
        }
        s.nick = req.text("nick");
        JSONObject data = new JSONObject(true);
        data.put("nick", s.nick);
        return Reply.ok(data);
    }

    /** old_password (must match, else retcode -1), new_password. */
    static String updatePassword(Request req) {
        Student s = req.student();
        if (s == null) {
            return Reply.tokenExpired();
        }
        if (!req.text("old_password").equals(s.password)) {
            return Reply.fail(Reply.ERROR, "原密码不正确");
        }
        if (req.text("new_password").isEmpty()) {
            return Reply.fail(-2, "请输入新密码");
        }
        s.password = req.text("new_password");
        return Reply.ok(new JSONObject());
    }

    /**
     * filenames {"pic":[key]} of a prestored upload, or headimg: the picture file (a form upload);
     * it is kept and served under /media/.
     */
    static String saveHeadImg(Request req) {
        Student s = req.student();
        if (s == null) {
            return Reply.tokenExpired();
        }
        String name = "headimg_" + s.id + "_" + (req.store.media.size() + 1) + ".png";
        byte[] picture = req.files.get("headimg");
        if (!req.text("filenames").isEmpty()) {
            name = String.valueOf(Store.array(JSON.parseObject(req.text("filenames")), "pic").get(0));
        } else if (picture != null && picture.length > 0) {
            req.store.media.put(name, picture);
        }
        String url = UploadEndpoints.mediaUrl(req.store, name);
        if (url == null) {
            return Reply.fail("请选择头像");
        }
        s.headimg = url;
        JSONObject data = new JSONObject(true);
        data.put("headimg", s.headimg);
        return Reply.ok(data);
    }

    /** place_id, or province, city and district by name: the junior and senior schools there. */
    static String schools(Request req) {
        int placeId = req.intParam("place_id", 0);
        if (placeId == 0) {
            placeId = placeIdByNames(req.store, req.text("province"), req.text("city"), req.text("district"));
        }
        if (placeName(req.store, placeId).isEmpty()) {
            return Reply.fail("没有这个地区");
        }
        JSONArray junior = new JSONArray();
        JSONArray senior = new JSONArray();
        for (Object o : req.store.list("schools")) {
            JSONObject school = (JSONObject) o;
            if (school.getIntValue("place_id") == placeId) {
                JSONObject item = new JSONObject(true);
                item.put("id", school.getIntValue("id"));
                item.put("name", school.getString("name"));
                (school.getIntValue("type") == 1 ? junior : senior).add(item);
            }
        }
        JSONObject data = new JSONObject(true);
        data.put("juniorschools", junior);
        data.put("seniorschools", senior);
        return Reply.ok(data);
    }

    /** place_id, school_id (a school of that place, or of the stored one), grade: each optional. */
    static String savePlaceSchoolGrade(Request req) {
        Student s = req.student();
        if (s == null) {
            return Reply.tokenExpired();
        }
        int placeId = req.intParam("place_id", s.placeId);
        int schoolId = req.intParam("school_id", 0);
        int grade = req.intParam("grade", 0);
        if (placeId != s.placeId && placeName(req.store, placeId).isEmpty()) {
            return Reply.fail("没有这个地区");
        }
        JSONObject school = req.store.byId("schools", schoolId);
        if (schoolId != 0 && (school == null || school.getIntValue("place_id") != placeId)) {
            return Reply.fail("没有这所学校");
        }
        if (grade < 0 || grade > 13) {
            return Reply.fail("年级不正确");
        }
        s.placeId = placeId;
        s.schoolId = schoolId == 0 ? s.schoolId : schoolId;
        s.grade = grade == 0 ? s.grade : grade;
        return Reply.ok(new JSONObject());
    }

    /** page_no: the students who gave this student's phone as their invite code, newest first. */
    static String inviters(Request req) {
        Student s = req.student();
        if (s == null) {
            return Reply.tokenExpired();
        }
        JSONArray items = new JSONArray();
        for (Student invited : req.store.students.values()) {
            if (invited.invitedBy == s.id) {
                JSONObject item = new JSONObject(true);
                item.put("portrait", invited.headimg);
                item.put("name", invited.nick);
                item.put("descript", invited.phone == null ? "尚未绑定手机" : "已注册");
                item.put("statu", invited.phone == null ? 0 : 1);
                items.add(0, item);
            }
        }
        int size = req.store.config.getIntValue("list_page_size");
        JSONObject data = new JSONObject(true);
        data.put("page_size", size);
        data.put("inviters", new JSONArray(req.page(items, "page_no", size)));
        return Reply.ok(data);
    }

    /** user_token: that token no longer logs anyone in. */
    static String logout(Request req) {
        if (req.student() == null) {
            return Reply.tokenExpired();
        }
        req.store.tokens.remove(req.param("user_token"));
        return Reply.ok(new JSONObject());
    }

    /** content: not empty; kept with the student's id. */
    static String feedback(Request req) {
        Student s = req.student();
        if (s == null) {
            return Reply.tokenExpired();
        }
        if (req.text("content").isEmpty()) {
            return Reply.fail("请输入反馈内容");
        }
        s.feedback.add(req.text("content"));
        return Reply.ok(new JSONObject());
    }

    /** "province city district" of a district id, or "" when there is none. */
    static String placeName(Store store, int districtId) {
        for (Object p : store.list("places")) {
            JSONObject province = (JSONObject) p;
            for (Object c : Store.array(province, "cities")) {
                JSONObject city = (JSONObject) c;
                for (Object d : Store.array(city, "districts")) {
                    JSONObject district = (JSONObject) d;
                    if (district.getIntValue("id") == districtId) {
                        return province.getString("name") + " " + city.getString("name") + " " + district.getString("name");
                    }
                }
            }
        }
        return "";
    }

    private static int placeIdByNames(Store store, String province, String city, String district) {
        for (Object p : store.list("places")) {
            for (Object c : Store.array((JSONObject) p, "cities")) {
                for (Object d : Store.array((JSONObject) c, "districts")) {
                    if (((JSONObject) p).getString("name").equals(province) && ((JSONObject) c).getString("name").equals(city)
                            && ((JSONObject) d).getString("name").equals(district)) {
                        return ((JSONObject) d).getIntValue("id");
                    }
                }
            }
        }
        return 0;
    }
}
