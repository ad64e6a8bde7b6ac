/*
 * Keeps the signed-in student's profile, session tokens and account figures as key/value pairs in
 * one named SharedPreferences file, behind a single process-wide instance. init builds that
 * instance and getInstance returns it, so init must run before any other call. setUserInfo copies
 * a server-side user object into the store, logout overwrites most entries with empty or zero
 * values, and isLogin reads only the stored token. Every setter writes through apply(), which
 * updates memory at once and saves to disk in the background. Static helpers convert between grade
 * ids and grade names using two parallel lists.
 */
package im.dayi.app.student.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.minevia.android.common.c.t;

import im.dayi.app.student.model.OnlineUser;

import java.util.Arrays;
import java.util.List;

/**
 * Des：用户工具类
 */
public class UserUtils {

    /**
     * These strings are the keys actually stored on disk, and some differ from the constant names;
     * the avatar, for example, is saved under "user_portrait". Renaming a value makes data saved
     * under the old key unreadable.
     */
    private static final String PREF_USER_UID = "user_uid";
    private static final String PREF_USER_ACCOUNT = "user_account";
    private static final String PREF_USER_NICK = "user_nickName";
    private static final String PREF_USER_EMAIL = "user_email";
    private static final String PREF_USER_MOBILE = "user_mobile";
    private static final String PREF_USER_GRADE = "user_grade";
    private static final String PREF_USER_SCHOOL = "user_school";
    private static final String PREF_USER_SCHOOL_ID = "user_school_id";
    private static final String PREF_USER_PLACE = "user_place";
    private static final String PREF_USER_PLACE_ID = "user_place_id";
    private static final String PREF_USER_AVATAR = "user_portrait";
    private static final String PREF_USER_TOKEN = "user_token";
    private static final String PREF_USER_IM_TOKEN = "user_im_token";
    private static final String PREF_USER_TEACH_TIME_LEFT_STR = "user_account_teach_time_left_str";
    private static final String PREF_USER_MONTHLY_LEFT_STR = "user_account_monthly_left_str";
    private static final String PREF_USER_COIN = "user_account_coin";
    private static final String PREF_USER_COIN_STR = "user_account_coin_str";
    private static final String PREF_USER_BONUS = "user_account_bonus_str";
    private static final String PREF_USER_QUESTION_COUNT = "user_question_count";
    private static final String PREF_USER_FOLLOW_COUNT = "user_follow_count";
    private static final String PREF_USER_TUTOR_COUNT = "user_tutor_count";
    /**
     * 年级列表
     */
    public static final String[] GRADE_ARRAY = new String[]{"小学", "初一", "初二", "初三", "高一", "高二", "高三", "大学"};
    /**
     * Parallel to GRADE_ARRAY by index: id 6 pairs with 小学 at index 0, and id 13 pairs with 大学 at
     * index 7. Both arrays must keep the same length and order, or the grade lookups below return
     * the wrong name.
     */
    public static final Integer[] GRADE_ID_ARRAY = new Integer[]{6, 7, 8, 9, 10, 11, 12, 13};
    /**
     * Arrays.asList returns fixed-size views backed by the arrays above, so each list always shows
     * the same elements as its array. add or remove on these lists throws
     * UnsupportedOperationException.
     */
    public static final List<String> GRADE_LIST = Arrays.asList(GRADE_ARRAY);
    public static final List<Integer> GRADE_ID_LIST = Arrays.asList(GRADE_ID_ARRAY);
    /**
     * volatile lets a thread calling getInstance see an instance that init assigned on another
     * thread. Each init call replaces it.
     */
    private static volatile UserUtils uniqueUserUtils = null;
    /**
     * These are the defaults returned when a key is absent, which is also the state that logout
     * writes. DEFAULT_INT widens to 0L when passed to getLong.
     */
    private final String DEFAULT_STR = "";
    private final int DEFAULT_INT = 0;
    private Context mContext;
    private SharedPreferences mPref;

    /**
     * Private, so the only way to create an instance is through init. The given Context is held
     * for as long as the instance is.
     */
    private UserUtils(Context context, String prefName) {
        this.mContext = context;
        this.mPref = this.mContext.getSharedPreferences(prefName,
                Context.MODE_PRIVATE);
    }

    /**
     * 初始化时使用，可在Application中和退出登录时调用
     *
     * @param context  上下文
     * @param prefName 使用的preference名
     */
    public static void init(Context context, String prefName) {
        // Calling init again, as after logout, swaps in a fresh instance. A caller that kept the
        // earlier reference still writes to the file opened by that instance.
        uniqueUserUtils = new UserUtils(context, prefName);
    }

    /**
     * 获取实例
     *
     * @return 实例
     */
    public static UserUtils getInstance() {
        // Returns null until init has run.
        return uniqueUserUtils;
    }

