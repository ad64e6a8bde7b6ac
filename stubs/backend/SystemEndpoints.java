/*
 * Stands in for the app's web API (part of the local replacement server, see BackendServer):
 * the app-level settings endpoints - the enforce-login flag and the system config.
 */
package backend;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;

final class SystemEndpoints {
    private static final String IOS = BackendServer.IOS;

    /** the config keys answered by sys_data */
    private static final String[] SYS_DATA_KEYS = {
            "credit_enabled", "recommend_question_detail_need_login", "coin_not_enough_hint",
            "register_success_award_hint", "pull_to_refresh_text", "crop_width_per", "crop_height_per"
    };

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

    static String sysData(Request req) {
        JSONObject data = new JSONObject(true);
        for (String key : SYS_DATA_KEYS) {
            if (req.store.config.containsKey(key)) {
                data.put(key, req.store.config.get(key));
            }
        }
        return Reply.ok(data);
    }
}
