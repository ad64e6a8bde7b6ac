/*
 * Wraps the student account endpoints of the backend. Each public method builds a RequestParams
 * body and issues one asynchronous GET or POST through HttpHelper. The reply then becomes a
 * Handler message keyed by the caller's success or failure marker, an EventBus post, or a
 * preference write. Login, registration, third-party login and password reset copy fields from the
 * parsed UserModel into the inherited userSession. Later calls such as getUserInfo, getUserCredit
 * and getIMToken read the token and id stored there, so a login-type call must finish first;
 * nothing in this code enforces that order.
 */
package im.dayi.app.student.manager.avchat;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.anchorer.lib.util.LogUtils;
import com.loopj.android.http.RequestParams;
import com.minevia.android.common.net.CommonResponse;
import com.minevia.android.common.net.CommonResponseHandler;
import com.minevia.android.common.net.HttpHelper;
import com.minevia.android.common.util.AppPreferences;
import com.minevia.android.common.util.IMUtils;
import com.minevia.android.common.util.StringUtils;

import de.greenrobot.event.EventBus;
import im.dayi.app.student.R;
import im.dayi.app.student.manager.params.AppEvent;
import im.dayi.app.student.manager.params.EmptyMarkerS;
import im.dayi.app.student.manager.prefs.UserPrefs;
import im.dayi.app.student.model.Bill;
import im.dayi.app.student.model.School;
import im.dayi.app.student.model.UserModel;
import im.dayi.app.student.model.json.WalletModel;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.Serializable;
import java.util.List;

/**
 * Every method returns as soon as the request is queued, and results arrive later in the
 * CommonResponseHandler callbacks. The success and fail markers are only passed on with the
 * messages, so each caller picks its own values and must keep the two distinct to tell outcomes
 * apart.
 */
public class UserApi extends BaseApi {

    /**
     * The methods below use the inherited appContext for every request and for string resource
     * lookups, so the context given here must outlive any request still in flight.
     */
    public UserApi(Context context) {
        super(context);
    }

    /**
     * 注册接口
     *
     * @param userName      user phone number
     * @param pw            user password
     * @param code          user verify code
     * @param grade         user grade
     * @param invitePeople  邀请人
     * @param latitude      纬度
     * @param longitude     经度
     * @param deviceInfo    设备标志
     * @param source        设备来源
     * @param successMarker response what when register successfully.
     * @param failMarker    response what when register fail.
     */
    public void register(final String userName, String pw, String code, int grade, String invitePeople
            , double latitude, double longitude, String deviceInfo, String source
            , final Handler handler, final int successMarker, final int failMarker) {

        // The phone number serves as the account name. It is final so the callback can store it in
        // the session after the server accepts the registration.
        RequestParams p = new RequestParams();
        p.put("user_name", userName);
        p.put("password", pw);
        p.put("verify_code", code);
        p.put("grade", grade);
        p.put("invite_people", invitePeople);
        p.put("grade", grade);
        // Both coordinates are sent whatever their value, so a caller without a location fix must
        // still pass numbers of its own.
        p.put("longtitude", longitude);
        p.put("latitude", latitude);
        p.put("device_info", deviceInfo);
        p.put("source", source);

        // Only the parsed reply decides between the success and failure markers. onFailure covers
        // the transport error path and always sends the bare fail marker with no text.
        HttpHelper.post(appContext, "https://api.example/api/app/student/ios/register/", p
                , new CommonResponseHandler("Register", true) {
                    @Override
                    public void onSuccess(CommonResponse response) {
                        if (response != null) {
                            if (response.isSucceed()) {
                                // The data string is the user object. A null parse result is
                                // treated as a failure below rather than as a success with an
                                // empty session.
                                UserModel user = JSONObject.parseObject(response.getData(), UserModel.class);
                                if (user != null) {
                                    // Account and mobile both take the number the user typed, not
                                    // a field of the reply. No IM token is written on this path,
                                    // unlike login and third-party login.
                                    userSession.setUserAccount(userName);
                                    userSession.setUserMobile(userName);
                                    userSession.setUserToken(user.getUserToken());
                                    userSession.setUserNick(user.getNick());
                                    userSession.setUserAvatar(user.getHeadImg());
                                    userSession.setUserGrade(user.getGrade());
                                    userSession.setUserId(user.getStuId());
                                    userSession.setUserSchool(user.getSchool());
                                    userSession.setUserPlaceId(user.getPlaceId());
                                    // The success message carries the awards object from the
                                    // reply, not the user. The caller reads the user fields back
                                    // from the session instead.
                                    sendMessageWithObject(handler, successMarker, user.getAwards());
                                } else {
                                    sendEmptyMessage(handler, failMarker);
                                }
                            } else {
                                // A server-side rejection forwards the server's message text so it
                                // can be shown. The null-reply and transport-failure paths send
                                // the marker with no object.
                                sendMessageWithObject(handler, failMarker, response.getMsg());
                            }
                        } else {
                            sendEmptyMessage(handler, failMarker);
                        }
                    }

                    @Override
                    public void onFailure() {
                        sendEmptyMessage(handler, failMarker);
                    }
                });
    }

