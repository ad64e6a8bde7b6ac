/*
 * Wraps the student app's question endpoints as asynchronous HTTP calls. Each public method fills
 * RequestParams, sends a GET or POST through HttpHelper with a CommonResponseHandler, and reports
 * the outcome by sending Handler messages tagged with the caller's own what codes. Most success
 * paths pass the response to helpers inherited from BaseApi (handleResponse,
 * handleResponseWithRetcode, handleAskResponse) or parse the data JSON into a Question, a Map or
 * preference values. Several calls also write server values into the shared AppPreferences
 * singleton or the userSession coin balance, which other screens then read. The askQuestion and
 * addToQuestion overloads differ only in how attachments travel: as name strings, or as multipart
 * File parts.
 */
package im.dayi.app.student.manager.avchat;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.anchorer.lib.util.Logger;
import com.loopj.android.http.RequestParams;
import com.minevia.android.common.util.AppPreferences;
import com.minevia.android.common.net.CommonResponse;
import com.minevia.android.common.net.CommonResponseHandler;
import com.minevia.android.common.net.EmptyAction;
import com.minevia.android.common.net.HttpHelper;

import im.dayi.app.library.utils.JsonUtils;
import im.dayi.app.student.manager.helper.QuestionModelParser;
import im.dayi.app.student.model.Question;
import im.dayi.app.student.model.TeacherModel;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * appContext and userSession are used here but not declared here, so they come from BaseApi. Every
 * method returns before its request finishes, so results are only available in the callbacks,
 * never as return values.
 */
public class QuestionManager extends BaseApi {

    /**
     * The context goes straight to BaseApi, which owns the appContext field that every request
     * below passes to HttpHelper.
     */
    public QuestionManager(Context context) {
        super(context);
    }

    /**
     * 获得提问页面的默认配置
     */
    public void getQuestionDefaultConfig() {

        // No Handler is involved. The only lasting effect is the ask-page defaults cached in
        // AppPreferences, so readers of those keys see the values from the last successful call,
        // or older stored values if this one fails.
        HttpHelper.get(appContext, "https://service.example/api/app/student/ios/get_default_ask_teacher/",
                new RequestParams(), new CommonResponseHandler("GetAskConfig", true) {

                    // Only a non-null, succeeded result is used; any other retcode is dropped
                    // silently and the earlier preferences stay as they are.
                    @Override
                    public void onSuccess(CommonResponse result) {

                        if (result != null && result.isSucceed()) {
                            try {
                                // If toJSONObject returns null, the next getIntValue throws a
                                // NullPointerException, which the catch below handles like any
                                // other parse error.
                                JSONObject jsonObject = JsonUtils.toJSONObject(result.getData());

                                AppPreferences appPreferences = AppPreferences.getInstance();
                                // fastjson's getIntValue gives 0 for a missing key and getString
                                // gives null, so a response without teacher_id stores 0 as the
                                // recommended teacher id.
                                appPreferences.set("pref_ask_recommend_teacher_id_integer",
                                        jsonObject.getIntValue("teacher_id"));
                                appPreferences.set("pref_ask_recommend_teacher_name",
                                        jsonObject.getString("teacher_name"));
                                // question_ref_data is optional. When it is absent, the seven
                                // idea/answer keys below keep whatever values they had before.
                                JSONObject questionRefData = jsonObject.getJSONObject("question_ref_data");
                                if (questionRefData != null) {
                                    // The keys are written one at a time. If a getter throws
                                    // partway through, the keys written before it hold the new
                                    // values and the later keys keep the old ones.
                                    appPreferences.set("pref_ask_idea_price", questionRefData.getIntValue("ASK_IDEA_COIN_AMOUNT"));
                                    appPreferences.set("pref_ask_idea_title", questionRefData.getString("ASK_IDEA_TITLE"));
                                    appPreferences.set("pref_ask_idea_price_desc", questionRefData.getString("ASK_IDEA_PRICE_DESC"));
                                    appPreferences.set("pref_ask_idea_tip", questionRefData.getString("ASK_IDEA_TIP"));
                                    appPreferences.set("pref_ask_answer_price", questionRefData.getIntValue("ASK_ANSWER_COIN_AMOUNT"));
                                    appPreferences.set("pref_ask_answer_title", questionRefData.getString("ASK_ANSWER_TITLE"));
                                    appPreferences.set("pref_ask_answer_price_desc", questionRefData.getString("ASK_ANSWER_PRICE_DESC"));
                                }

                            } catch (Exception e) {
                                // Failures go to resolveException with this URL and tag; nothing
                                // is sent because this call has no receiver.
                                resolveException(e, "https://service.example/api/app/student/ios/get_default_ask_teacher/", "GetAskConfig");
                            }
                        }
                    }

                    // Transport failure is ignored, which leaves the cached preferences untouched.
                    @Override
                    public void onFailure() {

                    }
                });
    }