    /**
     * 设置用户信息
     *
     * @param user
     */
    public void setUserInfo(OnlineUser user) {
        // A null user fails here with NullPointerException before anything is written. The two
        // tokens are written only when non-empty, so a user object without a token keeps the
        // stored session. Every other field is copied unconditionally.
        setUserId(user.getUserId());
        String token = user.getToken();
        if (!TextUtils.isEmpty(token)) {
            setUserToken(token);
        }
        if (!TextUtils.isEmpty(user.getImToken())) {
            setUserImToken(user.getImToken());
        }
        setUserAccount(user.getUserName());
        setUserEmail(user.getEmail());
        setUserNick(user.getNickName());
        setUserMobile(user.getMobile());
        setUserAvatar(user.getPortrait());
        setUserGrade(user.getGrade());
        setUserSchool(user.getSchoolName());
        setUserSchoolId(user.getSchoolId());
        setUserPlaceId(user.getPlaceId());
        setUserPlace(user.getPlace());
        setUserQuestionCount(user.getQuestionCount());
        setUserFollowCount(user.getFollowCount());
        setUserTutorCount(user.getTutorCount());
    }

    /**
     * 当前用户是否登录
     *
     * @return
     */
    public boolean isLogin() {
        // A token of "", which logout writes, reads as logged out. Any non-empty token counts as
        // logged in; it is not checked against the server.
        return !TextUtils.isEmpty(getUserToken());
    }

    /**
     * 注销登录信息
     */
    public void logout() {
        // logout resets only the fields listed below. The account name, coin values, bonus, and
        // monthly and teach-time strings stay as they were. It writes the same defaults that a
        // fresh store would return for these fields.
        setUserId(0L);
        setUserToken(DEFAULT_STR);
        setUserImToken(DEFAULT_STR);
        setUserGrade(0);
        setUserPlace(DEFAULT_STR);
        setUserPlaceId(0);
        setUserSchool(DEFAULT_STR);
        setUserSchoolId(0);
        setUserAvatar(DEFAULT_STR);
        setUserEmail(DEFAULT_STR);
        setUserMobile(DEFAULT_STR);
        setUserNick(DEFAULT_STR);
        setUserAvatar(DEFAULT_STR);
        setUserQuestionCount(0);
        setUserFollowCount(0);
        setUserTutorCount(0);


        /**
         * 退出登录，清除一些其他缓存
         */
        t.a().a("getui_has_reported_cid", false);//重新上传一下 cid

    }

    public void setUserId(long userId) {
        mPref.edit().putLong(PREF_USER_UID, userId).apply();
    }

    public long getUserId() {
        // 0 is both the default and the value logout writes, so callers cannot tell "never logged
        // in" from "logged out".
        return mPref.getLong(PREF_USER_UID, DEFAULT_INT);
    }

    public void setUserToken(String token) {
        mPref.edit().putString(PREF_USER_TOKEN, token).apply();
    }

    public String getUserToken() {
        return mPref.getString(PREF_USER_TOKEN, DEFAULT_STR);
    }

    public void setUserImToken(String imToken) {
        mPref.edit().putString(PREF_USER_IM_TOKEN, imToken).apply();
    }

    public String getUserImToken() {
        return mPref.getString(PREF_USER_IM_TOKEN, DEFAULT_STR);
    }

    public void setUserAccount(String account) {
        mPref.edit().putString(PREF_USER_ACCOUNT, account).apply();
    }

    public String getUserAccount() {
        return mPref.getString(PREF_USER_ACCOUNT, DEFAULT_STR);
    }

    public void setUserAvatar(String avatar) {
        mPref.edit().putString(PREF_USER_AVATAR, avatar).apply();
    }

    public String getUserAvatar() {
        return mPref.getString(PREF_USER_AVATAR, DEFAULT_STR);
    }

    public void setUserEmail(String email) {
        mPref.edit().putString(PREF_USER_EMAIL, email).apply();
    }

    public String getUserEmail() {
        return mPref.getString(PREF_USER_EMAIL, DEFAULT_STR);
    }

    public void setUserNick(String nick) {
        mPref.edit().putString(PREF_USER_NICK, nick).apply();
    }

    public String getUserNick() {
        return mPref.getString(PREF_USER_NICK, DEFAULT_STR);
    }

    public void setUserMobile(String mobile) {
        mPref.edit().putString(PREF_USER_MOBILE, mobile).apply();
    }

    public String getUserMobile() {
        return mPref.getString(PREF_USER_MOBILE, DEFAULT_STR);
    }

    public void setUserGrade(int grade) {
        mPref.edit().putInt(PREF_USER_GRADE, grade).apply();
    }

    public int getUserGrade() {
        return mPref.getInt(PREF_USER_GRADE, DEFAULT_INT);
    }

    public String getUserGradeStr() {
        // The stored int is mapped to a name, so any id outside 6–13, including the default 0,
        // yields "".
        return getGradeById(getUserGrade());
    }

    public void setUserPlaceId(int placeId) {
        mPref.edit().putInt(PREF_USER_PLACE_ID, placeId).apply();
    }