    /**
     * 发送验证码
     *
     * @param userName
     * @param isRegister
     * @param codeType
     * @param handler
     */
    public void sendVerifyCode(String userName, String isRegister, String codeType
            , final Handler handler, final int successMarker, final int failMarker) {
        // isRegister is sent as a string, not a boolean, so the caller decides its exact wire
        // form.
        RequestParams p = new RequestParams();
        p.put("user_name", userName);
        p.put("for_register", isRegister);
        p.put("verify_type", codeType);

        HttpHelper.post(appContext, "https://api.example/api/app/student/ios/verifycode/", p
                , new CommonResponseHandler("SendVerifyCode", true) {
                    @Override
                    public void onSuccess(CommonResponse response) {
                        if (response != null) {
                            if (response.isSucceed()) {
                                // Both outcomes carry the server's msg text, so the caller can
                                // show it either way. Only a null reply or a transport failure
                                // arrives with no text.
                                sendMessageWithObject(handler, successMarker, response.getMsg());
                            } else {
                                sendMessageWithObject(handler, failMarker, response.getMsg());
                            }
                        } else {
                            sendEmptyMessage(handler, failMarker);
                        }
                    }

                    @Override
                    public void onFailure() {
                        sendEmptyMessage(handler, failMarker);
                    }
                });
    }

    /**
     * 登录接口
     *
     * @param userName
     * @param pw
     * @param handler
     * @param successMarker
     * @param failMarker
     */
    public void login(final String userName, String pw
            , final Handler handler, final int successMarker, final int failMarker) {
        RequestParams p = new RequestParams();
        p.put("user_name", userName);
        p.put("password", pw);

        HttpHelper.post(appContext, "https://api.example/api/app/student/ios/login/", p
                , new CommonResponseHandler("Login", true) {
                    @Override
                    public void onSuccess(CommonResponse response) {
                        if (response != null) {
                            // Logs the whole reply at debug level before branching, which includes
                            // every field the server returned.
                            LogUtils.d("DYJ", "Login Result: " + response.toString());
                            if (response.isSucceed()) {
                                UserModel userModel = JSONObject.parseObject(response.getData(), UserModel.class);
                                // A successful reply whose body fails to parse still reports
                                // success below. The session then keeps whatever it held before
                                // this call.
                                if (userModel != null) {
                                    userSession.setUserAccount(userModel.getUsername());
                                    userSession.setUserNick(userModel.getNick());
                                    userSession.setUserAvatar(userModel.getHeadImg());
                                    userSession.setUserGrade(userModel.getGrade());
                                    userSession.setUserId(userModel.getStuId());
                                    userSession.setUserImToken(userModel.getImToken());
                                    userSession.setUserPlaceId(userModel.getPlaceId());
                                    userSession.setUserToken(userModel.getUserToken());
                                    userSession.setUserSchool(userModel.getSchool());
                                    // Mobile is set from the typed name while account comes from
                                    // the reply's username, so the two fields can hold different
                                    // values.
                                    userSession.setUserMobile(userName);
                                }
                                // The success message carries no object; callers read the
                                // signed-in user from the session fields written just above.
                                sendEmptyMessage(handler, successMarker);
                            } else {
                                sendMessageWithObject(handler, failMarker, response.getMsg());
                            }
                        } else {
                            // Unlike register, the null-reply and network-failure paths both send
                            // user-facing text, so a login screen always has something to display.
                            sendMessageWithObject(handler, failMarker
                                    , appContext.getString(R.string.system_is_abnormal_please_try_again_later));
                        }
                    }

                    @Override
                    public void onFailure() {
                        sendMessageWithObject(handler, failMarker, "登录失败，请检查网络");
                    }
                });
    }

