/*
 * Stands in for the app's web API (part of the local replacement server, see BackendServer):
 * the account endpoints - verify codes, register, login, third-party login, bind phone, forgot
 * password, push info, IM token.
 */
package backend;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;

final class UserEndpoints {
    private static final String IOS = BackendServer.IOS;

    private UserEndpoints() {
    }

    static void addTo(Map<String, BackendServer.Endpoint> routes) {
        BackendServer.route(routes, IOS + "verifycode/", UserEndpoints::verifyCode);
        BackendServer.route(routes, IOS + "register/", UserEndpoints::register);
        BackendServer.route(routes, IOS + "login/", UserEndpoints::login);
        BackendServer.route(routes, IOS + "connect_login/", UserEndpoints::connectLogin);
        BackendServer.route(routes, IOS + "connect_user_bind_phone/", UserEndpoints::bindPhone);
        BackendServer.route(routes, IOS + "forgot_password/", UserEndpoints::forgotPassword);
        BackendServer.route(routes, IOS + "upload_push_info/", UserEndpoints::uploadPushInfo);
        BackendServer.route(routes, IOS + "get/rtoken/", UserEndpoints::imToken);
    }

    /**
     * user_name, for_register ("1": the phone must be new; "0": it must be registered),
     * verify_type ("sms"). Makes a code for the phone and "sends" it.
     */
    static String verifyCode(Request req) {
        String phone = req.text("user_name");
        if (!isPhone(phone)) {
            return Reply.fail("请输入正确的手机号");
        }
        boolean mustBeNew = "1".equals(req.text("for_register"));
        boolean registered = req.store.studentByPhone(phone) != null;
        if (mustBeNew && registered) {
            return Reply.fail("该手机号已注册");
        }
        if (!mustBeNew && !registered) {
            return Reply.fail("该手机号尚未注册");
        }
        req.store.sendVerifyCode(phone);
        return Reply.ok("验证码已发送", new JSONObject());
    }

    /** user_name, password, verify_code, grade. */
    static String register(Request req) {
        Store store = req.store;
        String phone = req.text("user_name");
        String password = req.text("password");
        if (!isPhone(phone)) {
            return Reply.fail("请输入正确的手机号");
        }
        if (password.isEmpty()) {
            return Reply.fail("请输入密码");
        }
        if (store.studentByPhone(phone) != null) {
            return Reply.fail("该手机号已注册");
        }
        if (!store.useVerifyCode(phone, req.text("verify_code"))) {
            return Reply.fail("验证码错误");
        }
        Student s = store.newStudent();
        s.phone = phone;
        s.password = password;
        s.nick = maskedPhone(phone);
        s.grade = req.intParam("grade", 0);
        WalletEndpoints.addTrade(store, s, "coin", store.config.getIntValue("register_award_coin"), "注册奖励");
        Student inviter = store.studentByPhone(req.text("invite_people"));
        s.invitedBy = inviter == null ? 0 : inviter.id;

        JSONObject data = studentJson(s);
        data.put("user_token", store.issueToken(s));
        data.put("awards", store.config.getIntValue("register_award_coin"));
        return Reply.ok("注册成功", data);
    }

    /** user_name, password. */
    static String login(Request req) {
        Store store = req.store;
        Student s = store.studentByPhone(req.text("user_name"));
        if (s == null || s.password == null || !s.password.equals(req.text("password"))) {
            return Reply.fail("用户名或密码错误");
        }
        JSONObject data = studentJson(s);
        data.put("user_token", store.issueToken(s));
        return Reply.ok("登录成功", data);
    }

