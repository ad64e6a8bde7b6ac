/*
 * Stands in for the app's web API (part of the local replacement server, see BackendServer):
 * the app-level endpoints - the enforce-login flag, the app's settings, the latest release and its
 * package, and the recommended apps.
 */
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;

final class SystemEndpoints {
    private static final String IOS = BackendServer.IOS;

    private SystemEndpoints() {
    }

    static void addTo(Map<String, BackendServer.Endpoint> routes) {
        BackendServer.route(routes, IOS + "enforce_login/", SystemEndpoints::enforceLogin);
        BackendServer.route(routes, IOS + "sys_data/", SystemEndpoints::sysData);
        BackendServer.route(routes, "/api/app/app_update/", SystemEndpoints::appUpdate);
        BackendServer.route(routes, "/download/", SystemEndpoints::download);
        BackendServer.route(routes, IOS + "recommend_app_list/", SystemEndpoints::recommendedApps);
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
        data.put("credit_enabled", config.getIntValue("credit_enabled"));
        data.put("recommend_question_detail_need_login", config.getIntValue("recommend_question_detail_need_login"));
        data.put("coin_not_enough_hint", config.getString("coin_not_enough_hint"));
        data.put("register_success_award_hint", "注册成功，奖励你" + config.getIntValue("register_award_coin") + "金币");
        return Reply.ok(data);
    }

    /** current_version: the latest release (config latest_version) with where to download it. */
    static String appUpdate(Request req) {
        JSONObject latest = req.store.config.getJSONObject("latest_version");
        JSONObject data = new JSONObject(true);
        data.put("version_code", latest.getIntValue("version_code"));
        data.put("version_name", latest.getString("version_name"));
        data.put("download_url", "http://app.example/download/?version=" + latest.getString("version_name"));
        data.put("change_logs", latest.getString("change_logs"));
        data.put("enforce", latest.getIntValue("enforce"));
        return Reply.ok(data);
    }

    /**
     * version: the release's package. The server holds no signed package, so what it serves is a
     * placeholder file that names the version (the app checks the signature before installing).
     */
    static String download(Request req) {
        return "student package " + req.text("version");
    }

    /** page: the recommended apps of the seed, paged. */
    static String recommendedApps(Request req) {
        JSONArray apps = req.store.list("apps");
        int size = req.store.config.getIntValue("list_page_size");
        JSONObject data = new JSONObject(true);
        data.put("page_size", size);
        data.put("notices", new JSONArray(req.page(apps, "page", size)));
        return Reply.ok(data);
    }
}