    /**
     * 第三方登录接口
     *
     * @param connectCat    渠道来源
     * @param id            第三方给出的唯一id
     * @param nick          第三方昵称
     * @param headImg       第三方头像
     * @param latitude      纬度
     * @param longitude     经度
     * @param deviceInfo    设备信息
     * @param source        设备渠道
     * @param handler
     * @param successMarker 登录成功回复 what
     * @param failMarker    登录失败回复 what
     */
    public void thirdPartLogin(final int connectCat, final String id, String nick, String headImg
            , double latitude, double longitude, String deviceInfo, String source
            , final Handler handler, final int successMarker, final int failMarker) {
        // The third-party id and its channel category identify the account; no password or verify
        // code is sent.
        RequestParams p = new RequestParams();
        p.put("connect_category", connectCat);
        p.put("connect_id", id);
        p.put("nick", nick);
        p.put("headimg", headImg);
        p.put("device_info", deviceInfo);
        p.put("source", source);
        p.put("latitude", latitude);
        p.put("longitude", longitude);

        HttpHelper.post(appContext, "https://api.example/api/app/student/ios/connect_login/", p
                , new CommonResponseHandler("ThirdPlatformLogin", true) {
                    @Override
                    public void onSuccess(CommonResponse response) {
                        if (response != null) {
                            if (response.isSucceed()) {
                                UserModel user = JSONObject.parseObject(response.getData(), UserModel.class);
                                // The IM token is stored as in login, but no mobile is written
                                // here. bindPhone writes account and mobile later.
                                if (user != null) {
                                    userSession.setUserToken(user.getUserToken());
                                    userSession.setUserAccount(user.getUsername());
                                    userSession.setUserNick(user.getNick());
                                    userSession.setUserAvatar(user.getHeadImg());
                                    userSession.setUserGrade(user.getGrade());
                                    userSession.setUserId(user.getStuId());
                                    userSession.setUserSchool(user.getSchool());
                                    userSession.setUserPlaceId(user.getPlaceId());
                                    userSession.setUserImToken(user.getImToken());

                                    // Success carries getAwards2(), a different field from the
                                    // getAwards() that register and bindPhone send.
                                    sendMessageWithObject(handler, successMarker, user.getAwards2());
                                } else {
                                    // A successful reply that does not parse counts as a failure
                                    // here, unlike login, and the caller gets the generic
                                    // system-error text.
                                    sendMessageWithObject(handler, failMarker
                                            , appContext.getString(R.string.system_is_abnormal_please_try_again_later));
                                }
                            } else {
                                sendMessageWithObject(handler, failMarker, response.getMsg());
                            }
                        } else {
                            sendMessageWithObject(handler, failMarker
                                    , appContext.getString(R.string.system_is_abnormal_please_try_again_later));
                        }
                    }

                    @Override
                    public void onFailure() {
                        sendMessageWithObject(handler, failMarker, "登录失败，请检查网络");
                    }
                });
    }

    /**
     * 退出接口
     *
     * @param handler
     * @param successMarker
     * @param failMarker
     */
    public void logout(final Handler handler, final int successMarker, final int failMarker) {
        RequestParams p = new RequestParams();
        // The token is read from UserPrefs rather than userSession; it is the only method in this
        // class that reads it that way.
        p.put("user_token", UserPrefs.getInstance().getUserToken());

        HttpHelper.get(appContext, "https://api.example/api/app/student/logout/", p
                , new CommonResponseHandler("Logout", true) {
                    @Override
                    public void onSuccess(CommonResponse response) {
                        // handleResponse from BaseApi chooses the marker. Nothing in this method
                        // clears the session, so the caller must do that itself.
                        handleResponse(response, handler, successMarker, failMarker);
                    }

                    @Override
                    public void onFailure() {
                        sendEmptyMessage(handler, failMarker);
                    }
                });
    }


    /**
     * 绑定手机号码
     *
     * @param userName      手机号码
     * @param pw            密码
     * @param code          验证码
     * @param invitePeople  邀请人
     * @param handler
     * @param successMarker
     * @param failMarker
     */
    public void bindPhone(final String userName, String pw, String code, String invitePeople
            , final Handler handler, final int successMarker, final int failMarker) {
        // Sends the same credential fields as registration, but without grade, location or device
        // details.
        RequestParams p = new RequestParams();
        p.put("user_name", userName);
        p.put("password", pw);
        p.put("verify_code", code);
        p.put("invite_people", invitePeople);

        HttpHelper.post(appContext, "https://api.example/api/app/student/ios/connect_user_bind_phone/", p
                , new CommonResponseHandler("BindPhone", true) {
                    @Override
                    public void onSuccess(CommonResponse response) {
                        if (response != null) {
                            LogUtils.d("DYJ", "BindPhone Result: " + response.toString());
                            if (response.isSucceed()) {
                                // Account and mobile are written before the body is parsed, so
                                // they are stored whatever the rest of the reply contains.
                                userSession.setUserAccount(userName);
                                userSession.setUserMobile(userName);
                                UserModel user = JSONObject.parseObject(response.getData(), UserModel.class);
                                // The awards object is the success payload, matching register, so
                                // both screens can show the same reward display.
                                sendMessageWithObject(handler, successMarker, user.getAwards());
                            } else {
                                sendMessageWithObject(handler, failMarker, response.getMsg());
                            }
                        } else {
                            sendEmptyMessage(handler, failMarker);
                        }
                    }

                    @Override
                    public void onFailure() {
                        sendEmptyMessage(handler, failMarker);
                    }
                });
    }

