/*
 * Wraps the student problem-book web endpoints: listing, detail, creation, status change,
 * conversion to a question, per-subject statistics and memo editing. Each method does its work in
 * a Runnable on the caller's executor and drives the listener g in a fixed order: onStart, then
 * onError(-9) if anything throws, then always onComplete with whatever results were gathered.
 * Responses are parsed with fastjson, and the "retcode" is copied into a result map; the payload
 * under "data" is read only when retcode is 1. Failures are reported through MobclickAgent, with
 * the user token masked wherever it is part of the URL.
 */
package im.dayi.app.student.manager.webapi;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.umeng.analytics.MobclickAgent;
import com.minevia.android.common.b.e;
import com.minevia.android.common.b.g;
import com.minevia.android.common.c.w;

import im.dayi.app.student.CoreApplication;
import im.dayi.app.student.model.ProblemBook;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

// 题本相关的web api
public class ProblemBookApi extends BaseApi {

    public ProblemBookApi(Context context){
        super(context);
    }

    // 获取题本列表, 分页
    public void getProblemBookList(Executor executor, final g listener, final String userToken,
                                   final String subject, final String status, final String pageNum, final CoreApplication coreApp)
    {

        // The request and all listener callbacks run on the executor's thread, not the calling
        // thread, so a listener that touches UI must switch threads itself.
        executor.execute((new Runnable() {
            @Override
            public void run() {
                listener.onStart();
                // The list and map are created before the try so that finally can always hand them
                // to onComplete; after an exception the listener gets an empty list and whatever
                // map entries were set before the failure.
                List problemBookList = new ArrayList();
                Map resultMap = new HashMap();
                // Starts empty so the catch block has a string to mask and report even if the URL
                // was never built.
                String apiURI = "";
                try {
                    apiURI = "https://studyapp.example/api/app/student/problem_list/?appid=YOUR_APP_ID&user_token="
                            + userToken + "&subject=" + subject + "&status=" + status + "&page_num=" + pageNum;
                    // e.a receives the full query URL and returns the response body, which is
                    // parsed as JSON.
                    String apiResult = e.a(apiURI);
                    JSONObject root = JSONObject.parseObject(apiResult);

                    // retcode is stored before the success check, so a reply with retcode 0 still
                    // reaches onComplete as the map {retcode=0} together with an empty list.
                    resultMap.put("retcode", root.getIntValue("retcode"));

                    if (root != null && root.getIntValue("retcode") == 1) {
                        JSONObject dataData = root.getJSONObject("data");
                        resultMap.put("totalCount", dataData.getIntValue("total_count"));
                        resultMap.put("page_size", dataData.getIntValue("page_size"));
                        resultMap.put("tip", dataData.getString("tip"));

                        // Each element of "problems" becomes one ProblemBook, kept in server
                        // order; the double cast lets the JSONArray be iterated as JSONObjects,
                        // and an element that is not an object throws inside the try and ends in
                        // onError.
                        for (final JSONObject obj : (Iterable<JSONObject>) (Iterable) dataData.getJSONArray("problems")){
                            ProblemBook problemBook = new ProblemBook(obj);
                            problemBookList.add(problemBook);
                        }
                    }
                }catch (Exception e){
                    listener.onError(-9);
                    // 上报时隐去用户token
                    String loggedURI = apiURI.replace("user_token=" + userToken, "user_token=***");
                    MobclickAgent.reportError(coreApp,
                        "getProblemBookList api exception, the apiURI is [" + loggedURI +
                            ", userId is [" + coreApp.userId + "]\n" + Log.getStackTraceString(e));
                }finally {
                    // Because this sits in finally, onComplete runs after success and after
                    // onError alike, so listeners must not treat onError as the final callback.
                    listener.onComplete(problemBookList, resultMap);
                }
            }
        }));
    }

    // 获取题本详情
    public void getProblemBook(Executor executor, final g listener,final String userToken,
                               final long pid, final CoreApplication coreApp)
    {
        executor.execute((new Runnable() {
            @Override
            public void run() {
                listener.onStart();
                // Stays null unless retcode is 1, so the listener receives a null ProblemBook both
                // on server failure and on exception.
                ProblemBook problemBook = null;
                Map resultMap = new HashMap();
                String apiURI = "";
                try {
                    apiURI = "https://studyapp.example/api/app/student/problem_detail/?appid=YOUR_APP_ID&user_token="
                            + userToken +"&pid="+pid+"&inc_vc=1";
                    String apiResult = e.a(apiURI);
                    JSONObject root = JSONObject.parseObject(apiResult);
                    resultMap.put("retcode", root.getIntValue("retcode"));

                    if (root != null && root.getIntValue("retcode") == 1) {
                        JSONObject dataData = root.getJSONObject("data");
                        // The whole "data" object is handed to the ProblemBook constructor, so the
                        // detail fields are read there, not here.
                        problemBook  = new ProblemBook(dataData);
                    }
                }catch (Exception e){
                    listener.onError(-9);
                    // 上报时隐去用户token
                    String loggedURI = apiURI.replace("user_token=" + userToken, "user_token=***");
                    MobclickAgent.reportError(coreApp,
                        "getProblemBook api exception, the apiURI is [" + loggedURI +
                               ", userId is [" + coreApp.userId + "]\n" + Log.getStackTraceString(e));
                }finally {
                    listener.onComplete(problemBook, resultMap);
                }
            }
        }));
    }

