package im.dayi.app.student.module.msg;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.anchorer.lib.util.Logger;
import com.minevia.android.common.util.IMUtils;

import im.dayi.app.library.utils.Toaster;
import im.dayi.app.library.view.ProgressDialogs;
import im.dayi.app.student.R;
import im.dayi.app.student.base.BaseActivity;
import im.dayi.app.student.module.im.TeacherInfoActivity;

import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.ConversationFragment;

/**
 * Chat Activity
 */
public class ChatActivity extends BaseActivity implements View.OnClickListener, IMUtils.ConnectionListener {

    private String targetId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat);

        initTitleBarWithIcon();

        // The conversation can be built only once the RongIM client exists; otherwise this waits
        // for onConnectSuccess, which calls initConversation.
        if (RongIM.getInstance() != null && RongIM.getInstance().getRongIMClient() != null) {
            initConversation();
        } else {
            Logger.d("DYJ", "ChatActivity onCreate: reconnect RongIM.");
            // reconnect here and wait.
            ProgressDialogs.showProgressDialog(this, true, "正在连接");
            IMUtils.connectRongIMServer(this);
        }
    }

    private void initConversation() {
        Intent intent = getIntent();
        Uri uri = getIntent().getData();
        if (uri != null) {
            // On the customer-service path targetId stays null and no title-bar icon listener is
            // set.
            if (intent.getData().toString().contains("customer_service")) {
                // Set title for customer contact.
                showTitle("客服咨询");
            } else {
                // Set title for student chat
                targetId = uri.getQueryParameter("targetId");
                // Title fallback order: the stored user name, then the "title" query parameter,
                // then the raw targetId.
                String targetName = IMUtils.getUserInfo(targetId).getName();
                String title;
                if (TextUtils.isEmpty(targetName)) {
                    String titleStr = uri.getQueryParameter("title");
                    if (!TextUtils.isEmpty(titleStr)) {
                        title = buildChatTitle(titleStr);
                    } else {
                        title = buildChatTitle(targetId);
                    }
                } else {
                    title = buildChatTitle(targetName);
                }
                setupTitleBarWithIcon(title, true, R.drawable.im_btn_user, this);
            }
        }

        // Set fragment.
        ConversationFragment conversationFragment = (ConversationFragment) getSupportFragmentManager().findFragmentById(R.id.chat_fragment);
        // The fragment receives the Uri even when it is null.
        conversationFragment.setUri(uri);
    }

    private String buildChatTitle(String targetName) {
        // For a name "A" this gives "与A老师聊天中".
        return "与" + targetName + "老师聊天中";
    }

    /**
     * Both failure callbacks hide the dialog first and show a generic message when no reason is
     * given.
     */
    @Override
    public void onGetTokenFail(String errorMsg) {
        ProgressDialogs.hideProgressDialog();
        if (TextUtils.isEmpty(errorMsg)) {
            Toaster.show("连接失败，请稍后再试...");
        } else {
            Toaster.show("连接失败：" + errorMsg);
        }
    }

    @Override
    public void onConnectSuccess() {
        ProgressDialogs.hideProgressDialog();
        Logger.d("DYJ", "ChatActivity Connect Success.");
        initConversation();
    }

    @Override
    public void onConnectFail(String reason) {
        ProgressDialogs.hideProgressDialog();
        if (TextUtils.isEmpty(reason)) {
            Toaster.show("连接失败，请稍后再试...");
        } else {
            Toaster.show("连接失败：" + reason);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.public_ab_icon_menu:
                // Enter Teacher Info Activity
                int teacherId = IMUtils.resolveTeacherId(targetId);
                // Only a positive id opens the teacher page; any other result is ignored.
                if (teacherId > 0) {
                    TeacherInfoActivity.gotoTeacherInfoActivity(this, teacherId);
                }
                break;
        }
    }
}