    /**
     * 忘记密码
     *
     * @param userName      用户手机号
     * @param pw            用户密码
     * @param code          验证码
     * @param handler
     * @param successMarker
     * @param failMarker
     */
    public void forgetPassword(final String userName, String pw, String code
            , final Handler handler, final int successMarker, final int failMarker) {
        // A password reset also signs the user in. On success the reply's user fields, IM token
        // included, replace the session the same way login does.
        RequestParams p = new RequestParams();
        p.put("user_name", userName);
        p.put("password", pw);
        p.put("verify_code", code);

        HttpHelper.post(appContext, "https://api.example/api/app/student/ios/forgot_password/", p
                , new CommonResponseHandler("ForgetPassword", true) {
                    @Override
                    public void onSuccess(CommonResponse response) {
                        if (response != null) {
                            LogUtils.d("DYJ", "ForgetPw Result: " + response.toString());
                            if (response.isSucceed()) {
                                UserModel user = JSONObject.parseObject(response.getData(), UserModel.class);
                                if (user != null) {
                                    userSession.setUserAccount(userName);
                                    userSession.setUserMobile(userName);
                                    userSession.setUserToken(user.getUserToken());
                                    userSession.setUserNick(user.getNick());
                                    userSession.setUserAvatar(user.getHeadImg());
                                    userSession.setUserGrade(user.getGrade());
                                    userSession.setUserId(user.getStuId());
                                    userSession.setUserSchool(user.getSchool());
                                    userSession.setUserPlaceId(user.getPlaceId());
                                    userSession.setUserImToken(user.getImToken());
                                }
                                // Success is sent even when the body does not parse, as in login.
                                // In that case only the previous session values remain.
                                sendEmptyMessage(handler, successMarker);
                            } else {
                                sendMessageWithObject(handler, failMarker, response.getMsg());
                            }
                        } else {
                            sendEmptyMessage(handler, failMarker);
                        }
                    }

                    @Override
                    public void onFailure() {
                        sendEmptyMessage(handler, failMarker);
                    }
                });
    }

    /**
     * 获取用户信息
     */
    public void getUserInfo() {
        // Needs a token already in the session from a login-type call. Results go to the session
        // and the event bus, not to a Handler, so there are no markers.
        RequestParams p = new RequestParams();
        p.put("user_token", userSession.getUserToken());

        HttpHelper.get(appContext, "https://api.example/api/app/student/ios/user_info/", p
                , new CommonResponseHandler("GetUserInfo", true) {
                    @Override
                    public void onSuccess(CommonResponse response) {
                        if (response != null) {
                            if (response.isSucceed()) {
                                UserModel user = JSONObject.parseObject(response.getData(), UserModel.class);
                                userSession.setUserNick(user.getNick());
                                userSession.setUserAvatar(user.getHeadImg());
                                // Account and mobile both take the reply's username here,
                                // overwriting the typed number stored at login.
                                userSession.setUserAccount(user.getUsername());
                                userSession.setUserMobile(user.getUsername());
                                userSession.setUserPlaceId(user.getPlaceId());
                                // Place and school are stored as display text from the Str
                                // getters, alongside their ids. The login-type calls store
                                // getSchool() instead.
                                userSession.setUserPlace(user.getPlaceStr());
                                userSession.setUserSchoolId(user.getSchoolId());
                                userSession.setUserSchool(user.getSchoolStr());
                                userSession.setUserGrade(user.getGrade());
                                userSession.setUserQuestionCount(user.getQuestionCount());
                                userSession.setUserTeacherCount(user.getMyTeacherCount());
                                userSession.setUserCourseCount(user.getCourseCount());
                                userSession.setUserFollowCount(user.getFollowCount());

                                // The unpaid count must be stored first, because the clamp below
                                // reads it back from the session.
                                userSession.setUserUnPayBillCount(user.getUnPayBillCount());
                                AppPreferences preferences = AppPreferences.getInstance();
                                int hasReadBillCount = preferences.getInteger("pref_has_read_bill_count");
                                // Keeps the read-bill count from exceeding the new unpaid count.
                                // With 3 read and 1 unpaid now, the stored value becomes 1. With 0
                                // read and 5 unpaid, it stays 0.
                                hasReadBillCount = Math.min(userSession.getUserUnPayBillCount(), hasReadBillCount);
                                preferences.set("pref_has_read_bill_count", hasReadBillCount);

                                //积分信息修改
                                userSession.setUserCreditCountStr(user.getCreditCountStr());
                                userSession.setUserCreditMarketTitle(user.getMarketTitle());
                                userSession.setUserCreditMarketUrl(user.getMarketUrl());
                                userSession.setUserCreditRule(user.getCreditRule());

                                // Both events are posted only after every session field is
                                // written, so listeners that read the session see the fresh
                                // values.
                                EventBus.getDefault().post(new AppEvent(4));
                                EventBus.getDefault().post(new EmptyMarkerS());
                            } else {
                                // A rejected reply goes to postLogoutEventOnError with its return
                                // code; which codes end the session is decided there.
                                postLogoutEventOnError(response.getRetcode());
                            }
                        }
                    }

                    // Transport failure is silent: the session keeps its old values and no event
                    // is posted, so screens show stale data until the next call.
                    @Override
                    public void onFailure() {
                    }
                });
    }

