/*
 * Walks the app's start chain against BackendServer, which is reset before each test: the
 * AppStartAct hand-off, the welcome guide, login, registration, password reset, phone binding and
 * following recommended teachers. The class also holds the static helpers that the other test
 * classes import. nextStarted, waitUntil, idle and settle run Robolectric's main looper so that
 * posted server answers take effect. latestPopupText, collectTexts and the list helpers read what
 * screens show. The helpers poll instead of blocking, because queued work only runs when idle is
 * called.
 */
package im.dayi.app.student;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import backend.Student;
import im.dayi.app.student.activity.AppStartAct;
import im.dayi.app.student.manager.prefs.UserPrefs;
import im.dayi.app.student.module.main.MainFrameActivity;
import im.dayi.app.student.module.main.WelcomeGuideActivity;
import im.dayi.app.student.module.teacher.TeacherRecommendActivity;
import im.dayi.app.student.module.teacher.adapter.TeacherRecommendAdapter;
import im.dayi.app.student.module.user.account.LoginActivity;
import im.dayi.app.student.module.user.account.RegisterActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start chain as the program joins it: splash, first-run guide, login, register, password reset and
 * the recommended teachers after sign-up, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherChainTest {

    /**
     * Phone number of the only account these tests create; addStudent registers it with the
     * password secret.
     */
    private static final String PHONE = "13800001111";

    @Before
    public void startBackend() {
        BackendServer.start();
        BackendServer.reset();
    }

    @Test
    public void firstRunShowsGuideWhoseLastPageLeadsToMainFrame() {
        // The first launch in a test hands off to the welcome guide.
        Intent next = launch();
        assertEquals(WelcomeGuideActivity.class.getName(), next.getComponent().getClassName());

        Activity guide = Robolectric.buildActivity(WelcomeGuideActivity.class, next).setup().get();
        ViewPager pager = (ViewPager) guide.findViewById(R.id.guide_pager);
        // Index 2 is the guide's third page, whose guide_3_btn leads to the main frame; idling
        // lets the jump take effect before the click.
        pager.setCurrentItem(2, false);
        idle();
        guide.findViewById(R.id.guide_3_btn).performClick();
        assertEquals(MainFrameActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void secondStartGoesToMainFrame() {
        // The first launch's guide intent is discarded; the second launch skips the guide and goes
        // to the main frame.
        launch();
        assertEquals(MainFrameActivity.class.getName(), launch().getComponent().getClassName());
    }

    @Test
    public void enforcedLoginLeadsLoggedOutUserToLogin() {
        // With enforced login, the second launch goes to login while no token is stored, and to
        // the main frame once a server-issued token is saved.
        BackendServer.setEnforceLogin(true);
        launch();
        Intent next = launch();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

        UserPrefs.getInstance().setUserToken(BackendServer.tokenFor(addStudent()));
        assertEquals(MainFrameActivity.class.getName(), launch().getComponent().getClassName());
    }

    @Test
    public void loginWithWrongPasswordFailsAndWithRightOneLogsIn() {
        addStudent();
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.login_account, PHONE);
        type(login, R.id.login_pw, "wrong");
        login.findViewById(R.id.login_btn_login).performClick();
        // A wrong password shows its error in a popup, not a toast, and no login state is stored.
        waitUntil(() -> latestPopupText().contains("用户名或密码错误"));
        assertFalse(UserPrefs.getInstance().isLogin());

        type(login, R.id.login_pw, "secret");
        login.findViewById(R.id.login_btn_login).performClick();
        waitUntil(() -> UserPrefs.getInstance().isLogin());
        // The stored token must be one the server issued, and the stored user id must be the
        // server's id for that phone.
        assertTrue(BackendServer.isTokenValid(UserPrefs.getInstance().getUserToken()));
        assertEquals(BackendServer.student(PHONE).id, UserPrefs.getInstance().getUserId());
        // The password and the session token go over https only.
        assertEquals(Collections.emptyList(), BackendServer.plainRequests());
    }

    @Test
    public void qqLoginMakesAnAccountAndTheAccountBindsAPhone() {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // QQ login creates an account without a phone; the bindMobile form below then attaches
        // PHONE using the code the server recorded.
        login.findViewById(R.id.login_btn_qq).performClick();
        waitUntil(() -> UserPrefs.getInstance().isLogin());
        assertTrue(BackendServer.isTokenValid(UserPrefs.getInstance().getUserToken()));

        Activity bind = Robolectric.buildActivity(RegisterActivity.class,
                new Intent().putExtra("type", "bindMobile")).setup().get();
        type(bind, R.id.register_account, PHONE);
        bind.findViewById(R.id.register_checkcode_get).performClick();
        waitUntil(() -> BackendServer.lastVerifyCode(PHONE) != null);
        type(bind, R.id.register_checkcode, BackendServer.lastVerifyCode(PHONE));
        type(bind, R.id.register_pw, "secret");
        bind.findViewById(R.id.register_btn).performClick();
        // The student only exists under PHONE once the bind has gone through, so waiting for it
        // marks the bind as done.
        waitUntil(() -> BackendServer.student(PHONE) != null);
        assertEquals(1, BackendServer.student(PHONE).connectCategory);
        assertEquals("secret", BackendServer.student(PHONE).password);
        assertEquals(20, BackendServer.student(PHONE).coins); // the sign-up and the bind award
    }

    @Test
    public void registerRefusesWrongCodeAndSignsUpWithTheSentOne() {
        Activity register = Robolectric.buildActivity(RegisterActivity.class,
                new Intent().putExtra("type", "register")).setup().get();
        type(register, R.id.register_account, PHONE);
        register.findViewById(R.id.register_checkcode_get).performClick();
        waitUntil(() -> BackendServer.lastVerifyCode(PHONE) != null);
        String code = BackendServer.lastVerifyCode(PHONE);

        type(register, R.id.register_pw, "secret");
        register.findViewById(R.id.register_grade).performClick();
        // Picks item 7 of the grade dialog; the test later checks only that a non-zero grade was
        // stored.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(7);
        // Chooses a six-digit code that always differs from the one sent, so the wrong-code path
        // is taken every time.
        type(register, R.id.register_checkcode, code.equals("000000") ? "111111" : "000000");
        register.findViewById(R.id.register_btn).performClick();
        // String.valueOf turns a null toast text, before any toast has been shown, into the string
        // null, so the contains check doesn't throw.
        waitUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("验证码错误"));
        // A wrong code must not create the account.
        assertEquals(null, BackendServer.student(PHONE));

        type(register, R.id.register_checkcode, code);
        register.findViewById(R.id.register_btn).performClick();
        waitUntil(() -> UserPrefs.getInstance().isLogin());
        Student student = BackendServer.student(PHONE);
        assertEquals("secret", student.password);
        assertNotEquals(0, student.grade);
    }

    @Test
    public void resetPasswordWithTheSentCode() {
        addStudent();
        Activity reset = Robolectric.buildActivity(RegisterActivity.class,
                new Intent().putExtra("type", "forgetPw")).setup().get();
        type(reset, R.id.register_account, PHONE);
        reset.findViewById(R.id.register_checkcode_get).performClick();
        waitUntil(() -> BackendServer.lastVerifyCode(PHONE) != null);
        type(reset, R.id.register_checkcode, BackendServer.lastVerifyCode(PHONE));
        type(reset, R.id.register_pw, "newsecret");
        reset.findViewById(R.id.register_btn).performClick();
        // A reset ends in a logged-in state, and the server must then hold the new password.
        waitUntil(() -> UserPrefs.getInstance().isLogin());
        assertEquals("newsecret", BackendServer.student(PHONE).password);
    }

    @Test
    public void followARecommendedTeacher() {
        UserPrefs.getInstance().setUserToken(BackendServer.tokenFor(addStudent()));
        TeacherRecommendActivity page = Robolectric.buildActivity(TeacherRecommendActivity.class).setup().get();
        ListView list = (ListView) page.findViewById(R.id.teacher_recommend_list);
        // The adapter is only read once the recommended list has at least one row.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);

        TeacherRecommendAdapter adapter = (TeacherRecommendAdapter) list.getAdapter();
        int selected = adapter.getSelectedCount();
        // Clicking row 0 toggles its selection. If that left no teacher selected, a second click
        // selects it again, so the submit always carries at least one teacher.
        list.performItemClick(null, 0, 0);
        assertNotEquals(selected, adapter.getSelectedCount());
        if (adapter.getSelectedCount() == 0) {
            list.performItemClick(null, 0, 0);
        }
        // The equality below requires the adapter's id string to match the server's follow list
        // printed without spaces, for example [101,102] on both sides.
        String chosen = adapter.getSelectedTeacherIds();
        page.findViewById(R.id.teacher_recommend_btn_submit).performClick();
        // The page finishes once its submit has completed, and only then is the server's follow
        // list compared.
        waitUntil(page::isFinishing);
        assertEquals(chosen, BackendServer.student(PHONE).follows.toString().replace(" ", ""));
    }

    // ---------------------------------------------------------------------------------------------

    private static String addStudent() {
        // Registers PHONE with grade 8 and returns it, so callers can pass it straight to
        // tokenFor.
        BackendServer.addStudent(PHONE, "secret", "小明", 8);
        return PHONE;
    }

    /** Starts the launcher as the system would and returns the screen it hands off to. */
    private static Intent launch() {
        // setup runs the launcher through resume; the screen it hands off to is then taken from
        // the started-activity queue.
        Robolectric.buildActivity(AppStartAct.class).setup();
        return nextStarted();
    }

    static Intent nextStarted() {
        // A one-element array lets the lambda store the intent it polled. Each call consumes one
        // intent from the queue, so consecutive calls return consecutive hand-offs.
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    /**
     * Sets the text directly, with no key events; the field then holds exactly text.
     */
    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static String latestPopupText() {
        // Only the most recently shown popup is read. When there is none the result is empty, so
        // contains checks inside waitUntil keep failing until the popup appears.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        StringBuilder texts = new StringBuilder();
        if (popup != null) {
            collectTexts(popup.getContentView(), texts);
        }
        return texts.toString();
    }

    /**
     * Walks the views depth-first and adds each TextView's text followed by a newline. Buttons and
     * EditTexts count as TextViews, and views that are neither a TextView nor a ViewGroup add
     * nothing.
     */
    static void collectTexts(android.view.View view, StringBuilder out) {
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('\n');
        } else if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), out);
            }
        }
    }

    /** The position of the list's row whose texts read text. */
    static int rowWithText(android.widget.ListView list, String text) {
        // Each row is built fresh through getView with no view to reuse, and compared after
        // trimming. For example, a row whose only TextView reads X yields X plus a newline, which
        // matches X.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            StringBuilder texts = new StringBuilder();
            collectTexts(list.getAdapter().getView(i, null, list), texts);
            if (texts.toString().trim().equals(text)) {
                return i;
            }
        }
        throw new AssertionError("no row " + text);
    }

    static void idle() {
        // Runs every task queued on the main looper, including answers posted there from other
        // threads.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Lets the next page that a shown page asks for (its last row came into view) arrive, so that
     * a refresh or filter that follows starts its own request.
     */
    static void settle() {
        // Four rounds of idling followed by a 100 ms sleep give roughly 400 ms, with no condition
        // to check.
        for (int i = 0; i < 4; i++) {
            idle();
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                // An interrupt becomes a test failure instead of being swallowed.
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the main looper until the condition holds: server answers arrive on it from loopj's threads. */
    static void waitUntil(BooleanSupplier condition) {
        // 200 rounds of 50 ms make up the 10 s limit. The condition is checked after each idle, so
        // a condition that already holds returns without any sleep.
        for (int i = 0; i < 200; i++) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("condition not reached in 10 s");
    }

    /** The adapter of the list fragment that the page shows in frameId; null until it has data. */
    static android.widget.BaseAdapter listAdapter(Activity page, int frameId) {
        // Assumes the page is a FragmentActivity and that frameId holds a BaseListFragment. Any
        // other fragment throws ClassCastException, and no fragment at all throws
        // NullPointerException.
        return ((im.dayi.app.student.base.list.BaseListFragment<?>) ((android.support.v4.app.FragmentActivity) page)
                .getSupportFragmentManager().findFragmentById(frameId)).getListAdapter();
    }

    /** The rows of that list, 0 while it has none. */
    static int listRows(Activity page, int frameId) {
        android.widget.BaseAdapter adapter = listAdapter(page, frameId);
        return adapter == null ? 0 : adapter.getCount();
    }

    /** The list fragment that the view pager pagerId shows as its page tab (the pager adapter's tag). */
    static im.dayi.app.student.base.list.BaseListFragment<?> pagerList(Activity page, int pagerId, int tab) {
        // FragmentPagerAdapter tags each fragment android:switcher: followed by the pager id, a
        // colon and the item id, which by default equals the position; for example, tab 1 of pager
        // id X is found under android:switcher:X:1.
        return (im.dayi.app.student.base.list.BaseListFragment<?>) ((android.support.v4.app.FragmentActivity) page)
                .getSupportFragmentManager().findFragmentByTag("android:switcher:" + pagerId + ":" + tab);
    }

    /** The rows of that list, 0 while it has none. */
    static int pagerRows(Activity page, int pagerId, int tab) {
        // Unlike listRows, this throws when no fragment is found for the tab, instead of returning
        // 0.
        android.widget.BaseAdapter adapter = pagerList(page, pagerId, tab).getListAdapter();
        return adapter == null ? 0 : adapter.getCount();
    }

    /** The view of the row at position of that list, drawn for its pull-to-refresh list listId. */
    static android.view.View pagerRow(Activity page, int pagerId, int listId, int tab, int position) {
        // The row is drawn through the fragment's adapter with the inner ListView as its parent,
        // so it gets list-row layout params; no view is reused.
        im.dayi.app.student.base.list.BaseListFragment<?> list = pagerList(page, pagerId, tab);
        android.widget.ListView rows = ((com.minevia.android.common.view.pulltorefresh.library2.PullToRefreshListView)
                list.getView().findViewById(listId)).getRefreshableView();
        return list.getListAdapter().getView(position, null, rows);
    }
}