    /**
     * connect_category (0 Sina, 1 QQ), connect_id, nick, headimg. The first login of a platform
     * user makes a new account (awards2 = 1) and earns the register award.
     */
    static String connectLogin(Request req) {
        Store store = req.store;
        String connectId = req.text("connect_id");
        int category = req.intParam("connect_category", -1);
        if (connectId.isEmpty() || category < 0) {
            return Reply.fail("第三方账号信息不完整");
        }
        Student s = store.studentByConnect(category, connectId);
        boolean created = s == null;
        if (created) {
            s = store.newStudent();
            s.connectCategory = category;
            s.connectId = connectId;
            s.nick = req.text("nick");
            s.headimg = req.text("headimg");
            WalletEndpoints.addTrade(store, s, "coin", store.config.getIntValue("register_award_coin"), "注册奖励");
        }

        JSONObject data = studentJson(s);
        data.put("user_token", store.issueToken(s));
        data.put("awards2", created ? 1 : 0);
        return Reply.ok("登录成功", data);
    }

    /**
     * The logged-in (third-party) student binds a phone: user_name, password, verify_code.
     * A first bind earns the bind award (awards).
     */
    static String bindPhone(Request req) {
        Store store = req.store;
        Student s = req.student();
        if (s == null) {
            return Reply.tokenExpired();
        }
        String phone = req.text("user_name");
        String password = req.text("password");
        if (!isPhone(phone)) {
            return Reply.fail("请输入正确的手机号");
        }
        if (password.isEmpty()) {
            return Reply.fail("请输入密码");
        }
        Student owner = store.studentByPhone(phone);
        if (owner != null && owner != s) {
            return Reply.fail("该手机号已注册");
        }
        if (!store.useVerifyCode(phone, req.text("verify_code"))) {
            return Reply.fail("验证码错误");
        }
        int award = s.phone == null ? store.config.getIntValue("bind_phone_award_coin") : 0;
        s.phone = phone;
        s.password = password;
        if (award > 0) {
            WalletEndpoints.addTrade(store, s, "coin", award, "绑定手机奖励");
        }

        JSONObject data = studentJson(s);
        data.put("awards", award);
        return Reply.ok("绑定成功", data);
    }

    /** user_name, password (the new one), verify_code; logs the student in. */
    static String forgotPassword(Request req) {
        Store store = req.store;
        String phone = req.text("user_name");
        String password = req.text("password");
        Student s = store.studentByPhone(phone);
        if (s == null) {
            return Reply.fail("该手机号尚未注册");
        }
        if (password.isEmpty()) {
            return Reply.fail("请输入密码");
        }
        if (!store.useVerifyCode(phone, req.text("verify_code"))) {
            return Reply.fail("验证码错误");
        }
        s.password = password;
        JSONObject data = studentJson(s);
        data.put("user_token", store.issueToken(s));
        return Reply.ok("密码已重置", data);
    }

    /** device_token (the push client id). */
    static String uploadPushInfo(Request req) {
        Student s = req.student();
        if (s == null) {
            return Reply.tokenExpired();
        }
        s.pushToken = req.param("device_token");
        return Reply.ok(new JSONObject());
    }

    /** userId ("student_<stu_id>"), update ("rongcloud" asks for a new token). */
    static String imToken(Request req) {
        Student s = req.student();
        if (s == null) {
            return Reply.tokenExpired();
        }
        if ("rongcloud".equals(req.param("update"))) {
            s.imToken = req.store.newImToken();
        }
        JSONObject data = new JSONObject(true);
        data.put("im_token", s.imToken);
        return Reply.ok(data);
    }

    /**
     * The student as model/UserModel reads it after a login (no token: the caller adds one).
     */
    static JSONObject studentJson(Student s) {
        JSONObject o = new JSONObject(true);
        o.put("stu_id", s.id);
        o.put("user_name", s.phone == null ? "" : s.phone);
        o.put("nick", s.nick);
        o.put("headimg", s.headimg);
        o.put("grade", s.grade);
        o.put("place_id", s.placeId);
        o.put("school_id", s.schoolId);
        o.put("im_token", s.imToken);
        return o;
    }

    static boolean isPhone(String phone) {
        return phone.matches("1\\d{10}");
    }

    private static String maskedPhone(String phone) {
        return phone.substring(0, 3) + "****" + phone.substring(7);
    }
}