    /**
     * 获取积分信息
     */
    public void getUserCredit() {
        RequestParams p = new RequestParams();
        p.put("user_token", userSession.getUserToken());

        HttpHelper.get(appContext, "https://api.example/api/app/student/ios/my_duiba_credits/", p
                , new CommonResponseHandler("GetUserCredit", true) {
                    @Override
                    public void onSuccess(CommonResponse response) {
                        if (response != null) {
                            if (response.isSucceed()) {
                                // Parses the data as a generic object and reads four string keys
                                // by name; a missing key yields null.
                                JSONObject object = JSONObject.parseObject(response.getData());

                                String creditCountStr = object.getString("duiba_valid_credits");
                                String marketTitle = object.getString("duiba_title");
                                String marketUrl = object.getString("duiba_url");
                                String creditRule = object.getString("duiba_rule");

                                // Count, market URL and rule keep their old session values when
                                // the reply's value is null or empty. The title is always
                                // overwritten, even with null.
                                if (!TextUtils.isEmpty(creditCountStr)) {
                                    userSession.setUserCreditCountStr(creditCountStr);
                                }
                                userSession.setUserCreditMarketTitle(marketTitle);
                                if (!TextUtils.isEmpty(marketUrl)) {
                                    userSession.setUserCreditMarketUrl(marketUrl);
                                }
                                if (!TextUtils.isEmpty(creditRule)) {
                                    userSession.setUserCreditRule(creditRule);
                                }

                                // Posts the same AppEvent(4) as getUserInfo, so listeners of that
                                // event refresh after either call.
                                EventBus.getDefault().post(new AppEvent(4));
                            } else {
                                // Same rejection path as getUserInfo; the return code decides in
                                // BaseApi whether a logout event follows.
                                postLogoutEventOnError(response.getRetcode());
                            }
                        }
                    }

                    @Override
                    public void onFailure() {
                    }
                });
    }

    /**
     * 获取用户融云Token
     *
     * @param callback     回调接口
     * @param updateRToken 是否更新IMToken
     */
    public void getIMToken(boolean updateRToken, CommonResponseHandler callback) {
        // The student id from the session is turned into an IM user id by IMUtils. The caller's
        // callback parses the reply, so nothing is stored here.
        RequestParams p = new RequestParams();
        p.put("userId", IMUtils.generateIMStudentId(userSession.getUserId()));
        // When updateRToken is false the update key is left out entirely rather than sent empty or
        // as false.
        if (updateRToken) {
            p.put("update", "rongcloud");
        }

        HttpHelper.post(appContext, "https://api.example/api/app/student/ios/get/rtoken/", p, callback);
    }

    /**
     * 修改头像
     *
     * @param imgFile
     * @param handler
     * @param successMarker
     * @param failMarker
     */
    public void uploadUserAvatar(File imgFile, final Handler handler, final int successMarker, final int failMarker) {
        // Putting a File makes the body multipart. put throws FileNotFoundException when the file
        // cannot be opened.
        RequestParams params = new RequestParams();
        try {
            params.put("headimg", imgFile);
        } catch (FileNotFoundException e) {
            // That case reports failure at once, on the calling thread and before any request is
            // made, then returns so no upload is attempted.
            sendEmptyMessage(handler, failMarker);
            return;
        }

        HttpHelper.post(appContext, "https://api.example/api/app/student/ios/save_headimg/", params
                , new CommonResponseHandler("SaveHeadImg", true) {
                    @Override
                    public void onSuccess(CommonResponse response) {
                        if (response != null && response.isSucceed()) {
                            JSONObject object = JSONObject.parseObject(response.getData());
                            String headImg = object.getString("headimg");
                            LogUtils.d("DYJ", "ModifyAvatar HeadImage: " + headImg);

                            // The server returns the stored image address. That address, not the
                            // local file path, becomes the session avatar.
                            userSession.setUserAvatar(headImg);
                            sendEmptyMessage(handler, successMarker);
                        } else {
                            // Rejection and null replies share the bare fail marker, so no server
                            // message reaches the caller.
                            sendEmptyMessage(handler, failMarker);
                        }
                    }

                    @Override
                    public void onFailure() {
                        sendEmptyMessage(handler, failMarker);
                    }
                });
    }

