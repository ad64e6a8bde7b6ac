/*
 * Stands in for the app's web API (part of the local replacement server, see BackendServer):
 * the student's courses - the list by status, a course's detail, and the student's rating of it -
 * and their live class: the lesson, the audio room's signature and the pictures put on the board.
 *
 * A course is stored with its start and length; its status follows from the clock and the rating:
 * 1 not started, 2 in class, 4 over and waiting for the rating, 3 rated. The class
 * room opens 30 minutes before the start (go_to_class 1) and stays open until the end; before that
 * go_to_class is 0 with the opening time as tip, after it 2. BackendServer.addCourse and
 * replyCourse play the teacher's side.
 */
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

final class CourseEndpoints {
    private static final String IOS = BackendServer.IOS;
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm");
    private static final int ALL = 10;
    /** The live class's requests start with this; its room is WhiteboardRoom. */
    private static final String WHITEBOARD = "/api/whiteboard/";

    private CourseEndpoints() {
    }

    static void addTo(Map<String, BackendServer.Endpoint> routes) {
        BackendServer.route(routes, IOS + "course_list/", CourseEndpoints::list);
        BackendServer.route(routes, IOS + "course_detail/", CourseEndpoints::detail);
        BackendServer.route(routes, IOS + "evaluate_course/", CourseEndpoints::evaluate);
        BackendServer.route(routes, WHITEBOARD + "retrieve/lesson/", CourseEndpoints::lesson);
        BackendServer.route(routes, WHITEBOARD + "retrieve/sig/", CourseEndpoints::sig);
        BackendServer.route(routes, WHITEBOARD + "upload_pics/", CourseEndpoints::uploadPics);
    }

    static JSONObject newCourse(Store store, int stuId, int teacherId, int courseType, int type, int subject,
                                String desc, LocalDateTime start, int minutes) {
        JSONObject c = new JSONObject(true);
        c.put("id", store.nextCourseId++);
        c.put("stu_id", stuId);
        c.put("course_type", courseType);
        c.put("type", type);
        c.put("teacher_id", teacherId);
        c.put("subject", subject);
        c.put("desc", desc);
        c.put("start", start);
        c.put("end", start.plusMinutes(minutes));
        c.put("lesson_token", Store.randomHex(8));
        c.put("comment_status", 0);
        c.put("course_videos", new JSONArray());
        c.put("response_tags", new JSONArray());
        store.courses.add(c);
        return c;
    }

    static LocalDateTime start(JSONObject c) {
        return (LocalDateTime) c.get("start");
    }

    static LocalDateTime end(JSONObject c) {
        return (LocalDateTime) c.get("end");
    }

    static int status(JSONObject c) {
        LocalDateTime now = LocalDateTime.now();
        if (now.isBefore(start(c))) {
            return 1;
        } else if (now.isBefore(end(c))) {
            return 2;
        }
        return c.getIntValue("comment_status") > 0 ? 3 : 4;
    }

    /** The course as the list rows and the detail read it. */
    private static JSONObject courseJson(Store store, JSONObject c) {
        JSONObject t = store.byId("teachers", c.getIntValue("teacher_id"));
        LocalDateTime start = start(c);
        JSONObject item = new JSONObject(true);
        for (String key : new String[]{"id", "course_type", "type", "teacher_id", "subject", "desc"}) {
            item.put(key, c.get(key));
        }
        item.put("teacher_name", t == null ? "" : t.getString("name"));
        item.put("teacher_headimg", t == null ? "" : t.getString("headimg"));
        item.put("status", status(c));
        item.put("date", start.format(DATE));
        item.put("time", start.format(TIME) + "-" + end(c).format(TIME));
        return item;
    }