    public int getUserPlaceId() {
        return mPref.getInt(PREF_USER_PLACE_ID, DEFAULT_INT);
    }

    public void setUserPlace(String place) {
        mPref.edit().putString(PREF_USER_PLACE, place).apply();
    }

    public String getUserPlace() {
        return mPref.getString(PREF_USER_PLACE, DEFAULT_STR);
    }

    public void setUserSchool(String school) {
        mPref.edit().putString(PREF_USER_SCHOOL, school).apply();
    }

    public String getUserSchool() {
        return mPref.getString(PREF_USER_SCHOOL, DEFAULT_STR);
    }

    public void setUserSchoolId(int schoolId) {
        mPref.edit().putInt(PREF_USER_SCHOOL_ID, schoolId).apply();
    }

    public int getUserSchoolId() {
        return mPref.getInt(PREF_USER_SCHOOL_ID, DEFAULT_INT);
    }

    public void setUserMonthlyDaysLeft(String monthlyLeft) {
        mPref.edit().putString(PREF_USER_MONTHLY_LEFT_STR, monthlyLeft).apply();
    }

    public String getUserMonthlyDaysLeft() {
        // The default here is the literal "", the same value as DEFAULT_STR.
        return mPref.getString(PREF_USER_MONTHLY_LEFT_STR, "");
    }

    public void setUserTeachTimeLeft(String teachTimeLeft) {
        mPref.edit().putString(PREF_USER_TEACH_TIME_LEFT_STR, teachTimeLeft).apply();
    }

    public String getUserTeachTimeLeft() {
        return mPref.getString(PREF_USER_TEACH_TIME_LEFT_STR, "");
    }

    /**
     * The coin count is stored both as this int and as a separate string under another key. This
     * class never derives one from the other, so each must be set on its own.
     */
    public void setUserCoin(int coin) {
        mPref.edit().putInt(PREF_USER_COIN, coin).apply();
    }

    public int getUserCoin() {
        return mPref.getInt(PREF_USER_COIN, DEFAULT_INT);
    }

    public void setUserCoinStr(String coinStr) {
        mPref.edit().putString(PREF_USER_COIN_STR, coinStr).apply();
    }

    public String getUserCoinStr() {
        return mPref.getString(PREF_USER_COIN_STR, "");
    }

    public void setUserBonus(String bonus) {
        mPref.edit().putString(PREF_USER_BONUS, bonus).apply();
    }

    public String getUserBonus() {
        return mPref.getString(PREF_USER_BONUS, "");
    }

    public void setUserQuestionCount(int questionCount) {
        mPref.edit().putInt(PREF_USER_QUESTION_COUNT, questionCount).apply();
    }

    public int getUserQuestionCount() {
        return mPref.getInt(PREF_USER_QUESTION_COUNT, DEFAULT_INT);
    }

    /**
     * 设置学生的关注老师个数
     *
     * @param followCount
     */
    public void setUserFollowCount(int followCount) {
        mPref.edit().putInt(PREF_USER_FOLLOW_COUNT, followCount).apply();
    }

    public int getUserFollowCount() {
        return mPref.getInt(PREF_USER_FOLLOW_COUNT, DEFAULT_INT);
    }

    /**
     * 设置学生被辅导的老师个数
     *
     * @param tutorCount
     */
    public void setUserTutorCount(int tutorCount) {
        mPref.edit().putInt(PREF_USER_TUTOR_COUNT, tutorCount).apply();
    }

    public int getUserTutorCount() {
        return mPref.getInt(PREF_USER_TUTOR_COUNT, DEFAULT_INT);
    }

    /**
     * 从年级ID得到年级的分类（如:小学,初一等等）
     *
     * @param gradeId 年级ID
     * @return 非正常返回 ""
     */
    public static String getGradeById(int gradeId) {
        // contains and indexOf each scan the eight boxed ids using equals. For example, 9 is found
        // at index 3 and gives "初三", while 5 is not found and gives "".
        return GRADE_ID_LIST.contains(gradeId) ? GRADE_LIST.get(GRADE_ID_LIST.indexOf(gradeId)) : "";
    }

    /**
     * @param grade 从年级分类（如:小学,初一等等）得到年级ID
     * @return 0 非正常存在
     */
    public static int getGradeIdByGrade(String grade) {
        // "高一" sits at index 4, so it returns 10. An unknown name or null is not in the list, so
        // it returns 0, the same value as an unset grade.
        return GRADE_LIST.contains(grade) ? GRADE_ID_LIST.get(GRADE_LIST.indexOf(grade)) : 0;
    }

    /**
     * 唯一用户使用的 key 值
     *
     * @param prefix 前缀
     * @return
     */
    public String getUserUniquePrefKey(String prefix) {
        // Appends the stored user id to the prefix. For example, "draft_" with uid 1024 gives
        // "draft_1024", which keeps per-user keys apart. After logout every caller gets the shared
        // suffix 0.
        return prefix + getUserId();
    }
}