    /**
     * 删除题目
     *
     * @param qid            题目id
     * @param handler        回调
     * @param whatSuccess    成功
     * @param whatFail       失败
     * @param whatForceLogin 退出账号
     */
    public void deleteQuestion(int qid, final Handler handler, final int whatSuccess, final int whatFail,
                               final int whatForceLogin) {

        // A question id is required and always sent as sqid, like every other qid-based method
        // here.
        RequestParams params = new RequestParams();
        // The qid is converted to text here, while other methods put the int directly;
        // RequestParams stores both forms as the same decimal text, so the field value matches.
        params.put("sqid", String.valueOf(qid));

        // The deletion goes out as a GET, so sqid travels in the query string.
        HttpHelper.get(appContext, "https://service.example/api/app/student/ios/delete_question/", params, new CommonResponseHandler("DeleteQuestion", true) {
            @Override
            public void onSuccess(CommonResponse result) {
                // RETCODE_FORCE_LOGOUT is paired with whatForceLogin, so handleResponseWithRetcode
                // can report that particular retcode under its own message code instead of
                // whatFail.
                handleResponseWithRetcode(result, handler, whatSuccess, whatFail, RETCODE_FORCE_LOGOUT, whatForceLogin);
            }

            @Override
            public void onFailure() {
                // Transport failure produces an empty whatFail message with no retcode or text, so
                // receivers cannot tell it apart from a null result.
                sendEmptyMessage(handler, whatFail);
            }
        });
    }

    /**
     * This ask variant refers to attachments by a name string instead of uploading file content.
     * filenames is added only when non-empty, so a null or empty name gives a text-only question.
     */
    public void askQuestion(int answerType, String teacherId, int subject, String text, String filename,
                            final Handler handler, final int whatSuccess, final int whatFail) {
        // Both askQuestion overloads post to this same URL and differ only in how attachments are
        // attached.
        final String URL = "https://service.example/api/app/student/ios/ask/";
        final RequestParams params = new RequestParams();
        // answer_type and subject are ints that are sent as their decimal text.
        params.put("answer_type", answerType);
        params.put("teacherid", teacherId);
        params.put("subject", subject);
        params.put("text", text);
        if (!TextUtils.isEmpty(filename)) {
            params.put("filenames", filename);
        }
        // POST is needed because the text and attachment fields can be long.
        HttpHelper.post(appContext, URL, params,
                new CommonResponseHandler("Ask Question", true) {

                    @Override
                    public void onSuccess(CommonResponse result) {
                        // Both overloads share handleAskResponse, so callers get the same message
                        // shapes no matter which one they use.
                        handleAskResponse(result, handler, whatSuccess, whatFail);
                    }

                    @Override
                    public void onFailure() {
                        // Transport failure gives an empty whatFail message, the same as a null
                        // result in handleAskResponse.
                        sendEmptyMessage(handler, whatFail);
                    }
                });
    }

    /**
     * 提问（上传文件）
     *
     * @param answerType 提问的回答方式
     * @param teacherId  提问的老师id
     * @param subject    提问的科目
     * @param text       提问的文字内容
     * @param pic        提问的图片文件
     * @param pic2       提问的第二张图片
     * @param audio      语音提问的音频文件
     * @param handler    调用结果的接收handler
     * @param whatSuccess 成功
     * @param whatFail  失败
     */
    public void askQuestion(int answerType, String teacherId, int subject, String text,
                            File pic, File pic2, File audio, final Handler handler, final int whatSuccess, final int whatFail) {

        // File variant of ask: each non-null File becomes a multipart part, added in the order
        // pic, pic2, audio.
        final String URL = "https://service.example/api/app/student/ios/ask/";
        final RequestParams params = new RequestParams();
        params.put("answer_type", answerType);
        params.put("teacherid", teacherId);
        params.put("subject", subject);
        params.put("text", text);
        // A null File is simply left out, so any mix of picture, second picture and audio works,
        // including none at all.
        if (pic != null) {
            try {
                // RequestParams.put(String, File) throws FileNotFoundException when the file
                // cannot be opened, which is why each put has its own try.
                params.put("pic", pic);
            } catch (FileNotFoundException e) {
                Logger.e("DYJ", "Ask Exception", e);
                // The failure is reported once through whatFail before anything goes on the
                // network.
                sendEmptyMessage(handler, whatFail);
                // Returning here stops the request from being sent without the missing file, and
                // stops a second message from following the whatFail just sent.
                return;
            }
        }
        if (pic2 != null) {
            try {
                params.put("pic2", pic2);
            } catch (FileNotFoundException e) {
                Logger.e("DYJ", "Ask Exception", e);
                sendEmptyMessage(handler, whatFail);
                return;
            }
        }
        if (audio != null) {
            // Log only; the audio part is handled exactly like the pictures.
            Logger.d("DYJ", "File Audio Upload!");
            try {
                params.put("audio", audio);
            } catch (FileNotFoundException e) {
                Logger.e("DYJ", "Ask Exception", e);
                sendEmptyMessage(handler, whatFail);
                return;
            }
        }

        // The log tag differs from the filename overload so the two paths can be told apart in
        // logs, while the endpoint and result handling are the same.
        HttpHelper.post(appContext, URL, params,
                new CommonResponseHandler("Ask Question In Old Way", true) {

                    @Override
                    public void onSuccess(CommonResponse result) {
                        handleAskResponse(result, handler, whatSuccess, whatFail);
                    }

                    @Override
                    public void onFailure() {
                        sendEmptyMessage(handler, whatFail);
                    }
                });
    }

