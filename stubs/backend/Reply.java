/*
 * Stands in for the app's web API (part of the local replacement server, see BackendServer):
 * the answer envelope the app's parsers read, {"retcode":1,"msg":"...","data":...}.
 */
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

public final class Reply {
    /** retcodes as the app's BaseApi names them */
    public static final int SUCCESS = 1;
    public static final int ERROR = -1;
    public static final int TOKEN_EXPIRED = -10;

    private Reply() {
    }

    public static String ok(Object data) {
        return ok("成功", data);
    }

    public static String ok(String msg, Object data) {
        return envelope(SUCCESS, msg, data);
    }

    public static String fail(String msg) {
        return envelope(ERROR, msg, new JSONObject());
    }

    public static String fail(int retcode, String msg) {
        return envelope(retcode, msg, new JSONObject());
    }

    /** The answer to a request whose user_token names no logged-in student. */
    public static String tokenExpired() {
        return fail(TOKEN_EXPIRED, "登录已过期，请重新登录");
    }

    private static String envelope(int retcode, String msg, Object data) {
        JSONObject body = new JSONObject(true);
        body.put("retcode", retcode);
        body.put("msg", msg);
        body.put("data", data == null ? new JSONObject() : data);
        return JSON.toJSONString(body, SerializerFeature.DisableCircularReferenceDetect);
    }
}
