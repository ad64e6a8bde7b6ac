/*
 * Wraps the student-app server endpoints for login, registration, profile, wallet, school lookup
 * and push registration. Each public method submits one Runnable to the caller's Executor, so the
 * request runs on that executor's thread. Each Runnable follows the same path: build a URL or
 * parameter map, call e.a or b.f.a, turn the returned String into a fastjson object with i.b or
 * i.a, read "retcode" (often "msg" and "data" too), then call the listener's onComplete. When an
 * AppException is caught, the listener gets onError and the failure goes to
 * MobclickAgent.reportError. Login, registration and profile calls write reply fields into the
 * shared mUserUtils, which later calls such as userInfo and getIMToken read back.
 */
package im.dayi.app.student.manager.webapi;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.umeng.analytics.MobclickAgent;
import com.minevia.android.common.b.e;
import com.minevia.android.common.b.g;
import com.minevia.android.common.c.i;
import com.minevia.android.common.c.j;
import com.minevia.android.common.c.t;

import im.dayi.app.student.CoreApplication;
import im.dayi.app.student.exception.AppException;
import im.dayi.app.student.model.Bill;
import im.dayi.app.student.model.Bouns;
import im.dayi.app.student.model.Plan;
import im.dayi.app.student.model.School;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

/**
 * Api of User operations.
 * <p>
 * 用户操作Api
 *
 */
public class UserApi extends BaseApi {

    public UserApi(Context context) {
        super(context);
    }


