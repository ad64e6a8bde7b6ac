/*
 * Stands in for the app's web API (part of the local replacement server, see BackendServer):
 * asking questions - the ask screen's settings (prices, titles, the recommended teacher) and the
 * ask itself, which charges the student's coins and stores the question with its attachments.
 */
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.Map;

final class QuestionEndpoints {
    private static final String IOS = BackendServer.IOS;
    /** retcode of an ask the app must not retry as it is (the app shows msg and "我知道了") */
    private static final int REFUSED = -2;
    /** retcode of an ask from an account without a phone: the app offers to bind one */
    private static final int BIND_PHONE = -6;

    private QuestionEndpoints() {
    }

    static void addTo(Map<String, BackendServer.Endpoint> routes) {
        BackendServer.route(routes, IOS + "get_default_ask_teacher/", QuestionEndpoints::askConfig);
        BackendServer.route(routes, IOS + "ask/", QuestionEndpoints::ask);
    }

    /** The best teacher for the student's grade, and the prices and texts of the two answer types. */
    static String askConfig(Request req) {
        List<JSONObject> teachers = TeacherEndpoints.forGrade(req.store, req.student());
        teachers.sort(TeacherEndpoints.QUALITY_FIRST);
        JSONObject data = new JSONObject(true);
        data.put("teacher_id", teachers.isEmpty() ? 0 : teachers.get(0).getIntValue("id"));
        data.put("teacher_name", teachers.isEmpty() ? "" : teachers.get(0).getString("name"));
        data.put("question_ref_data", req.store.config.getJSONObject("question_ref_data"));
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
        JSONObject prestored = req.text("filenames").isEmpty() ? new JSONObject() : JSON.parseObject(req.text("filenames"));
        for (Object key : Store.array(prestored, "pic")) {
            pics.add(UploadEndpoints.mediaUrl(req.store, key));
        }
        for (Object key : Store.array(prestored, "audio")) {
            audios.add(UploadEndpoints.mediaUrl(req.store, key));
        }
        if (pics.contains(null) || audios.contains(null)) {
            return Reply.fail(REFUSED, "附件上传失败，请重新提问");
        }
        for (String field : new String[]{"pic", "pic2", "audio"}) {
            byte[] file = req.files.get(field);
            if (file != null) {
                String name = "q" + s.id + "_" + Store.randomHex(4) + (field.equals("audio") ? ".amr" : ".jpg");
                req.store.media.put(name, file);
                (field.equals("audio") ? audios : pics).add(UploadEndpoints.mediaUrl(req.store, name));
            }
        }
        if (req.intParam("subject", 0) <= 0) {
            return Reply.fail(REFUSED, "请选择科目");
        }
        if (req.text("text").isEmpty() && pics.isEmpty() && audios.isEmpty()) {
            return Reply.fail(REFUSED, "请输入内容");
        }
        int answerType = req.intParam("answer_type", 2) == 1 ? 1 : 2;
        int price = req.store.config.getJSONObject("question_ref_data")
                .getIntValue(answerType == 1 ? "ASK_IDEA_COIN_AMOUNT" : "ASK_ANSWER_COIN_AMOUNT");
        if (s.coins < price) {
            return Reply.fail(Reply.ERROR, req.store.config.getString("coin_not_enough_hint"));
        }
        s.coins -= price;

        JSONObject q = new JSONObject(true);
        q.put("id", req.store.nextQuestionId++);
        q.put("stu_id", s.id);
        q.put("answer_type", answerType);
        q.put("coin", price);
        q.put("subject", req.intParam("subject", 0));
        q.put("teacher_id", req.intParam("teacherid", 0));
        q.put("text", req.text("text"));
        q.put("pics", pics);
        q.put("audios", audios);
        q.put("create_time", java.time.LocalDateTime.now().withNano(0).toString().replace('T', ' '));
        req.store.questions.add(q);

        JSONObject data = new JSONObject(true);
        data.put("qid", q.getIntValue("id"));
        return Reply.ok("提问成功！", data);
    }
}