    /**
     * Turns an ask response into one of three messages. A null result sends an empty whatFail. A
     * succeeded result sends whatSuccess with the new qid as the numeric argument and the server
     * message. Any other result sends whatFail with the server retcode and message. For example,
     * data {"qid":512} gives whatSuccess with arg 512.
     */
    private void handleAskResponse(CommonResponse result, Handler handler, int whatSuccess, int whatFail) {
        if (result != null) {
            Logger.d("DYJ", "Ask Result: " + result.toString());
            if (result.isSucceed()) {
                // 0 is the fallback. Receivers get whatSuccess with qid 0 when the data has no qid
                // or when parsing throws, so a success with qid 0 is possible.
                int qid = 0;
                try {
                    JSONObject jsonObject = JsonUtils.toJSONObject(result.getData());
                    // getIntValue also gives 0 for a missing qid key, so a missing key and a parse
                    // error end the same way.
                    qid = jsonObject.getIntValue("qid");

                } catch (Exception e) {
                    // qid 解析失败时保持为 0
                }
                // The message text is sent even on success, so callers can show the server's
                // confirmation.
                sendMessageWithArg(handler, whatSuccess, qid, result.getMsg());
            } else {
                // Passing the retcode lets the caller react to specific server codes, for example
                // insufficient coins, without parsing text.
                sendMessageWithArg(handler, whatFail, result.getRetcode(), result.getMsg());
            }

        } else {
            // A null result carries no retcode, so only the bare whatFail code is sent.
            sendEmptyMessage(handler, whatFail);
        }
    }

    /**
     * 获取题目详情
     *
     * @param qid             题目id
     * @param need_pop_share  是否需要分享
     * @param handler         回调
     * @param whatSuccess 成功
     * @param whatFail    失败
     */
    public void getQuestionDetail(int qid, int need_pop_share, final Handler handler, final int whatSuccess, final int whatFail) {
        // Both values are sent as decimal text; need_pop_share is passed through to the server
        // unchanged.
        RequestParams params = new RequestParams();
        params.put("sqid", qid);
        params.put("need_pop_share", need_pop_share);

        // GET because this only reads; the result becomes a Question sent as the message object.
        HttpHelper.get(appContext, "https://service.example/api/app/student/ios/qdetail/", params,
                new CommonResponseHandler("Get Question Detail", true) {
                    @Override
                    public void onSuccess(CommonResponse result) {
                        // Null result goes to an empty whatFail; a failed retcode goes to whatFail
                        // with the server message as a String object.
                        if (result != null) {
                            if (result.isSucceed()) {
                                try {
                                    JSONObject jsonData = JsonUtils.toJSONObject(result.getData());
                                    // The Question is built first, so if it throws, the coin
                                    // balance and preferences below are not changed.
                                    Question question = Question.createFromJSON(jsonData);

                                    // This updates the shared session coin balance. Because
                                    // getIntValue gives 0 for a missing key, a response without
                                    // left_coins sets the balance to 0.
                                    userSession.setUserCoin(jsonData.getIntValue("left_coins"));
                                    // getString gives null if the key is absent, and that null is
                                    // stored in the session as is.
                                    userSession.setBuyAuditionO2oUrl(jsonData.getString("audtion_o2o_url"));

                                    // Optional block of pursuit limits and prices. When it is
                                    // absent, the five preference keys keep their previous values.
                                    JSONObject refData = jsonData.getJSONObject("question_ref_data");
                                    if (refData != null) {
                                        AppPreferences appPreferences = AppPreferences.getInstance();
                                        appPreferences.set("pref_ask_idea_limit", refData.getIntValue("PURSUIT_IDEA_LIMIT_TIMES"));
                                        appPreferences.set("pref_ask_answer_limit", refData.getIntValue("PURSUIT_ANSWER_LIMIT_TIMES"));
                                        appPreferences.set("pref_ask_price_idea_expire", refData.getIntValue("PURSUIT_IDEA_COIN_AMOUNT"));
                                        appPreferences.set("pref_ask_price_answer_expire", refData.getIntValue("PURSUIT_ANSWER_COIN_AMOUNT"));
                                        // The coin list is stored as raw text; any reader has to
                                        // parse it itself.
                                        appPreferences.set("pref_ask_coin_list", refData.getString("ADD_COIN_AMOUNT_LIST"));
                                    }

                                    // Sent last, so by the time the receiver handles the Question,
                                    // the session and preferences already hold this response's
                                    // values.
                                    sendMessageWithObject(handler, whatSuccess, question);

                                } catch (Exception e) {
                                    // The URI here comes from the response handler rather than a
                                    // literal URL. After a throw on a succeeded result, any side
                                    // effects applied before it stay in place.
                                    resolveException(e, getRequestURI().toString(), "Get Question Detail");
                                    // The failure object is the message String, not a Question, so
                                    // receivers must branch on what before casting obj.
                                    sendMessageWithObject(handler, whatFail, result.getMsg());
                                }

                            } else {
                                sendMessageWithObject(handler, whatFail, result.getMsg());
                            }
                        } else {
                            sendEmptyMessage(handler, whatFail);
                        }
                    }

                    @Override
                    public void onFailure() {
                        sendEmptyMessage(handler, whatFail);
                    }
                });
    }