    //退出登录
    public void logout(Executor executor, final g listener, final String token, final CoreApplication cApp) {
        // The token is concatenated straight into the query string. The retcode is read with
        // getString, so onComplete receives it as a String such as "1", not as an int.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                listener.onStart();
                String apiURI = "";
                String retMsg = "";
                try {
                    apiURI = "https://api.example/api/app/student/logout/?appid=YOUR_APP_ID&user_token=" + token;
                    String resultStr = e.a(apiURI);

                    JSONObject resultJsonObject = i.b(resultStr);
                    retMsg = resultJsonObject.getString("retcode");
                } catch (AppException e) {
                    // On failure the listener receives the static AppException.code. The URI,
                    // cApp.userId and stack trace go to MobclickAgent. The return keeps onComplete
                    // from firing after onError.
                    listener.onError(AppException.code);
                    MobclickAgent.reportError(cApp, "logout api exception, the apiURI is [" + apiURI + ", userId is [" + cApp.userId + "]\n" + android.util.Log.getStackTraceString(e));
                    return;
                }
                // Reached only when no AppException was thrown while requesting or reading the
                // reply.
                listener.onComplete(retMsg);
            }
        });
    }

    public void feedback(Executor executor, final g listener, final String token, final String content, final CoreApplication cApp) {

        // Posts appid, user_token and content as a parameter map through the two-argument e.a. The
        // raw reply goes to j.b before i.b reads it. Only the retcode string is forwarded, so
        // callers must interpret it themselves.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                listener.onStart();
                String retMsg = "";
                String apiURI = "https://api.example/api/app/student/feedback/";
                try {
                    Map<String, String> params = new HashMap<>();
                    params.put("appid", "YOUR_APP_ID");
                    params.put("user_token", token);
                    params.put("content", content);

                    String result = e.a(apiURI, params);
                    j.b("DYJ", "Feedback Result: " + result);
                    JSONObject jsonObject = i.b(result);
                    retMsg = jsonObject.getString("retcode");
                } catch (AppException e) {
                    listener.onError(AppException.code);
                    MobclickAgent.reportError(cApp, "feedback api exception, the apiURI is [" + apiURI + ", userId is [" + cApp.userId + "]\n" + android.util.Log.getStackTraceString(e));
                    return;
                }
                listener.onComplete(retMsg);
            }
        });
    }

    public void getbilllist(Executor executor, final g listener, final String token) {

        // Bill history comes back as a top-level JSON array, which i.a returns, rather than an
        // object with retcode and data. The list is built in array order. An empty array gives
        // onComplete an empty list, never null.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                listener.onStart();
                List<Bill> bills = new ArrayList<Bill>();
                String apiURI = "";
                try {
                    apiURI = "https://api.example/api/app/student/charge_record/?appid=YOUR_APP_ID&user_token=" + token;
                    String resultStr = e.a(apiURI);

                    JSONArray jsonObject = i.a(resultStr);

                    // Every element is cast to JSONObject before being handed to the Bill
                    // constructor, so each array entry must be a JSON object.
                    for (int i = 0; i < jsonObject.size(); i++) {
                        JSONObject item =(JSONObject) jsonObject.get(i);

                        bills.add(new Bill(item));
                    }
                } catch (AppException e) {
                    listener.onError(AppException.code);
                    // This method has no CoreApplication argument, so the report uses the
                    // inherited mContext and mUserUtils.getUserId() instead.
                    MobclickAgent.reportError(mContext, "getbilllist api exception, the apiURI is [" + apiURI + ", userId is [" + mUserUtils.getUserId() + "]\n" + android.util.Log.getStackTraceString(e));
                    return;
                }
                listener.onComplete(bills);
            }
        });
    }

    public void updateChannelIDandUserID(Executor executor, final g listener, final String token, final String channelId, final String userId, final String cId) {
        // Sends four values in one query string: the token, userId as baidu_user_id, channelId as
        // baidu_channel_id and cId as getui_client_id. None of them is checked for emptiness
        // first.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                listener.onStart();
                int retcode = 0;
                String apiURI = "";
                try {
                    apiURI = "https://api.example/api/app/student/upload_push_info/?appid=YOUR_APP_ID&user_token=" + token + "&baidu_user_id=" + userId + "&baidu_channel_id=" + channelId + "&getui_client_id=" + cId;
                    String resultStr = e.a(apiURI);
                    JSONObject jsonObject = i.b(resultStr);
                    // getInteger returns a boxed Integer that is unboxed into the int retcode, so
                    // the reply must contain retcode.
                    retcode = jsonObject.getInteger("retcode");
                } catch (AppException e) {
                    listener.onError(AppException.code);
                    MobclickAgent.reportError(mContext, "updateChannelIDandUserID api exception, the apiURI is [" + apiURI + ", userId is [" + mUserUtils.getUserId() + "]\n" + android.util.Log.getStackTraceString(e));
                    return;
                }
                listener.onComplete(retcode);
            }
        });
    }

    public void getPlanList(Executor executor, final g listener, final String token, final CoreApplication cApp) {
        // Fetches the plan list and forwards both the retcode string and a map. The map gains a
        // "planList" entry only on success, so callers must check for the key.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                listener.onStart();

                List<Plan> planList = new ArrayList<Plan>();
                Map<String, Object> resultValue = new HashMap<String, Object>();
                String retMsg = "";
                String apiURI = "";

                try {

                    apiURI = "https://api.example/api/app/student/plan_list/?appid=YOUR_APP_ID&user_token=" + token;

                    String resultStr = e.a(apiURI);
                    j.b("DYJ", "getPlanList Result: " + resultStr);
                    JSONObject jsonObject = i.b(resultStr);
                    retMsg = jsonObject.getString("retcode");

                    // The comparison is on the string "1", not on RETCODE_SUCCESS. For example,
                    // {"retcode":"1","data":[{..},{..}]} yields two Plans under "planList", while
                    // {"retcode":"0"} yields onComplete("0", {}) with an empty map.
                    if (retMsg.equals("1")) {
                        JSONArray planListArray = jsonObject.getJSONArray("data");
                        for (int i = 0; i < planListArray.size(); i++) {
                            // Each element of "data" is cast to JSONObject and converted by
                            // Plan.getFromJsonObject. The list keeps server order.
                            Plan plan = Plan.getFromJsonObject((JSONObject) planListArray.get(i));
                            planList.add(plan);
                        }
                        resultValue.put("planList", planList);
                    }
                } catch (AppException e) {
                    listener.onError(AppException.code);
                    MobclickAgent.reportError(cApp, "getPlanList api exception, the apiURI is [" + apiURI + ", userId is [" + cApp.userId + "]\n" + android.util.Log.getStackTraceString(e));
                    return;
                }
                listener.onComplete(retMsg, resultValue);
            }
        });
    }

    public void alipayReturn(Executor executor, final g listener, final String token, final String alipayResult, final CoreApplication cApp) {
        // This Runnable never calls listener.onStart, so the listener sees only onComplete or
        // onError. The alipayResult string is posted unchanged under "result".
        executor.execute(new Runnable() {
            @Override
            public void run() {
                String retMsg = "";
                String apiURI = "https://api.example/api/app/student/alipay_return/";

                try {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("appid", "YOUR_APP_ID");
                    params.put("user_token", token);
                    params.put("result", alipayResult);

                    String result = e.a(apiURI, params);
                    // If e.a returns null, i.b is skipped, retMsg stays "", and onComplete("") is
                    // still called.
                    if (result != null) {
                        JSONObject jsonObject = i.b(result);
                        retMsg = jsonObject.getString("retcode");
                    }
                } catch (AppException e) {
                    listener.onError(AppException.code);
                    MobclickAgent.reportError(cApp, "alipayReturn api exception, the apiURI is [" + apiURI + ", userId is [" + cApp.userId + "]\n" + android.util.Log.getStackTraceString(e));
                    return;
                }
                listener.onComplete(retMsg);
            }
        });
    }

    public void userLogin(Executor executor, final g listener, final String mobile, final String password) {
        // Builds on createParamMap and adds user_name and password. On success it writes the
        // account fields into mUserUtils, including user_token and im_token, which later calls
        // read. The listener gets the int retcode plus a map whose only key is "reply", holding
        // the server's msg.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                listener.onStart();
                int retcode = 0;
                Map<String, String> params = createParamMap();
                params.put("user_name", mobile);
                params.put("password", password);

                Map<String, Object> result = null;
                String apiURI = "https://api.example/api/app/student/ios/login/";

                try {
                    // The raw login reply is passed to j.b before parsing.
                    String resultStr = e.a(apiURI, params);
                    j.b("DYJ", "LOGIN RESULT: " + resultStr);
                    JSONObject resultJsonObject = i.b(resultStr);
                    retcode = resultJsonObject.getInteger("retcode");
                    String resultMsg = resultJsonObject.getString("msg");

                    // Cached fields are written only when retcode equals RETCODE_SUCCESS and
                    // "data" exists. A failed login leaves mUserUtils untouched.
                    if (retcode == RETCODE_SUCCESS) {
                        JSONObject dataJsonObject = resultJsonObject.getJSONObject("data");
                        if (dataJsonObject != null) {
                            mUserUtils.setUserAccount(dataJsonObject.getString("user_name"));
                            mUserUtils.setUserNick(dataJsonObject.getString("nick"));
                            mUserUtils.setUserAvatar(dataJsonObject.getString("headimg"));
                            mUserUtils.setUserGrade(dataJsonObject.getInteger("grade"));

                            mUserUtils.setUserId(dataJsonObject.getInteger("stu_id"));
                            mUserUtils.setUserImToken(dataJsonObject.getString("im_token"));

                            // place_id is first turned into text with String.valueOf and tested
                            // with TextUtils.isEmpty. Only non-empty text leads to a second read
                            // as an Integer for setUserPlaceId.
                            String strPlaceId = String.valueOf(dataJsonObject.get("place_id"));
                            if (!TextUtils.isEmpty(strPlaceId)) {
                                mUserUtils.setUserPlaceId(dataJsonObject.getInteger("place_id"));
                            }

                            mUserUtils.setUserToken(dataJsonObject.getString("user_token"));
                            mUserUtils.setUserSchool(dataJsonObject.getString("school"));
                        }
                    }

                    // The result map is created only after the success block finishes. So if a
                    // non-AppException failure happens while reading "data", result is still null
                    // when onComplete runs.
                    result = new HashMap<>();
                    result.put("reply", resultMsg);
                } catch (AppException e) {
                    listener.onError(AppException.code);
                    MobclickAgent.reportError(mContext, "userLogin api exception, the apiURI is [" + apiURI + ", userId is [" + mUserUtils.getUserId() + "]\n" + android.util.Log.getStackTraceString(e));
                    return;
                } catch (Exception ex) {
                    j.e("DYJ", "UserApi - Login Exception", ex);
                }

                listener.onComplete(retcode, result);
            }
        });
    }

    public void thirdPartConnectLogin(Executor executor, final g listener, final int connectCategory, final String connectId, final String nick, final String headimg, final double latitude, final double longitude, final String deviceInfo, final String appSource) {
        // Logs in through a third-party account. Numeric inputs become strings with
        // String.valueOf; for example latitude 31.2 becomes "31.2" and connectCategory 2 becomes
        // "2". onComplete is called inside the try, so after an AppException only onError runs,
        // with no return needed.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                listener.onStart();

                Map<String, String> params = createParamMap();
                params.put("connect_category", String.valueOf(connectCategory));
                params.put("connect_id", connectId);
                params.put("nick", nick);
                params.put("headimg", headimg);
                params.put("device_info", deviceInfo);
                params.put("source", appSource);
                params.put("latitude", String.valueOf(latitude));
                params.put("longitude", String.valueOf(longitude));

                String apiURI = "https://api.example/api/app/student/ios/connect_login/";

                try {
                    String result = e.a(apiURI, params);
                    j.b("DYJ", "ThirdLogin Result: " + result);
                    JSONObject jsonObject = i.b(result);
                    int retcode = jsonObject.getInteger("retcode");
                    String retMessage = jsonObject.getString("msg");
                    boolean isFirstLogin = false;

                    // On success, "data" is read without a null check, so the server must send it.
                    // This path also caches user_token, user_name, nick, headimg, grade, stu_id,
                    // school, place_id and im_token.
                    if (retcode == RETCODE_SUCCESS) {
                        JSONObject data = jsonObject.getJSONObject("data");

                        mUserUtils.setUserToken(data.getString("user_token"));
                        mUserUtils.setUserAccount(data.getString("user_name"));
                        mUserUtils.setUserNick(data.getString("nick"));
                        mUserUtils.setUserAvatar(data.getString("headimg"));
                        mUserUtils.setUserGrade(data.getInteger("grade"));
                        mUserUtils.setUserId(data.getInteger("stu_id"));
                        mUserUtils.setUserSchool(data.getString("school"));

                        String strPlaceId = String.valueOf(data.get("place_id"));
                        if (!TextUtils.isEmpty(strPlaceId)) {
                            mUserUtils.setUserPlaceId(data.getInteger("place_id"));
                        }

                        mUserUtils.setUserImToken(data.getString("im_token"));

                        // getBoolean yields a Boolean that is unboxed into isFirstLogin, so a
                        // successful reply must carry first_login.
                        isFirstLogin = data.getBoolean("first_login");
                    }

                    // The map always holds "msg" and "first_login". first_login stays false
                    // whenever retcode is not RETCODE_SUCCESS.
                    Map<String, Object> result2 = new HashMap<>();
                    result2.put("msg", retMessage);
                    result2.put("first_login", isFirstLogin);

                    listener.onComplete(retcode, result2);
                } catch (AppException e) {
                    listener.onError(AppException.code);
                    MobclickAgent.reportError(mContext, "thirdPartConnectLogin api exception, the apiURI is [" + apiURI + ", userId is [" + mUserUtils.getUserId() + "]\n" + android.util.Log.getStackTraceString(e));
                }
            }
        });
    }

    public void sendVerifyCode(Executor executor, final g listener, final String phoneNum, final String forRegister) {
        // Requests a verification code for phoneNum. forRegister is sent unchanged as
        // for_register. Nothing is cached, and the listener gets the retcode plus the server's msg
        // under "msg".
        executor.execute(new Runnable() {
            @Override
            public void run() {
                listener.onStart();
                String retMessage;
                String apiURI = "https://api.example/api/app/student/ios/verifycode/";

                try {
                    Map<String, String> params = createParamMap();
                    params.put("user_name", phoneNum);
                    params.put("for_register", forRegister);

                    // The URI, phone number and flag are passed to j.b before the request, and the
                    // reply right after it.
                    j.b("DYJ", "GetVerifyCode: " + apiURI + ", " + phoneNum + ", " + forRegister);
                    String result = e.a(apiURI, params);

                    j.b("DYJ", "GetVerifyCode Result: " + result);
                    JSONObject jsonObject = i.b(result);
                    int retcode = jsonObject.getInteger("retcode");
                    retMessage = jsonObject.getString("msg");

                    Map<String, Object> resultValue = new HashMap<>();
                    resultValue.put("msg", retMessage);

                    listener.onComplete(retcode, resultValue);
                } catch (AppException e) {
                    listener.onError(AppException.code);
                    MobclickAgent.reportError(mContext, "sendVerifyCode api exception, the apiURI is [" + apiURI + ", userId is [" + mUserUtils.getUserId() + "]\n" + android.util.Log.getStackTraceString(e));
                }
            }
        });
    }

    public void userRegister(Executor executor, final g listener, final String phoneNum, final String password, final String verifyCode, final int userGrade, final String inviteCode, final double latitude, final double longtitude, final String deviceInfo, final String appSource) {
        // Sends registration data, including the invite code under invite_people and the longitude
        // under the key "longtitude". Coordinates and grade are converted with String.valueOf. On
        // success the returned account fields are cached in mUserUtils; this path does not store
        // im_token.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                listener.onStart();

                Map<String, String> params = createParamMap();
                params.put("user_name", phoneNum);
                params.put("password", password);
                params.put("verify_code", verifyCode);
                params.put("grade", String.valueOf(userGrade));
                params.put("invite_people", inviteCode);
                params.put("latitude", String.valueOf(latitude));
                params.put("longtitude", String.valueOf(longtitude));
                params.put("device_info", deviceInfo);
                params.put("source", appSource);

                String apiURI = "https://api.example/api/app/student/ios/register/";

                try {
                    String resultStr = e.a(apiURI, params);
                    j.b("DYJ", "Register Result: " + resultStr);
                    JSONObject jsonObject = i.b(resultStr);
                    int retcode = jsonObject.getInteger("retcode");
                    String reply = jsonObject.getString("msg");

                    JSONObject dataJsonObject;
                    String strPlaceId;
                    boolean isFirstLogin = false;
                    int awards = 0;
                    // awards uses getIntValue, so a missing value becomes 0 instead of failing.
                    if (retcode == RETCODE_SUCCESS) {
                        dataJsonObject = jsonObject.getJSONObject("data");
                        if (dataJsonObject != null) {
                            awards = dataJsonObject.getIntValue("awards");
                            mUserUtils.setUserToken(dataJsonObject.getString("user_token"));
                            mUserUtils.setUserAccount(dataJsonObject.getString("user_name"));
                            mUserUtils.setUserNick(dataJsonObject.getString("nick"));
                            mUserUtils.setUserAvatar(dataJsonObject.getString("headimg"));
                            mUserUtils.setUserGrade(dataJsonObject.getInteger("grade"));
                            mUserUtils.setUserId(dataJsonObject.getInteger("stu_id"));
                            mUserUtils.setUserSchool(dataJsonObject.getString("school"));

                            strPlaceId = String.valueOf(dataJsonObject.get("place_id"));
                            if (!TextUtils.isEmpty(strPlaceId)) {
                                mUserUtils.setUserPlaceId(dataJsonObject.getInteger("place_id"));
                            }

                            // As in the third-party login, first_login is unboxed from getBoolean,
                            // so a successful reply with data must include it.
                            isFirstLogin = dataJsonObject.getBoolean("first_login");
                        }
                    }

                    // The map always carries msg, first_login and awards. For example, a failed
                    // retcode gives {msg, false, 0}, and a success with awards 5 and first_login
                    // true gives {msg, true, 5}.
                    Map<String, Object> result = new HashMap<>();
                    result.put("msg", reply);
                    result.put("first_login", isFirstLogin);
                    result.put("awards", awards);
                    listener.onComplete(retcode, result);
                } catch (AppException e) {
                    listener.onError(AppException.code);
                    MobclickAgent.reportError(mContext, "userRegister api exception, the apiURI is [" + apiURI + ", userId is [" + mUserUtils.getUserId() + "]\n" + android.util.Log.getStackTraceString(e));
                }
            }
        });
    }

    public void bindPhone(Executor executor, final g listener, final String userName, final String password, final String verifyCode, final String inviteCode) {
        // Binds a phone number to a third-party account. The userName argument, not a reply field,
        // becomes both the cached account and the cached mobile, and only when retcode is
        // RETCODE_SUCCESS.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                listener.onStart();

                Map<String, String> params = createParamMap();
                params.put("user_name", userName);
                params.put("password", password);
                params.put("verify_code", verifyCode);
                params.put("invite_people", inviteCode);

                String apiURI = "https://api.example/api/app/student/ios/connect_user_bind_phone/";
                try {
                    String resultStr = e.a(apiURI, params);
                    j.b("DYJ", "BindPhone Result: " + resultStr);
                    JSONObject jsonObject = i.b(resultStr);
                    int retcode = jsonObject.getInteger("retcode");
                    if (retcode == RETCODE_SUCCESS) {
                        mUserUtils.setUserAccount(userName);
                        mUserUtils.setUserMobile(userName);
                    }

                    String resultMsg = jsonObject.getString("msg");
                    // awards is read whenever "data" exists, whatever the retcode, and defaults to
                    // 0 through getIntValue or when data is absent.
                    JSONObject dataJsonObject = jsonObject.getJSONObject("data");
                    int awards = 0;
                    if (dataJsonObject != null) {
                        awards = dataJsonObject.getIntValue("awards");
                    }

                    Map<String, Object> result = new HashMap<>();
                    result.put("msg", resultMsg);
                    result.put("awards", awards);

                    listener.onComplete(retcode, result);
                } catch (AppException e) {
                    listener.onError(AppException.code);
                    MobclickAgent.reportError(mContext, "bindPhone api exception, the apiURI is [" + apiURI + ", userId is [" + mUserUtils.getUserId() + "]\n" + android.util.Log.getStackTraceString(e));
                }
            }
        });
    }

    public void forgetPassword(Executor executor, final g listener, final String userName, final String newPassword, final String verifyCode) {
        // Resets the password with a verification code. On success it caches the full account from
        // "data", like the login paths. The map always reports awards as 0.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                listener.onStart();

                Map<String, String> params = createParamMap();
                params.put("user_name", userName);
                params.put("password", newPassword);
                params.put("verify_code", verifyCode);
                String apiURI = "https://api.example/api/app/student/ios/forgot_password/";
                try {
                    String resultStr = e.a(apiURI, params);
                    // These j.b calls run after e.a has returned. They receive the URL, the user
                    // name and the reply, but not the password.
                    j.b("DYJ", "ForgetPw Url: " + apiURI);
                    j.b("DYJ", "ForgetPw Params: " + userName);
                    j.b("DYJ", "ForgetPw Result: " + resultStr);
                    JSONObject jsonObject = i.b(resultStr);
                    int retCode = jsonObject.getInteger("retcode");

                    String resultMsg = jsonObject.getString("msg");

                    if (retCode == RETCODE_SUCCESS) {
                        JSONObject dataJsonObject = jsonObject.getJSONObject("data");

                        if (dataJsonObject != null) {
                            mUserUtils.setUserToken(dataJsonObject.getString("user_token"));
                            mUserUtils.setUserAccount(dataJsonObject.getString("user_name"));

                            // The account just set from the reply's user_name is overwritten here
                            // by the userName argument, which is also stored as the mobile. The
                            // argument wins if the two differ.
                            mUserUtils.setUserAccount(userName);
                            mUserUtils.setUserMobile(userName);

                            mUserUtils.setUserNick(dataJsonObject.getString("nick"));
                            mUserUtils.setUserAvatar(dataJsonObject.getString("headimg"));
                            mUserUtils.setUserGrade(dataJsonObject.getInteger("grade"));
                            mUserUtils.setUserId(dataJsonObject.getInteger("stu_id"));

                            mUserUtils.setUserSchool(dataJsonObject.getString("school"));

                            String strPlaceId = String.valueOf(dataJsonObject.get("place_id"));
                            if (!TextUtils.isEmpty(strPlaceId)) {
                                mUserUtils.setUserPlaceId(dataJsonObject.getInteger("place_id"));
                            }

                            mUserUtils.setUserImToken(dataJsonObject.getString("im_token"));
                        }
                    }

                    Map<String, Object> result = new HashMap<>();
                    result.put("msg", resultMsg);
                    result.put("awards", 0);

                    listener.onComplete(retCode, result);
                } catch (AppException e) {
                    listener.onError(AppException.code);
                    MobclickAgent.reportError(mContext, "forgetPassword api exception, the apiURI is [" + apiURI + ", userId is [" + mUserUtils.getUserId() + "]\n" + android.util.Log.getStackTraceString(e));
                }
            }
        });
    }

    public void userInfo(Executor executor, final g listener) {
        // Refreshes the cached profile. The token is read from mUserUtils when the Runnable runs,
        // not when the call is made, so a login path must already have stored it. Only the int
        // retCode reaches the listener; callers read the new values from mUserUtils.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                listener.onStart();
                int retCode = 0;
                JSONObject jsonObject;
                String apiURI = "";
                try {
                    apiURI = "https://api.example/api/app/student/ios/user_info/?user_token=" + mUserUtils.getUserToken();
                    String result = e.a(apiURI);
                    j.b("DYJ", "GetUserInfo Result: " + result);
                    jsonObject = i.b(result);
                    retCode = jsonObject.getInteger("retcode");
                    // filterReturnCode sees every retcode before the success check. Because it
                    // runs inside the try, any AppException it raises is routed to onError instead
                    // of onComplete.
                    filterReturnCode(retCode);

                    if (retCode == RETCODE_SUCCESS) {
                        JSONObject dataJsonObject = jsonObject.getJSONObject("data");
                        if (dataJsonObject != null) {
                            mUserUtils.setUserNick(dataJsonObject.getString("nick"));
                            mUserUtils.setUserAvatar(dataJsonObject.getString("headimg"));
                            mUserUtils.setUserAccount(dataJsonObject.getString("user_name"));
                            mUserUtils.setUserMobile(dataJsonObject.getString("user_name"));

                            // Unlike the login paths, numeric fields here use getIntValue. A
                            // missing place_id, school_id, grade or count is stored as 0 rather
                            // than skipped.
                            mUserUtils.setUserPlaceId(dataJsonObject.getIntValue("place_id"));
                            mUserUtils.setUserPlace(dataJsonObject.getString("place_str"));
                            mUserUtils.setUserSchoolId(dataJsonObject.getIntValue("school_id"));
                            mUserUtils.setUserSchool(dataJsonObject.getString("school_str"));

                            mUserUtils.setUserGrade(dataJsonObject.getIntValue("grade"));
                            mUserUtils.setUserQuestionCount(dataJsonObject.getIntValue("question_count"));
                            mUserUtils.setUserFollowCount(dataJsonObject.getIntValue("follow_count"));
                            mUserUtils.setUserTutorCount(dataJsonObject.getIntValue("tutor_count"));
                        }
                    }
                } catch (AppException e) {
                    listener.onError(AppException.code);
                    MobclickAgent.reportError(mContext, "userInfo api exception, the apiURI is [" + apiURI + ", userId is [" + mUserUtils.getUserId() + "]\n" + android.util.Log.getStackTraceString(e));
                    return;
                }
                listener.onComplete(retCode);
            }
        });
    }

    public void getIMToken(Executor executor, final g listener, final boolean isUpdate) {
        // Fetches or renews the IM token. The cached user id is passed through
        // com.minevia.android.common.c.e.a before being sent as "userId". The request goes through
        // b.f.a with a null third argument.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                listener.onStart();
                int retCode = 0;
                String apiURI = "https://api.example/api/app/student/ios/get/rtoken/";
                try {
                    Map<String, String> params = createParamMap();
                    params.put("userId", com.minevia.android.common.c.e.a(mUserUtils.getUserId()));
                    // "update" is set to "rongcloud" only when isUpdate is true; otherwise the key
                    // is left out entirely.
                    if (isUpdate) {
                        params.put("update", "rongcloud");
                    }

                    String result = com.minevia.android.common.b.f.a(apiURI, params, null);
                    j.b("DYJ", "GetIMToken Result: " + result);
                    JSONObject jsonObject = i.b(result);
                    retCode = jsonObject.getInteger("retcode");

                    // On success, "data" and its im_token replace the cached token, so data must
                    // be present in a successful reply.
                    if (retCode == RETCODE_SUCCESS) {
                        JSONObject dataJsonObject = jsonObject.getJSONObject("data");
                        String rtoken = dataJsonObject.getString("im_token");
                        mUserUtils.setUserImToken(rtoken);
                    }
                } catch (AppException e) {
                    // This method reports the exception's own e.getCode() to onError, not the
                    // static AppException.code.
                    listener.onError(e.getCode());
                    MobclickAgent.reportError(mContext, "imToken api exception, the apiURI is [" + apiURI + "], userId is [" + mUserUtils.getUserId() + "]\n" + android.util.Log.getStackTraceString(e));
                    return;
                }
                listener.onComplete(retCode);
            }
        });
    }

    public void uploadUserAvatar(Executor executor, final g listener, final File file) {
        // Uploads a new avatar through b.f.a, with the file in a separate map passed as the third
        // argument. The cached avatar is then set to the headimg string the server returns, not to
        // the local file.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                listener.onStart();
                int ret = 0;
                String apiURI = "https://api.example/api/app/student/ios/save_headimg/";
                Map<String, String> params = createParamMap();
                Map files = new HashMap<>();
                // A null file leaves the files map empty, but the request is still sent with that
                // empty map.
                if (file != null) {
                    files.put("headimg", file);
                }

                try {
                    String resultStr = com.minevia.android.common.b.f.a(apiURI, params, files);
                    JSONObject resultJsonObject = i.b(resultStr);
                    ret = resultJsonObject.getInteger("retcode");
                    if (ret == RETCODE_SUCCESS) {
                        JSONObject dataJsonObject = resultJsonObject.getJSONObject("data");
                        String headImg = dataJsonObject.getString("headimg");
                        mUserUtils.setUserAvatar(headImg);
                    }
                } catch (AppException e) {
                    listener.onError(AppException.code);
                    MobclickAgent.reportError(mContext, "saveHeadImg api exception, the apiURI is [" + apiURI + "], userId is [" + mUserUtils.getUserId() + "]\n" + android.util.Log.getStackTraceString(e));
                    return;
                }

                listener.onComplete(ret);
            }
        });
    }

    public void modifyNick(Executor executor, final g listener, final String nick) {
        // Saves a new nickname. On success it caches the nick echoed in the reply's data rather
        // than the nick argument, so any server-side change to the name is what gets stored.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                listener.onStart();
                int ret = 0;
                String apiURI = "https://api.example/api/app/student/ios/save_nick/";
                Map<String, String> params = createParamMap();
                params.put("nick", nick);
                try {
                    String resultStr = e.a(apiURI, params);
                    j.b("DYJ", "UserApi -- modifyNick Result: " + resultStr);
                    JSONObject resultJsonObject = i.b(resultStr);
                    ret = resultJsonObject.getInteger("retcode");

                    if (ret == RETCODE_SUCCESS) {
                        JSONObject dataJsonObject = resultJsonObject.getJSONObject("data");
                        String newNick = dataJsonObject.getString("nick");
                        mUserUtils.setUserNick(newNick);
                    }
                } catch (AppException e) {
                    // As in getIMToken, the listener gets e.getCode() from the caught exception.
                    listener.onError(e.getCode());
                    MobclickAgent.reportError(mContext, "saveNick api exception, the apiURI is [" + apiURI + "], userId is [" + mUserUtils.getUserId() + "]\n" + android.util.Log.getStackTraceString(e));
                    return;
                }

                listener.onComplete(ret);
            }
        });
    }

    public void changePassword(Executor executor, final g listener, final String oldPassword, final String newPassword) {
        // Sends old_password and new_password on top of createParamMap. Only the int retcode is
        // forwarded, and mUserUtils is not changed, so any token update must come from elsewhere.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                listener.onStart();
                int ret = 0;

                String apiURI = "https://api.example/api/app/student/ios/update_password/";
                Map<String, String> params = createParamMap();
                params.put("old_password", oldPassword);
                params.put("new_password", newPassword);
                try {
                    String resultStr = e.a(apiURI, params);
                    j.b("DYJ", "UserApi -- changePassword Result: " + resultStr);
                    JSONObject resultJsonObject = i.b(resultStr);
                    ret = resultJsonObject.getInteger("retcode");
                } catch (AppException e) {
                    listener.onError(AppException.code);
                    MobclickAgent.reportError(mContext, "changePassword api exception, the apiURI is [" + apiURI + ", userId is [" + mUserUtils.getUserId() + "]\n" + android.util.Log.getStackTraceString(e));
                    return;
                }

                listener.onComplete(ret);
            }
        });
    }

    public void modifyPlaceSchoolGrade(Executor executor, final g listener, final int placeId, final int schoolId, final int grade) {
        // Sends only the values that are positive, so 0 or a negative number means "leave
        // unchanged". For example, placeId 0, schoolId 12 and grade 7 send school_id "12" and
        // grade "7" with no place_id.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                listener.onStart();
                int ret = 0;

                String apiURI = "https://api.example/api/app/student/ios/save_place_school_grade/";
                Map<String, String> params = createParamMap();
                if (placeId > 0) {
                    params.put("place_id", String.valueOf(placeId));
                }
                if (schoolId > 0) {
                    params.put("school_id", String.valueOf(schoolId));
                }
                if (grade > 0) {
                    params.put("grade", String.valueOf(grade));
                }

                try {
                    String resultStr = e.a(apiURI, params);
                    j.b("DYJ", "UserApi modifyPlaceSchoolGrade Result: " + resultStr);
                    JSONObject resultJsonObject = i.b(resultStr);
                    ret = resultJsonObject.getInteger("retcode");
                    // Only the grade is written back to mUserUtils, and only on success with grade
                    // > 0. Place and school changes reach the cache through a later userInfo call.
                    if (ret == RETCODE_SUCCESS && grade > 0) {
                        mUserUtils.setUserGrade(grade);
                    }
                } catch (AppException e) {
                    listener.onError(AppException.code);
                    MobclickAgent.reportError(mContext, "modifyPlaceSchoolGrade api exception, the apiURI is [" + apiURI + ", userId is [" + mUserUtils.getUserId() + "]\n" + android.util.Log.getStackTraceString(e));
                    return;
                }

                listener.onComplete(ret);
            }
        });
    }

    public void getSchool(Executor executor, final g listener, final int placeId, final String province, final String city, final String district) {
        // Looks up schools by place. The listener always gets a map with "mid_school", filled from
        // juniorschools, and "high_school", filled from seniorschools. Both lists are empty unless
        // retcode is RETCODE_SUCCESS.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                listener.onStart();

                String apiURI = "";
                List<School> junSchools = new ArrayList<School>();
                List<School> senSchools = new ArrayList<School>();
                int retCode = 0;

                try {
                    apiURI = createParamStr("https://api.example/api/app/student/ios/get_school/");
                    // A positive placeId takes precedence, and province, city and district are
                    // then ignored. Otherwise each non-empty one is appended. For example, placeId
                    // 0, province "A", empty city and district "C" appends
                    // "&province=A&district=C".
                    if (placeId > 0) {
                        apiURI += ("&place_id=" + placeId);
                    } else {
                        if (!TextUtils.isEmpty(province)) {
                            apiURI += ("&province=" + province);
                        }
                        if (!TextUtils.isEmpty(city)) {
                            apiURI += ("&city=" + city);
                        }
                        if (!TextUtils.isEmpty(district)) {
                            apiURI += ("&district=" + district);
                        }
                    }

                    j.b("DYJ", "UserApi GetSchoolList: " + apiURI);
                    String result = e.a(apiURI);
                    j.b("DYJ", "UserApi GetSchoolList Result: " + result);
                    JSONObject jsonObject = i.b(result);

                    retCode = jsonObject.getInteger("retcode");

                    // On success "data" must be present. Each array is optional and skipped when
                    // null. Each school entry needs an integer id, because getInteger is used.
                    if (retCode == BaseApi.RETCODE_SUCCESS) {
                        JSONObject jsonData = jsonObject.getJSONObject("data");
                        JSONArray juniorSchoolArray = jsonData.getJSONArray("juniorschools");
                        if (juniorSchoolArray != null) {
                            int count = juniorSchoolArray.size();

                            for (int i = 0; i < count; i++) {
                                JSONObject schoolJsonObject = juniorSchoolArray.getJSONObject(i);

                                School school = new School();
                                school.setId(schoolJsonObject.getInteger("id"));
                                school.setName(schoolJsonObject.getString("name"));

                                junSchools.add(school);
                            }
                        }

                        JSONArray seniorSchoolArray = jsonData.getJSONArray("seniorschools");
                        if (seniorSchoolArray != null) {
                            int count = seniorSchoolArray.size();
                            for (int i = 0; i < count; i++) {
                                JSONObject schoolJsonObject = seniorSchoolArray.getJSONObject(i);

                                School school = new School();
                                school.setId(schoolJsonObject.getInteger("id"));
                                school.setName(schoolJsonObject.getString("name"));

                                senSchools.add(school);
                            }
                        }
                    }
                } catch (AppException e) {
                    listener.onError(AppException.code);
                    MobclickAgent.reportError(mContext, "getSchool api exception, the apiURI is [" + apiURI + ", userId is [" + mUserUtils.getUserId() + "]\n" + android.util.Log.getStackTraceString(e));
                    return;
                }

                // The result map is built after the try, so it is reached only when no
                // AppException occurred. An empty result still reaches onComplete.
                Map<String, Object> resultMap = new HashMap<>();
                resultMap.put("mid_school", junSchools);
                resultMap.put("high_school", senSchools);

                listener.onComplete(retCode, resultMap);
            }
        });
    }


    public void getEnforceLoginFlag(Executor executor, final g listener) {
        // Reads the server's forced-login switch and stores it through t.a().a under
        // "pref_login_enforce". The URI is built before the try, so a failure in createParamStr is
        // not routed to onError.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                listener.onStart();
                String apiURI = "";
                int retcode = 0;

                apiURI = createParamStr("https://api.example/api/app/student/ios/enforce_login/");
                try {
                    String result = e.a(apiURI);
                    JSONObject resultJsonObject = i.b(result);

                    // If i.b returns null, nothing is stored and onComplete(0) follows. Otherwise
                    // "data" and its enforce value must both be present.
                    if (resultJsonObject != null) {
                        retcode = resultJsonObject.getInteger("retcode");
                        JSONObject dataJsonObject = resultJsonObject.getJSONObject("data");
                        int enforce = dataJsonObject.getInteger("enforce");

                        // Only enforce == 1 stores true. For example, 1 gives true, while 0 or 2
                        // give false.
                        t.a().a("pref_login_enforce", enforce == 1);
                    }

                } catch (AppException e) {
                    listener.onError(AppException.code);
                    MobclickAgent.reportError(mContext, "getEnforceLoginFlag api exception, the apiURI is [" + apiURI + ", userId is [" + mUserUtils.getUserId() + "]\n" + android.util.Log.getStackTraceString(e));
                    return;
                }

                listener.onComplete(retcode);
            }
        });
    }

    public void getWalletInfo(Executor executor, final g listener) {
        // Refreshes the wallet balances. The four values are kept as strings: coin goes to
        // setUserCoinStr, monthly to setUserMonthlyDaysLeft, online to setUserTeachTimeLeft and
        // voucher to setUserBonus. onComplete runs inside the try, so only one of onComplete and
        // onError fires.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                listener.onStart();
                String apiURI = "";
                int retcode = 0;

                try {
                    apiURI = createParamStr("https://api.example/api/app/student/ios/user_wallet/");
                    String result = e.a(apiURI);
                    j.b("DYJ", "GetCoinInfo Result: " + result);
                    JSONObject resultJo = i.b(result);

                    // getIntValue turns a missing retcode into 0, which then takes the non-success
                    // path instead of failing.
                    retcode = resultJo.getIntValue("retcode");
                    if (retcode == BaseApi.RETCODE_SUCCESS) {
                        JSONObject dataJo = resultJo.getJSONObject("data");

                        if (dataJo != null) {
                            mUserUtils.setUserCoinStr(dataJo.getString("coin"));
                            mUserUtils.setUserMonthlyDaysLeft(dataJo.getString("monthly"));
                            mUserUtils.setUserTeachTimeLeft(dataJo.getString("online"));
                            mUserUtils.setUserBonus(dataJo.getString("voucher"));
                        }
                    }
                    listener.onComplete(retcode);
                } catch (AppException e) {
                    listener.onError(AppException.code);
                    MobclickAgent.reportError(mContext, "getWalletInfo api exception, the apiURI is [" + apiURI + ", userId is [" + mUserUtils.getUserId() + "]\n" + android.util.Log.getStackTraceString(e));
                }
            }
        });
    }

    public void getShareCoin(Executor executor, final int category, final g listener) {
        // Takes category before the listener, unlike the other methods, and never calls onStart.
        // Only retcode and the server's msg under "msg" are forwarded.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                int retcode;
                String apiURI = "https://api.example/api/app/student/ios/add_share_coin/";
                Map<String, String> params = createParamMap();
                params.put("category", String.valueOf(category));

                try {
                    String result = e.a(apiURI, params);
                    j.b("DYJ", "GetShareCoin Result: " + result);
                    JSONObject resultJo = i.b(result);
                    retcode = resultJo.getIntValue("retcode");
                    Map<String, Object> resultValue = new HashMap<>();
                    resultValue.put("msg", resultJo.getString("msg"));

                    listener.onComplete(retcode, resultValue);
                } catch (AppException e) {
                    listener.onError(e.getCode());
                    MobclickAgent.reportError(mContext, "getShareCoin api exception, the apiURI is [" + apiURI + ", userId is [" + mUserUtils.getUserId() + "]\n" + android.util.Log.getStackTraceString(e));
                }
            }
        });
    }

    public void getCoinLog(Executor executor, final g listener, final int pageNum) {
        // Fetches one page of coin history, with pageNum appended as page_no. The URI is built
        // before the try, and onStart is not called.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                int retcode = 0;
                List<Bouns> bounsList = new ArrayList<>();

                String apiURI = createParamStr("https://api.example/api/app/student/ios/coin_log/");
                apiURI += "&page_no=" + pageNum;
                try {
                    String result = e.a(apiURI);
                    j.b("DYJ", "GetCoinLog Result: " + result);
                    JSONObject resultJo = i.b(result);
                    Map<String, Object> resultMap = new HashMap<>();

                    // A null parsed reply leaves retcode at 0 and still produces a map holding an
                    // empty "bounsList".
                    if (resultJo != null) {
                        retcode = resultJo.getIntValue("retcode");
                        if (retcode == BaseApi.RETCODE_SUCCESS) {
                            JSONObject dataJo = resultJo.getJSONObject("data");
                            JSONArray coinArray;

                            if (dataJo != null) {
                                coinArray = dataJo.getJSONArray("coin_log");

                                // "count" enters the map only when data is present. When data
                                // exists, its coin_log array is required. For example, page 2 with
                                // count 35 and three log items gives {count: 35, bounsList: 3
                                // items}.
                                resultMap.put("count", dataJo.getIntValue("count"));

                                int count = coinArray.size();
                                for (int i = 0; i < count; i++) {
                                    JSONObject itemJo = coinArray.getJSONObject(i);

                                    Bouns bouns = new Bouns();
                                    bouns.setCoinStr(itemJo.getString("coin"));
                                    bouns.setCreateTime(itemJo.getString("create_time"));
                                    bouns.setDesc(itemJo.getString("desc"));

                                    bounsList.add(bouns);
                                }
                            }
                        }
                    }
                    // "bounsList" is always set, even on a failed retcode, so callers can read it
                    // without a null check.
                    resultMap.put("bounsList", bounsList);

                    listener.onComplete(retcode, resultMap);
                } catch (AppException e) {
                    listener.onError(AppException.code);
                    MobclickAgent.reportError(mContext, "getBounsList api exception, the apiURI is [" + apiURI + ", userId is [" + mUserUtils.getUserId() + "]\n" + android.util.Log.getStackTraceString(e));
                }

            }
        });
    }
}
