/*
 * Holds the signed-in student's account: tokens, identity, profile, grade, school, place and
 * balance counters. An instance is filled either from a server JSON object through the JSONObject
 * constructor or field by field through setters, and both paths write the same private fields.
 * Every field starts at an empty string, 0 or false, so a value the JSON omits reads back as that
 * default rather than null. The login flag is never set from JSON, so a parsed instance reports
 * not logged in until setLogin(true) is called.
 */
package im.dayi.app.student.model;

import com.alibaba.fastjson.JSONObject;
import com.minevia.android.common.b.BaseModel;

import java.io.Serializable;
import java.util.Map;

public class OnlineUser extends BaseModel implements Serializable {
    private static final long serialVersionUID = 1L;
    private boolean login = false;
    private String token = "";
    private String imToken = "";
    private long userId = 0;
    private String email = "";
    private String nickName = "";
    private String portrait = "";
    private String mobile = "";
    private int grade = 0;
    /**
     * Kept alongside grade as a separate string read from grade_str; nothing here derives one from
     * the other, so setGrade leaves this value unchanged.
     */
    private String grade_str = "";
    private int placeId = 0;
    private String place = "";
    /**
     * Plain int counters copied from the wallet, bonus and paied keys; no arithmetic ties them
     * together in this class.
     */
    private int wallet = 0;
    private int bonus = 0;
    private int paied = 0;
    private String userName = "";
    /**
     * Unlike the fields above, these three counters have no explicit initializer and start at the
     * Java default 0; only their setters change them.
     */
    private int questionCount;
    private int followCount;
    private int tutorCount;

    private int schoolId = 0;
    private String schoolName = "";


    /**
     * json must be non-null. A field is overwritten only when the getString lookup for its key is
     * non-null, so an absent key keeps the default. email, questionCount, followCount and
     * tutorCount are never read here and keep their defaults.
     */
    public OnlineUser(JSONObject json) {

        // Each key is looked up twice, once to test for null and once to read it; numeric fields
        // take the second read through getInteger, so their values must convert to an integer.
        if (json.getString("user_name") != null)
            this.userName = json.getString("user_name");
        // stu_id is read through getInteger, so the value arrives as an int and is widened to the
        // long userId.
        if (json.getString("stu_id") != null)
            this.userId = json.getInteger("stu_id");
        if (json.getString("user_token") != null)
            this.token = json.getString("user_token");
        if (json.getString("im_token") != null)
            this.imToken = json.getString("im_token");
        if (json.getString("nick") != null)
            this.nickName = json.getString("nick");
        if (json.getString("grade") != null)
            this.grade = json.getInteger("grade");
        if (json.getString("grade_str") != null)
            this.grade_str = json.getString("grade_str");
        if (json.getString("wallet") != null)
            this.wallet = json.getInteger("wallet");
        if (json.getString("bonus") != null)
            this.bonus = json.getInteger("bonus");
        if (json.getString("paied") != null)
            this.paied = json.getInteger("paied");
        // JSON key names differ from field names in places, e.g. headimg feeds portrait, nick
        // feeds nickName and school_str feeds schoolName.
        if (json.getString("headimg") != null)
            this.portrait = json.getString("headimg");
        if (json.getString("mobile") != null)
            this.mobile = json.getString("mobile");
        // school_id and place_id are also skipped when the value is an empty string, so "" leaves
        // schoolId or placeId at 0 instead of being handed to getInteger; the other int keys have
        // only the null check.
        if (json.getString("school_id") != null && !json.getString("school_id").equals(""))
            this.schoolId = json.getInteger("school_id");
        if (json.getString("school_str") != null)
            this.schoolName = json.getString("school_str");
        if (json.getString("place_id") != null && !json.getString("place_id").equals(""))
            this.placeId = json.getInteger("place_id");
        if (json.getString("place_str") != null)
            this.place = json.getString("place_str");

    }

    /**
     * Leaves every field at its declared default; callers fill it through setters.
     */
    public OnlineUser() {
    }

    public boolean isLogin() {
        return login;
    }

    public void setLogin(boolean login) {
        this.login = login;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getImToken() {
        return imToken;
    }

    public void setImToken(String imToken) {
        this.imToken = imToken;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getPortrait() {
        return portrait;
    }

    public void setPortrait(String portrait) {
        this.portrait = portrait;
    }

    public static long getSerialVersionUID() {
        return serialVersionUID;
    }

    /**
     * Returns null: this model supplies no parameter map, so callers of getParams must handle
     * null.
     */
    @Override
    public Map<String, String> getParams() {

        return null;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public int getGrade() {
        return grade;
    }

    public void setGrade(int grade) {
        this.grade = grade;
    }

    public String getGrade_str() {
        return grade_str;
    }

    public void setGrade_str(String grade_str) {
        this.grade_str = grade_str;
    }

    public int getWallet() {
        return wallet;
    }

    public void setWallet(int wallet) {
        this.wallet = wallet;
    }

    public int getBonus() {
        return bonus;
    }

    public void setBonus(int bonus) {
        this.bonus = bonus;
    }

    public int getPaied() {
        return paied;
    }

    public void setPaied(int paied) {
        this.paied = paied;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public int getSchoolId() {
        return schoolId;
    }

    public void setSchoolId(int schoolId) {
        this.schoolId = schoolId;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    public int getPlaceId() {
        return placeId;
    }

    public void setPlaceId(int placeId) {
        this.placeId = placeId;
    }

    public String getPlace() {
        return place;
    }

    public void setPlace(String place) {
        this.place = place;
    }

    public int getQuestionCount() {
        return questionCount;
    }

    public void setQuestionCount(int questionCount) {
        this.questionCount = questionCount;
    }

    public int getFollowCount() {
        return followCount;
    }

    public void setFollowCount(int followCount) {
        this.followCount = followCount;
    }

    public int getTutorCount() {
        return tutorCount;
    }

    public void setTutorCount(int tutorCount) {
        this.tutorCount = tutorCount;
    }
}