    // 添加新的题目
    public void newProblemBook(Executor executor, final g listener,final String userToken,
                               final ProblemBook problemBook, final CoreApplication coreApp)
    {
        executor.execute((new Runnable() {
            @Override
            public void run() {
                listener.onStart();
                // Unlike the query-string methods, the token travels in the form parameters, so
                // the URL reported on failure carries no token and needs no masking.
                String apiurl = "https://studyapp.example/api/app/student/enroll_one_problem/?appid=YOUR_APP_ID";
                Map<String, String> params = new HashMap<String, String>();
                Map<String, File> files = new HashMap<String, File>();
                Map newSession = new HashMap();
                // String.valueOf turns a null token into the text "null" rather than throwing.
                params.put("user_token", String.valueOf(userToken));
                params.put("subject", String.valueOf(problemBook.getSubject()));
                params.put("memo", problemBook.getMemo());

                // The picture is attached under "pic" only when w.e returns false for the path and
                // the file exists on disk; otherwise the problem is sent without a file.
                if (!w.e(problemBook.getPic())) {
                    File temp = new File(problemBook.getPic());
                    if (temp.exists()) {
                        files.put("pic", temp);
                    }
                }

                try {
                    // f.a receives the URL, the text fields and the file map together, and its
                    // string result is parsed as JSON.
                    String session = com.minevia.android.common.b.f.a(apiurl, params, files);
                    JSONObject _root = JSON.parseObject(session);
                    int retcode = _root.getIntValue("retcode");
                    String reply = _root.getString("reply");

                    // The server's "reply" is stored under the key "retmsg", unlike the other
                    // methods, which use "reply".
                    newSession.put("retcode", retcode);
                    newSession.put("retmsg", reply);
                } catch (Exception e) {
                    listener.onError(-9);

                    MobclickAgent.reportError(coreApp,
                        "newProblemBook api exception, the apiURI is [" + apiurl +
                               ", userId is [" + coreApp.userId + "]\n" + Log.getStackTraceString(e));
                } finally {
                    // This listener gets only the map, with no ProblemBook; on an exception the
                    // map is empty.
                    listener.onComplete(newSession);
                }
            }
        }));
    }

    // 题目状态变更
    public void problemBookStatusChange(Executor executor, final g listener,final String userToken,
                                        final long pid,final int newStatus,final CoreApplication coreApp)
    {
        executor.execute((new Runnable() {
            @Override
            public void run() {
                listener.onStart();
                Map resultMap = new HashMap();
                String apiURI = "";
                try {
                    apiURI = "https://studyapp.example/api/app/student/update_problem_status/?appid=YOUR_APP_ID&user_token="
                            + userToken +"&pid=" + pid + "&new_status=" + newStatus;
                    String apiResult = e.a(apiURI);
                    JSONObject root = JSONObject.parseObject(apiResult);

                    resultMap.put("retcode", root.getIntValue("retcode"));

                    if (root != null && root.getIntValue("retcode") == 1) {
                        JSONObject dataData = root.getJSONObject("data");
                        // new_status is read as an int but pid as a string, so callers must cast
                        // each map value to match.
                        resultMap.put("new_status", dataData.getIntValue("new_status"));
                        resultMap.put("reply", dataData.getString("reply"));
                        resultMap.put("pid", dataData.getString("pid"));
                    }
                }catch (Exception e){
                    listener.onError(-9);
                    // 上报时隐去用户token
                    String loggedURI = apiURI.replace("user_token=" + userToken, "user_token=***");
                    MobclickAgent.reportError(coreApp,
                        "problemBookStatusChange api exception, the apiURI is [" + loggedURI +
                                ", userId is [" + coreApp.userId + "]\n" + Log.getStackTraceString(e));
                }finally {
                    listener.onComplete(resultMap);
                }
            }
        }));
    }