    /**
     * 获得推荐题目详情
     *
     * @param questionToken 推荐题目token
     * @param handler        回调
     * @param whatSuccess 成功
     * @param whatFail    失败
     */
    public void getRecommendQuestionDetail(String questionToken, final Handler handler, final int whatSuccess, final int whatFail) {
        // The recommended question is addressed by a token string instead of a numeric sqid.
        RequestParams params = new RequestParams();
        params.put("question_token", questionToken);

        HttpHelper.get(appContext, "https://service.example/api/app/student/ios/winnow_question_detail/", params,
                new CommonResponseHandler("GetRecommendQuestionDetail", true) {
                    @Override
                    public void onSuccess(CommonResponse result) {
                        if (result != null) {
                            if (result.isSucceed()) {
                                try {
                                    JSONObject jsonData = JsonUtils.toJSONObject(result.getData());
                                    // QuestionModelParser builds the model here instead of
                                    // Question.createFromJSON, and unlike getQuestionDetail this
                                    // path touches no session or preference state.
                                    Question question = QuestionModelParser.generateRecommendQuestionDetailModel(jsonData);
                                    // Success sends the parsed Question as the message object.
                                    sendMessageWithObject(handler, whatSuccess, question);

                                } catch (Exception e) {
                                    // A parse failure on a succeeded result still reaches the
                                    // caller, as whatFail with the server message.
                                    resolveException(e, getRequestURI().toString(), "GetRecommendQuestionDetail");
                                    sendMessageWithObject(handler, whatFail, result.getMsg());
                                }

                            } else {
                                sendMessageWithObject(handler, whatFail, result.getMsg());
                            }
                        } else {
                            sendEmptyMessage(handler, whatFail);
                        }
                    }

                    @Override
                    public void onFailure() {
                        sendEmptyMessage(handler, whatFail);
                    }
                });
    }

    /**
     * 改变提问老师
     *
     * @param qid          题目id
     * @param new_teacher_id 更变后老师id
     * @param handler      回调
     * @param whatSuccess 成功
     * @param whatFail    失败
     * @param whatForceLogin 退出账号
     */
    public void changeQuestionTeacher(int qid, int new_teacher_id, final Handler handler,
                                      final int whatSuccess, final int whatFail, final int whatForceLogin) {
        // Sends the question id and the new teacher id as sqid and teacher_id.
        RequestParams params = new RequestParams();
        params.put("sqid", qid);
        params.put("teacher_id", new_teacher_id);

        // POST because this changes the question on the server.
        HttpHelper.post(appContext, "https://service.example/api/app/student/ios/change_question_appoint_teacher/", params,
                new CommonResponseHandler("ChangeQuestionTeacher", true) {
                    @Override
                    public void onSuccess(CommonResponse result) {
                        // Same force-logout routing as deleteQuestion; the caller must supply a
                        // whatForceLogin code.
                        handleResponseWithRetcode(result, handler, whatSuccess, whatFail, RETCODE_FORCE_LOGOUT, whatForceLogin);
                    }

                    @Override
                    public void onFailure() {
                        sendEmptyMessage(handler, whatFail);
                    }
                });
    }

