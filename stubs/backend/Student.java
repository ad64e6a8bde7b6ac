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
    /** a district or city id from the seed places, 0 when unknown */
    public int placeId;
    public int schoolId;
    public String hometown = "";

    /** third-party login: the platform (0 Sina, 1 QQ) and its user id; -1 / null when none */
    public int connectCategory = -1;
    public String connectId;

    public String inviter;
    public String deviceInfo;
    public String source;
    public double latitude;
    public double longitude;

    public int coin;
    public int credits;
    public String imToken;
    public int loginCount;

    public String pushToken;
    public String pushDeviceInfo;
    public String pushSource;

    /** ids of the teachers this student follows, in follow order */
    public final Set<Integer> follows = new LinkedHashSet<>();

    Student(int id) {
        this.id = id;
    }
}
