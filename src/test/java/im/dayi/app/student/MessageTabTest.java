/*
 * Robolectric tests for the messages tab and its notification list, chat, web pages and the push
 * and network receivers, run against the in-process backend. Each test starts from the student
 * seeded by MeTabTest.login(). Notifications are read back from the backend as "id:flag" strings,
 * where 0 marks unread and 1 read, so a test can check what a click changed there. Pushes are sent
 * as broadcasts with the action code and payload extras the receiver reads, and what it posts on
 * the EventBus is gathered by the Events subscriber. Lists are inspected through their adapters,
 * and screens started by clicks are built from the intents nextStarted() returns.
 */
package im.dayi.app.student;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import backend.BackendServer;
import backend.Student;
import de.greenrobot.event.EventBus;
import im.dayi.app.student.manager.params.AppEvent;
import im.dayi.app.student.manager.params.QuestionRequest;
import im.dayi.app.student.manager.params.SessionState;
import im.dayi.app.student.manager.prefs.UserPrefs;
import im.dayi.app.student.module.im.TeacherInfoActivity;
import im.dayi.app.student.module.main.MainFrameActivity;
import im.dayi.app.student.module.msg.ChatActivity;
import im.dayi.app.student.module.msg.ChatListActivity;
import im.dayi.app.student.module.msg.MessageFragment;
import im.dayi.app.student.module.msg.NotificationDetailActivity;
import im.dayi.app.student.module.msg.notification.NotificationListActivity;
import im.dayi.app.student.module.user.account.LoginFragment;
import im.dayi.app.student.module.question.detail.QuestionDetailActivity;
import im.dayi.app.student.module.web.WebActivity;

