/*
 * Stores the signed-in user's profile, counters, account figures and a few links in one private
 * SharedPreferences file, one key per value. init must run first to open the file and set the
 * shared instance; getInstance then hands that instance to callers, who read and write through
 * paired getters and setters. Every setter opens its own editor and calls apply, and every getter
 * falls back to an empty string or 0 when its key is absent. Login state comes from the stored
 * token alone, and logout resets a fixed subset of keys.
 */
package im.dayi.app.student.manager.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.minevia.android.common.util.AppPreferences;
import im.dayi.app.student.manager.helper.GradeHelper;

/**
 * 用户相关的信息存储在SharedPreferences中
 */
public class UserPrefs {
  /**
   * Key names inside the preferences file; changing one orphans the values already saved under the
   * old name. Each key must be read with the same type it is written with, because
   * SharedPreferences throws ClassCastException on a mismatch; the coin is kept twice, as an int
   * under COIN_KEY and as text under COIN_STR_KEY.
   */
  private static final String UID_KEY = "user_uid";
  private static final String TOKEN_KEY = "user_token";
  private static final String IM_TOKEN_KEY = "user_im_token";
  private static final String ACCOUNT_KEY = "user_account";
  private static final String PORTRAIT_KEY = "user_portrait";
  private static final String EMAIL_KEY = "user_email";
  private static final String NICK_NAME_KEY = "user_nickName";
  private static final String MOBILE_KEY = "user_mobile";
  private static final String GRADE_KEY = "user_grade";
  private static final String SCHOOL_ID_KEY = "user_school_id";
  private static final String SCHOOL_KEY = "user_school";
  private static final String PLACE_ID_KEY = "user_place_id";
  private static final String PLACE_KEY = "user_place";
  private static final String QUESTION_COUNT_KEY = "user_question_count";
  private static final String FOLLOW_COUNT_KEY = "user_follow_count";
  private static final String TUTOR_COUNT_KEY = "user_tutor_count";
  private static final String TEACHER_COUNT_KEY = "user_teacher_count";
  private static final String COURSE_COUNT_KEY = "user_course_count";
  private static final String UN_PAY_BILL_COUNT_KEY = "user_un_pay_bill_count";
  private static final String MONTHLY_LEFT_KEY = "user_account_monthly_left_str";
  private static final String TEACH_TIME_LEFT_KEY = "user_account_teach_time_left_str";
  private static final String COIN_KEY = "user_account_coin";
  private static final String COIN_STR_KEY = "user_account_coin_str";
  private static final String ACCOUNT_BONUS_KEY = "user_account_bonus_str";
  private static final String ACCOUNT_BALANCE_KEY = "user_account_balance";//可用余额
  private static final String CREDIT_COUNT_KEY = "user_credit_count_str";//用户当前的积分
  private static final String CREDIT_MARKET_TITLE_KEY = "user_credit_market_title";//积分商城的标题
  private static final String CREDIT_MARKET_URL_KEY = "user_credit_market_url";//积分商城的跳转地址
  private static final String CREDIT_RULE_KEY = "user_credit_rule";//积分规则
  /**
   * From here down, the keys drop the user_ prefix that the others share.
   */
  private static final String CONSUME_DAYIPOINT_KEY = "cosume_dayipoint";//消耗的点数
  private static final String O2O_PACKAGE_RECHARGE_URL_KEY = "o2o_package_recharge_url";//O2O套餐充值地址
  private static final String BUY_AUDITION_O2O_URL_KEY = "buy_audition_o2o_url";//购买O2O试听课地址
  /**
   * Set by init and read by getInstance without locking; volatile makes a reference written by
   * init on one thread visible to readers on other threads.
   */
  private static volatile UserPrefs instance;
  /**
   * Kept for the instance's lifetime, so whatever context init receives stays referenced until
   * init runs again.
   */
  private Context context;
  private SharedPreferences prefs;

  /**
   * Fallbacks that every getter returns when a key is missing; defaultText is also what logout
   * writes to clear the text fields.
   */
  private final String defaultText = "";
  private final int defaultNumber = 0;

