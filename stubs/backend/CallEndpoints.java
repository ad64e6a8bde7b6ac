/*
 * Stands in for the app's web API (part of the local replacement server, see BackendServer): voice
 * calls with a question's teacher - the check before a call, the invite and its cancel, the
 * hang-up, and the heartbeat of a running call (served on port HEART_BEAT_PORT).
 *
 * A call is allowed while the question has a teacher who takes questions (answer_status 1) and the
 * student's coins pay for some of it: call_coin_per_minute, at most call_max_minutes. It runs from
 * the teacher's acceptance (BackendServer.answerCall, which gives the push the app receives); the
 * heartbeat answers the seconds left, and the hang-up charges the minutes begun.
 */
package backend;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;

final class CallEndpoints {
    private static final String IOS = BackendServer.IOS;
    static final int HEART_BEAT_PORT = 9801;
    private static final int PUSH_REJECT = 12;
    private static final int PUSH_ACCEPT = 13;

    private CallEndpoints() {
    }

    static void addTo(Map<String, BackendServer.Endpoint> routes) {
        BackendServer.route(routes, IOS + "before_question_call/", CallEndpoints::check);
        BackendServer.route(routes, IOS + "operate_question_call/", CallEndpoints::operate);
        BackendServer.route(routes, "/heart/beat/", CallEndpoints::heartBeat);
    }

    /** Whether the question's detail offers a call: it has a teacher and wasn't withdrawn. */
    static boolean callable(Store store, JSONObject q) {
        return store.byId("teachers", q.getIntValue("teacher_id")) != null && q.getIntValue("status") != 0;
    }

    /** The seconds of call the student's coins pay for now; 0 when the teacher can't be called. */
    private static int maxSeconds(Store store, Student s, JSONObject q) {
        JSONObject t = store.byId("teachers", q.getIntValue("teacher_id"));
        if (!callable(store, q) || t.getIntValue("answer_status") != 1) {
            return 0;
        }
        return Math.min(Math.max(0, s.coins) * 60 / store.config.getIntValue("call_coin_per_minute"),
                store.config.getIntValue("call_max_minutes") * 60);
    }

    /** The student's own question with question_token, or null. */
    private static JSONObject question(Request req, Student s) {
        JSONObject q = QuestionEndpoints.byToken(req.store.questions, req.text("question_token"));
        return q != null && q.getIntValue("stu_id") == s.id ? q : null;
    }

    /** question_token: whether the teacher can be called now, for how long, and the rules. */
    static String check(Request req) {
        Student s = req.student();
        if (s == null) {
            return Reply.tokenExpired();
        }
        JSONObject q = question(req, s);
        if (q == null) {
            return Reply.fail("问题不存在");
        }
        int seconds = maxSeconds(req.store, s, q);
        JSONObject data = new JSONObject(true);
        data.put("can_call", seconds > 0);
        data.put("max_duration", seconds);
        data.put("rule_version", req.store.config.getString("call_rule_version"));
        data.put("rule_detail", req.store.config.getString("call_rule_detail"));
        data.put("before_call_desc", "本次通话最长" + seconds / 60 + "分" + seconds % 60 + "秒，每分钟"
                + req.store.config.getIntValue("call_coin_per_minute") + "金币，确定呼叫老师吗？");
        return Reply.ok(data);
    }

    /** question_token, operate_type: to_call, cancel_call or hang_up (with active 1 or 0). */
    static String operate(Request req) {
        Student s = req.student();
        if (s == null) {
            return Reply.tokenExpired();
        }
        JSONObject q = question(req, s);
        if (q == null) {
            return Reply.fail("问题不存在");
        }
        JSONObject call = q.getJSONObject("call");
        switch (req.text("operate_type")) {
            case "to_call":
                int seconds = maxSeconds(req.store, s, q);
                if (seconds == 0) {
                    return Reply.fail("暂时无法联系该老师");
                }
                call = new JSONObject(true);
                call.put("max_seconds", seconds);
                q.put("call", call);
                return Reply.ok("已呼叫老师，请等待接听", null);
            case "cancel_call":
                if (call == null || call.containsKey("room_token")) {
                    return Reply.fail("没有等待接听的呼叫");
                }
                q.remove("call");
                return Reply.ok("已取消呼叫", null);
            case "hang_up":
                if (call == null || !call.containsKey("room_token")) {
                    return Reply.fail("通话已结束");
                }
                long talked = Math.min(elapsed(call), call.getIntValue("max_seconds"));
                int coins = (int) Math.min(s.coins, (talked + 59) / 60 * req.store.config.getIntValue("call_coin_per_minute"));
                WalletEndpoints.addTrade(req.store, s, "coin", -coins, "语音通话");
                q.remove("call");
                JSONObject data = new JSONObject(true);
                data.put("end_msg", "，通话" + talked + "秒，扣除" + coins + "金币");
                return Reply.ok("通话已结束", data);
            default:
                return Reply.fail("未知的操作");
        }
    }

    private static long elapsed(JSONObject call) {
        return (System.currentTimeMillis() - call.getLongValue("accepted")) / 1000;
    }

    /** room_token: the seconds the running call has left (0 ends it). */
    static String heartBeat(Request req) {
        for (JSONObject q : req.store.questions) {
            JSONObject call = q.getJSONObject("call");
            if (call != null && req.text("room_token").equals(call.getString("room_token"))) {
                JSONObject data = new JSONObject(true);
                data.put("avail_seconds", Math.max(0, call.getIntValue("max_seconds") - elapsed(call)));
                return Reply.ok(data);
            }
        }
        return Reply.fail("通话已结束");
    }

    /**
     * The teacher's answer to the question's invite: accepted, the call's room opens and starts;
     * declined, the invite ends. Returns the push the student's app gets, or null without an invite.
     */
    static String answer(Store store, JSONObject q, boolean accept) {
        JSONObject call = q.getJSONObject("call");
        if (call == null || call.containsKey("room_token")) {
            return null;
        }
        JSONObject push = new JSONObject(true);
        JSONObject data = new JSONObject(true);
        data.put("sqid", q.getIntValue("id"));
        if (accept) {
            call.put("room_token", "call-" + Store.randomHex(6));
            call.put("accepted", System.currentTimeMillis());
            data.put("key", Store.randomHex(8));
            data.put("room_token", call.getString("room_token"));
        } else {
            q.remove("call");
        }
        push.put("type", accept ? PUSH_ACCEPT : PUSH_REJECT);
        push.put("is_login", 1);
        push.put("title", "语音通话");
        push.put("content", accept ? "老师已接听" : "老师暂时无法接听，请稍后再试");
        push.put("data", data);
        return push.toJSONString();
    }
}
