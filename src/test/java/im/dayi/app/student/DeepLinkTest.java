/*
 * Drives SchemeActivity with ACTION_VIEW intents whose URI is a scheme followed by a JSON body,
 * then checks which screen it starts next and with which extras. Before each test the
 * BackendServer is started and reset, so accounts and tokens stored by an earlier test can't
 * change the outcome. The open helper builds and sets up the scheme activity for one link. The
 * follow helper also asserts that the activity is finishing, then waits through
 * LauncherChainTest.nextStarted for the intent it handed off.
 */
package im.dayi.app.student;

import android.content.Intent;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import im.dayi.app.student.manager.prefs.UserPrefs;
import im.dayi.app.student.module.question.detail.QuestionDetailActivity;
import im.dayi.app.student.module.question.recommend.RecommendQuestionActivity;
import im.dayi.app.student.module.scheme.SchemeActivity;
import im.dayi.app.student.module.teacher.TeacherWebDetailActivity;
import im.dayi.app.student.module.user.account.RegisterActivity;
import im.dayi.app.student.module.web.WebActivity;

import static im.dayi.app.student.LauncherChainTest.latestPopupText;
import static im.dayi.app.student.LauncherChainTest.nextStarted;
import static im.dayi.app.student.LauncherChainTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Deep links: SchemeActivity opens what the link names, and closes.
 */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {

    /**
     * Runs before every test; start comes before reset so that reset acts on a running server and
     * each test begins from the same server state.
     */
    @Before
    public void startBackend() {
        BackendServer.start();
        BackendServer.reset();
    }

    @Test
    public void linksOpenTheQuestionTeacherPageFeaturedListAndBindPhone() {
        // The JSON key Qid becomes the int extra question_id; the default of -1 makes a missing
        // extra fail the assertion instead of matching.
        Intent question = follow("dyques:{\"Qid\":7}");
        assertEquals(QuestionDetailActivity.class.getName(), question.getComponent().getClassName());
        assertEquals(7, question.getIntExtra("question_id", -1));

        // Tid and TeacherName map to the extras teacher_id and title; the default of 0 can never
        // equal 101, so a missing extra also fails.
        Intent teacher = follow("dyteacher:{\"Tid\":101,\"TeacherName\":\"王建华\"}");
        assertEquals(TeacherWebDetailActivity.class.getName(), teacher.getComponent().getClassName());
        assertEquals(101, teacher.getIntExtra("teacher_id", 0));
        assertEquals("王建华", teacher.getStringExtra("title"));

        Intent web = follow("dywebpage:{\"Url\":\"http://app.example/activity/wap/summer/\",\"Title\":\"暑期\"}");
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://app.example/activity/wap/summer/", web.getStringExtra(WebActivity.EXTRA_URL));
        // The title holds a percent sign that is not a valid %XX escape; the assertion requires
        // the title to arrive unchanged after the link has gone through Uri.parse.
        Intent percent = follow("dywebpage:{\"Url\":\"http://app.example/activity/wap/summer/\",\"Title\":\"满分100%\"}");
        assertEquals("满分100%", percent.getStringExtra(WebActivity.EXTRA_TITLE));

        // An empty JSON object is enough for the featured-question list; no extras are checked for
        // it.
        assertEquals(RecommendQuestionActivity.class.getName(), follow("dywinnowquestion:{}").getComponent().getClassName());

        // The bind-phone link reuses RegisterActivity in its bindMobile mode, which
        // LauncherChainTest drives directly.
        Intent bind = follow("dybindphone:{}");
        assertEquals(RegisterActivity.class.getName(), bind.getComponent().getClassName());
        assertEquals("bindMobile", bind.getStringExtra("type"));
    }

    @Test
    public void askATeacherLinkOpensTheAskEntryOfTheOpenPage() {
        // A WebActivity is set up first so that a page is already open; the ask link acts on that
        // page by showing a popup, not by starting a new screen.
        Robolectric.buildActivity(WebActivity.class, new Intent().putExtra(WebActivity.EXTRA_URL, "http://app.example/t/")).setup();
        open("dyaskques:{\"Tid\":101,\"Tname\":\"王建华\"}");
        // Drains the main looper so that the popup the link posted is shown before its text is
        // read.
        LauncherChainTest.idle();
        assertTrue(latestPopupText().contains(RuntimeEnvironment.getApplication().getString(R.string.pop_ask_from_text)));
    }

    @Test
    public void chatLinkConnectsTheLoggedInStudentAndOpensTheChat() {
        // No token is stored yet, so the chat can't be initialised; waitUntil polls until the
        // latest toast equals the expected failure text.
        open("dypchat:{\"Cid\":\"t101\",\"CName\":\"王建华\"}");
        waitUntil(() -> "初始化聊天失败：未登录".equals(ShadowToast.getTextOfLatestToast()));

        // Registering a student and storing its token makes the same link succeed: the started
        // intent's URI uses the rong scheme, its targetId comes from Cid, and its title is built
        // from CName.
        BackendServer.addStudent("13800003333", "secret", "小红", 7);
        UserPrefs.getInstance().setUserToken(BackendServer.tokenFor("13800003333"));
        open("dypchat:{\"Cid\":\"t101\",\"CName\":\"王建华\"}");
        Uri chat = nextStarted().getData();
        assertEquals("rong", chat.getScheme());
        assertEquals("t101", chat.getQueryParameter("targetId"));
        assertEquals("和王建华老师对话中", chat.getQueryParameter("title"));
    }

    @Test
    public void unknownOrBrokenLinksOpenNothing() {
        // One link uses a scheme the activity doesn't open, and the other has a body that isn't
        // JSON; both must still finish the scheme activity.
        assertTrue(open("dylogin:{}").isFinishing());
        assertTrue(open("dyques:not-json").isFinishing());
        // Neither link may have started anything; getNextStartedActivity returns null when no
        // started intent is queued.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    // ---------------------------------------------------------------------------------------------

    private static SchemeActivity open(String link) {
        // setup runs the lifecycle through resume, so the link has already been handled when the
        // activity is returned.
        return Robolectric.buildActivity(SchemeActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
    }

    /** Follows the link and returns the screen it opens; the link's own screen closes. */
    private static Intent follow(String link) {
        // The order matters: the finishing check comes first, then nextStarted polls the looper
        // until the handed-off intent is queued.
        assertTrue(open(link).isFinishing());
        return nextStarted();
    }
}