    /**
     * 修改用户头像
     *
     * @param imgName       头像名称
     * @param handler
     * @param successMarker
     * @param failMarker
     */
    public void modifyUserAvatar(String imgName, final Handler handler, final int successMarker, final int failMarker) {
        RequestParams p = new RequestParams();
        // Posts to the same endpoint as uploadUserAvatar, but sends a file name under filenames
        // instead of the image bytes.
        p.put("filenames", imgName);

        HttpHelper.post(appContext, "https://api.example/api/app/student/ios/save_headimg/", p
                , new CommonResponseHandler("SaveHeadImg", true) {
                    @Override
                    public void onSuccess(CommonResponse response) {
                        if (response != null) {
                            LogUtils.d("DYJ", "ModifyAvatar Result: " + response.toString());
                            if (response.isSucceed()) {
                                JSONObject object = JSONObject.parseObject(response.getData());
                                String headImg = object.getString("headimg");
                                LogUtils.d("DYJ", "ModifyAvatar HeadImage: " + headImg);
                                userSession.setUserAvatar(headImg);
                                sendEmptyMessage(handler, successMarker);
                            } else {
                                // Unlike uploadUserAvatar, a rejection here forwards the server's
                                // message so it can be shown.
                                sendMessageWithObject(handler, failMarker, response.getMsg());
                            }
                        } else {
                            sendEmptyMessage(handler, failMarker);
                        }
                    }

                    @Override
                    public void onFailure() {
                        sendEmptyMessage(handler, failMarker);
                    }
                });
    }

    /**
     * 修改昵称
     *
     * @param nick
     * @param handler
     * @param successMarker
     * @param failMarker
     */
    public void modifyNick(String nick, final Handler handler, final int successMarker, final int failMarker) {
        RequestParams p = new RequestParams();
        // The new nick is the only parameter; the session is not touched until the server
        // confirms.
        p.put("nick", nick);

        HttpHelper.post(appContext, "https://api.example/api/app/student/ios/save_nick/", p
                , new CommonResponseHandler("SaveNick", true) {
                    @Override
                    public void onSuccess(CommonResponse response) {
                        if (response != null && response.isSucceed()) {
                            JSONObject object = JSONObject.parseObject(response.getData());
                            // Stores the nick echoed in the reply, not the argument. The local
                            // variable shadows the parameter, so the server's value is what
                            // reaches the session.
                            String nick = object.getString("nick");
                            userSession.setUserNick(nick);
                            sendEmptyMessage(handler, successMarker);
                        } else {
                            sendEmptyMessage(handler, failMarker);
                        }
                    }

                    @Override
                    public void onFailure() {
                        sendEmptyMessage(handler, failMarker);
                    }
                });
    }

    /**
     * 修改密码
     *
     * @param oldPw         旧密码
     * @param newPw         新密码
     * @param handler
     * @param successMarker
     * @param failMarker
     */
    public void changePassword(String oldPw, String newPw, final Handler handler, final int successMarker, final int failMarker) {
        // Both passwords go in the body. Nothing is written to the session on success, so the
        // stored token is kept as it was.
        RequestParams p = new RequestParams();
        p.put("old_password", oldPw);
        p.put("new_password", newPw);

        HttpHelper.post(appContext, "https://api.example/api/app/student/ios/update_password/", p
                , new CommonResponseHandler("ModifyPassword", true) {
                    @Override
                    public void onSuccess(CommonResponse response) {
                        if (response != null) {
                            if (response.isSucceed()) {
                                sendEmptyMessage(handler, successMarker);
                            } else {
                                // Failure carries an int: the server's return code on rejection,
                                // or 0 for a null reply or network error. The caller maps codes to
                                // text, and 0 means no server answer.
                                sendMessageWithObject(handler, failMarker, response.getRetcode());
                            }
                        } else {
                            sendMessageWithObject(handler, failMarker, 0);
                        }
                    }

                    @Override
                    public void onFailure() {
                        sendMessageWithObject(handler, failMarker, 0);
                    }
                });
    }