    /**
     * 举报题目
     *
     * @param qid         题目id
     * @param content     举报内容
     * @param handler     回调
     * @param whatSuccess 成功
     * @param whatFail    失败
     */
    public void reportQuestion(int qid, String content, final Handler handler, final int whatSuccess, final int whatFail) {
        // The report text is sent as given under content.
        RequestParams params = new RequestParams();
        params.put("sqid", qid);
        params.put("content", content);

        HttpHelper.post(appContext, "https://service.example/api/app/student/ios/report/", params,
                new CommonResponseHandler("ReportQuestion", true) {
                    @Override
                    public void onSuccess(CommonResponse result) {
                        // Uses handleResponse, which takes no force-logout pair, so every
                        // non-success result goes to whatFail.
                        handleResponse(result, handler, whatSuccess, whatFail);
                    }

                    @Override
                    public void onFailure() {
                        sendEmptyMessage(handler, whatFail);
                    }
                });
    }

    /**
     * 评价题目
     *
     * @param qid         题目id
     * @param score       评分
     * @param remark      评论
     * @param handler     回调
     * @param whatSuccess 成功
     * @param whatFail    失败
     */
    public void evaluateQuestion(int qid, int score, String remark, final Handler handler,
                                 final int whatSuccess, final int whatFail) {
        // score and remark are sent without checks; any range limits are applied by the server,
        // not here.
        RequestParams params = new RequestParams();
        params.put("sqid", qid);
        params.put("score", score);
        params.put("remark", remark);

        HttpHelper.post(appContext, "https://service.example/api/app/student/ios/evaluate/", params,
                new CommonResponseHandler("EvaluateQuestion", true) {
                    @Override
                    public void onSuccess(CommonResponse result) {
                        // On success, the receiver gets a Map instead of a model. It always has
                        // msg, comment_share, share_coins and question; teacher and tags are added
                        // only when the response has a pop object.
                        if (result != null) {
                            if (result.isSucceed()) {
                                try {
                                    JSONObject jsonObject = JsonUtils.toJSONObject(result.getData());
                                    Map<String, Object> data = new HashMap<>();
                                    data.put("msg", result.getMsg());
                                    // Missing comment_share or share_coins come through as 0,
                                    // because of getIntValue.
                                    data.put("comment_share", jsonObject.getIntValue("comment_share"));
                                    data.put("share_coins", jsonObject.getIntValue("share_coins"));
                                    // The Question is parsed from the same top-level data object
                                    // as the share fields.
                                    data.put("question", Question.createFromJSON(jsonObject));
                                    // pop is optional. Without it the map has exactly four
                                    // entries, so receivers must null-check teacher and tags.
                                    JSONObject popData = jsonObject.getJSONObject("pop");
                                    if (popData != null) {
                                        // Only portrait, name, college and description are filled
                                        // from pop; other TeacherModel fields stay at their
                                        // defaults.
                                        TeacherModel teacherModel = new TeacherModel();
                                        teacherModel.setPortrait(popData.getString("img"));
                                        teacherModel.setName(popData.getString("name"));
                                        teacherModel.setCollege(popData.getString("college"));
                                        teacherModel.setDes(popData.getString("lead_text"));
                                        data.put("teacher", teacherModel);

                                        // When pop has no tags array, tags is an empty list and
                                        // the stored preference keeps its old value.
                                        JSONArray jsonArray = popData.getJSONArray("tags");
                                        List<String> tags = new ArrayList<>();
                                        if (jsonArray != null) {
                                            // The raw JSON array text is cached before the loop,
                                            // so the preference holds exactly what the server
                                            // sent.
                                            AppPreferences.getInstance().set("pref_share_teacher_tags", jsonArray.toString());
                                            for (int i = 0; i < jsonArray.size(); i++) {
                                                // getString turns each element into a String, so
                                                // numeric tags come through as their text form.
                                                tags.add(jsonArray.getString(i));
                                            }
                                        }
                                        data.put("tags", tags);
                                    }

                                    // All map entries are in place before sending; a throw
                                    // anywhere above sends whatFail instead.
                                    sendMessageWithObject(handler, whatSuccess, data);

                                } catch (Exception e) {
                                    resolveException(e, getRequestURI().toString(), "EvaluateQuestion");
                                    sendMessageWithObject(handler, whatFail, result.getMsg());
                                }

                            } else {
                                sendMessageWithObject(handler, whatFail, result.getMsg());
                            }
                        } else {
                            sendEmptyMessage(handler, whatFail);
                        }
                    }

                    @Override
                    public void onFailure() {
                        sendEmptyMessage(handler, whatFail);
                    }
                });
    }

