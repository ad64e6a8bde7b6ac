/*
 * Exercises MainFrameActivity's home tab against BackendServer: banners, header entries, the
 * recommended teacher list, the activity popup and the course-request form. openHome builds the
 * activity, keeps its inner ListView in the list field and waits for teacher rows, so each test
 * calls it before touching views. Where login is used it comes before openHome, so the tab loads
 * for a logged-in user. Started screens are read with LauncherChainTest.nextStarted and popups
 * with latestPopupText, while waitUntil and settle run the main looper until server answers have
 * been applied.
 */
package im.dayi.app.student;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.minevia.android.common.view.pulltorefresh.library2.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;
import im.dayi.app.student.manager.prefs.UserPrefs;
import im.dayi.app.student.model.TeacherModel;
import im.dayi.app.student.model.json.Notice;
import im.dayi.app.student.module.course.CourseSubmitInfoActivity;
import im.dayi.app.student.module.main.MainFrameActivity;
import im.dayi.app.student.module.teacher.TeacherWebDetailActivity;
import im.dayi.app.student.module.teacher.browse.TeacherSearchFragment;
import im.dayi.app.student.module.user.account.LoginActivity;
import im.dayi.app.student.module.web.BannerWebActivity;
import im.dayi.app.student.module.web.WebActivity;

