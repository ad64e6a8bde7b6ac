/*
 * Runs voice calls to a question's teacher from the question detail screen and checks each step
 * against BackendServer and AVChatHelper. Each test resets the backend and puts a new default
 * EventBus in place with only AVChatHelper registered. openDetail then opens the detail screen and
 * keeps its controller so that closeTheDetail can tear it down. A call is a tap on the floating
 * view, a confirm in the popup, and a wait for the backend question to gain a "call" key. accept
 * then pushes the teacher's answer and joins a second RtcEngine to the room named in that push,
 * and its onUserOffline feeds teacherHeard, so a test can count how often the student left the
 * channel.
 */
package im.dayi.app.student;

import static im.dayi.app.student.AskTest.popup;
import static im.dayi.app.student.LauncherChainTest.idle;
import static im.dayi.app.student.LauncherChainTest.latestPopupText;
import static im.dayi.app.student.LauncherChainTest.nextStarted;
import static im.dayi.app.student.LauncherChainTest.waitUntil;
import static im.dayi.app.student.MeTabTest.login;
import static im.dayi.app.student.MeTabTest.text;
import static im.dayi.app.student.MessageTabTest.push;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.minevia.android.common.avchat.AVChatHelper;
import com.minevia.android.common.util.FloatingWindowHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;
import backend.Student;
import de.greenrobot.event.EventBus;
import im.dayi.app.student.module.question.detail.QuestionDetailActivity;
import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;