    /**
     * 改变提问类型
     *
     * @param qid            题目id
     * @param handler        回调
     * @param whatSuccess 成功
     * @param whatFail    失败
     * @param whatForceLogin 退出账号
     */
    public void changeQuestionAnswerType(int qid, final Handler handler, final int whatSuccess, final int whatFail,
                                         final int whatForceLogin) {
        // Only sqid is sent, with no target type in the request.
        RequestParams params = new RequestParams();
        params.put("sqid", qid);

        HttpHelper.post(appContext, "https://service.example/api/app/student/ios/change_question_answer_type/", params,
                new CommonResponseHandler("ChangeQuestionAnswerType", true) {
                    @Override
                    public void onSuccess(CommonResponse result) {
                        // Force-logout routing as in the other account-sensitive calls.
                        handleResponseWithRetcode(result, handler, whatSuccess, whatFail, RETCODE_FORCE_LOGOUT, whatForceLogin);
                    }

                    @Override
                    public void onFailure() {
                        sendEmptyMessage(handler, whatFail);
                    }
                });
    }

    /**
     * 撤销问题
     *
     * @param qid            题目id
     * @param handler        回调
     * @param whatSuccess 成功
     * @param whatFail    失败
     * @param whatForceLogin 退出用户
     */
    public void withdrawQuestion(int qid, final Handler handler, final int whatSuccess, final int whatFail,
                                 final int whatForceLogin) {
        // The request carries only the question id and a reason field.
        RequestParams params = new RequestParams();
        params.put("sqid", qid);
        // reason is always sent with a fixed value rather than one the caller supplies.
        params.put("reason", "");

        HttpHelper.post(appContext, "https://service.example/api/app/student/ios/withdraw_question/", params,
                new CommonResponseHandler("WithdrawQuestion", true) {
                    @Override
                    public void onSuccess(CommonResponse result) {
                        // Force-logout routing as in deleteQuestion.
                        handleResponseWithRetcode(result, handler, whatSuccess, whatFail, RETCODE_FORCE_LOGOUT, whatForceLogin);
                    }

                    @Override
                    public void onFailure() {
                        sendEmptyMessage(handler, whatFail);
                    }
                });
    }

    /**
     * 提价
     *
     * @param qid            题目id
     * @param add_coins      增加的乐币数
     * @param handler        回调
     * @param whatSuccess 成功
     * @param whatFail    失败
     * @param whatForceLogin 退出账号
     */
    public void addCoinForQuestion(int qid, int add_coins, final Handler handler,
                                   final int whatSuccess, final int whatFail, final int whatForceLogin) {
        // add_coins is sent as the caller gives it; no sign or range check happens here.
        RequestParams params = new RequestParams();
        params.put("sqid", qid);
        params.put("add_coins", add_coins);

        // Sent as GET, so both values travel in the query string.
        HttpHelper.get(appContext, "https://service.example/api/app/student/ios/question_add_coin/", params,
                new CommonResponseHandler("AddCoinForQuestion", true) {
                    @Override
                    public void onSuccess(CommonResponse result) {
                        // Force-logout routing as in the other coin and ownership changes.
                        handleResponseWithRetcode(result, handler, whatSuccess, whatFail, RETCODE_FORCE_LOGOUT, whatForceLogin);
                    }

                    @Override
                    public void onFailure() {
                        sendEmptyMessage(handler, whatFail);
                    }
                });
    }

    /**
     * 补充资料
     *
     * @param qid            题目id
     * @param qc             回答方式
     * @param file           补充文字
     * @param imgName        补充文件名称
     * @param handler        回调
     * @param whatSuccess 成功
     * @param whatFail    失败
     * @param whatForceLogin 退出账号
     */
    public void addToQuestion(int qid, int qc, String file, String imgName, final Handler handler, final int whatSuccess,
                              final int whatFail, final int whatForceLogin) {
        // qc is sent under answer_type; sqid and answer_type are always present.
        RequestParams params = new RequestParams();
        params.put("sqid", qid);
        params.put("answer_type", qc);
        // The parameter named file carries the supplement text and is added only when non-empty.
        if (!TextUtils.isEmpty(file)) params.put("text", file);
        // As in the name-based askQuestion, attachments are referenced by name, and the field is
        // left out when the name is empty.
        if (!TextUtils.isEmpty(imgName)) {
            params.put("filenames", imgName);
        }

        HttpHelper.post(appContext, "https://service.example/api/app/student/ios/new_add_qc/", params,
                new CommonResponseHandler("AddToQuestion", true) {
                    @Override
                    public void onSuccess(CommonResponse result) {

                        if (result != null) {
                            // Log only; result handling does not depend on it.
                            Logger.d("DYJ", "AddToQuestion Result: " + result.toString());

                        }

                        // A null result is passed on as well, leaving its handling to
                        // handleResponseWithRetcode.
                        handleResponseWithRetcode(result, handler, whatSuccess, whatFail, RETCODE_FORCE_LOGOUT, whatForceLogin);
                    }

                    @Override
                    public void onFailure() {
                        sendEmptyMessage(handler, whatFail);
                    }
                });
    }