import static im.dayi.app.student.LauncherChainTest.latestPopupText;
import static im.dayi.app.student.LauncherChainTest.nextStarted;
import static im.dayi.app.student.LauncherChainTest.settle;
import static im.dayi.app.student.LauncherChainTest.type;
import static im.dayi.app.student.LauncherChainTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main frame's home tab against the backend stand-in: banners, the entries of its header, the
 * recommended teachers, the activity popup and the course guide with its request form.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTabTest {

    /**
     * Phone number of the account that login creates; tests read that student back from
     * BackendServer by this key.
     */
    private static final String PHONE = "13800002222";

    /**
     * Set by openHome; JUnit makes a new instance for each test, so no test sees another test's
     * activity.
     */
    private MainFrameActivity main;
    private ListView list;

    @Before
    public void startBackend() {
        BackendServer.start();
        BackendServer.reset();
    }

    @Test
    public void bannersComeFromTheServerAndOpenTheirPage() {
        openHome();
        // The banner ViewPager is the first child of the home_pager container, and the server
        // supplies three banners.
        ViewPager pager = (ViewPager) ((android.view.ViewGroup) main.findViewById(R.id.home_pager)).getChildAt(0);
        assertEquals(3, pager.getAdapter().getCount());

        // Right after setup, the first child is page 0; clicking it opens BannerWebActivity with
        // that banner's URL and its serialized Notice.
        pager.getChildAt(0).performClick();
        Intent banner = nextStarted();
        assertEquals(BannerWebActivity.class.getName(), banner.getComponent().getClassName());
        assertEquals("http://app.example/activity/wap/semester/", banner.getStringExtra("url"));
        assertTrue(((Notice) banner.getSerializableExtra("notice")).hasShareContent());
    }

    @Test
    public void loginOnlyBannerAndCheckinAskALoggedOutUserToLogIn() {
        openHome();
        ViewPager pager = (ViewPager) ((android.view.ViewGroup) main.findViewById(R.id.home_pager)).getChildAt(0);
        // Page 1 holds the banner that requires login. Jumping to it without smooth scrolling and
        // then idling lays it out, and pagerChildAt finds it by its left offset because the
        // pager's child order need not follow page order.
        pager.setCurrentItem(1, false);
        LauncherChainTest.idle();
        pagerChildAt(pager, 1).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());

        // While logged out, the check-in entry shows a popup asking the user to log in instead of
        // starting a screen.
        main.findViewById(R.id.home_navi_checkin).performClick();
        assertTrue(latestPopupText().contains("登录"));
    }

    @Test
    public void headerEntriesOpenTheirPages() {
        // login comes before openHome so that the check-in entry and its hint load for the
        // logged-in user.
        login();
        openHome();
        main.findViewById(R.id.home_navi_checkin).performClick();
        Intent checkin = nextStarted();
        assertEquals(WebActivity.class.getName(), checkin.getComponent().getClassName());
        assertEquals("签到领金币", checkin.getStringExtra(WebActivity.EXTRA_TITLE));
        assertEquals("每日签到领5金币", text(R.id.home_navi_checkin_hint));

        main.findViewById(R.id.home_navi_o2o).performClick();
        assertEquals("知识大爆炸", nextStarted().getStringExtra(WebActivity.EXTRA_TITLE));

        GridView subjects = (GridView) main.findViewById(R.id.home_subject_gridview);
        // Clicks the subject cell at position 1 (id 1), which opens a WebActivity with the title
        // the assertion names.
        subjects.performItemClick(subjects.getChildAt(1), 1, 1);
        assertEquals("预约试听", nextStarted().getStringExtra(WebActivity.EXTRA_TITLE));

        // The more-teachers entry switches the main frame to its teacher tab. After idling, a
        // visible TeacherSearchFragment is searched for among all fragments, because the test has
        // no id or tag for it.
        main.findViewById(R.id.home_more_teacher).performClick();
        LauncherChainTest.idle();
        boolean teacherTabShown = false;
        for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            teacherTabShown |= f instanceof TeacherSearchFragment && f.isVisible();
        }
        assertTrue(teacherTabShown);
    }

    @Test
    public void recommendedTeachersOpenTheirProfileAndPullToRefreshShowsTheNextOnes() {
        openHome();
        List<Integer> first = teacherIds();
        assertEquals(4, first.size());

        // Position 2 maps to the first teacher; teacherIds skips the non-teacher rows that come
        // before it.
        list.performItemClick(list.getChildAt(2), 2, 2);
        Intent profile = nextStarted();
        assertEquals(TeacherWebDetailActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals((int) first.get(0), profile.getIntExtra("teacher_id", 0));

        // settle first lets the request for the next page, triggered when the last row was shown,
        // finish; the pull-to-refresh below then starts its own request instead of overlapping
        // that one.
        settle();
        ((PullToRefreshListView) main.findViewById(R.id.main_home_list)).setRefreshing();
        // The refresh must bring a different set of teachers, and that set must not include the
        // first teacher from before.
        waitUntil(() -> !teacherIds().equals(first));
        assertFalse(teacherIds().contains(first.get(0)));
    }

    @Test
    public void recommendationFollowsTheSubjectOfTheFollowedTeachers() {
        login();
        // Making the student follow teacher 101 before the tab loads makes the header reminder
        // show the subject the assertion checks, and makes the recommendation hint visible.
        BackendServer.student(PHONE).follows.add(101);
        openHome();
        waitUntil(() -> text(R.id.home_header_reminder_des).contains("数学"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.home_recommend_hint_layout).getVisibility());

        // With the follows cleared, a refresh must hide the hint again; settle comes first for the
        // same reason as in the previous test.
        BackendServer.student(PHONE).follows.clear();
        settle();
        ((PullToRefreshListView) main.findViewById(R.id.main_home_list)).setRefreshing();
        waitUntil(() -> main.findViewById(R.id.home_recommend_hint_layout).getVisibility() == View.GONE);
    }

    @Test
    public void activityPopupOpensItsBanner() {
        // With a home activity set on the server, the tab shows a popup whose image opens that
        // activity's banner page.
        BackendServer.setHomeActivity(3);
        openHome();
        waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.pop_activity_image).performClick();
        Intent banner = nextStarted();
        assertEquals(BannerWebActivity.class.getName(), banner.getComponent().getClassName());
        assertEquals("http://app.example/activity/wap/summer/", banner.getStringExtra("url"));
    }

    @Test
    public void courseGuideLeadsToTheRequestFormWhichRefusesMissingFieldsAndStoresTheRequest() {
        login();
        openHome();
        // For a logged-in user the course-guide popup appears; polling waits until its yes-button
        // text is present before the button is clicked.
        waitUntil(() -> latestPopupText().contains(main.getString(R.string.pop_course_guide_btn_yes)));
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.pop_course_guide_btn_yes).performClick();
        Intent form = nextStarted();
        assertEquals(CourseSubmitInfoActivity.class.getName(), form.getComponent().getClassName());

        // Robolectric only records started intents, so the form is built from the recorded intent
        // by hand.
        CourseSubmitInfoActivity submit = Robolectric.buildActivity(CourseSubmitInfoActivity.class, form).setup().get();
        // An empty submit fails on the name first. With name and QQ filled it fails on the subject
        // next, which shows the checks run in that order.
        submit.findViewById(R.id.course_submit_btn_submit).performClick();
        assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast());
        type(submit, R.id.course_submit_name, "小明");
        type(submit, R.id.course_submit_qq, "12345678");
        submit.findViewById(R.id.course_submit_btn_submit).performClick();
        assertEquals("请选择科目", ShadowToast.getTextOfLatestToast());

        submit.findViewById(R.id.course_submit_subject_layout).performClick();
        // Picks item 1 of the subject dialog. The stored request then carries that subject and
        // grade 8, the grade that login saved in UserPrefs.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        submit.findViewById(R.id.course_submit_btn_submit).performClick();
        waitUntil(() -> !BackendServer.student(PHONE).o2oIntentions.isEmpty());
        assertEquals("数学", BackendServer.student(PHONE).o2oIntentions.get(0).getString("subject"));
        assertEquals("8", BackendServer.student(PHONE).o2oIntentions.get(0).getString("grade"));
    }

    // ---------------------------------------------------------------------------------------------

    private static void login() {
        // Creates the student on the server and copies its token, grade and mobile into UserPrefs,
        // where the app reads them to treat the user as logged in.
        BackendServer.addStudent(PHONE, "secret", "小明", 8);
        UserPrefs.getInstance().setUserToken(BackendServer.tokenFor(PHONE));
        UserPrefs.getInstance().setUserGrade(8);
        UserPrefs.getInstance().setUserMobile(PHONE);
    }

    /** Opens the main frame on its home tab and waits for the server's teachers. */
    private void openHome() {
        main = Robolectric.buildActivity(MainFrameActivity.class).setup().get();
        // getRefreshableView returns the inner ListView, whose adapter holds the header rows and
        // the teacher rows.
        list = ((PullToRefreshListView) main.findViewById(R.id.main_home_list)).getRefreshableView();
        // Returns only once at least one teacher row is in the adapter, so callers can read list
        // items right away.
        waitUntil(() -> !teacherIds().isEmpty());
    }

    private List<Integer> teacherIds() {
        // Collects ids in adapter order. A null adapter (before any data arrives) gives an empty
        // list, and rows that aren't TeacherModel are skipped.
        List<Integer> ids = new ArrayList<>();
        if (list.getAdapter() != null) {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                Object item = list.getAdapter().getItem(i);
                if (item instanceof TeacherModel) {
                    ids.add(((TeacherModel) item).getId());
                }
            }
        }
        return ids;
    }

    /**
     * Finds the pager's view for page index by its left edge. Pages sit side by side at index
     * times the pager width; for example, page 1 of a pager 480 wide starts at 480. The test fails
     * if no child sits there.
     */
    private static View pagerChildAt(ViewPager pager, int index) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            if (child.getLeft() == index * pager.getWidth()) {
                return child;
            }
        }
        throw new AssertionError("no page " + index);
    }

    /**
     * Reads the text of a TextView in the main frame; an id that isn't a TextView throws
     * ClassCastException.
     */
    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }
}
