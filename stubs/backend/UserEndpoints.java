/*
 * Stands in for the app's web API (part of the local replacement server, see BackendServer):
 * the account endpoints - verify codes, register, login, third-party login, bind phone, forgot
 * password, logout, user info, push info, IM token.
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
        BackendServer.route(routes, "/api/app/student/logout/", UserEndpoints::logout);
        BackendServer.route(routes, IOS + "user_info/", UserEndpoints::userInfo);
        BackendServer.route(routes, IOS + "get/userinfo/", UserEndpoints::userInfo);
        BackendServer.route(routes, IOS + "upload_push_info/", UserEndpoints::uploadPushInfo);
        BackendServer.route(routes, IOS + "get/rtoken/", UserEndpoints::imToken);
    }

    /**
     * user_name, for_register ("1"/"yes": the phone must be new; "0"/"no": it must be registered),
     * verify_type ("sms" or "call"). Makes a code for the phone and "sends" it.
     */
    static String verifyCode(Request req) {
        String phone = req.text("user_name");
        if (!isPhone(phone)) {
            return Reply.fail("请输入正确的手机号");
        }
        String forRegister = req.text("for_register");
        boolean mustBeNew = "1".equals(forRegister) || "yes".equalsIgnoreCase(forRegister)
                || "true".equalsIgnoreCase(forRegister);
        boolean registered = req.store.studentByPhone(phone) != null;
        if (mustBeNew && registered) {
            return Reply.fail("该手机号已注册");
        }
        if (!mustBeNew && !registered) {
            return Reply.fail("该手机号尚未注册");
        }
        req.store.sendVerifyCode(phone);
        return Reply.ok("call".equals(req.text("verify_type")) ? "请注意接听语音验证码来电" : "验证码已发送", new JSONObject());
    }

    /** user_name, password, verify_code, grade, invite_people, latitude, longtitude, device_info, source. */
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
        s.inviter = req.param("invite_people");
        s.latitude = req.doubleParam("latitude", 0);
        s.longitude = req.doubleParam("longtitude", 0);
        s.deviceInfo = req.param("device_info");
        s.source = req.param("source");
        int award = store.config.getIntValue("register_award_coin");
        s.coin += award;
        s.loginCount++;

        JSONObject data = studentJson(store, s);
        data.put("user_token", store.issueToken(s));
        data.put("first_login", 1);
        data.put("awards", award);
        return Reply.ok("注册成功", data);
    }

    /** user_name, password. */
    static String login(Request req) {
        Store store = req.store;
        Student s = store.studentByPhone(req.text("user_name"));
        if (s == null || s.password == null || !s.password.equals(req.text("password"))) {
            return Reply.fail("用户名或密码错误");
        }
        JSONObject data = studentJson(store, s);
        data.put("first_login", s.loginCount == 0 ? 1 : 0);
        s.loginCount++;
        data.put("user_token", store.issueToken(s));
        return Reply.ok("登录成功", data);
    }

    /**
     * connect_category (0 Sina, 1 QQ), connect_id, nick, headimg, device_info, source, latitude,
     * longitude. The first login of a platform user makes a new account (awards2 = 1).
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
        }
        s.deviceInfo = req.param("device_info");
        s.source = req.param("source");
        s.latitude = req.doubleParam("latitude", 0);
        s.longitude = req.doubleParam("longitude", 0);

        JSONObject data = studentJson(store, s);
        data.put("first_login", s.loginCount == 0 ? 1 : 0);
        s.loginCount++;
        data.put("user_token", store.issueToken(s));
        data.put("awards2", created ? 1 : 0);
        return Reply.ok("登录成功", data);
    }

    /**
     * The logged-in (third-party) student binds a phone: user_name, password, verify_code,
     * invite_people. A first bind earns the bind award (awards).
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
        if (s.inviter == null) {
            s.inviter = req.param("invite_people");
        }
        s.coin += award;

        JSONObject data = studentJson(store, s);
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
        s.loginCount++;
        JSONObject data = studentJson(store, s);
        data.put("user_token", store.issueToken(s));
        return Reply.ok("密码已重置", data);
    }

    /** Ends the session of the request's user_token. */
    static String logout(Request req) {
        req.store.revokeToken(req.param("user_token"));
        return Reply.ok("已退出", new JSONObject());
    }

    static String userInfo(Request req) {
        Student s = req.student();
        if (s == null) {
            return Reply.tokenExpired();
        }
        return Reply.ok(studentJson(req.store, s));
    }

    /** device_token (the push client id), device_info, source. */
    static String uploadPushInfo(Request req) {
        Student s = req.student();
        if (s == null) {
            return Reply.tokenExpired();
        }
        s.pushToken = req.param("device_token");
        s.pushDeviceInfo = req.param("device_info");
        s.pushSource = req.param("source");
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

    /** The student as model/UserModel reads it (no token: the caller adds one where it logs in). */
    static JSONObject studentJson(Store store, Student s) {
        JSONObject o = new JSONObject(true);
        o.put("stu_id", s.id);
        o.put("user_name", s.phone == null ? "" : s.phone);
        o.put("nick", s.nick);
        o.put("headimg", s.headimg);
        o.put("grade", s.grade);
        o.put("grade_str", store.gradeName(s.grade));
        o.put("place_id", s.placeId);
        o.put("place_str", store.placeName(s.placeId));
        JSONObject school = store.byId("schools", s.schoolId);
        String schoolName = school == null ? "" : school.getString("name");
        o.put("school_id", s.schoolId);
        o.put("school_str", schoolName);
        o.put("school", schoolName);
        o.put("hometown", s.hometown);
        o.put("im_token", s.imToken);
        // counts of what the server stores for the student; questions, courses, bills and tutors
        // are not stored yet, so they count 0
        o.put("wallet", s.coin);
        o.put("bonus", 0);
        o.put("un_pay_bill_count", 0);
        o.put("course_count", 0);
        o.put("my_teacher_count", s.follows.size());
        o.put("tutor_count", 0);
        o.put("follow_count", s.follows.size());
        o.put("question_count", 0);
        o.put("credit", s.credits);
        o.put("duiba_valid_credits", String.valueOf(s.credits));
        o.put("duiba_title", store.config.getString("duiba_title"));
        o.put("duiba_url", store.config.getString("duiba_url"));
        o.put("duiba_rule", store.config.getString("duiba_rule"));
        return o;
    }

    static boolean isPhone(String phone) {
        return phone.matches("1\\d{10}");
    }

    private static String maskedPhone(String phone) {
        return phone.substring(0, 3) + "****" + phone.substring(7);
    }
}