    /**
     * File variant of addToQuestion: it posts to the same endpoint with at most one picture and
     * one audio part, and has no second picture field, unlike askQuestion.
     */
    public void addToQuestion(int qid, int qc, String text, File pic, File audio, final Handler handler, final int whatSuccess,
                              final int whatFail, final int whatForceLogin) {
        RequestParams params = new RequestParams();
        params.put("sqid", qid);
        params.put("answer_type", qc);
        // Empty text is left out, so a supplement can be media only.
        if (!TextUtils.isEmpty(text)) {
            params.put("text", text);
        }
        if (pic != null) {
            try {
                params.put("pic", pic);
            } catch (FileNotFoundException e) {
                Logger.e("DYJ", "AddToQuestion Exception", e);
                // An unopenable file reports whatFail and returns before any request is sent, the
                // same as in the File askQuestion.
                sendEmptyMessage(handler, whatFail);
                return;
            }
        }
        if (audio != null) {
            try {
                params.put("audio", audio);
            } catch (FileNotFoundException e) {
                Logger.e("DYJ", "AddToQuestion Exception", e);
                // Same early abort for the audio part; any picture already added is dropped along
                // with the request.
                sendEmptyMessage(handler, whatFail);
                return;
            }
        }

        HttpHelper.post(appContext, "https://service.example/api/app/student/ios/new_add_qc/", params,
                new CommonResponseHandler("AddToQuestion", true) {
                    @Override
                    public void onSuccess(CommonResponse result) {
                        // Same result routing as the name-based overload, but without its result
                        // logging.
                        handleResponseWithRetcode(result, handler, whatSuccess, whatFail, RETCODE_FORCE_LOGOUT, whatForceLogin);
                    }

                    @Override
                    public void onFailure() {
                        sendEmptyMessage(handler, whatFail);
                    }
                });
    }

    /**
     * 推荐问题的操作
     *
     * @param qid            题目token
     * @param operationType  操作类型
     * @param handler        回调
     * @param whatSuccess 成功
     * @param whatFail    失败
     */
    public void operateQuestion(String qid, String operationType, final Handler handler, final int whatSuccess, final int whatFail) {
        // Despite its name, qid is a token string and is sent as question_token.
        RequestParams params = new RequestParams();
        params.put("question_token", qid);
        // op_type is passed through as given; this code sets no valid values for it.
        params.put("op_type", operationType);

        HttpHelper.post(appContext, "https://service.example/api/app/student/ios/operate_my_refer_question/", params,
                new CommonResponseHandler("OperateQuestion", true) {
                    @Override
                    public void onSuccess(CommonResponse result) {
                        // Plain handleResponse, so there is no force-logout routing.
                        handleResponse(result, handler, whatSuccess, whatFail);
                    }

                    @Override
                    public void onFailure() {
                        sendEmptyMessage(handler, whatFail);
                    }
                });
    }

    /**
     * 分享题目成功回调
     */
    public void reportShareQuestion(String qid, int channel) {
        // Records a completed share; qid is again a token string, and channel is sent as given.
        RequestParams params = new RequestParams();
        params.put("question_token", qid);
        params.put("channel", channel);

        // EmptyAction takes the place of a response handler, so this call reports nothing to the
        // caller, whether it succeeds or fails.
        HttpHelper.post(appContext, "https://service.example/api/app/student/ios/share_winnow_question_success/", params, new EmptyAction());
    }

