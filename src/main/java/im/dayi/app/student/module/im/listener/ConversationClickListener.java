/*
 * Handles taps in the IM kit's chat views. A tap on a teacher's portrait opens the teacher detail
 * page, and a tap on an image message opens that image in SinglePicViewActivity. Every callback,
 * including the ones that do nothing, returns false.
 */
package im.dayi.app.student.module.im.listener;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.minevia.android.common.util.IMUtils;
import com.minevia.android.common.util.StringUtils;

import im.dayi.app.student.module.camera.SinglePicViewActivity;
import im.dayi.app.student.module.teacher.TeacherWebDetailActivity;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.message.ImageMessage;

public class ConversationClickListener implements RongIM.ConversationBehaviorListener {

    public ConversationClickListener() {
    }

    @Override
    public boolean onUserPortraitClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo) {
        // resolveTeacherId turns the IM user id back into a numeric teacher id. Navigation is
        // skipped for a non-positive id, an empty name or a context that is not an Activity.
        int teacherId = IMUtils.resolveTeacherId(userInfo.getUserId());
        String teacherName = userInfo.getName();
        if (teacherId > 0 && !StringUtils.isEmpty(teacherName) && context instanceof Activity) {
            // 只有是老师且有名字时，才跳转到老师信息
            TeacherWebDetailActivity.gotoTeacherDetailActivity((Activity) context, teacherId,
                    teacherName);
        }
        return false;
    }

    @Override
    public boolean onUserPortraitLongClick(Context context, Conversation.ConversationType conversationType,
                                           UserInfo userInfo) {
        return false;
    }

    @Override
    public boolean onMessageClick(Context context, View view, Message message) {
        // Only image messages are handled, and only when a remote URI is present; other messages
        // and images without one do nothing.
        if (message != null && message.getContent() instanceof ImageMessage) {
            ImageMessage imageMessage = (ImageMessage) message.getContent();
            if (imageMessage != null && imageMessage.getRemoteUri() != null) {
                // The remote URI's string form is passed as the picture address.
                SinglePicViewActivity.gotoPicViewActivity((Activity) context, imageMessage.getRemoteUri()
                        .toString());
            }
        }
        return false;
    }

    @Override
    public boolean onMessageLinkClick(Context context, String url) {
        return false;
    }

    @Override
    public boolean onMessageLongClick(Context context, View view, Message message) {
        return false;
    }

}
