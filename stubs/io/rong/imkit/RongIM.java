// Stand-in for the RongCloud IM kit entry point, old 2.x API (not served by any registry): init
// and connect succeed locally and their callbacks run; no message is ever delivered, so the
// listeners and providers the app registers are never called back.
package io.rong.imkit;

import android.content.Context;
import android.view.View;

import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imkit.widget.provider.InputProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

public class RongIM {
    private static RongIM instance;

    public interface UserInfoProvider {
        UserInfo getUserInfo(String userId);
    }

    public interface ConversationBehaviorListener {
        boolean onUserPortraitClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo);

        boolean onUserPortraitLongClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo);

        boolean onMessageClick(Context context, View view, Message message);

        boolean onMessageLinkClick(Context context, String url);

        boolean onMessageLongClick(Context context, View view, Message message);
    }

    private RongIM() {
    }

    public static void init(Context context) {
        RongContext.init(context);
        instance = new RongIM();
    }

    /**
     * Null until init has run.
     */
    public static RongIM getInstance() {
        return instance;
    }

    public static void connect(String token, RongIMClient.ConnectCallback callback) {
        RongIMClient.connect(token, callback);
    }

    /**
     * Null until a connect has succeeded.
     */
    public RongIMClient getRongIMClient() {
        return RongIMClient.getInstance();
    }

    public static void resetInputExtensionProvider(Conversation.ConversationType conversationType,
                                                   InputProvider.ExtendProvider[] providers) {
    }

    public static void setUserInfoProvider(UserInfoProvider provider, boolean isCacheUserInfo) {
    }

    public static void setConversationBehaviorListener(ConversationBehaviorListener listener) {
    }

    public static void setOnReceivePushMessageListener(RongIMClient.OnReceivePushMessageListener listener) {
    }

    public static void registerMessageType(Class<? extends MessageContent> messageContentClass) {
    }

    public static void registerMessageTemplate(IContainerItemProvider.MessageProvider<?> provider) {
    }
}
