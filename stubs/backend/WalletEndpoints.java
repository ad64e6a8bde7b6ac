/*
 * Stands in for the app's web API (part of the local replacement server, see BackendServer):
 * the student's wallet - balance, coins and lesson hours, their ledgers, and the recharge orders.
 *
 * Every change of balance, coins or bought lesson hours is stored as a trade
 * {"stu_id","kind" (balance, coin, lesson),"amount" (cents, coins, minutes),"desc","time"}; the
 * ledgers are computed from those and, for lesson hours, from the one-to-one courses. A recharge
 * page links to an order's payment (BackendServer.payLink); the order is credited only when the
 * payment service reports it paid at notify_url.
 */
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class WalletEndpoints {
    private static final String IOS = BackendServer.IOS;
    static final String NOTIFY_URL = "http://api.example/api/alipay/notify/";
    /** the recharge pages of the balance and the coins */
    private static final String BALANCE_PAGE = "http://app.example/recharge/wap/balance/";
    private static final String COIN_PAGE = "http://app.example/recharge/wap/coin/";

    private WalletEndpoints() {
    }

    static void addTo(Map<String, BackendServer.Endpoint> routes) {
        BackendServer.route(routes, IOS + "user_wallet/", WalletEndpoints::wallet);
        BackendServer.route(routes, "/api/app/api/point/log/", req -> ledger(req, "balance", "page_no"));
        BackendServer.route(routes, IOS + "coin_log/", req -> ledger(req, "coin", "page_no"));
        BackendServer.route(routes, IOS + "valid_coin_list/", WalletEndpoints::coinIncome);
        BackendServer.route(routes, IOS + "o2o_time_length_logs/", WalletEndpoints::lessonLedger);
        BackendServer.route(routes, "/api/alipay/notify/", WalletEndpoints::notifyPaid);
    }

    static void addTrade(Store store, Student s, String kind, int amount, String desc) {
        JSONObject t = new JSONObject(true);
        t.put("stu_id", s.id);
        t.put("kind", kind);
        t.put("amount", amount);
        t.put("desc", desc);
        t.put("time", Store.time(LocalDateTime.now()));
        store.trades.add(0, t);
        if ("balance".equals(kind)) {
            s.balance += amount;
        } else if ("coin".equals(kind)) {
            s.coins += amount;
        }
    }

    private static List<JSONObject> trades(Store store, Student s, String kind) {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject t : store.trades) {
            if (t.getIntValue("stu_id") == s.id && t.getString("kind").equals(kind)) {
                found.add(t);
            }
        }
        return found;
    }

    private static String yuan(int cents) {
        return String.format("%.2f", cents / 100.0);
    }

    private static String hours(int minutes) {
        return minutes % 60 == 0 ? minutes / 60 + "小时" : String.format("%.1f小时", minutes / 60.0);
    }

    private static String signed(String kind, int amount) {
        String text = "balance".equals(kind) ? yuan(Math.abs(amount)) : "lesson".equals(kind) ? hours(Math.abs(amount)) : String.valueOf(Math.abs(amount));
        return (amount < 0 ? "-" : "+") + text;
    }

    /** The lesson minutes bought, used by one-to-one courses that are over, and booked by those to come. */
    private static int[] lessonMinutes(Store store, Student s) {
        int[] minutes = {0, 0, 0};
        for (JSONObject t : trades(store, s, "lesson")) {
            minutes[0] += t.getIntValue("amount");
        }
        for (JSONObject c : store.courses) {
            if (c.getIntValue("stu_id") == s.id && c.getIntValue("course_type") == 1) {
                minutes[CourseEndpoints.status(c) == 1 ? 2 : 1] += length(c);
            }
        }
        return minutes;
    }

    private static int length(JSONObject c) {
        return (int) java.time.Duration.between(CourseEndpoints.start(c), CourseEndpoints.end(c)).toMinutes();
    }

    static String wallet(Request req) {
        Student s = req.student();
        if (s == null) {
            return Reply.tokenExpired();
        }
        int[] lessons = lessonMinutes(req.store, s);
        int spent = 0;
        for (JSONObject t : trades(req.store, s, "balance")) {
            spent -= Math.min(0, t.getIntValue("amount"));
        }
        JSONObject data = new JSONObject(true);
        data.put("balance", yuan(s.balance));
        data.put("coin", String.valueOf(s.coins));
        data.put("online", hours(lessons[0] - lessons[1]));
        data.put("cosume_dayipoint", yuan(spent));
        data.put("balance_charge_url", BALANCE_PAGE);
        data.put("coin_charge_url", COIN_PAGE);
        data.put("o2o_package_charge_url", req.store.config.getString("o2o_package_recharge_url"));
        return Reply.ok(data);
    }

    /** The balance or coin changes, newest first, in pages of list_page_size. */
    static String ledger(Request req, String kind, String pageParam) {
        Student s = req.student();
        if (s == null) {
            return Reply.tokenExpired();
        }
        int size = req.store.config.getIntValue("list_page_size");
        JSONArray logs = new JSONArray();
        for (JSONObject t : req.page(trades(req.store, s, kind), pageParam, size)) {
            JSONObject row = new JSONObject(true);
            if ("balance".equals(kind)) {
                row.put("amount", signed(kind, t.getIntValue("amount")));
                row.put("category", t.getString("desc"));
                row.put("date", t.getString("time"));
            } else {
                row.put("coin", signed(kind, t.getIntValue("amount")));
                row.put("desc", t.getString("desc"));
                row.put("create_time", t.getString("time"));
            }
            logs.add(row);
        }
        JSONObject data = new JSONObject(true);
        data.put("page_size", size);
        data.put("balance".equals(kind) ? "logs" : "coin_log", logs);
        return Reply.ok(data);
    }

    /** The coins the student has, and each income of coins (they don't expire). */
    static String coinIncome(Request req) {
        Student s = req.student();
        if (s == null) {
            return Reply.tokenExpired();
        }
        List<JSONObject> incomes = new ArrayList<>();
        for (JSONObject t : trades(req.store, s, "coin")) {
            if (t.getIntValue("amount") > 0) {
                incomes.add(t);
            }
        }
        int size = req.store.config.getIntValue("list_page_size");
        JSONArray bonuses = new JSONArray();
        for (JSONObject t : req.page(incomes, "page", size)) {
            JSONObject row = new JSONObject(true);
            row.put("valid_coin", t.getIntValue("amount"));
            row.put("category_str", t.getString("desc"));
            row.put("create_time_str", t.getString("time"));
            row.put("expire_time_str", "长期有效");
            bonuses.add(row);
        }
        JSONObject data = new JSONObject(true);
        data.put("page_size", size);
        data.put("immortal_coin", s.coins);
        data.put("bonuses", bonuses);
        return Reply.ok(data);
    }

    /** Lesson hours: bought, left, booked and used, with the purchases and the lessons held. */
    static String lessonLedger(Request req) {
        Student s = req.student();
        if (s == null) {
            return Reply.tokenExpired();
        }
        int[] lessons = lessonMinutes(req.store, s);
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject t : trades(req.store, s, "lesson")) {
            rows.add(lessonRow(t.getString("desc"), "", t.getString("time"), t.getIntValue("amount")));
        }
        for (JSONObject c : req.store.courses) {
            if (c.getIntValue("stu_id") == s.id && c.getIntValue("course_type") == 1 && CourseEndpoints.status(c) >= 3) {
                JSONObject t = req.store.byId("teachers", c.getIntValue("teacher_id"));
                rows.add(lessonRow("上课", (t == null ? "" : t.getString("name")) + " " + c.getString("desc"),
                        Store.time(CourseEndpoints.end(c)), -length(c)));
            }
        }
        rows.sort((a, b) -> b.getString("create_time").compareTo(a.getString("create_time")));
        int size = req.store.config.getIntValue("list_page_size");
        JSONObject data = new JSONObject(true);
        data.put("page_size", size);
        data.put("store_time_length_str", "剩余课时：" + hours(lessons[0] - lessons[1]));
        data.put("using_time_length_str", "待上课时：" + hours(lessons[2]));
        data.put("used_time_length_str", "已上课时：" + hours(lessons[1]));
        data.put("logs", req.page(rows, "page", size));
        return Reply.ok(data);
    }

    private static JSONObject lessonRow(String category, String course, String time, int minutes) {
        JSONObject row = new JSONObject(true);
        row.put("category_name", category);
        row.put("course_info_str", course);
        row.put("create_time", time);
        row.put("time_length_desc", signed("lesson", minutes));
        return row;
    }

    /**
     * A recharge order of this kind (balance: amount in yuan; coin: coins, coin_price_cents each;
     * o2o: hours, o2o_hour_price_cents each) and the Alipay order string the page pays it with.
     */
    static String newOrder(Store store, Student s, String kind, int amount) {
        int fee = amount * ("balance".equals(kind) ? 100 : store.config.getIntValue("coin".equals(kind) ? "coin_price_cents" : "o2o_hour_price_cents"));
        JSONObject order = new JSONObject(true);
        order.put("no", String.valueOf(store.orders.size() + 1000001));
        order.put("stu_id", s.id);
        order.put("kind", kind);
        order.put("amount", amount);
        order.put("fee", fee);
        store.orders.add(order);
        return "out_trade_no='" + order.getString("no") + "'&subject='" + kind + "'&total_fee='" + yuan(fee)
                + "'&notify_url='" + NOTIFY_URL + "'";
    }

    /** out_trade_no, total_fee, trade_status: the payment service reports an order paid. */
    static String notifyPaid(Request req) {
        for (JSONObject order : req.store.orders) {
            if (order.getString("no").equals(req.text("out_trade_no")) && !order.getBooleanValue("paid")
                    && yuan(order.getIntValue("fee")).equals(req.text("total_fee"))
                    && "TRADE_SUCCESS".equals(req.text("trade_status"))) {
                order.put("paid", true);
                Student s = req.store.students.get(order.getIntValue("stu_id"));
                String kind = order.getString("kind");
                int amount = order.getIntValue("amount");
                if ("o2o".equals(kind)) {
                    addTrade(req.store, s, "lesson", amount * 60, "购买课时");
                } else {
                    addTrade(req.store, s, kind, "balance".equals(kind) ? amount * 100 : amount, "充值");
                }
                return "success";
            }
        }
        return "fail";
    }
}