    /** status (10 all, or one status), page_no: the student's courses, latest start first. */
    static String list(Request req) {
        Student s = req.student();
        if (s == null) {
            return Reply.tokenExpired();
        }
        int status = req.intParam("status", ALL);
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject c : req.store.courses) {
            if (c.getIntValue("stu_id") == s.id && (status == ALL || status(c) == status)) {
                found.add(c);
            }
        }
        found.sort((a, b) -> start(b).compareTo(start(a)));
        int size = req.store.config.getIntValue("list_page_size");
        List<JSONObject> courses = new ArrayList<>();
        for (JSONObject c : req.page(found, "page_no", size)) {
            courses.add(courseJson(req.store, c));
        }
        JSONObject data = new JSONObject(true);
        data.put("page_size", size);
        data.put("courses", courses);
        return Reply.ok(data);
    }

    private static JSONObject own(Request req, Student s) {
        for (JSONObject c : req.store.courses) {
            if (c.getIntValue("stu_id") == s.id && c.getIntValue("id") == req.intParam("course_id", 0)
                    && c.getIntValue("course_type") == req.intParam("course_type", 0)) {
                return c;
            }
        }
        return null;
    }

    /** course_type, course_id: the course with the class room state, rating, reply and recordings. */
    static String detail(Request req) {
        Student s = req.student();
        if (s == null) {
            return Reply.tokenExpired();
        }
        JSONObject c = own(req, s);
        if (c == null) {
            return Reply.fail("课程不存在");
        }
        JSONObject data = courseJson(req.store, c);
        LocalDateTime now = LocalDateTime.now();
        LocalDateTime opens = start(c).minusMinutes(30);
        data.put("go_to_class", !now.isBefore(end(c)) ? 2 : now.isBefore(opens) ? 0 : 1);
        data.put("class_tip", opens.format(DATE) + " " + opens.format(TIME) + " 开放教室");
        data.put("lesson_token", c.getString("lesson_token"));
        data.put("is_system_comment", false);
        for (String key : new String[]{"comment_status", "comment_level", "comment_content", "comment_time",
                "comment_tags", "response_content", "response_time", "response_tags", "course_videos"}) {
            data.put(key, c.get(key));
        }
        return Reply.ok(data);
    }

    /**
     * course_id, course_type, comment_level (1 to 3), comment_content, comment_tags (comma
     * separated): the rating of a course that is over; it may be changed once.
     */
    static String evaluate(Request req) {
        Student s = req.student();
        if (s == null) {
            return Reply.tokenExpired();
        }
        JSONObject c = own(req, s);
        if (c == null) {
            return Reply.fail("课程不存在");
        }
        int status = status(c);
        if (status != 3 && status != 4) {
            return Reply.fail("课程结束后才能评价");
        }
        if (c.getIntValue("comment_status") >= 2) {
            return Reply.fail("评价只能修改一次");
        }
        int level = req.intParam("comment_level", 0);
        if (level < 1 || level > 3 || req.text("comment_content").isEmpty()) {
            return Reply.fail("请选择评价并填写内容");
        }
        c.put("comment_level", level);
        c.put("comment_content", req.text("comment_content"));
        c.put("comment_tags", req.text("comment_tags").isEmpty() ? new JSONArray()
                : new JSONArray(new ArrayList<>(Arrays.asList(req.text("comment_tags").split(",")))));
        c.put("comment_time", LocalDateTime.now().format(DATE));
        c.put("comment_status", c.getIntValue("comment_status") + 1);
        return Reply.ok(new JSONObject());
    }

    /** The student's course whose class has lesson_token, or null. */
    private static JSONObject lessonCourse(Request req, Student s) {
        for (JSONObject c : req.store.courses) {
            if (c.getIntValue("stu_id") == s.id && c.getString("lesson_token").equals(req.text("lesson_token"))) {
                return c;
            }
        }
        return null;
    }

    /** lesson_token: the class - subject, description, times, seconds since its start - and teacher. */
    static String lesson(Request req) {
        Student s = req.student();
        if (s == null) {
            return Reply.tokenExpired();
        }
        JSONObject c = lessonCourse(req, s);
        if (c == null) {
            return Reply.fail("课程不存在");
        }
        JSONObject course = courseJson(req.store, c);
        JSONObject info = new JSONObject(true);
        info.put("lesson_id", c.getIntValue("id"));
        info.put("subject", req.store.seed.getJSONObject("subjects").getString(c.getString("subject")));
        info.put("summary", c.getString("desc"));
        info.put("time_range", course.getString("time"));
        info.put("total_time", java.time.Duration.between(start(c), end(c)).getSeconds());
        info.put("finish_time", Math.max(0, java.time.Duration.between(start(c), LocalDateTime.now()).getSeconds()));
        JSONObject data = new JSONObject(true);
        data.put("class_info", info);
        data.put("teacher_name", course.getString("teacher_name"));
        return Reply.ok(data);
    }

    /** The student's identity and signature for the class's audio room. */
    static String sig(Request req) {
        Student s = req.student();
        if (s == null) {
            return Reply.tokenExpired();
        }
        JSONObject data = new JSONObject(true);
        data.put("uid", "stu" + s.id);
        data.put("sig", Store.randomHex(16));
        return Reply.ok(data);
    }

    /** lesson_token, pics (the uploaded keys): the picture put on the board; data.url is the first's URL. */
    static String uploadPics(Request req) {
        Student s = req.student();
        if (s == null) {
            return Reply.tokenExpired();
        }
        if (lessonCourse(req, s) == null) {
            return Reply.fail("课程不存在");
        }
        JSONArray pics = com.alibaba.fastjson.JSON.parseArray(req.text("pics"));
        String url = pics == null || pics.isEmpty() ? null : UploadEndpoints.mediaUrl(req.store, pics.get(0));
        if (url == null) {
            return Reply.fail("图片上传失败");
        }
        JSONObject data = new JSONObject(true);
        data.put("url", url);
        return Reply.ok(data);
    }
}
