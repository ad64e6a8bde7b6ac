/*
 * Stands in for the app's web API (part of the local replacement server, see BackendServer):
 * questions - the ask screen's settings, the ask itself (it charges the student's coins), the
 * student's questions and favourites, a question's detail and conversation, follow-ups, coins,
 * teacher and answer-type changes, withdraw, delete, rating, complaints, shares, and the featured
 * questions of seed.json ("winnow") with their favourites and oppositions.
 *
 * A question's status: 1 waiting for an answer, 2 a follow-up waits for the teacher, 4 answered
 * (waiting for the student's rating), 5 rated, 0 withdrawn. BackendServer.answer plays the
 * teacher's side.
 */
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayInputStream;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class QuestionEndpoints {
    private static final String IOS = BackendServer.IOS;
    /** retcode of an ask the app must not retry as it is (the app shows msg and "我知道了") */
    private static final int REFUSED = -2;
    /** retcode of an ask from an account without a phone: the app offers to bind one */
    private static final int BIND_PHONE = -6;
    /** retcode of a paid change the student's coins don't cover: the app offers recharge or invite */
    private static final int COINS_SHORT = -20;
    private static final String[] STATUS_NAMES = {"已撤回", "等待解答", "解答中", "待确认", "待评价", "已评价"};

    private QuestionEndpoints() {
    }

    static void addTo(Map<String, BackendServer.Endpoint> routes) {
        BackendServer.route(routes, IOS + "get_default_ask_teacher/", QuestionEndpoints::askConfig);
        BackendServer.route(routes, IOS + "ask/", QuestionEndpoints::ask);
        BackendServer.route(routes, IOS + "question_list/", req -> list(req, false));
        BackendServer.route(routes, IOS + "favorite_list/", req -> list(req, true));
        BackendServer.route(routes, IOS + "qdetail/", QuestionEndpoints::detail);
        BackendServer.route(routes, IOS + "new_add_qc/", QuestionEndpoints::addToQuestion);
        BackendServer.route(routes, IOS + "question_add_coin/", QuestionEndpoints::addCoin);
        BackendServer.route(routes, IOS + "change_question_appoint_teacher/", QuestionEndpoints::changeTeacher);
        BackendServer.route(routes, IOS + "change_question_answer_type/", QuestionEndpoints::changeAnswerType);
        BackendServer.route(routes, IOS + "withdraw_question/", QuestionEndpoints::withdraw);
        BackendServer.route(routes, IOS + "delete_question/", QuestionEndpoints::delete);
        BackendServer.route(routes, IOS + "evaluate/", QuestionEndpoints::evaluate);
        BackendServer.route(routes, IOS + "report/", QuestionEndpoints::report);
        BackendServer.route(routes, IOS + "operate_question_lock_status/", QuestionEndpoints::lock);
        BackendServer.route(routes, IOS + "operate_my_refer_question/", QuestionEndpoints::operate);
        BackendServer.route(routes, IOS + "share_success/", QuestionEndpoints::shareSuccess);
        BackendServer.route(routes, IOS + "winnow_question_list/", QuestionEndpoints::featuredList);
        BackendServer.route(routes, IOS + "winnow_question_detail/", QuestionEndpoints::featuredDetail);
        BackendServer.route(routes, IOS + "share_winnow_question_success/", QuestionEndpoints::shareSuccess);
    }

    /** The best teacher for the student's grade, and the prices and texts of the two answer types. */
    static String askConfig(Request req) {
        List<JSONObject> teachers = TeacherEndpoints.forGrade(req.store, req.student());
        teachers.sort(TeacherEndpoints.QUALITY_FIRST);
        JSONObject data = new JSONObject(true);
        data.put("teacher_id", teachers.isEmpty() ? 0 : teachers.get(0).getIntValue("id"));
        data.put("teacher_name", teachers.isEmpty() ? "" : teachers.get(0).getString("name"));
        data.put("question_ref_data", prices(req.store));
        return Reply.ok(data);
    }

    /**
     * answer_type (1 idea, 2 answer), teacherid ("" for any), subject, text, and the attachments:
     * filenames {"pic":[keys],"audio":[keys]} of prestored uploads, or the files pic, pic2, audio.
     */
    static String ask(Request req) {
        Student s = req.student();
        if (s == null) {
            return Reply.tokenExpired();
        }
        if (s.phone == null) {
            return Reply.fail(BIND_PHONE, "请先绑定手机号，再来提问");
        }
        JSONArray pics = new JSONArray();
        JSONArray audios = new JSONArray();
        if (!attachments(req, s, "pic2", pics, audios)) {
            return Reply.fail(REFUSED, "附件上传失败，请重新提问");
        }
        if (req.intParam("subject", 0) <= 0) {
            return Reply.fail(REFUSED, "请选择科目");
        }
        if (req.text("text").isEmpty() && pics.isEmpty() && audios.isEmpty()) {
            return Reply.fail(REFUSED, "请输入内容");
        }
        int answerType = req.intParam("answer_type", 2) == 1 ? 1 : 2;
        int price = askPrice(req.store, answerType);
        if (s.coins < price) {
            return Reply.fail(Reply.ERROR, req.store.config.getString("coin_not_enough_hint"));
        }
        WalletEndpoints.addTrade(req.store, s, "coin", -price, "提问");
        JSONObject q = newQuestion(req.store, s, answerType, price, req.intParam("subject", 0), req.intParam("teacherid", 0));
        addStudentTurn(req.store, q, s, req.text("text"), pics, audios);
        JSONObject data = new JSONObject(true);
        data.put("qid", q.getIntValue("id"));
        return Reply.ok("提问成功！", data);
    }

    /** A stored question, waiting for an answer, with no conversation yet. */
    static JSONObject newQuestion(Store store, Student s, int answerType, int coin, int subject, int teacherId) {
        JSONObject q = new JSONObject(true);
        q.put("id", store.nextQuestionId++);
        q.put("token", "q" + Store.randomHex(6));
        q.put("stu_id", s.id);
        q.put("answer_type", answerType);
        q.put("coin", coin);
        q.put("subject", subject);
        q.put("teacher_id", teacherId);
        q.put("status", 1);
        q.put("pursuits", 0);
        q.put("lock_status", 0);
        q.put("create_time", now());
        q.put("conversations", new JSONArray());
        store.questions.add(q);
        return q;
    }

    /** The pictures and voice of a request: prestored keys in filenames, or the files sent with it. */
    static boolean attachments(Request req, Student s, String secondPic, JSONArray pics, JSONArray audios) {
        JSONObject prestored = req.text("filenames").isEmpty() ? new JSONObject() : JSON.parseObject(req.text("filenames"));
        for (Object key : Store.array(prestored, "pic")) {
            pics.add(UploadEndpoints.mediaUrl(req.store, key));
        }
        for (Object key : Store.array(prestored, "audio")) {
            audios.add(UploadEndpoints.mediaUrl(req.store, key));
        }
        for (String field : new String[]{"pic", secondPic, "audio"}) {
            byte[] file = req.files.get(field);
            if (file != null) {
                String name = "q" + s.id + "_" + Store.randomHex(4) + (field.equals("audio") ? ".amr" : ".jpg");
                req.store.media.put(name, file);
                (field.equals("audio") ? audios : pics).add(UploadEndpoints.mediaUrl(req.store, name));
            }
        }
        return !pics.contains(null) && !audios.contains(null);
    }

    /** The uploaded picture behind a media URL, or null when ImageIO can't read it. */
    static java.awt.image.BufferedImage image(Store store, Object url) {
        try {
            return javax.imageio.ImageIO.read(new ByteArrayInputStream(store.media.get(url.toString().substring(url.toString().lastIndexOf('/') + 1))));
        } catch (Exception e) {
            return null;
        }
    }

    /** Adds what the student sent as conversation entries: the text, each picture, each voice note. */
    static void addStudentTurn(Store store, JSONObject q, Student s, String text, JSONArray pics, JSONArray audios) {
        JSONArray conversations = q.getJSONArray("conversations");
        List<JSONObject> turn = new ArrayList<>();
        if (!text.isEmpty()) {
            turn.add(entry("text", text));
        }
        for (Object pic : pics) {
            JSONObject e = entry("pic", pic);
            e.put("pic_thumb", pic);
            java.awt.image.BufferedImage image = image(store, pic);
            e.put("thumb_width", image == null ? 0 : image.getWidth());
            e.put("thumb_height", image == null ? 0 : image.getHeight());
            turn.add(e);
        }
        for (Object audio : audios) {
            turn.add(entry("audio", audio));
        }
        for (JSONObject e : turn) {
            e.put("src", 1);
            e.put("stu_name", s.nick);
            e.put("stu_headimg", s.headimg);
            conversations.add(e);
        }
    }

    /** The teacher's answer (text, or a voice note when audio is given): the question waits for a rating. */
    static void addTeacherAnswer(Store store, JSONObject q, int teacherId, String text, String audio) {
        JSONObject e = audio == null ? entry("text", text) : entry("audio", audio);
        e.put("src", 2);
        e.put("teacher", teacherRef(store.byId("teachers", teacherId)));
        q.getJSONArray("conversations").add(e);
        q.put("teacher_id", teacherId);
        q.put("status", 4);
        Student s = store.students.get(q.getIntValue("stu_id"));
        s.taughtBy.add(teacherId);
    }

    /** A teacher as conversations and list items name him: id, name, headimg. */
    private static JSONObject teacherRef(JSONObject t) {
        JSONObject teacher = new JSONObject(true);
        teacher.put("id", t.getIntValue("id"));
        teacher.put("name", t.getString("name"));
        teacher.put("headimg", t.getString("headimg"));
        return teacher;
    }

    private static JSONObject entry(String key, Object value) {
        JSONObject e = new JSONObject(true);
        e.put("ctime", now());
        e.put(key, value);
        return e;
    }

    /** subject (100 all), status (-10 all), page_num: the student's questions, or his favourites. */
    static String list(Request req, boolean favourites) {
        Student s = req.student();
        if (s == null) {
            return Reply.tokenExpired();
        }
        int subject = req.intParam("subject", 100);
        int status = req.intParam("status", -10);
        List<JSONObject> found = new ArrayList<>();
        JSONObject counts = new JSONObject(true);
        for (JSONObject q : req.store.questions) {
            if (favourites ? s.favouriteQuestions.contains(q.getString("token")) : q.getIntValue("stu_id") == s.id) {
                counts.put(q.getString("subject"), counts.getIntValue(q.getString("subject")) + 1);
                if ((subject == 100 || q.getIntValue("subject") == subject) && (status == -10 || q.getIntValue("status") == status)) {
                    found.add(0, listItem(req.store, q));
                }
            }
        }
        for (Object o : req.store.list("featured_questions")) {
            JSONObject w = (JSONObject) o;
            if (favourites && s.favouriteQuestions.contains(w.getString("token")) && (subject == 100 || w.getIntValue("subject") == subject)) {
                JSONObject item = new JSONObject(true);
                item.put("sqid", w.getIntValue("id"));
                item.put("question_token", w.getString("token"));
                item.put("self_question", 0);
                item.put("subject", w.getIntValue("subject"));
                item.put("sample_text", w.getString("text"));
                found.add(item);
            }
        }
        int size = req.store.config.getIntValue("list_page_size");
        JSONObject data = new JSONObject(true);
        data.put("page_size", size);
        data.put("subject_qcount_dict", counts);
        data.put("qs", req.page(found, "page_num", size));
        return Reply.ok(data);
    }

    /** One of the student's own questions as a list row. */
    private static JSONObject listItem(Store store, JSONObject q) {
        JSONObject item = new JSONObject(true);
        item.put("sqid", q.getIntValue("id"));
        item.put("question_token", q.getString("token"));
        item.put("self_question", 1);
        item.put("opt_time", q.getString("create_time"));
        item.put("subject", q.getIntValue("subject"));
        item.put("status", q.getIntValue("status"));
        item.put("new_status_str", STATUS_NAMES[q.getIntValue("status")]);
        item.put("waiting_comment", q.getIntValue("status") == 4 ? 1 : 0);
        JSONObject t = store.byId("teachers", q.getIntValue("teacher_id"));
        if (t != null) {
            item.put("teacher", teacherRef(t));
        }
        for (Object o : q.getJSONArray("conversations")) {
            JSONObject e = (JSONObject) o;
            if (e.getIntValue("src") == 1 && e.containsKey("text") && !item.containsKey("sample_text")) {
                item.put("sample_text", e.getString("text"));
            } else if (e.getIntValue("src") == 1 && e.containsKey("pic") && !item.containsKey("poster_thumbnail")) {
                item.put("poster_thumbnail", e.getString("pic_thumb"));
                item.put("thumbnail_width", e.getIntValue("thumb_width"));
                item.put("thumbnail_height", e.getIntValue("thumb_height"));
            } else if (e.getIntValue("src") == 2 && e.containsKey("audio")) {
                item.put("audio_url", e.getString("audio"));
                item.put("audio_len", e.getIntValue("audio_len"));
            }
        }
        return item;
    }

    /** The student's own question with sqid, or null. */
    private static JSONObject own(Request req, Student s) {
        for (JSONObject q : req.store.questions) {
            if (q.getIntValue("id") == req.intParam("sqid", 0) && q.getIntValue("stu_id") == s.id) {
                return q;
            }
        }
        return null;
    }

    /** sqid: the question with its conversation, what the student may do with it now, and the prices. */
    static String detail(Request req) {
        Student s = req.student();
        if (s == null) {
            return Reply.tokenExpired();
        }
        JSONObject q = own(req, s);
        return q == null ? Reply.fail("问题不存在") : Reply.ok(detailJson(req.store, s, q));
    }

    static JSONObject detailJson(Store store, Student s, JSONObject q) {
        int status = q.getIntValue("status");
        int teacherId = q.getIntValue("teacher_id");
        JSONObject t = store.byId("teachers", teacherId);
        JSONObject prices = prices(store);
        boolean idea = q.getIntValue("answer_type") == 1;
        JSONObject d = new JSONObject(true);
        d.put("sqid", q.getIntValue("id"));
        d.put("question_token", q.getString("token"));
        d.put("subject", q.getIntValue("subject"));
        d.put("new_status_str", STATUS_NAMES[status]);
        d.put("answer_type", q.getIntValue("answer_type"));
        d.put("teacher_id", teacherId);
        d.put("teacher_name", t == null ? "" : t.getString("name"));
        d.put("teacher_headimg", t == null ? "" : t.getString("headimg"));
        d.put("teacher_college", t == null ? "" : t.getString("college"));
        d.put("can_change_answer_type", idea && status != 0 && status != 5 ? 1 : 0);
        d.put("can_change_teacher", status == 1 ? 1 : 0);
        boolean waitedLong = LocalDateTime.parse(q.getString("create_time").replace(' ', 'T'))
                .plusMinutes(store.config.getIntValue("add_coin_remind_minutes")).isBefore(LocalDateTime.now());
        d.put("remind_add_coin", status == 1 && waitedLong ? 1 : 0);
        d.put("can_add_coin", status == 1 ? 1 : 0);
        d.put("supplement", status == 1 ? 1 : 0);
        d.put("pursuit", status == 4 ? 1 : 0);
        d.put("pursuit_need_coin", q.getIntValue("pursuits") >= prices.getIntValue(idea ? "PURSUIT_IDEA_LIMIT_TIMES" : "PURSUIT_ANSWER_LIMIT_TIMES") ? 1 : 0);
        d.put("can_delete", status == 0 || status == 5 ? 1 : 0);
        d.put("waiting_comment", status == 4 ? 1 : 0);
        d.put("has_commented", status == 5 ? 1 : 0);
        d.put("report", t != null ? 1 : 0);
        d.put("is_favorite", s.favouriteQuestions.contains(q.getString("token")) ? 1 : 0);
        d.put("can_withdraw", status == 1 ? 1 : 0);
        d.put("lock_status", q.getIntValue("lock_status"));
        d.put("can_operate_lock_status", t != null && status != 0 && status != 5 ? 1 : 0);
        d.put("conversations", q.getJSONArray("conversations"));
        d.put("evaluation", q.getJSONObject("evaluation"));
        d.put("can_call", CallEndpoints.callable(store, q) ? 1 : 0);
        d.put("can_share", status >= 4 ? 1 : 0);
        d.put("share_record_id", "q" + q.getIntValue("id") + "_" + s.id);
        JSONObject share = new JSONObject(true);
        share.put("url", "http://app.example/question/share/?token=" + q.getString("token"));
        share.put("title", "我在学习中问了一道" + store.seed.getJSONObject("subjects").getString(q.getString("subject")) + "题");
        share.put("desc", t == null ? "老师正在赶来" : t.getString("name") + "老师给出了解答");
        share.put("img", "");
        d.put("share", share);
        d.put("left_coins", s.coins);
        d.put("audtion_o2o_url", store.config.getString("buy_audition_o2o_url"));
        d.put("question_ref_data", prices);
        return d;
    }

    private static JSONObject prices(Store store) {
        return store.config.getJSONObject("question_ref_data");
    }

    /** The coins a question of this answer type (1 idea, else answer) costs. */
    static int askPrice(Store store, int answerType) {
        return prices(store).getIntValue(answerType == 1 ? "ASK_IDEA_COIN_AMOUNT" : "ASK_ANSWER_COIN_AMOUNT");
    }

    /** Charges the student price coins; false (and nothing charged) when he has fewer. */
    private static boolean charge(Store store, Student s, int price, String desc) {
        if (s.coins < price) {
            return false;
        }
        WalletEndpoints.addTrade(store, s, "coin", -price, desc);
        return true;
    }

    private static String coinsShort(Request req) {
        return Reply.fail(COINS_SHORT, req.store.config.getString("coin_not_enough_hint"));
    }

    /**
     * sqid, text, and attachments as for ask: a supplement while the question waits (free), or a
     * follow-up once it is answered (free up to the limit, then priced); a follow-up sends it back
     * to the teacher.
     */
    static String addToQuestion(Request req) {
        Student s = req.student();
        JSONObject q = s == null ? null : own(req, s);
        if (q == null) {
            return s == null ? Reply.tokenExpired() : Reply.fail("问题不存在");
        }
        int status = q.getIntValue("status");
        if (status != 1 && status != 4) {
            return Reply.fail(REFUSED, "现在不能追问");
        }
        JSONArray pics = new JSONArray();
        JSONArray audios = new JSONArray();
        if (!attachments(req, s, "pic", pics, audios) || req.text("text").isEmpty() && pics.isEmpty() && audios.isEmpty()) {
            return Reply.fail(REFUSED, "请输入要发送的内容");
        }
        if (status == 4) {
            JSONObject detail = detailJson(req.store, s, q);
            if (detail.getIntValue("pursuit_need_coin") == 1 && !charge(req.store, s, prices(req.store)
                    .getIntValue(q.getIntValue("answer_type") == 1 ? "PURSUIT_IDEA_COIN_AMOUNT" : "PURSUIT_ANSWER_COIN_AMOUNT"), "追问")) {
                return coinsShort(req);
            }
            q.put("pursuits", q.getIntValue("pursuits") + 1);
            q.put("status", 2);
        }
        addStudentTurn(req.store, q, s, req.text("text"), pics, audios);
        return Reply.ok(new JSONObject());
    }

    /** sqid, add_coins: a higher reward for a waiting question, paid from the student's coins. */
    static String addCoin(Request req) {
        Student s = req.student();
        JSONObject q = s == null ? null : own(req, s);
        int add = req.intParam("add_coins", 0);
        if (q == null || q.getIntValue("status") != 1 || add <= 0) {
            return s == null ? Reply.tokenExpired() : Reply.fail("现在不能追加悬赏");
        }
        if (!charge(req.store, s, add, "追加悬赏")) {
            return coinsShort(req);
        }
        q.put("coin", q.getIntValue("coin") + add);
        return Reply.ok(new JSONObject());
    }

    /** sqid, teacher_id: another teacher for a question nobody answered yet. */
    static String changeTeacher(Request req) {
        Student s = req.student();
        JSONObject q = s == null ? null : own(req, s);
        if (q == null || q.getIntValue("status") != 1 || req.store.byId("teachers", req.intParam("teacher_id", 0)) == null) {
            return s == null ? Reply.tokenExpired() : Reply.fail("现在不能更换老师");
        }
        q.put("teacher_id", req.intParam("teacher_id", 0));
        return Reply.ok(new JSONObject());
    }

    /** sqid: an idea question becomes a full answer, for the price difference. */
    static String changeAnswerType(Request req) {
        Student s = req.student();
        JSONObject q = s == null ? null : own(req, s);
        if (q == null || detailJson(req.store, s, q).getIntValue("can_change_answer_type") != 1) {
            return s == null ? Reply.tokenExpired() : Reply.fail("不能更改解答方式");
        }
        int difference = askPrice(req.store, 2) - askPrice(req.store, 1);
        if (!charge(req.store, s, difference, "转为详细解答")) {
            return coinsShort(req);
        }
        q.put("answer_type", 2);
        q.put("coin", q.getIntValue("coin") + difference);
        return Reply.ok(new JSONObject());
    }

    /** sqid, reason: a question nobody answered yet is withdrawn and its coins paid back. */
    static String withdraw(Request req) {
        Student s = req.student();
        JSONObject q = s == null ? null : own(req, s);
        if (q == null || q.getIntValue("status") != 1) {
            return s == null ? Reply.tokenExpired() : Reply.fail("老师已经开始解答，不能撤回");
        }
        WalletEndpoints.addTrade(req.store, s, "coin", q.getIntValue("coin"), "撤回返还");
        q.put("status", 0);
        return Reply.ok("撤回成功，金币已退回", new JSONObject());
    }

    /** sqid: a withdrawn or rated question is deleted. */
    static String delete(Request req) {
        Student s = req.student();
        JSONObject q = s == null ? null : own(req, s);
        if (q == null || q.getIntValue("status") != 0 && q.getIntValue("status") != 5) {
            return s == null ? Reply.tokenExpired() : Reply.fail("问题解答中，不能删除");
        }
        req.store.questions.remove(q);
        return Reply.ok(new JSONObject());
    }

    /**
     * sqid, score (1-5), remark: the rating of an answered question; four or five stars also bring
     * the teacher's share card (pop) with the praise tags to choose from.
     */
    static String evaluate(Request req) {
        Student s = req.student();
        JSONObject q = s == null ? null : own(req, s);
        int score = req.intParam("score", 0);
        if (q == null || q.getIntValue("status") != 4 || score < 1 || score > 5) {
            return s == null ? Reply.tokenExpired() : Reply.fail("不能评价");
        }
        JSONObject rating = new JSONObject(true);
        rating.put("name", s.nick);
        rating.put("headimg", s.headimg);
        rating.put("ctime", now());
        rating.put("score", score);
        rating.put("remark", req.text("remark"));
        JSONObject evaluation = new JSONObject(true);
        evaluation.put("student", rating);
        q.put("evaluation", evaluation);
        q.put("status", 5);
        JSONObject data = detailJson(req.store, s, q);
        if (score >= 4) {
            JSONObject t = req.store.byId("teachers", q.getIntValue("teacher_id"));
            JSONObject pop = new JSONObject(true);
            pop.put("img", t.getString("headimg"));
            pop.put("name", t.getString("name"));
            pop.put("college", t.getString("college"));
            pop.put("lead_text", "把" + t.getString("name") + "老师推荐给同学吧");
            pop.put("tags", req.store.config.getJSONArray("share_teacher_tags"));
            data.put("pop", pop);
        }
        return Reply.ok("评价成功！", data);
    }

    /** sqid, content: a complaint about the question's teacher. */
    static String report(Request req) {
        Student s = req.student();
        JSONObject q = s == null ? null : own(req, s);
        if (q == null || q.getIntValue("teacher_id") == 0 || req.text("content").isEmpty()) {
            return s == null ? Reply.tokenExpired() : Reply.fail("投诉失败");
        }
        JSONObject report = new JSONObject(true);
        report.put("sqid", q.getIntValue("id"));
        report.put("teacher_id", q.getIntValue("teacher_id"));
        report.put("content", req.text("content"));
        req.store.reports.add(report);
        return Reply.ok(new JSONObject());
    }

    /** question_token, to_status (1 locked to the teacher, 0 not). */
    static String lock(Request req) {
        Student s = req.student();
        JSONObject q = s == null ? null : byToken(req.store.questions, req.text("question_token"));
        if (q == null || q.getIntValue("stu_id") != s.id || detailJson(req.store, s, q).getIntValue("can_operate_lock_status") != 1) {
            return s == null ? Reply.tokenExpired() : Reply.fail("操作失败");
        }
        q.put("lock_status", req.intParam("to_status", 0) == 1 ? 1 : 0);
        return Reply.ok(new JSONObject());
    }

    /** question_token, op_type add_favorite / del_favorite / add_tread / del_tread, on any question. */
    static String operate(Request req) {
        Student s = req.student();
        if (s == null) {
            return Reply.tokenExpired();
        }
        String token = req.text("question_token");
        if (byToken(req.store.questions, token) == null && featured(req.store, token) == null) {
            return Reply.fail("问题不存在");
        }
        switch (req.text("op_type")) {
            case "add_favorite":
                s.favouriteQuestions.add(token);
                break;
            case "del_favorite":
                s.favouriteQuestions.remove(token);
                break;
            case "add_tread":
                s.treadQuestions.add(token);
                break;
            case "del_tread":
                s.treadQuestions.remove(token);
                break;
            default:
                return Reply.fail("未知操作");
        }
        return Reply.ok(new JSONObject());
    }

    /** share_record_id (and tags) or question_token and channel: a share the app reports done. */
    static String shareSuccess(Request req) {
        Student s = req.student();
        JSONObject share = new JSONObject(true);
        share.put("stu_id", s == null ? 0 : s.id);
        share.putAll(req.params);
        share.remove("user_token");
        req.store.questionShares.add(share);
        return Reply.ok(new JSONObject());
    }

    /** subject, grade (-10 or absent: all), page: the featured questions. */
    static String featuredList(Request req) {
        int subject = req.intParam("subject", -10);
        int grade = req.intParam("grade", -10);
        JSONObject subjects = new JSONObject(true);
        JSONObject grades = new JSONObject(true);
        List<JSONObject> found = new ArrayList<>();
        for (Object o : req.store.list("featured_questions")) {
            JSONObject w = (JSONObject) o;
            subjects.put(w.getString("subject"), req.store.seed.getJSONObject("subjects").getString(w.getString("subject")));
            grades.put(w.getString("grade"), req.store.seed.getJSONObject("grades").getString(w.getString("grade")));
            if ((subject <= 0 || w.getIntValue("subject") == subject) && (grade <= 0 || w.getIntValue("grade") == grade)) {
                JSONObject item = new JSONObject(true);
                item.put("question_id", w.getIntValue("id"));
                item.put("question_token", w.getString("token"));
                item.put("browse_times", req.store.featuredViews.getOrDefault(w.getString("token"), 0));
                item.put("knowledge_point_name", w.getString("knowledge_point_name"));
                item.put("text", w.getString("text"));
                found.add(item);
            }
        }
        int size = req.store.config.getIntValue("list_page_size");
        JSONObject data = new JSONObject(true);
        data.put("page_size", size);
        data.put("subject_dict", subjects);
        data.put("grade_dict", grades);
        data.put("questions", req.page(found, "page", size));
        return Reply.ok(data);
    }

    /** question_token: one featured question with its answers, counted as viewed. */
    static String featuredDetail(Request req) {
        Student s = req.student();
        String token = req.text("question_token");
        JSONObject w = featured(req.store, token);
        if (w == null) {
            return Reply.fail("问题不存在");
        }
        req.store.featuredViews.merge(token, 1, Integer::sum);
        int treads = 0;
        int favourites = 0;
        for (Student other : req.store.students.values()) {
            treads += other.treadQuestions.contains(token) ? 1 : 0;
            favourites += other.favouriteQuestions.contains(token) ? 1 : 0;
        }
        JSONObject d = new JSONObject(true);
        d.put("question_id", w.getIntValue("id"));
        d.put("question_token", token);
        d.put("browse_times", req.store.featuredViews.get(token));
        d.put("knowledge_point_name", w.getString("knowledge_point_name"));
        d.put("text", w.getString("text"));
        d.put("has_tread", s != null && s.treadQuestions.contains(token) ? 1 : 0);
        d.put("has_enshrined", s != null && s.favouriteQuestions.contains(token) ? 1 : 0);
        d.put("tread_times", treads);
        d.put("enshrine_times", favourites);
        d.put("share_title", "精选好题：" + w.getString("knowledge_point_name"));
        d.put("share_desc", w.getString("text"));
        d.put("share_img", "");
        d.put("share_url", "http://app.example/question/winnow/?token=" + token);
        JSONArray conversations = new JSONArray();
        for (Object o : Store.array(w, "answers")) {
            JSONObject answer = (JSONObject) o;
            JSONObject t = req.store.byId("teachers", answer.getIntValue("teacher_id"));
            JSONObject e = new JSONObject(true);
            e.put("src", 2);
            e.put("teacher_id", t.getIntValue("id"));
            e.put("teacher_name", t.getString("name"));
            e.put("teacher_headimg", t.getString("headimg"));
            e.put("teacher_college", t.getString("college"));
            e.put("text", answer.getString("text"));
            conversations.add(e);
        }
        d.put("conversations", conversations);
        return Reply.ok(d);
    }

    private static JSONObject featured(Store store, String token) {
        return byToken(store.list("featured_questions").toJavaList(JSONObject.class), token);
    }

    static JSONObject byToken(List<JSONObject> questions, String token) {
        for (JSONObject q : questions) {
            if (q.getString("token").equals(token)) {
                return q;
            }
        }
        return null;
    }

    private static String now() {
        return Store.time(LocalDateTime.now());
    }
}