    /**
     * 修改地区学校年级的信息
     *
     * @param placeId
     * @param schoolId
     * @param grade
     * @param handler
     * @param successMarker
     * @param failMarker
     */
    public void modifyPlaceSchoolGrade(int placeId, int schoolId, int grade
            , final Handler handler, final int successMarker, final int failMarker) {
        RequestParams p = new RequestParams();
        // Only positive values are sent, so 0 or a negative value leaves that field out. For
        // example, placeId 12, schoolId 0 and grade 3 send only place_id and grade.
        if (placeId > 0) {
            p.put("place_id", placeId);
        }
        if (schoolId > 0) {
            p.put("school_id", schoolId);
        }
        if (grade > 0) {
            p.put("grade", grade);
        }

        HttpHelper.post(appContext, "https://api.example/api/app/student/ios/save_place_school_grade/", p
                , new CommonResponseHandler("ModifyPlaceSchoolGrade", true) {
                    @Override
                    public void onSuccess(CommonResponse response) {
                        // The session is not updated here; a later getUserInfo call writes the new
                        // place, school and grade.
                        handleResponse(response, handler, successMarker, failMarker);
                    }

                    @Override
                    public void onFailure() {
                        sendEmptyMessage(handler, failMarker);
                    }
                });
    }

    /**
     * 获取学校
     *
     * @param placeId
     * @param province
     * @param city
     * @param district
     * @param handler
     * @param successMarker
     * @param failMarker
     */
    public void getSchool(int placeId, String province, String city, String district
            , final Handler handler, final int successMarker, final int failMarker) {
        RequestParams p = new RequestParams();
        // The id test is != 0, not > 0 as in modifyPlaceSchoolGrade, so a negative id is still
        // sent. The strings are left out when empty.
        if (placeId != 0) {
            p.put("place_id", placeId);
        }
        if (!StringUtils.isEmpty(province)) {
            p.put("province", province);
        }
        if (!StringUtils.isEmpty(city)) {
            p.put("city", city);
        }
        if (!StringUtils.isEmpty(district)) {
            p.put("district", district);
        }

        HttpHelper.get(appContext, "https://api.example/api/app/student/ios/get_school/", p
                , new CommonResponseHandler("GetSchool", true) {
                    @Override
                    public void onSuccess(CommonResponse response) {
                        if (response != null && response.isSucceed()) {
                            JSONObject object = JSONObject.parseObject(response.getData());
                            // The reply holds two arrays, junior and senior schools, and each
                            // becomes its own School list.
                            List<School> mSchools = JSONObject.parseArray(
                                    object.getString("juniorschools"), School.class);
                            List<School> hSchools = JSONObject.parseArray(
                                    object.getString("seniorschools"), School.class);
                            // The lists travel in the message's Bundle under mid_school and
                            // high_school rather than as the message object, so the receiver reads
                            // them with getSerializable.
                            Message msg = handler.obtainMessage(successMarker);
                            Bundle data = new Bundle();
                            // A key missing from the reply leaves a null list in the Bundle, which
                            // the receiver has to handle.
                            data.putSerializable("mid_school", (Serializable) mSchools);
                            data.putSerializable("high_school", (Serializable) hSchools);
                            msg.setData(data);
                            // Sent through the enclosing UserApi's sendMessage, because the
                            // message was built here with its own Bundle rather than through the
                            // helpers used elsewhere.
                            UserApi.this.sendMessage(handler, msg);
                        } else {
                            sendEmptyMessage(handler, failMarker);
                        }
                    }

                    @Override
                    public void onFailure() {
                        sendEmptyMessage(handler, failMarker);
                    }
                });
    }

    /**
     * 获取个人财产
     *
     * @param handler       数据传递
     * @param successMarker 成功标示
     * @param failMarker    失败标示
     */
    public void getWalletInfo(final Handler handler, final int successMarker, final int failMarker) {
        // No parameters are built; the request goes out with a null RequestParams.
        HttpHelper.get(appContext, "https://api.example/api/app/student/ios/user_wallet/", null
                , new CommonResponseHandler("GetWalletInfo", true) {
                    @Override
                    public void onSuccess(CommonResponse response) {
                        if (response != null && response.isSucceed()) {
                            WalletModel parseObject = JSONObject.parseObject(response.getData(), WalletModel.class);
                            // Session fields are updated only when the body parses. Success is
                            // sent either way, so the message object may be null.
                            if (parseObject != null) {
                                userSession.setUserCoinStr(parseObject.getCoin());
                                userSession.setUserBalance(parseObject.getBalance());
                                userSession.setUserMonthlyDaysLeft(parseObject.getMonthly());
                                userSession.setUserTeachTimeLeft(parseObject.getOnline());
                                userSession.setUserBonus(parseObject.getVoucher());

                                userSession.setCosumeDayipoint(parseObject.getCosume_dayipoint());
                                userSession.setO2oPackageRechargeUrl(parseObject.getO2o_package_charge_url());

                            }
                            // The whole WalletModel is the success payload, so the caller gets
                            // fields such as coin, balance and voucher without reading the
                            // session.
                            sendMessageWithObject(handler, successMarker, parseObject);
                        } else {
                            sendEmptyMessage(handler, failMarker);
                        }
                    }

                    @Override
                    public void onFailure() {
                        sendEmptyMessage(handler, failMarker);
                    }
                });
    }

