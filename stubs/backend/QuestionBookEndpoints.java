/*
 * Stands in for the app's web API (part of the local replacement server, see BackendServer): the
 * student's question book - the entries (all, or today's: added or changed today) by subject, an
 * entry added or changed with its text, subject and the pictures and voice note uploaded before,
 * and an entry marked mastered (status 1), not mastered (0) or deleted (-1).
 *
 * modify_time is the app's own clock in epoch seconds, sent with each change.
 */
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.awt.image.BufferedImage;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

final class QuestionBookEndpoints {
    private static final String IOS = BackendServer.IOS;
    private static final int ALL_SUBJECTS = 100;
    private static final int TODAY = 2;

    private QuestionBookEndpoints() {
    }

    static void addTo(Map<String, BackendServer.Endpoint> routes) {
        BackendServer.route(routes, IOS + "error_problem_list/", QuestionBookEndpoints::list);
        BackendServer.route(routes, IOS + "commit_error_problem/", QuestionBookEndpoints::commit);
        BackendServer.route(routes, IOS + "set_error_problem_status/", QuestionBookEndpoints::setStatus);
    }

    private static boolean today(JSONObject book) {
        return Instant.ofEpochSecond(book.getLongValue("modify_time")).atZone(ZoneId.systemDefault())
                .toLocalDate().equals(LocalDate.now());
    }

    /**
     * category (1 all, 2 today's), subject (100 all), page_num: the entries, last changed first,
     * with the subjects the category holds and the count of today's entries.
     */
    static String list(Request req) {
        Student s = req.student();
        if (s == null) {
            return Reply.tokenExpired();
        }
        int subject = req.intParam("subject", ALL_SUBJECTS);
        TreeSet<Integer> subjects = new TreeSet<>();
        List<JSONObject> found = new ArrayList<>();
        int todayCount = 0;
        for (JSONObject b : req.store.questionBooks) {
            if (b.getIntValue("stu_id") != s.id) {
                continue;
            }
            boolean today = today(b);
            todayCount += today ? 1 : 0;
            if (req.intParam("category", 1) != TODAY || today) {
                subjects.add(b.getIntValue("subject"));
                if (subject == ALL_SUBJECTS || b.getIntValue("subject") == subject) {
                    found.add(b);
                }
            }
        }
        found.sort((a, b) -> Long.compare(b.getLongValue("modify_time"), a.getLongValue("modify_time")));
        int size = req.store.config.getIntValue("list_page_size");
        JSONObject data = new JSONObject(true);
        data.put("page_size", size);
        data.put("total_count", found.size());
        data.put("today_count", todayCount);
        data.put("contain_subjects", subjects);
        data.put("questions", req.page(found, "page_num", size));
        return Reply.ok(data);
    }

    private static JSONObject own(Request req, Student s) {
        for (JSONObject b : req.store.questionBooks) {
            if (b.getIntValue("stu_id") == s.id && b.getIntValue("ep_id") == req.intParam("ep_id", 0)) {
                return b;
            }
        }
        return null;
    }

    /** A new entry of the student's, not mastered, with nothing in it yet. */
    static JSONObject newBook(Store store, int stuId, String time) {
        JSONObject book = new JSONObject(true);
        book.put("ep_id", store.nextQuestionBookId++);
        book.put("stu_id", stuId);
        book.put("status", 0);
        book.put("create_time", time);
        book.put("modify_time", time);
        book.put("img", new JSONArray());
        store.questionBooks.add(book);
        return book;
    }

    /**
     * ep_id (an entry to change) or local_id (a new one), text, subject, modify_time, and
     * filenames {"pic":[keys],"audio":[keys]} of prestored uploads: the entry holds what is sent.
     */
    static String commit(Request req) {
        Student s = req.student();
        if (s == null) {
            return Reply.tokenExpired();
        }
        JSONObject book = null;
        if (req.intParam("ep_id", 0) > 0 && (book = own(req, s)) == null) {
            return Reply.fail("错题不存在");
        }
        JSONArray pics = new JSONArray();
        JSONArray audios = new JSONArray();
        if (!QuestionEndpoints.attachments(req, s, "pic2", pics, audios)) {
            return Reply.fail("附件上传失败");
        }
        if (req.text("text").isEmpty() && pics.isEmpty() && audios.isEmpty()) {
            return Reply.fail("请输入内容");
        }
        if (book == null) {
            book = newBook(req.store, s.id, req.text("modify_time"));
        }
        book.put("subject", req.intParam("subject", 0));
        book.put("text", req.text("text"));
        book.put("modify_time", req.text("modify_time"));
        JSONArray img = new JSONArray();
        for (Object pic : pics) {
            BufferedImage image = QuestionEndpoints.image(req.store, pic);
            JSONObject o = new JSONObject(true);
            o.put("img_url", pic);
            o.put("img_thumb", pic);
            o.put("img_w", image == null ? 0 : image.getWidth());
            o.put("img_h", image == null ? 0 : image.getHeight());
            img.add(o);
        }
        book.put("img", img);
        book.put("audio", audios.isEmpty() ? null : audios.get(0));
        JSONObject data = new JSONObject(true);
        data.put("ep_id", book.getIntValue("ep_id"));
        return Reply.ok(data);
    }

    /** ep_id, to_status (1 mastered, 0 not, -1 delete), modify_time. */
    static String setStatus(Request req) {
        Student s = req.student();
        if (s == null) {
            return Reply.tokenExpired();
        }
        JSONObject book = own(req, s);
        if (book == null) {
            return Reply.fail("错题不存在");
        }
        int status = req.intParam("to_status", 0);
        if (status < 0) {
            req.store.questionBooks.remove(book);
        } else {
            book.put("status", status);
            book.put("modify_time", req.text("modify_time"));
        }
        return Reply.ok(null);
    }
}
