/*
 * Handles deep links. It URL-decodes the intent's URI, parses everything after "scheme:" as JSON,
 * and dispatches on the scheme to open a screen, send a broadcast or start a chat, then finishes.
 * The chat path has two steps: openChat stores the target id and name in fields, then either
 * starts the conversation at once in debug mode or connects to the IM server. The connection
 * listener callbacks post to a Handler, which either launches the conversation or shows a failure
 * toast. loadScheme starts this activity for a given URL string.
 */
package im.dayi.app.student.module.scheme;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.anchorer.lib.util.Logger;
import com.minevia.android.common.util.ContextUtils;
import com.minevia.android.common.util.IMUtils;

import im.dayi.app.library.utils.JsonUtils;
import im.dayi.app.library.view.ProgressDialogs;
import im.dayi.app.student.CoreApplication;
import im.dayi.app.student.base.BaseActivity;
import im.dayi.app.student.model.ChatUserInfo;
import im.dayi.app.student.module.question.detail.QuestionDetailActivity;
import im.dayi.app.student.module.question.recommend.RecommendQuestionActivity;
import im.dayi.app.student.module.teacher.TeacherWebDetailActivity;
import im.dayi.app.student.module.user.account.RegisterActivity;
import im.dayi.app.student.module.web.WebActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class SchemeActivity extends BaseActivity implements IMUtils.ConnectionListener {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        Uri uri = intent.getData();
        if (uri == null) {
            Logger.e("DYJ", "SchemeActivity Data Null Exception");
            finish();
            return;
        }

        String scheme = uri.getScheme();
        Logger.d("DYJ", "SchemeActivity:: Scheme -- " + scheme);
        if (TextUtils.isEmpty(scheme)) {
            Logger.e("DYJ", "SchemeActivity Scheme Null Exception");
            finish();
            return;
        }

        String text = uri.toString();
        try {
            // If decoding fails, the raw string is kept. For example, dyques:%7B%22Qid%22%3A5%7D
            // decodes to dyques:{"Qid":5}.
            text = URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            Logger.e("DYJ", "SchemeActivity UnsupportedEncodingException", e);
        }

        // Skips the scheme and its colon, so the example above leaves {"Qid":5}. This assumes the
        // decoded text still starts with the scheme.
        String dataInfo = text.substring(scheme.length() + 1);
        Logger.d("DYJ", "SchemeActivity:: uriString -- " + text);
        Logger.d("DYJ", "SchemeActivity:: dataString -- " + dataInfo);
        JSONObject dataJson;
        try {
            dataJson = JsonUtils.toJSONObject(dataInfo);
        } catch (Exception e) {
            Logger.e("DYJ", "SchemeActivity Json Eception", e);
            finish();
            return;
        }

        // A payload that parses to null also ends the activity without dispatching.
        if (dataJson == null) {
            Logger.e("DYJ", "SchemeActivity Json Null Exception");
            finish();
            return;
        }

        // Schemes with no case here, such as login, share or pay, fall to default and only finish.
        switch (scheme) {
            case SchemeHelper.SCHEME_ASK_QUESTION:
                askSpecificTeacher(dataJson);
                break;
            case SchemeHelper.SCHEME_BIND_PHONE:
                openBindPhone();
                break;
            case SchemeHelper.SCHEME_PCHAT:
                openChat(dataJson);
                break;
            case SchemeHelper.SCHEME_QUESTION:
                openQuestionDetail(dataJson);
                break;
            case SchemeHelper.SCHEME_TEACHER:
                openTeacherDetail(dataJson);
                break;
            case SchemeHelper.SCHEME_WEBPAGE:
                openWebPage(dataJson);
                break;
            case SchemeHelper.SCHEME_WINNOW_QUESTION:
                openRecommendQuestions();
                break;
            default:
                break;
        }

        // Reached on every dispatch path; the started activity or the broadcast has already been
        // sent.
        finish();
    }

    private void openRecommendQuestions() {
        Intent intent = new Intent(ContextUtils.getContext(), RecommendQuestionActivity.class);
        startActivity(intent);
    }

    private void openQuestionDetail(JSONObject dataJson) {
        // A missing Qid gives 0 through fastjson's getIntValue.
        QuestionDetailActivity.gotoQuestionDetailActivity(this, dataJson.getIntValue("Qid"), false, 1);
    }

    private void openTeacherDetail(JSONObject dataJson) {
        // The teacher name comes from the TeacherName key, while the ask scheme uses Tname.
        TeacherWebDetailActivity.gotoTeacherDetailActivity(this, dataJson.getIntValue("Tid"), dataJson.getString("TeacherName"));
    }

    private void openWebPage(JSONObject dataJson) {
        WebActivity.gotoWebActivity(this, dataJson.getString("Url"), dataJson.getString("Title"));
    }

    private void askSpecificTeacher(JSONObject dataJson) {
        // The data goes out as a broadcast with no target component, so only receivers listening
        // for this action see it.
        int teacherId = dataJson.getIntValue("Tid");
        String teacherName = dataJson.getString("Tname");

        Intent intent = new Intent();
        intent.setAction("action_ask_for_specific_teacher");
        intent.putExtra("teacher_id", teacherId);
        intent.putExtra("teacher_name", teacherName);
        sendBroadcast(intent);
    }

    private void openBindPhone() {
        Intent intent = new Intent(this, RegisterActivity.class);
        intent.putExtra("type", "bindMobile");
        startActivity(intent);
    }

    private void openChat(JSONObject dataJson) {
        chatUserId = dataJson.getString("Cid");
        chatUserName = dataJson.getString("CName");

        // In debug builds the IM connection is skipped and the conversation opens directly.
        if (CoreApplication.debugEnabled) {
            startChatActivity();
        } else {
            ProgressDialogs.showProgressDialog(this, false, "初始化聊天");
            IMUtils.connectRongIMServer(this);
        }
    }

    /**
     * Written by openChat and read later by startChatActivity, possibly after the connection
     * callback.
     */
    private String chatUserId;

    private String chatUserName;

    private final int MSG_INIT_FAILED = 1;

    private final int MSG_CONNECTED = 2;

    /**
     * Created during construction on the main thread, so listener callbacks from any thread are
     * handled there.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_INIT_FAILED:
                    showMessageToast(msg, "初始化聊天失败");
                    break;
                case MSG_CONNECTED:
                    startChatActivity();
                    break;
            }
            // Returning false also lets the Handler's own handleMessage run after this callback.
            return false;
        }
    });

    private void startChatActivity() {
        final ChatUserInfo userInfo = new ChatUserInfo(chatUserId);
        userInfo.setName(chatUserName);
        //存储用户信息
        IMUtils.cacheUserInfo(userInfo);

        // The chat title is built from the name stored by openChat.
        String title = "和" + userInfo.getName() + "老师对话中";

        String join = "rong://im.dayi.app.student/conversation/private";

        // targetId and title are Uri-encoded so spaces or & in them cannot break the query. The
        // intent has only data, so Android resolves it to whatever activity handles this URI.
        join += "?targetId=" + Uri.encode(userInfo.getUserId()) + "&title=" + Uri.encode(title);


        Intent intent = new Intent();
        intent.setData(Uri.parse(join));
        startActivity(intent);
    }

    @Override
    public void onGetTokenFail(String message) {
        // A token failure and a connect failure produce the same failure message.
        sendHandlerMessage(handler, MSG_INIT_FAILED, message);
    }

    @Override
    public void onConnectSuccess() {
        handler.sendEmptyMessage(MSG_CONNECTED);
    }

    @Override
    public void onConnectFail(String message) {
        sendHandlerMessage(handler, MSG_INIT_FAILED, message);
    }

    /**
     * 启动一个默认的 SchemeActivity
     */
    public static void loadScheme(Activity activity, String url) {
        // A null activity is silently ignored.
        if (activity != null) {
            Intent intent = new Intent(activity, SchemeActivity.class);
            intent.setData(Uri.parse(url));
            activity.startActivity(intent);
        }
    }
}