    /**
     * 上传推送标示
     *
     * @param deviceToken 推送标示
     * @param deviceInfo  设备型号
     * @param source      设备来源
     * @param callback    回调接口
     */
    public void uploadPushInfo(String deviceToken, String deviceInfo, String source, CommonResponseHandler callback) {
        // The caller's callback handles the reply, so this method neither stores nor reports
        // anything itself.
        RequestParams p = new RequestParams();
        p.put("device_token", deviceToken);
        p.put("device_info", deviceInfo);
        p.put("source", source);

        HttpHelper.post(appContext, "https://api.example/api/app/student/ios/upload_push_info/", p, callback);
    }

    /**
     * 获取订单列表
     *
     * @param handler       数据传递
     * @param successMarker 成功标记
     * @param failMarker    失败标记
     */
    public void getBillList(final Handler handler, final int successMarker, final int failMarker) {
        HttpHelper.get(appContext, "https://api.example/api/app/student/charge_record/", null
                , new CommonResponseHandler("GetBillList", true) {
                    @Override
                    public void onSuccess(CommonResponse response) {
                        if (response != null && response.isSucceed()) {
                            // The data is a JSON array parsed straight into Bill objects. The list
                            // is the success object, and the session's unpaid count is not
                            // changed.
                            List<Bill> billList = JSONArray.parseArray(response.getData(), Bill.class);
                            sendMessageWithObject(handler, successMarker, billList);
                        } else {
                            sendEmptyMessage(handler, failMarker);
                        }
                    }

                    @Override
                    public void onFailure() {
                        sendEmptyMessage(handler, failMarker);
                    }
                });
    }

    /**
     * 用户反馈
     *
     * @param content
     * @param handler
     * @param successMarker
     * @param failMarker
     */
    public void feedback(String content, final Handler handler, final int successMarker, final int failMarker) {
        RequestParams p = new RequestParams();
        p.put("content", content);

        // Reply handling is delegated to handleResponse, like logout and modifyPlaceSchoolGrade,
        // so the marker choice follows BaseApi's rules.
        HttpHelper.post(appContext, "https://api.example/api/app/student/feedback/", p
                , new CommonResponseHandler("Feedback", true) {
                    @Override
                    public void onSuccess(CommonResponse response) {
                        handleResponse(response, handler, successMarker, failMarker);
                    }

                    @Override
                    public void onFailure() {
                        sendEmptyMessage(handler, failMarker);
                    }
                });

    }

    /**
     * 获取是否强制登录，存入 AppPreferences 的 "pref_login_enforce"
     */
    public void getEnforceLoginFlag() {
        HttpHelper.get(appContext, "https://api.example/api/app/student/ios/enforce_login/", null
                , new CommonResponseHandler("GetEnforceLoginFlag", true) {
                    @Override
                    public void onSuccess(CommonResponse response) {
                        if (response != null && response.isSucceed()) {
                            JSONObject data = JSONObject.parseObject(response.getData());
                            if (data != null) {
                                // Stores true only when enforce is exactly 1. getIntValue gives 0
                                // for a missing key, so such a reply stores false, while a failed
                                // request leaves the old value.
                                AppPreferences.getInstance().set("pref_login_enforce", data.getIntValue("enforce") == 1);
                            }
                        }
                    }

                    @Override
                    public void onFailure() {
                    }
                });
    }

    /**
     * Fetches recommendation data and hands the parsed JSONObject to the caller unchanged; nothing
     * is written to the session or preferences.
     */
    public void getRecommendationInfo(final Handler handler, final int successMarker, final int failMarker) {
        HttpHelper.get(appContext, "https://api.example/api/app/student/ios/index_get_recommendation_info/", null
                , new CommonResponseHandler("getRecommendationInfo", true) {
                    @Override
                    public void onSuccess(CommonResponse response) {
                        if (response != null) {
                            if (response.isSucceed()) {
                                JSONObject data = JSONObject.parseObject(response.getData());
                                sendMessageWithObject(handler, successMarker, data);
                            } else {
                                // Rejection sends the bare fail marker without the server message,
                                // unlike login or register.
                                sendEmptyMessage(handler, failMarker);
                            }
                        } else {
                            sendEmptyMessage(handler, failMarker);
                        }
                    }

                    @Override
                    public void onFailure() {
                        sendEmptyMessage(handler, failMarker);
                    }
                });
    }
}