  /**
   * Opens, or creates, the named preferences file in private mode, readable only by this app.
   */
  private UserPrefs(final Context context, final String name) {
    this.context = context;
    prefs = this.context.getSharedPreferences(name, Context.MODE_PRIVATE);
  }

  /**
   * Each call builds a fresh instance over the named file and replaces the previous one.
   */
  public static void init(final Context context, final String name) {
    instance = new UserPrefs(context, name);
  }

  /**
   * Returns null until init has run, so any call chained on it before then throws
   * NullPointerException.
   */
  public static UserPrefs getInstance() {
    return instance;
  }

  /**
   * Any non-empty token counts as signed in, and the token itself is not checked; an empty or
   * absent token means signed out.
   */
  public boolean isLogin() {
    String token = getUserToken();
    return !TextUtils.isEmpty(token);
  }

  /**
   * Clears the session and profile fields by writing empty strings and zeros rather than removing
   * keys. Each setter applies separately, so the reset is not one atomic edit, and another reader
   * may briefly see it half done. Keys not touched here, such as the account, coin, bonus,
   * balance, days and time left, teacher and course counts, credit market title, consumed points
   * and the two O2O links, keep their values after logout.
   */
  public void logout() {
    // Must run before the token is cleared. The flag lives in the separate AppPreferences store,
    // and its key is the fixed prefix followed by the current token, so with token abc it targets
    // the prefix plus abc; after setUserToken clears the token, the same call would target the
    // bare prefix instead.
    AppPreferences.getInstance().set("pref_getui_cid_report_success_" + getUserToken(), false);
    setUserId(0);
    setUserToken(defaultText);
    setUserImToken(defaultText);
    setUserGrade(0);
    setUserPlace(defaultText);
    setUserPlaceId(0);
    setUserSchool(defaultText);
    setUserSchoolId(0);
    setUserAvatar(defaultText);
    setUserEmail(defaultText);
    setUserMobile(defaultText);
    setUserNick(defaultText);
    setUserAvatar(defaultText);
    setUserQuestionCount(0);
    setUserFollowCount(0);
    setUserTutorCount(0);
    setUserUnPayBillCount(0);
    setUserCreditCountStr(defaultText);
    setUserCreditMarketUrl(defaultText);
    setUserCreditRule(defaultText);
  }

  public void setUserId(final long value) {
    prefs
        .edit()
        .putLong(UID_KEY, value)
        .apply();
  }

  /**
   * Returns 0 when no id is stored, which is also the value logout writes, so 0 comes back both
   * before any login and after logout.
   */
  public long getUserId() {
    return prefs.getLong(UID_KEY, 0);
  }

  /**
   * An empty or null value makes isLogin report signed out.
   */
  public void setUserToken(final String value) {
    prefs
        .edit()
        .putString(TOKEN_KEY, value)
        .apply();
  }

  public String getUserToken() {
    return prefs.getString(TOKEN_KEY, defaultText);
  }

  public void setUserImToken(final String value) {
    prefs
        .edit()
        .putString(IM_TOKEN_KEY, value)
        .apply();
  }

  public String getUserImToken() {
    return prefs.getString(IM_TOKEN_KEY, defaultText);
  }

  public void setUserAccount(final String value) {
    prefs
        .edit()
        .putString(ACCOUNT_KEY, value)
        .apply();
  }

  public String getUserAccount() {
    return prefs.getString(ACCOUNT_KEY, defaultText);
  }

  public void setUserAvatar(final String value) {
    prefs
        .edit()
        .putString(PORTRAIT_KEY, value)
        .apply();
  }

  public String getUserAvatar() {
    return prefs.getString(PORTRAIT_KEY, defaultText);
  }

  public void setUserEmail(final String value) {
    prefs
        .edit()
        .putString(EMAIL_KEY, value)
        .apply();
  }

  public String getUserEmail() {
    return prefs.getString(EMAIL_KEY, defaultText);
  }

