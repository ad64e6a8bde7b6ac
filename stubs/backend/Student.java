/*
 * Stands in for the app's web API (part of the local replacement server, see BackendServer):
 * one student account as the server stores it. Tests read these fields to check what the app
 * sent.
 */
package backend;

import java.util.LinkedHashSet;
import java.util.Set;

public class Student {
    public final int id;
    /** null for a third-party account that has not bound a phone yet */
    public String phone;
    public String password;
    public String nick;
    public String headimg = "";
    public int grade;
    /** the coins the student can spend on questions, and the balance in cents */
    public int coins;
    public int balance;
    /** the points the student can spend in the credit mall */
    public int credits;
    /** the district the school is in, and the school; 0 when not chosen */
    public int placeId;
    public int schoolId;
    /** the student whose phone this student gave as invite code when registering; 0 for none */
    public int invitedBy;

    /** third-party login: the platform (0 Sina, 1 QQ) and its user id; -1 / null when none */
    public int connectCategory = -1;
    public String connectId;

    public String imToken;
    /** the push client id the app last uploaded */
    public String pushToken;
    /** whether the custom-service chat page is open, as the app last reported */
    public boolean inServiceChat;

    /** one-to-one course requests: {"name","grade","subject","mobile","qq"} */
    public final java.util.List<com.alibaba.fastjson.JSONObject> o2oIntentions = new java.util.ArrayList<>();

    /** ids of the teachers this student follows, in follow order, and those pinned to the top */
    public final Set<Integer> follows = new LinkedHashSet<>();
    public final Set<Integer> pinnedFollows = new LinkedHashSet<>();
    /** ids of the teachers who answered this student ("taught me"), in order, and those pinned */
    public final Set<Integer> taughtBy = new LinkedHashSet<>();
    public final Set<Integer> pinnedTaught = new LinkedHashSet<>();

    /** tokens of the questions (own or featured) this student keeps as favourites, and opposes */
    public final Set<String> favouriteQuestions = new LinkedHashSet<>();
    public final Set<String> treadQuestions = new LinkedHashSet<>();

    /** what the student sent as feedback, in order */
    public final java.util.List<String> feedback = new java.util.ArrayList<>();

    Student(int id) {
        this.id = id;
    }
}
