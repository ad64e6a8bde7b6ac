/*
 * Shows a teacher's profile for a private chat and lets the student turn blocking of that teacher
 * in the IM blacklist on or off. onCreate builds the views, and loadTeacherInfo seeds a
 * TeacherModel with the id from the launching Intent, queries the blacklist status and asks
 * appServices for the full profile. The profile comes back through the Handler as MSG_LOAD_SUCCESS
 * or MSG_LOAD_FAIL. Blacklist changes go through the RongIM client and report back on the same
 * Handler. The shared teacher and inBlacklist fields steer every blacklist call: teacher supplies
 * the IM id and inBlacklist picks add or remove.
 */
package im.dayi.app.student.module.im;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.minevia.android.common.util.IMUtils;
import com.minevia.android.common.util.ImageUtils;

import im.dayi.app.library.view.ProgressDialogs;
import im.dayi.app.student.CoreApplication;
import im.dayi.app.student.R;
import im.dayi.app.student.base.BaseActivity;
import im.dayi.app.student.model.ChatUserInfo;
import im.dayi.app.student.model.TeacherModel;
import im.dayi.app.student.module.question.detail.PicViewActivity;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

/**
 * 私聊设置页面
 *
 */
public class TeacherInfoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extra key for the teacher id, written by gotoTeacherInfoActivity and read in
     * loadTeacherInfo, where it defaults to 0 when absent.
     */
    private static final String EXTRA_TEACHER_ID = "TeacherId";

    private TeacherModel teacher;
    /**
     * Last blacklist state reported by the IM client; it starts false, so until a status query
     * succeeds, a tap on the switch adds the teacher.
     */
    private boolean inBlacklist;

    private ImageView avatarView;
    private TextView nameView, answerNumView, homelandView, schoolView, majorView;
    private ImageView blockStatusView;
    private Button sendMsgButton;

    private ImageLoader imageLoader;
    private DisplayImageOptions displayOptions;

    /**
     * Result codes handed to appServices and posted by the IM callbacks; handleMessage dispatches
     * on them.
     */
    private final int MSG_LOAD_SUCCESS = 4;
    private final int MSG_LOAD_FAIL = 5;
    private final int MSG_BLACKLIST_SUCCESS = 6;
    private final int MSG_BLACKLIST_FAIL = 7;

    /**
     * Routes results posted by appServices and the IM callbacks into handleMessage on the thread
     * that created the activity, where the views may be touched.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            return TeacherInfoActivity.this.handleMessage(msg);
        }
    });

    private boolean handleMessage(Message msg) {
        // Every result hides whatever progress dialog is showing, even for codes that fall to
        // default.
        ProgressDialogs.hideProgressDialog();
        switch (msg.what) {
            case MSG_LOAD_SUCCESS:
                // The loaded model replaces the placeholder that carried only the id.
                teacher = (TeacherModel) msg.obj;
                showTeacherInfo();
                break;
            case MSG_LOAD_FAIL:
                showMessageToast(msg, "获取信息失败");
                break;

            case MSG_BLACKLIST_SUCCESS:
                refreshBlacklistStatus();
                break;
            case MSG_BLACKLIST_FAIL:
                showMessageToast(msg, "黑名单操作失败");
                break;

            default:
                break;
        }

        // Returning false lets the Handler also call its own handleMessage, which does nothing for
        // a plain Handler.
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_user_info);

        imageLoader = ImageLoader.getInstance();
        displayOptions = ImageUtils.getDisplayImageOptions(R.drawable.default_user_image, 120);

        // Views must exist before loadTeacherInfo, because the blacklist status callback writes to
        // blockStatusView.
        initViews();
        loadTeacherInfo();
    }

    private void initViews() {
        initTitleBar();
        showTitle("聊天设置");

        avatarView = (ImageView) findViewById(R.id.im_user_avatar);
        nameView = (TextView) findViewById(R.id.im_user_name);
        answerNumView = (TextView) findViewById(R.id.im_user_answer_num);
        homelandView = (TextView) findViewById(R.id.im_user_homeland);
        schoolView = (TextView) findViewById(R.id.im_user_school);
        majorView = (TextView) findViewById(R.id.im_user_major);
        blockStatusView = (ImageView) findViewById(R.id.im_user_block_status);
        sendMsgButton = (Button) findViewById(R.id.im_send_msg);

        avatarView.setOnClickListener(this);
        blockStatusView.setOnClickListener(this);
        sendMsgButton.setOnClickListener(this);
    }

    private void loadTeacherInfo() {
        // A placeholder model holding just the id lets refreshBlacklistStatus build the IM id
        // before the profile arrives.
        teacher = new TeacherModel();
        teacher.setId(getIntent().getIntExtra(EXTRA_TEACHER_ID, 0));

        refreshBlacklistStatus();

        // The dialog stays up until handleMessage hides it when either load code arrives.
        ProgressDialogs.showProgressDialog(this, false, "获取数据");
        CoreApplication.appServices.getTeacherInfo(
                teacher.getId(), handler, MSG_LOAD_SUCCESS, MSG_LOAD_FAIL);
    }

    private void showTeacherInfo() {
        if (teacher != null) {
            // Caches the name and portrait under the teacher's IM id through IMUtils before
            // filling the views.
            ChatUserInfo userInfo = new ChatUserInfo(IMUtils.generateIMTeacherId(
                    teacher.getId()));
            userInfo.setName(teacher.getName());
            userInfo.setPortrait(teacher.getPortrait());
            IMUtils.cacheUserInfo(userInfo);

            imageLoader.displayImage(teacher.getPortrait(), avatarView, displayOptions);
            nameView.setText(teacher.getName());
            answerNumView.setText("答题数：" + teacher.getAnswerCount());
            homelandView.setText(teacher.getHometown());
            schoolView.setText(teacher.getCollege());
            majorView.setText(teacher.getMajor());
        }
    }

    private void refreshBlacklistStatus() {
        // ConnectionStatusListener sets debugEnabled true on CONNECTED and false on disconnect
        // states. The status is queried only when the flag is true. Otherwise a connection is
        // started with no listener, and the switch keeps its current image.
        if (CoreApplication.debugEnabled) {
            RongIM.getInstance().getRongIMClient().getBlacklistStatus(
                    IMUtils.generateIMTeacherId(teacher.getId()),
                    new RongIMClient.ResultCallback<RongIMClient.BlacklistStatus>() {

                        @Override
                        public void onSuccess(RongIMClient.BlacklistStatus status) {
                            // Any status other than IN_BLACK_LIST counts as not blocked, and the
                            // switch image follows inBlacklist.
                            inBlacklist = status == RongIMClient.BlacklistStatus.IN_BLACK_LIST;
                            blockStatusView.setImageResource(inBlacklist ? R.drawable.im_switch_on
                                    : R.drawable.im_switch_off);
                        }

                        // On error, both inBlacklist and the switch image keep their previous
                        // values.
                        @Override
                        public void onError(RongIMClient.ErrorCode errorCode) {
                        }

                    });
        } else {
            IMUtils.connectRongIMServer(null);
        }
    }

    private void toggleBlacklist() {
        // handleMessage hides this dialog when a blacklist success or failure code arrives.
        ProgressDialogs.showProgressDialog(this, true, "正在操作");

        if (CoreApplication.debugEnabled) {
            updateBlacklist();
        } else {
            // When not connected, it connects first and runs updateBlacklist only from
            // onConnectSuccess. Both failure paths post MSG_BLACKLIST_FAIL with the server message
            // in brackets.
            IMUtils.connectRongIMServer(new IMUtils.ConnectionListener() {

                @Override
                public void onGetTokenFail(String message) {
                    sendHandlerMessage(handler, MSG_BLACKLIST_FAIL, "连接融云服务器失败["
                            + message + "]");
                }

                @Override
                public void onConnectSuccess() {
                    updateBlacklist();
                }

                @Override
                public void onConnectFail(String message) {
                    sendHandlerMessage(handler, MSG_BLACKLIST_FAIL, "连接融云服务器失败["
                            + message + "]");
                }

            });
        }
    }

    private void updateBlacklist() {
        // inBlacklist decides the direction: a blocked teacher is removed and any other teacher is
        // added. Both calls share blacklistCallback.
        if (inBlacklist) {
            RongIM.getInstance().getRongIMClient().removeFromBlacklist(
                    IMUtils.generateIMTeacherId(teacher.getId()), blacklistCallback);
        } else {
            RongIM.getInstance().getRongIMClient().addToBlacklist(
                    IMUtils.generateIMTeacherId(teacher.getId()), blacklistCallback);
        }
    }

    /**
     * Success does not flip inBlacklist here. MSG_BLACKLIST_SUCCESS leads to
     * refreshBlacklistStatus, which reads the new state back from the IM client.
     */
    private RongIMClient.OperationCallback blacklistCallback = new RongIMClient.OperationCallback() {

        @Override
        public void onSuccess() {
            sendEmptyHandlerMessage(handler, MSG_BLACKLIST_SUCCESS);
        }

        @Override
        public void onError(RongIMClient.ErrorCode errorCode) {
            // The error code's text travels as the message object to showMessageToast.
            sendHandlerMessage(handler, MSG_BLACKLIST_FAIL, errorCode.toString());
        }

    };

    /**
     * Does nothing when activity is null; otherwise it starts this screen with teacherId stored
     * under EXTRA_TEACHER_ID.
     */
    public static void gotoTeacherInfoActivity(Activity activity, int teacherId) {
        if (activity != null) {
            Intent intent = new Intent(activity, TeacherInfoActivity.class);
            intent.putExtra(EXTRA_TEACHER_ID, teacherId);

            activity.startActivity(intent);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.im_user_avatar:
                openAvatar();
                break;
            case R.id.im_user_block_status:
                toggleBlacklist();
                break;
            case R.id.im_send_msg:
                // The send button only closes this screen, returning to whatever launched it.
                finish();
                break;

            default:
                break;
        }
    }

    /**
     * 查看老师头像
     */
    private void openAvatar() {
        // The picture viewer opens only when a non-empty portrait URL is present.
        if (teacher != null) {
            String pic = teacher.getPortrait();
            if (!TextUtils.isEmpty(pic)) {
                PicViewActivity.gotoPicViewActivity(this, pic);
            }
        }
    }

}
