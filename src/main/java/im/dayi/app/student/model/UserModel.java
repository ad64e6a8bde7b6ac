/*
 * Carries the student's account, profile, counters and points-market settings as fastjson binds
 * them from a response, with each snake_case key mapped to a field through @JSONField. It is a
 * plain getter and setter bean with no logic or validation. It implements Serializable with a
 * fixed serialVersionUID so instances survive Java serialization.
 */
package im.dayi.app.student.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class UserModel implements Serializable {
    /**
     * A fixed value keeps instances serialized earlier readable after compatible field changes;
     * changing it makes Java deserialization of older data fail with InvalidClassException.
     */
    private static final long serialVersionUID = 4498917584868401497L;

    /**
     * Annotation names must match the response keys exactly. A key absent from the response leaves
     * int fields at 0 and String fields null rather than causing an error.
     */
    @JSONField(name = "stu_id")
    private int stuId;

    @JSONField(name = "user_name")
    private String username;

    @JSONField(name = "nick")
    private String nick;

    /**
     * Both userToken and imToken are stored as plain strings, and this class never changes or
     * checks them.
     */
    @JSONField(name = "user_token")
    private String userToken;

    /**
     * grade and gradeStr arrive as two separate keys, and nothing here keeps the number and its
     * text in step; placeId and placeStr, and schoolId and schoolStr, work the same way.
     */
    @JSONField(name = "grade")
    private int grade;

    @JSONField(name = "grade_str")
    private String gradeStr;

    @JSONField(name = "place_id")
    private int placeId;

    @JSONField(name = "place_str")
    private String placeStr;

    @JSONField(name = "school_id")
    private int schoolId;

    @JSONField(name = "school_str")
    private String schoolStr;

    /**
     * Kept as the raw int from "first_login" rather than a boolean, so callers compare it against
     * the numeric code themselves.
     */
    @JSONField(name = "first_login")
    private int firstLogin;

    @JSONField(name = "headimg")
    private String headImg;

    /**
     * wallet and bonus are stored as the whole ints received, with no unit conversion or
     * formatting here.
     */
    @JSONField(name = "wallet")
    private int wallet;

    @JSONField(name = "bonus")
    private int bonus;

    @JSONField(name = "un_pay_bill_count")
    private int unPayBillCount;

    @JSONField(name = "course_count")
    private int courseCount;

    @JSONField(name = "my_teacher_count")
    private int myTeacherCount;

    @JSONField(name = "tutor_count")
    private int tutorCount;

    @JSONField(name = "follow_count")
    private int followCount;

    @JSONField(name = "question_count")
    private int questionCount;

    /**
     * school and hometown are separate string keys, independent of the schoolId and schoolStr pair
     * above.
     */
    @JSONField(name = "school")
    private String school;

    @JSONField(name = "hometown")
    private String hometown;

    @JSONField(name = "im_token")
    private String imToken;

    @JSONField(name = "awards")
    private int awards;

    @JSONField(name = "awards2")
    private int awards2;

    private int credit;

    /*************************************************
     * 积分相关参数
     **********************************************/
    @JSONField(name = "duiba_title")
    private String marketTitle;

    @JSONField(name = "duiba_url")
    private String marketUrl;

    /**
     * The balance is kept as a String exactly as received and is not parsed, so it stays
     * independent of the int credit field.
     */
    @JSONField(name = "duiba_valid_credits")
    private String creditCountStr;

    @JSONField(name = "duiba_rule")
    private String creditRule;

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public int getStuId() {
        return stuId;
    }

    public void setStuId(int stuId) {
        this.stuId = stuId;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUserToken() {
        return userToken;
    }

    public void setUserToken(String userToken) {
        this.userToken = userToken;
    }

    public int getGrade() {
        return grade;
    }

    public void setGrade(int grade) {
        this.grade = grade;
    }

    public String getGradeStr() {
        return gradeStr;
    }

    public void setGradeStr(String gradeStr) {
        this.gradeStr = gradeStr;
    }

    public int getPlaceId() {
        return placeId;
    }

    public void setPlaceId(int placeId) {
        this.placeId = placeId;
    }

    public String getPlaceStr() {
        return placeStr;
    }

    public void setPlaceStr(String placeStr) {
        this.placeStr = placeStr;
    }

    public int getSchoolId() {
        return schoolId;
    }

    public void setSchoolId(int schoolId) {
        this.schoolId = schoolId;
    }

    public String getSchoolStr() {
        return schoolStr;
    }

    public void setSchoolStr(String schoolStr) {
        this.schoolStr = schoolStr;
    }

    public String getHeadImg() {
        return headImg;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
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

    public int getMyTeacherCount() {
        return myTeacherCount;
    }

    public void setMyTeacherCount(int myTeacherCount) {
        this.myTeacherCount = myTeacherCount;
    }

    public int getCourseCount() {
        return courseCount;
    }

    public void setCourseCount(int courseCount) {
        this.courseCount = courseCount;
    }

    public int getUnPayBillCount() {
        return unPayBillCount;
    }

    public void setUnPayBillCount(int unPayBillCount) {
        this.unPayBillCount = unPayBillCount;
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

    public String getSchool() {
        return school;
    }

    public void setSchool(String school) {
        this.school = school;
    }

    public String getHometown() {
        return hometown;
    }

    public void setHometown(String hometown) {
        this.hometown = hometown;
    }

    public String getImToken() {
        return imToken;
    }

    public void setImToken(String imToken) {
        this.imToken = imToken;
    }

    /**
     * Returns the stored code unchanged; nothing in this class resets it after the first session.
     */
    public int getFirstLogin() {
        return firstLogin;
    }

    public void setFirstLogin(int firstLogin) {
        this.firstLogin = firstLogin;
    }

    public int getAwards() {
        return awards;
    }

    public void setAwards(int awards) {
        this.awards = awards;
    }

    public int getAwards2() {
        return awards2;
    }

    public void setAwards2(int awards2) {
        this.awards2 = awards2;
    }

    public int getCredit() {
        return credit;
    }

    public void setCredit(int credit) {
        this.credit = credit;
    }

    public String getMarketTitle() {
        return marketTitle;
    }

    public void setMarketTitle(String marketTitle) {
        this.marketTitle = marketTitle;
    }

    public String getMarketUrl() {
        return marketUrl;
    }

    public void setMarketUrl(String marketUrl) {
        this.marketUrl = marketUrl;
    }

    public String getCreditCountStr() {
        return creditCountStr;
    }

    public void setCreditCountStr(String creditCountStr) {
        this.creditCountStr = creditCountStr;
    }

    public String getCreditRule() {
        return creditRule;
    }

    public void setCreditRule(String creditRule) {
        this.creditRule = creditRule;
    }
}