    // 转为问题， 由题目生成问题
    public void problemToQuestion(Executor executor, final g listener,final String userToken,
                                           final long pid,final String note,final CoreApplication coreApp)
    {
        executor.execute((new Runnable() {
            @Override
            public void run() {
                listener.onStart();
                Map resultMap = new HashMap();
                String apiURI = "";
                try {
                    apiURI = "https://studyapp.example/api/app/student/problem_to_question/?appid=YOUR_APP_ID&user_token="
                            + userToken +"&pid=" + pid + "&note=" + URLEncoder.encode(String.valueOf(note), "UTF-8");
                    String apiResult = e.a(apiURI);
                    JSONObject root = JSONObject.parseObject(apiResult);
                    resultMap.put("retcode", root.getIntValue("retcode"));

                    if (root != null && root.getIntValue("retcode") == 1) {
                        JSONObject dataData = root.getJSONObject("data");
                        resultMap.put("reply", dataData.getString("reply"));
                        // qid and sqid are stored as longs, as required by whichever code opens
                        // the created question.
                        resultMap.put("qid", dataData.getLongValue("qid"));
                        resultMap.put("sqid", dataData.getLongValue("sqid"));
                    }
                }catch (Exception e){
                    listener.onError(-9);
                    // 上报时隐去用户token
                    String loggedURI = apiURI.replace("user_token=" + userToken, "user_token=***");
                    MobclickAgent.reportError(coreApp,
                        "problemToQuestion api exception, the apiURI is [" + loggedURI +
                                ", userId is [" + coreApp.userId + "]\n" + Log.getStackTraceString(e));
                }finally {
                    listener.onComplete(resultMap);
                }
            }
        }));
    }

    // 题本统计
    public void problemSubjectStat(Executor executor, final g listener,final String userToken)
    {
        executor.execute((new Runnable() {
            @Override
            public void run() {
                listener.onStart();
                Map resultMap = new HashMap();
                // Maps each integer subject code to a small map holding "count" and
                // "unfinished_count".
                Map subjectData = new HashMap();
                String apiURI = "";
                try {
                    apiURI = "https://studyapp.example/api/app/student/problem_subject_stat/?appid=YOUR_APP_ID&user_token="
                            + userToken;
                    String apiResult = e.a(apiURI);
                    JSONObject root = JSONObject.parseObject(apiResult);
                    resultMap.put("retcode", root.getIntValue("retcode"));

                    if (root != null && root.getIntValue("retcode") == 1) {
                        JSONObject dataData = root.getJSONObject("data");
                        resultMap.put("reply", dataData.getString("reply"));

                        for (JSONObject obj : (Iterable<JSONObject>) (Iterable) dataData.getJSONArray("subject_stat")){
                            Map item = new HashMap();
                            item.put("count",obj.getIntValue("count"));
                            item.put("unfinished_count",obj.getIntValue("unfinished_count"));
                            // Entries are keyed by subject, so if the server lists subject 3
                            // twice, the later entry overwrites the earlier one.
                            subjectData.put(obj.getIntValue("subject"), item);
                        }
                        // "subject_stat" is put only on retcode 1, so on failure the map may hold
                        // just retcode, or nothing after an exception.
                        resultMap.put("subject_stat",subjectData);
                    }
                }catch (Exception e){
                    listener.onError(-9);
                    // 上报时隐去用户token
                    String loggedURI = apiURI.replace("user_token=" + userToken, "user_token=***");
                    // With no CoreApplication parameter, the report uses the inherited mContext
                    // and mUserUtils for the context and user id.
                    MobclickAgent.reportError(mContext,
                        "problemSubjectStat api exception, the apiURI is [" + loggedURI +
                                ", userId is [" + mUserUtils.getUserId() + "]\n" + Log.getStackTraceString(e));
                }finally {
                    listener.onComplete(resultMap);
                }
            }
        }));
    }

    // 更改题本备注
    public void problemChangeMemo(Executor executor, final g listener, final String userToken,
                                  final Long pid, final String memo, final CoreApplication coreApp)
    {
        executor.execute((new Runnable() {
            @Override
            public void run() {
                listener.onStart();
                // Parameters are built before the try, so the memo and pid strings exist even when
                // the request fails.
                Map<String, String> params = new HashMap<String, String>();
                Map newSession = new HashMap();
                params.put("user_token", String.valueOf(userToken));
                params.put("pid", String.valueOf(pid));
                params.put("memo", memo);
                String apiURI = "";
                try {
                    apiURI = "https://studyapp.example/api/app/student/update_problem_memo/";
                    // The two-argument e.a sends the parameter map with the URL; only retcode is
                    // taken from the reply, so the listener cannot see a server message.
                    String session = e.a(apiURI, params);
                    JSONObject _root = JSON.parseObject(session);
                    int retcode = _root.getIntValue("retcode");
                    newSession.put("retcode", retcode);
                } catch (Exception e) {
                    listener.onError(-9);
                    MobclickAgent.reportError(coreApp,
                        "problemChangeMemo api exception, the apiURI is [" + apiURI +
                                ", userId is [" + coreApp.userId + "]\n" + Log.getStackTraceString(e));
                } finally {
                    listener.onComplete(newSession);
                }
            }
        }));
    }
}
