/*
 * Stands in for the app's web API (part of the local replacement server, see BackendServer):
 * the app-level settings endpoints - the enforce-login flag and the app's settings.
 */
package backend;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;

final class SystemEndpoints {
    private static final String IOS = BackendServer.IOS;

    private SystemEndpoints() {
    }

    static void addTo(Map<String, BackendServer.Endpoint> routes) {
        BackendServer.route(routes, IOS + "enforce_login/", SystemEndpoints::enforceLogin);
        BackendServer.route(routes, IOS + "sys_data/", SystemEndpoints::sysData);
    }

    /** data.enforce: 1 when the app must log in before the main screen, else 0. */
    static String enforceLogin(Request req) {
        JSONObject data = new JSONObject(true);
        data.put("enforce", req.store.config.getIntValue("enforce_login"));
        return Reply.ok(data);
    }

    /** The settings the app keeps: the award hint tells the coins register gives. */
    static String sysData(Request req) {
        JSONObject config = req.store.config;
        JSONObject data = new JSONObject(true);
        data.put("recommend_question_detail_need_login", config.getIntValue("recommend_question_detail_need_login"));
        data.put("coin_not_enough_hint", config.getString("coin_not_enough_hint"));
        data.put("register_success_award_hint", "注册成功，奖励你" + config.getIntValue("register_award_coin") + "金币");
        return Reply.ok(data);
    }
}