    /**
     * 编辑错题
     *
     * @param ep_id       错题id，大于0时按id提交，否则按本地id提交
     * @param localId     本地id
     * @param text        文字内容
     * @param filenames   文件名称
     * @param subject     科目
     * @param modify_time 修改时间
     * @param handler     回调
     * @param whatSuccess 成功
     * @param whatFail    失败
     */
    public void editQuestionBook(final int ep_id, int localId, final String text, String filenames, int subject,
                                 long modify_time, final Handler handler, final int whatSuccess, final int whatFail) {
        // Exactly one id field is sent. ep_id > 0 selects the server id; otherwise localId is
        // sent. For example, ep_id 0 with localId 7 sends only local_id=7.
        RequestParams params = new RequestParams();
        if (ep_id > 0) {
            params.put("ep_id", ep_id);
        } else {
            params.put("local_id", localId);
        }
        // text and subject are always sent; filenames only when non-empty.
        params.put("text", text);
        params.put("subject", subject);
        if (!TextUtils.isEmpty(filenames)) {
            params.put("filenames", filenames);
        }
        // modify_time is sent as given, in whatever unit the caller uses.
        params.put("modify_time", modify_time);

        HttpHelper.post(appContext, "https://service.example/api/app/student/ios/commit_error_problem/", params,
                new CommonResponseHandler("Edit QuestionBook", true) {
                    @Override
                    public void onSuccess(CommonResponse result) {
                        // On success, the receiver gets a Map holding msg, the text that was
                        // submitted, and qid when the response has a data object.
                        if (result != null) {
                            if (result.isSucceed()) {
                                try {
                                    JSONObject jsonObject = JsonUtils.toJSONObject(result.getData());
                                    Map<String, Object> data = new HashMap<>();
                                    data.put("msg", result.getMsg());
                                    // The text value comes from the final parameter captured by
                                    // this callback, not from the response.
                                    data.put("text", text);
                                    if (jsonObject != null) {
                                        // qid holds the server's ep_id. For an entry sent by
                                        // local_id, this is the id the server assigned; if the key
                                        // is missing, getIntValue gives 0.
                                        data.put("qid", jsonObject.getIntValue("ep_id"));
                                    }
                                    sendMessageWithObject(handler, whatSuccess, data);

                                } catch (Exception e) {
                                    // This uses the resolveException overload with an extra true
                                    // flag, unlike the other callbacks here.
                                    resolveException(e, getRequestURI().toString(), "EditQuestionBook", true);
                                    sendMessageWithObject(handler, whatFail, result.getMsg());
                                }

                            } else {
                                // A failed retcode sends whatFail with the server message as a
                                // String object.
                                sendMessageWithObject(handler, whatFail, result.getMsg());
                            }
                        } else {
                            sendEmptyMessage(handler, whatFail);
                        }
                    }

                    @Override
                    public void onFailure() {
                        sendEmptyMessage(handler, whatFail);
                    }
                });
    }

    /**
     * 设置错题状态
     *
     * @param epId        错题id
     * @param toStatus    操作状态
     * @param modify_time 修改时间
     * @param handler     回调
     * @param whatSuccess 成功
     * @param whatFail    失败
     */
    public void opeQuestionBook(int epId, int toStatus, long modify_time, final Handler handler, final int whatSuccess, final int whatFail) {
        // ep_id, to_status and modify_time are all required, and all are sent as decimal text.
        RequestParams params = new RequestParams();
        params.put("ep_id", epId);
        params.put("to_status", toStatus);
        params.put("modify_time", modify_time);

        HttpHelper.post(appContext, "https://service.example/api/app/student/ios/set_error_problem_status/", params,
                new CommonResponseHandler("OpeQuestionBook", true) {
                    @Override
                    public void onSuccess(CommonResponse result) {
                        // handleResponse has no force-logout pair, so every non-success result
                        // goes to whatFail.
                        handleResponse(result, handler, whatSuccess, whatFail);
                    }

                    @Override
                    public void onFailure() {
                        sendEmptyMessage(handler, whatFail);
                    }
                });
    }

    /**
     * 锁定问题
     *
     * @param question_token 问题token
     * @param to_status      操作状态
     * @param handler        回调
     * @param whatSuccess    成功
     * @param whatFail       失败
     */
    public void lockQuestion(String question_token, int to_status, final Handler handler, final int whatSuccess, final int whatFail) {
        // The question is addressed by token; to_status is sent as given.
        RequestParams params = new RequestParams();
        params.put("question_token", question_token);
        params.put("to_status", to_status);

        HttpHelper.post(appContext, "https://service.example/api/app/student/ios/operate_question_lock_status/", params,
                new CommonResponseHandler("Lock Question", true) {
                    @Override
                    public void onSuccess(CommonResponse result) {
                        // Same plain handleResponse routing as the other token-based operations.
                        handleResponse(result, handler, whatSuccess, whatFail);
                    }

                    @Override
                    public void onFailure() {
                        sendEmptyMessage(handler, whatFail);
                    }
                });
    }
}