  public void setUserNick(final String value) {
    prefs
        .edit()
        .putString(NICK_NAME_KEY, value)
        .apply();
  }

  public String getUserNick() {
    return prefs.getString(NICK_NAME_KEY, defaultText);
  }

  public void setUserMobile(final String value) {
    prefs
        .edit()
        .putString(MOBILE_KEY, value)
        .apply();
  }

  public String getUserMobile() {
    return prefs.getString(MOBILE_KEY, defaultText);
  }

  public void setUserGrade(final int value) {
    prefs
        .edit()
        .putInt(GRADE_KEY, value)
        .apply();
  }

  public int getUserGrade() {
    return prefs.getInt(GRADE_KEY, defaultNumber);
  }

  /**
   * Converts the stored grade id to text through GradeHelper; with no grade stored, it passes the
   * default 0.
   */
  public String getUserGradeStr() {
    return GradeHelper.getGradeById(getUserGrade());
  }

  public void setUserPlaceId(final int value) {
    prefs
        .edit()
        .putInt(PLACE_ID_KEY, value)
        .apply();
  }

  public int getUserPlaceId() {
    return prefs.getInt(PLACE_ID_KEY, defaultNumber);
  }

  public void setUserPlace(final String value) {
    prefs
        .edit()
        .putString(PLACE_KEY, value)
        .apply();
  }

  public String getUserPlace() {
    return prefs.getString(PLACE_KEY, defaultText);
  }

  public void setUserSchool(final String value) {
    prefs
        .edit()
        .putString(SCHOOL_KEY, value)
        .apply();
  }

  public String getUserSchool() {
    return prefs.getString(SCHOOL_KEY, defaultText);
  }

  public void setUserSchoolId(final int value) {
    prefs
        .edit()
        .putInt(SCHOOL_ID_KEY, value)
        .apply();
  }

  public int getUserSchoolId() {
    return prefs.getInt(SCHOOL_ID_KEY, defaultNumber);
  }

  public void setUserMonthlyDaysLeft(final String daysLeft) {
    prefs
        .edit()
        .putString(MONTHLY_LEFT_KEY, daysLeft)
        .apply();
  }

  public String getUserMonthlyDaysLeft() {
    return prefs.getString(MONTHLY_LEFT_KEY, defaultText);
  }

  public void setUserTeachTimeLeft(final String value) {
    prefs
        .edit()
        .putString(TEACH_TIME_LEFT_KEY, value)
        .apply();
  }

  public String getUserTeachTimeLeft() {
    return prefs.getString(TEACH_TIME_LEFT_KEY, defaultText);
  }

  public void setUserCoin(final int value) {
    prefs
        .edit()
        .putInt(COIN_KEY, value)
        .apply();
  }

  public int getUserCoin() {
    return prefs.getInt(COIN_KEY, defaultNumber);
  }

  public void setUserCoinStr(final String value) {
    prefs
        .edit()
        .putString(COIN_STR_KEY, value)
        .apply();
  }

  public String getUserCoinStr() {
    return prefs.getString(COIN_STR_KEY, defaultText);
  }

  public void setUserBonus(final String value) {
    prefs
        .edit()
        .putString(ACCOUNT_BONUS_KEY, value)
        .apply();
  }

  public String getUserBonus() {
    return prefs.getString(ACCOUNT_BONUS_KEY, defaultText);
  }

  /**
   * The balance is kept as text, exactly as given, not as a number.
   */
  public void setUserBalance(final String value) {
    prefs
        .edit()
        .putString(ACCOUNT_BALANCE_KEY, value)
        .apply();
  }

  public String getUserBalance() {
    return prefs.getString(ACCOUNT_BALANCE_KEY, defaultText);
  }

  public void setUserQuestionCount(final int value) {
    prefs
        .edit()
        .putInt(QUESTION_COUNT_KEY, value)
        .apply();
  }

  public int getUserQuestionCount() {
    return prefs.getInt(QUESTION_COUNT_KEY, defaultNumber);
  }