import static im.dayi.app.student.LauncherChainTest.collectTexts;
import static im.dayi.app.student.LauncherChainTest.idle;
import static im.dayi.app.student.LauncherChainTest.latestPopupText;
import static im.dayi.app.student.LauncherChainTest.listAdapter;
import static im.dayi.app.student.LauncherChainTest.listRows;
import static im.dayi.app.student.LauncherChainTest.nextStarted;
import static im.dayi.app.student.LauncherChainTest.waitUntil;
import static im.dayi.app.student.MeTabTest.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The messages tab: unread badges, notifications (open, mark read, delete), IM chat through the
 * RongCloud stand-in, the web pages, the push receiver and the network receiver.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageTabTest {


    @Before
    public void startBackend() {
        BackendServer.start();
        BackendServer.reset();
        // The debug flag is cleared before each test so the chat test can show that connecting
        // sets it again.
        CoreApplication.debugEnabled = false;
    }

    @Test
    public void loggedOutTabShowsLoginAndLoggedInShowsTheServersUnreadCount() {
        MainFrameActivity main = openMessageTab();
        assertEquals(View.VISIBLE, main.findViewById(R.id.msg_empty_layout).getVisibility());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.msg_empty_layout) instanceof LoginFragment);

        Student student = login();
        BackendServer.addNotification(student.id, 3, 101, 0, "老师关注了你");
        int read = BackendServer.addNotification(student.id, 3, 102, 0, "老师回答了你的问题");
        BackendServer.addNotification(student.id, 3, 103, 0, "课程已更新");
        // The last notification belongs to another student and must not be listed, which leaves
        // three rows.
        BackendServer.addNotification(student.id + 1, 3, 101, 0, "别人的通知");
        Activity list = openList(main);
        waitUntil(() -> listRows(list, R.id.msg_list_frame) == 3);
        // the read notification is marked on the server, as opening it does
        row(list, 1).performClick();
        waitUntil(() -> BackendServer.notifications(student.id).contains(read + ":1"));

        // AppEvent(1) makes the tab reload its counts: two of the student's three notifications
        // are still unread, so the badge reads 2, and with no chats the chat badge stays hidden.
        EventBus.getDefault().post(new AppEvent(1));
        TextView badge = (TextView) main.findViewById(R.id.msg_notification_new);
        waitUntil(() -> badge.getVisibility() == View.VISIBLE);
        assertEquals("2", badge.getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.msg_content_layout).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.msg_chat_new).getVisibility());
    }

    @Test
    public void notificationsOpenTheirScreenAndAreMarkedReadOnTheServer() {
        Student student = login();
        // Type 2 opens a detail screen, while type 3 is only marked read; row 0 is the newer, type
        // 3 one.
        BackendServer.addNotification(student.id, 2, 101, 0, "欢迎使用");
        int web = BackendServer.addNotification(student.id, 3, 102, 0, "只标为已读");
        Activity list = openList(openMessageTab());
        waitUntil(() -> listRows(list, R.id.msg_list_frame) == 2);

        row(list, 0).performClick();
        waitUntil(() -> BackendServer.notifications(student.id).contains(web + ":1"));
        // Marking that row read starts no screen at all.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        row(list, 1).performClick();
        Intent detail = nextStarted();
        assertEquals(NotificationDetailActivity.class.getName(), detail.getComponent().getClassName());
        // web - 1 is the id of the notification added just before it; the wait holds until that
        // one is no longer unread on the backend.
        waitUntil(() -> !BackendServer.notifications(student.id).contains((web - 1) + ":0"));
        Activity page = Robolectric.buildActivity(NotificationDetailActivity.class, detail).setup().get();
        // The detail title shows the name the backend has for sender 101, and the content shows
        // the notification's text.
        assertEquals("王建华", ((TextView) page.findViewById(R.id.msg_noti_detail_title)).getText().toString());
        assertEquals("欢迎使用", ((TextView) page.findViewById(R.id.msg_noti_detail_content)).getText().toString());
    }

    @Test
    public void editModeMarksTheSelectedReadAndDeletesAfterConfirming() {
        Student student = login();
        int first = BackendServer.addNotification(student.id, 3, 101, 0, "一");
        int second = BackendServer.addNotification(student.id, 3, 102, 0, "二");
        int third = BackendServer.addNotification(student.id, 3, 103, 0, "三");
        Activity list = openList(openMessageTab());
        waitUntil(() -> listRows(list, R.id.msg_list_frame) == 3);

        list.findViewById(R.id.msg_list_ab_edit).performClick();
        assertEquals(View.VISIBLE, list.findViewById(R.id.msg_list_ab_ope_layout).getVisibility());
        View delete = list.findViewById(R.id.msg_list_btn_delete);
        // With nothing selected, delete changes nothing on the backend.
        delete.performClick();
        assertEquals(Arrays.asList(first + ":0", second + ":0", third + ":0"), BackendServer.notifications(student.id));

        row(list, 2).performClick(); // 一
        // Marking read also leaves edit mode, which is why the normal action bar is visible again.
        list.findViewById(R.id.msg_list_btn_read).performClick();
        waitUntil(() -> BackendServer.notifications(student.id).contains(first + ":1"));
        assertEquals(View.VISIBLE, list.findViewById(R.id.msg_list_ab_normal_layout).getVisibility());

        list.findViewById(R.id.msg_list_ab_edit).performClick();
        row(list, 2).performClick(); // 一, read: deleted at once
        delete.performClick();
        waitUntil(() -> BackendServer.notifications(student.id).equals(Arrays.asList(second + ":0", third + ":0")));
        waitUntil(() -> listRows(list, R.id.msg_list_frame) == 2);

        list.findViewById(R.id.msg_list_ab_edit).performClick();
        list.findViewById(R.id.msg_list_ab_selectall).performClick();
        // Once all rows are selected, the select-all button switches to its cancel label.
        assertEquals("取消全选", ((TextView) list.findViewById(R.id.msg_list_ab_selectall)).getText().toString());
        delete.performClick(); // unread among them: asks first
        assertTrue(latestPopupText().contains("所选消息有未读消息，确定要删除吗？"));
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.pop_general_dialog_btn_right).performClick();
        waitUntil(() -> BackendServer.notifications(student.id).isEmpty());
    }

    @Test
    public void chatConnectsWithTheServersTokenAndOpensTheConversations() {
        Student student = login();
        MainFrameActivity main = openMessageTab();
        main.findViewById(R.id.msg_chat_layout).performClick();
        Intent conversations = nextStarted();
        // The chat entry starts an intent by a custom-scheme URI, which is only resolved here
        // against the manifest, to ChatListActivity.
        assertEquals(Uri.parse("rong://im.dayi.app.student/conversationlist"), conversations.getData());
        assertEquals(ChatListActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(conversations, 0).activityInfo.name);
        // Opening the chat has stored the IM token the backend issued for this student.
        assertEquals(student.imToken, UserPrefs.getInstance().getUserImToken());
        assertTrue(CoreApplication.debugEnabled);
    }

    @Test
    public void chatShowsItsTeacherWhoCanBeBlockedAndUnblocked() {
        login();
        Intent chat = new Intent(Intent.ACTION_VIEW,
                Uri.parse("rong://im.dayi.app.student/conversation/private?targetId=teacher_101&title=王老师"));
        assertEquals(ChatActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(chat, 0).activityInfo.name);
        Activity page = Robolectric.buildActivity(ChatActivity.class, chat).setup().get();
        waitUntil(() -> "与王老师老师聊天中".equals(title(page)));

        // The icon menu opens the teacher's info screen, which loads the teacher's name and
        // school.
        page.findViewById(R.id.public_ab_icon_menu).performClick();
        Intent info = nextStarted();
        Activity teacher = Robolectric.buildActivity(TeacherInfoActivity.class, info).setup().get();
        TextView name = (TextView) teacher.findViewById(R.id.im_user_name);
        waitUntil(() -> "王建华".equals(name.getText().toString()));
        assertEquals("北京师范大学", ((TextView) teacher.findViewById(R.id.im_user_school)).getText().toString());

        ImageView block = (ImageView) teacher.findViewById(R.id.im_user_block_status);
        // Each tap toggles the block state, and the icon is awaited because the change completes
        // asynchronously; two taps leave the teacher unblocked.
        block.performClick();
        waitUntil(() -> shadowOf(block.getDrawable()).getCreatedFromResId() == R.drawable.im_switch_on);
        block.performClick();
        waitUntil(() -> shadowOf(block.getDrawable()).getCreatedFromResId() == R.drawable.im_switch_off);

        // the teacher's name is kept for the next chat's title
        Activity again = Robolectric.buildActivity(ChatActivity.class, chat).setup().get();
        waitUntil(() -> "与王建华老师聊天中".equals(title(again)));
    }

    @Test
    public void customerServiceAndSystemMessagesOpenTheirWebPages() {
        Student student = login();
        BackendServer.addServiceMessage(student.id);
        // Two service messages and one system message give badges of 2 and 1.
        BackendServer.addServiceMessage(student.id);
        BackendServer.addSystemMessage("寒假作业辅导开始了");
        MainFrameActivity main = openMessageTab();
        TextView service = (TextView) main.findViewById(R.id.msg_service_new);
        waitUntil(() -> service.getVisibility() == View.VISIBLE);
        assertEquals("2", service.getText().toString());
        assertEquals("1", ((TextView) main.findViewById(R.id.msg_system_new)).getText().toString());
        main.findViewById(R.id.msg_service_layout).performClick();
        Intent page = nextStarted();
        assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
        // toUri(0) writes the intent with its extras, so the page names can be searched for in the
        // URL extra.
        assertTrue(page.toUri(0).contains("stu_chat"));
        // the chat page tells the server while the student is in it
        ActivityController<WebActivity> chat = Robolectric.buildActivity(WebActivity.class, page).setup();
        waitUntil(() -> student.inServiceChat);
        // Pausing the page is enough to clear the flag; the page need not be destroyed.
        chat.pause();
        waitUntil(() -> !student.inServiceChat);
        main.findViewById(R.id.msg_system_layout).performClick();
        assertTrue(nextStarted().toUri(0).contains("sys_notify"));
    }

    @Test
    public void pushUploadsTheClientIdAndTurnsPayloadsIntoEventsAndNotifications() {
        Student student = login();
        Context app = RuntimeEnvironment.getApplication();
        // Action code 10002 carries the client id, which the receiver uploads for the logged-in
        // student.
        Intent cid = new Intent("com.igexin.sdk.action.YOUR_GETUI_APP_ID").putExtra("action", 10002).putExtra("clientid", "cid-42");
        app.sendBroadcast(cid);
        waitUntil(() -> "cid-42".equals(student.pushToken));

        Events events = new Events();
        // Events is registered only around the pushes and unregistered in finally, so it cannot
        // collect posts from later tests.
        EventBus.getDefault().register(events);
        try {
            // Type 1 posts a question request with the sqid and shows a notification; type 12
            // posts a session state whose reason is the content.
            push("{\"type\":1,\"title\":\"有新回答\",\"content\":\"老师回答了你的问题\",\"data\":{\"sqid\":55}}");
            push("{\"type\":12,\"content\":\"老师正忙\",\"data\":{}}");
            // This type 20 push carries is_login 2 and is expected to show nothing to a logged-in
            // student, unlike the next one with a URL.
            push("{\"type\":20,\"is_login\":2,\"title\":\"登录有礼\",\"content\":\"仅未登录可见\",\"data\":{}}");
            push("{\"type\":20,\"title\":\"寒假班\",\"content\":\"寒假班开始报名\",\"data\":{\"url\":\"http://app.example/winter/\",\"title\":\"寒假班\"}}");
        } finally {
            EventBus.getDefault().unregister(events);
        }
        assertEquals(Collections.singletonList(55), events.questions);
        assertEquals(Collections.singletonList("3:老师正忙"), events.sessions);

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        // The two shown are the question notification and the one with the URL.
        assertEquals(2, shown.size());
        // tapped, each opens the main frame on the messages tab and its own screen over it
        MainFrameActivity main = tap(shadowOf(manager).getNotification(55));
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_frame_content) instanceof MessageFragment);
        Intent question = nextStarted();
        assertEquals(QuestionDetailActivity.class.getName(), question.getComponent().getClassName());
        assertEquals(55, question.getIntExtra(QuestionDetailActivity.EXTRA_QUESTION_ID, 0));
        // The other notification is whichever of the two shown is not the question one.
        tap(shown.get(shown.get(0) == shadowOf(manager).getNotification(55) ? 1 : 0));
        Intent page = nextStarted();
        assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://app.example/winter/", page.getStringExtra(WebActivity.EXTRA_URL));
    }

    private static MainFrameActivity tap(Notification notification) {
        // The content intent keeps a stack of intents, and the last one is the activity brought to
        // the front, which must be the main frame.
        Intent[] opens = shadowOf(notification.contentIntent).getSavedIntents();
        Intent open = opens[opens.length - 1];
        assertEquals(MainFrameActivity.class.getName(), open.getComponent().getClassName());
        // Built from that intent, the main frame switches to the messages tab and starts the
        // target screen, which idle() lets happen.
        MainFrameActivity main = Robolectric.buildActivity(MainFrameActivity.class, open).setup().get();
        idle();
        return main;
    }

    @Test
    public void losingTheConnectionShowsAToast() {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network stands for no connection; the broadcast makes the network receiver
        // check it and show the toast.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertEquals("当前没有网络", ShadowToast.getTextOfLatestToast());
    }

    // ---------------------------------------------------------------------------------------------

    /** Collects what the push receiver posts. */
    public static class Events {
        /**
         * Question ids from QuestionRequest events, in the order they were posted.
         */
        final List<Integer> questions = new ArrayList<>();
        final List<String> sessions = new ArrayList<>();

        /**
         * This EventBus finds subscribers by the public onEvent methods and their parameter types,
         * so renaming these methods would drop the events.
         */
        public void onEvent(QuestionRequest request) {
            questions.add(request.getQuestionId());
        }

        public void onEvent(SessionState state) {
            // Each session state is recorded as type, a colon and reason, so the type 12 push
            // yields "3:" followed by its content.
            sessions.add(state.getType() + ":" + state.getReason());
        }
    }

    /**
     * Action code 10001 carries the payload as bytes, and idle() runs what the receiver posts to
     * the main thread.
     */
    static void push(String payload) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.igexin.sdk.action.YOUR_GETUI_APP_ID")
                .putExtra("action", 10001).putExtra("payload", payload.getBytes()));
        idle();
    }

    static MainFrameActivity openMessageTab() {
        MainFrameActivity main = Robolectric.buildActivity(MainFrameActivity.class).setup().get();
        // setup() brings the frame to resumed before the messages tab is selected, and idle() lets
        // its fragment be shown.
        main.findViewById(R.id.main_tab_msg).performClick();
        idle();
        return main;
    }

    /** Taps the notifications row of the tab and opens the screen it starts. */
    static Activity openList(Activity main) {
        // The notifications row starts the list screen, which is built from that same intent.
        main.findViewById(R.id.msg_notification_layout).performClick();
        Intent intent = nextStarted();
        assertEquals(NotificationListActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(NotificationListActivity.class, intent).setup().get();
    }



    /** The row as the list shows it now; its clicks go to the adapter's listeners. */
    static View row(Activity list, int position) {
        return listAdapter(list, R.id.msg_list_frame).getView(position, null, null);
    }

    private static String title(Activity page) {
        StringBuilder texts = new StringBuilder();
        // The title view may hold several text views, so all their texts are joined and trimmed.
        collectTexts(page.findViewById(R.id.public_ab_icon_title), texts);
        return texts.toString().trim();
    }
}