/**
 * A voice call with the teacher of a question, from its detail screen's floating call button:
 * the check, the invite, the teacher's answer as a push, the call in the Agora stand-in's channel
 * with the teacher's own engine, its timer and heartbeat, the hang-up and the charge.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceCallTest {

    /**
     * Set only by openDetail; stays null if a test fails before opening the detail, which
     * closeTheDetail checks for.
     */
    private ActivityController<QuestionDetailActivity> controller;
    /**
     * Uids the teacher's engine saw go offline, one entry for each time the student's side leaves
     * the channel; an instance field, so each test starts with it empty.
     */
    private final List<Integer> teacherHeard = new ArrayList<>();

    @Before
    public void startBackendAndAFreshEventBus() throws Exception {
        BackendServer.start();
        // Reset after start, so each test sees the same backend data whatever earlier tests did.
        BackendServer.reset();
        // Earlier tests' apps left their call helpers on the static default bus: only this app's stays.
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        // Nulling the static field makes the next EventBus.getDefault() build a new bus, which is
        // where the helper is then registered.
        bus.set(null, null);
        // Without this registration, pushes and call events posted on the default bus would not
        // reach the call helper.
        EventBus.getDefault().register(AVChatHelper.getInstance());
    }

    @After
    public void closeTheDetail() {
        if (controller != null) {
            // Lifecycle steps run in this order so the screen goes through pause and stop before
            // it is destroyed.
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void aCallIsCheckedAcceptedTimedHiddenBroughtBackAndHungUpAndCharged() {
        Student student = login();
        // 10 coins at 2 coins a minute buys 10 / 2 = 5 minutes, which the offer popup states as 5
        // minutes 0 seconds.
        int sqid = answeredQuestion(student, 10);
        openDetail(sqid);
        View floating = FloatingWindowHelper.getInstance().getFloatingView();
        // The floating call button only counts as shown once it is attached to a window.
        assertTrue(floating.isAttachedToWindow());
        tap(floating);
        waitUntil(() -> latestPopupText().contains("本次通话最长5分0秒，每分钟2金币"));
        popup(R.id.public_pop_btn_right).performClick(); // 确定
        // The backend question gains a "call" key once the invite has been sent; the state view
        // then shows the calling text until the teacher answers.
        waitUntil(() -> BackendServer.questions(student.id).get(0).containsKey("call"));
        assertEquals("呼叫中...", popupText(R.id.avchat_state_view));

        RtcEngine teacher = accept(sqid);
        // After the answer the state view becomes an mm:ss timer; matching 00:01 to 00:09 proves
        // the timer has started ticking. The tests take state 2 as "in a call" and 0 as "no call".
        waitUntil(() -> popupText(R.id.avchat_state_view).matches("00:0[1-9]"));
        assertEquals(2, AVChatHelper.getInstance().getAVChatState());
        assertEquals("挂断", popupText(R.id.avchat_hang_up_view));

        // Hiding the call keeps the floating view attached, so a tap on it brings the call popup
        // back.
        popup(R.id.avchat_hide_btn).performClick();
        idle();
        assertTrue(floating.isAttachedToWindow());
        tap(floating); // back to the call
        waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        popup(R.id.avchat_hang_up_layout).performClick();
        // The toast only appears after hang-up has been processed, so the state, coin and channel
        // checks below wait on it.
        waitUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("通话已结束，通话"));
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().endsWith("扣除2金币"));
        // A call of a few seconds still costs 2 coins, one minute at the offered rate: 10 - 2 = 8.
        assertEquals(8, student.coins);
        assertEquals(0, AVChatHelper.getInstance().getAVChatState());
        assertEquals(1, teacherHeard.size()); // the student left the channel
        assertNull(BackendServer.questions(student.id).get(0).get("call"));
        // The teacher's engine is left last so that teacherHeard only records the student leaving.
        teacher.leaveChannel();
    }

    @Test
    public void aSecondCallEndsWhenTheTimeTheCoinsPayForIsUp() throws Exception {
        Student student = login();
        int sqid = answeredQuestion(student, 10);
        openDetail(sqid);
        // The first call uses the full 10 coins, is hung up at once, and costs 2 coins like the
        // call in the first test.
        RtcEngine teacher = call(student, sqid, "本次通话最长5分0秒");
        popup(R.id.avchat_hang_up_layout).performClick();
        waitUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("通话已结束，通话"));
        teacher.leaveChannel();
        Thread.sleep(1500); // the first call's timer has woken once more

        student.coins = 1; // 30 seconds
        // 1 coin at 2 coins a minute buys 30 seconds, so the offer reads 0 minutes 30 seconds.
        teacher = call(student, sqid, "本次通话最长0分30秒");
        // The heartbeat at 30 s of this call hears that no time is left, and the timer ends the call.
        for (int i = 0; i < 400 && AVChatHelper.getInstance().getAVChatState() == 2; i++) {
            // The main looper is idled on each pass so the timer and heartbeat callbacks run. The
            // loop is capped at 400 × 100 ms = 40 s and stops early once the state leaves 2.
            idle();
            Thread.sleep(100);
        }
        // The 30-second call costs the last coin, 1 → 0.
        waitUntil(() -> student.coins == 0);
        assertEquals(0, AVChatHelper.getInstance().getAVChatState());
        // One entry per call: the first hang-up and this timed-out end each took the student off
        // the channel.
        assertEquals(2, teacherHeard.size());
        teacher.leaveChannel();
    }

    @Test
    public void aCallTheCoinsCannotPayForIsRefusedAndADeclinedOrCancelledInviteEnds() {
        Student student = login();
        // With 0 coins, the tap shows the "cannot reach the teacher" popup instead of an offer,
        // and no call starts.
        int sqid = answeredQuestion(student, 0);
        openDetail(sqid);
        tap(FloatingWindowHelper.getInstance().getFloatingView());
        waitUntil(() -> latestPopupText().contains("暂时无法联系该老师"));
        popup(R.id.public_pop_btn_right).performClick(); // 我知道了
        assertEquals(0, AVChatHelper.getInstance().getAVChatState());

        student.coins = 10;
        tap(FloatingWindowHelper.getInstance().getFloatingView());
        waitUntil(() -> latestPopupText().contains("确定呼叫老师吗？"));
        popup(R.id.public_pop_btn_right).performClick();
        waitUntil(() -> BackendServer.questions(student.id).get(0).containsKey("call"));
        // A declined answer, pushed like an accepted one, ends the invite with a toast and brings
        // the state back to 0.
        push(BackendServer.answerCall(sqid, false));
        waitUntil(() -> "老师暂时无法接听，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, AVChatHelper.getInstance().getAVChatState());

        tap(FloatingWindowHelper.getInstance().getFloatingView());
        waitUntil(() -> latestPopupText().contains("确定呼叫老师吗？"));
        popup(R.id.public_pop_btn_right).performClick();
        waitUntil(() -> BackendServer.questions(student.id).get(0).containsKey("call"));
        // During the invite, the hang-up button cancels the call: the backend drops its "call" key
        // and no coins are charged, so 10 stay.
        popup(R.id.avchat_hang_up_layout).performClick(); // 取消
        waitUntil(() -> !BackendServer.questions(student.id).get(0).containsKey("call"));
        assertEquals(0, AVChatHelper.getInstance().getAVChatState());
        assertEquals(10, student.coins);
    }

    // ---------------------------------------------------------------------------------------------

    /** A maths question that teacher 101 answered, with the student's coins then at coins. */
    private static int answeredQuestion(Student student, int coins) {
        int sqid = BackendServer.addQuestion(student.id, 2, 2, "二次函数的顶点坐标怎么求？");
        // Teacher 101 is also the uid that accept joins the channel with.
        BackendServer.answer(sqid, 101, "用配方法化成顶点式。", null);
        student.coins = coins;
        return sqid;
    }

    private void openDetail(int sqid) {
        // The detail screen is started from a plain host activity, and nextStarted captures the
        // intent it sent, which then builds the real screen.
        QuestionDetailActivity.gotoQuestionDetailActivity(Robolectric.buildActivity(Activity.class).setup().get(), sqid, false, 1);
        Intent intent = nextStarted();
        controller = Robolectric.buildActivity(QuestionDetailActivity.class, intent).setup();
        QuestionDetailActivity detail = controller.get();
        // A title containing "Q" marks the question as loaded, so the floating button is in place
        // before the test taps it.
        waitUntil(() -> text(detail, R.id.public_ab_icon_title).contains("Q"));
    }

    /** Calls the teacher from the floating button, confirms the offer, and the teacher accepts. */
    private RtcEngine call(Student student, int sqid, String offer) {
        tap(FloatingWindowHelper.getInstance().getFloatingView());
        waitUntil(() -> latestPopupText().contains(offer));
        popup(R.id.public_pop_btn_right).performClick();
        waitUntil(() -> BackendServer.questions(student.id).get(0).containsKey("call"));
        RtcEngine teacher = accept(sqid);
        // Waits on state 2 rather than on the timer text, so callers can act as soon as the call
        // is up.
        waitUntil(() -> AVChatHelper.getInstance().getAVChatState() == 2);
        return teacher;
    }

    /** The teacher accepts: the push reaches the app, and the teacher's engine joins the call's channel. */
    private RtcEngine accept(int sqid) {
        // The same payload is pushed to the app and parsed for the room token, so both engines
        // join the same channel.
        String payload = BackendServer.answerCall(sqid, true);
        push(payload);
        RtcEngine teacher = RtcEngine.create(null, "", new IRtcEngineEventHandler() {
            @Override
            public void onUserOffline(int uid) {
                teacherHeard.add(uid);
            }
        });
        // The teacher joins under uid 101, the id of the answering teacher.
        teacher.joinChannel(null, JSON.parseObject(payload).getJSONObject("data").getString("room_token"), null, 101);
        return teacher;
    }

    private static void tap(View view) {
        // A down and then an up at the same point with nothing in between reach the view's touch
        // handling as a single tap.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    private static String popupText(int id) {
        // The popup view with this id is cast to TextView, so an id that points at another kind of
        // view throws.
        return ((TextView) popup(id)).getText().toString();
    }
}