  public void setUserFollowCount(final int value) {
    prefs
        .edit()
        .putInt(FOLLOW_COUNT_KEY, value)
        .apply();
  }

  public int getUserFollowCount() {
    return prefs.getInt(FOLLOW_COUNT_KEY, defaultNumber);
  }

  public void setUserTutorCount(final int value) {
    prefs.edit().putInt(TUTOR_COUNT_KEY, value).apply();
  }

  public int getUserTutorCount() {
    return prefs.getInt(TUTOR_COUNT_KEY, defaultNumber);
  }

  public void setUserTeacherCount(final int value) {
    prefs.edit().putInt(TEACHER_COUNT_KEY, value).apply();
  }

  public int getUserTeacherCount() {
    return prefs.getInt(TEACHER_COUNT_KEY, defaultNumber);
  }

  /**
   * Its getter, getUserCourseCount, sits further down, after the credit accessors.
   */
  public void setUserCourseCount(final int value) {
    prefs.edit().putInt(COURSE_COUNT_KEY, value).apply();
  }

  /**
   * The credit count is stored as text, not a number, and defaults to an empty string.
   */
  public String getUserCreditCountStr() {
    return prefs.getString(CREDIT_COUNT_KEY, defaultText);
  }

  public void setUserCreditCountStr(String value) {
    prefs.edit().putString(CREDIT_COUNT_KEY, value).apply();
  }

  public String getUserCreditMarketTitle() {
    return prefs.getString(CREDIT_MARKET_TITLE_KEY, defaultText);
  }

  public void setUserCreditMarketTitle(String value) {
    prefs.edit().putString(CREDIT_MARKET_TITLE_KEY, value).apply();
  }

  public String getUserCreditMarketUrl() {
    return prefs.getString(CREDIT_MARKET_URL_KEY, defaultText);
  }

  public void setUserCreditMarketUrl(String value) {
    prefs.edit().putString(CREDIT_MARKET_URL_KEY, value).apply();
  }

  public String getUserCreditRule() {
    return prefs.getString(CREDIT_RULE_KEY, defaultText);
  }

  public void setUserCreditRule(String value) {
    prefs.edit().putString(CREDIT_RULE_KEY, value).apply();
  }

  public int getUserCourseCount() {
    return prefs.getInt(COURSE_COUNT_KEY, defaultNumber);
  }

  public void setUserUnPayBillCount(final int value) {
    prefs.edit().putInt(UN_PAY_BILL_COUNT_KEY, value).apply();
  }

  public int getUserUnPayBillCount() {
    return prefs.getInt(UN_PAY_BILL_COUNT_KEY, defaultNumber);
  }

  public void setCosumeDayipoint(final String value) {
    prefs
        .edit()
        .putString(CONSUME_DAYIPOINT_KEY, value)
        .apply();
  }

  public String getCosumeDayipoint() {
    return prefs.getString(CONSUME_DAYIPOINT_KEY, defaultText);
  }

  public void setBuyAuditionO2oUrl(final String value) {
    prefs
        .edit()
        .putString(BUY_AUDITION_O2O_URL_KEY, value)
        .apply();
  }

  public String getBuyAuditionO2oUrl() {
    return prefs.getString(BUY_AUDITION_O2O_URL_KEY, defaultText);
  }

  public void setO2oPackageRechargeUrl(final String value) {
    prefs
        .edit()
        .putString(O2O_PACKAGE_RECHARGE_URL_KEY, value)
        .apply();
  }

  public String getO2oPackageRechargeUrl() {
    return prefs.getString(O2O_PACKAGE_RECHARGE_URL_KEY, defaultText);
  }

  /**
   * Appends the current user id to a caller's key so that each account gets its own entry: key
   * draft with user id 42 gives draft42. With no user stored the id is 0, giving draft0, which
   * every signed-out session shares.
   */
  public String getUserUniquePrefKey(String originalKey) {
    return originalKey + getUserId();
  }
}
