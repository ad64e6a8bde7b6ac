package im.dayi.app.student;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.minevia.android.common.view.pulltorefresh.library2.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.BackendServer;
import backend.Student;
import im.dayi.app.student.model.TeacherModel;
import im.dayi.app.student.module.main.MainFrameActivity;
import im.dayi.app.student.module.teacher.TeacherWebDetailActivity;
import im.dayi.app.student.module.teacher.choose.ChooseTeacherActivity;
import im.dayi.app.student.module.teacher.choose.ChooseTeacherSearchActivity;
import im.dayi.app.student.module.teacher.my.MyTeacherActivity;

import static im.dayi.app.student.LauncherChainTest.collectTexts;
import static im.dayi.app.student.LauncherChainTest.idle;
import static im.dayi.app.student.LauncherChainTest.latestPopupText;
import static im.dayi.app.student.LauncherChainTest.nextStarted;
import static im.dayi.app.student.LauncherChainTest.settle;
import static im.dayi.app.student.LauncherChainTest.waitUntil;
import static im.dayi.app.student.MeTabTest.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The teachers tab (search, history, filters, profiles), my teachers (pin, remove, chat) and choosing a
 * teacher for a question, against the backend stand-in's seed teachers.
 */
@RunWith(RobolectricTestRunner.class)
public class TeacherTabTest {


    /**
     * Each test starts on a reset backend, so follows, pins and search results seeded by another
     * test don't carry over.
     */
    @Before
    public void startBackend() {
        BackendServer.start();
        BackendServer.reset();
    }

    @Test
    public void searchByKeywordKeepsTheHistoryWhichCanBeCleared() {
        Activity main = openTeacherTab();
        // With no keyword or filter the tab lists all eight seed teachers.
        assertEquals(8, teacherIds(main).size());

        EditText keyword = (EditText) main.findViewById(R.id.teacher_page_ab_keyword);
        keyword.requestFocus();
        keyword.setText("数学");
        main.findViewById(R.id.teacher_page_ab_search).performClick();
        // The keyword search returns teachers 101 and 106, in that order.
        waitUntil(() -> teacherIds(main).equals(Arrays.asList(101, 106)));

        // An empty keyword brings back the full list of eight.
        keyword.setText("");
        main.findViewById(R.id.teacher_page_ab_search).performClick();
        waitUntil(() -> teacherIds(main).size() == 8);

        // Clearing focus and then taking it again is what shows the history list.
        keyword.clearFocus();
        keyword.requestFocus();
        ListView history = (ListView) main.findViewById(R.id.teacher_page_search_history_list);
        assertEquals(View.VISIBLE, history.getVisibility());
        // Only the "数学" search is kept: the empty search added no entry. The footer holding the
        // clear button is left out of the count.
        assertEquals(1, history.getAdapter().getCount() - history.getFooterViewsCount());
        // Tapping the first history entry runs that keyword again.
        history.performItemClick(null, 0, 0);
        waitUntil(() -> teacherIds(main).equals(Arrays.asList(101, 106)));

        keyword.requestFocus();
        main.findViewById(R.id.teacher_search_footer_clear).performClick();
        assertEquals(View.GONE, history.getVisibility());

        // A keyword containing '%' must reach the backend and match no teacher, giving an empty
        // list rather than all teachers.
        keyword.setText("100%");
        main.findViewById(R.id.teacher_page_ab_search).performClick();
        waitUntil(() -> teacherIds(main).isEmpty());
    }

    @Test
    public void subjectOrderAndConditionsFilterTheResults() {
        Activity main = openTeacherTab();
        main.findViewById(R.id.teacher_page_filter_subject_layout).performClick();
        tapRow(4); // 物理
        // The subject filter leaves teachers 103 and 106.
        waitUntil(() -> teacherIds(main).equals(Arrays.asList(103, 106)));
        // Lets the last answer finish before the next popup opens, so a late answer can't
        // overwrite the next result.
        settle();

        main.findViewById(R.id.teacher_page_filter_order_layout).performClick();
        tapRow(2); // 好评最多
        // The order changes the sequence of the same two teachers, not which teachers are shown.
        waitUntil(() -> teacherIds(main).equals(Arrays.asList(106, 103)));
        settle();
        assertEquals("好评最多", ((TextView) main.findViewById(R.id.teacher_page_filter_order_text)).getText().toString());

        main.findViewById(R.id.teacher_page_filter_filter_layout).performClick();
        // The conditions open a Dialog rather than a popup, so it is found through ShadowDialog.
        Dialog filter = ShadowDialog.getLatestDialog();
        AbsListView gender = (AbsListView) filter.findViewById(R.id.search_filter_gender_list);
        gender.performItemClick(null, 2, 2); // 女
        filter.findViewById(R.id.search_filter_submit).performClick();
        // Subject, order and gender filters combine: only 106 is left.
        waitUntil(() -> teacherIds(main).equals(Arrays.asList(106)));
        settle();

        // The next line reuses the dialog found on the first opening, so the second opening is
        // expected to show that same dialog.
        main.findViewById(R.id.teacher_page_filter_filter_layout).performClick();
        ((AbsListView) filter.findViewById(R.id.search_filter_gender_list)).performItemClick(null, 1, 1); // 男
        filter.findViewById(R.id.search_filter_submit).performClick();
        waitUntil(() -> teacherIds(main).equals(Arrays.asList(103)));

        // With 103 the only result, the item at list position 1 must open its profile.
        listOf(main).performItemClick(null, 1, 1);
        Intent profile = nextStarted();
        assertEquals(TeacherWebDetailActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(103, profile.getIntExtra(TeacherWebDetailActivity.KEY_TEACHER_ID, 0));
    }

    @Test
    public void myTeachersArePinnedRemovedAndChattedWith() {
        // login returns the backend's student record, whose sets are filled directly to seed the
        // followed and taught-by lists.
        Student student = login();
        student.follows.addAll(Arrays.asList(101, 103, 104));
        student.taughtBy.add(102);
        MyTeacherActivity page = Robolectric.buildActivity(MyTeacherActivity.class).setup().get();
        ListView followed = visibleTeacherList(page, 0);
        // Followed teachers are shown in the reverse of the order they were added: 104, 103, 101.
        waitUntil(() -> ids(followed).equals(Arrays.asList(104, 103, 101)));
        settle();

        View row = rowOf(followed, 101);
        row.performLongClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.pop_teacher_ope_top).performClick();
        // Pinning is checked on the backend and in the list, where 101 moves to the top.
        waitUntil(() -> student.pinnedFollows.contains(101) && ids(followed).get(0) == 101);

        rowOf(followed, 103).performLongClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.pop_teacher_ope_delete).performClick();
        // After deletion the pinned 101 stays first, ahead of 104.
        waitUntil(() -> !student.follows.contains(103) && ids(followed).equals(Arrays.asList(101, 104)));

        // Page 1 of the pager lists the teachers who have taught the student.
        ListView taught = visibleTeacherList(page, 1);
        waitUntil(() -> ids(taught).equals(Arrays.asList(102)));
        StringBuilder rowTexts = new StringBuilder();
        collectTexts(rowOf(taught, 102), rowTexts);
        assertTrue(rowTexts.toString().contains("辅导过我："));

        // The chat button starts a rong: URI whose title query names the teacher.
        rowOf(followed, 104).findViewById(R.id.teacher_list_simple_ope_chat).performClick();
        Intent chat = nextStarted();
        assertEquals("rong", chat.getData().getScheme());
        assertEquals("和陈晓燕老师对话中", chat.getData().getQueryParameter("title"));
    }

    @Test
    public void choosingATeacherReturnsThePickToTheCaller() {
        login();
        ChooseTeacherActivity choose = Robolectric.buildActivity(ChooseTeacherActivity.class).setup().get();
        // Before any pick, the current choice shows the default of all teachers.
        assertEquals("所有老师(响应快)", ((TextView) choose.findViewById(R.id.teacher_choose_current_name)).getText().toString());
        ListView recommended = visibleTeacherList(choose, 2);
        // Page 2 lists four recommended teachers.
        waitUntil(() -> ids(recommended).size() == 4);
        rowOf(recommended, ids(recommended).get(0)).performClick();
        // Tapping a row finishes the chooser at once, with the TeacherModel in its "teacher"
        // result extra.
        assertTrue(choose.isFinishing());
        TeacherModel picked = (TeacherModel) shadowOf(choose).getResultIntent().getSerializableExtra("teacher");
        assertEquals((int) ids(recommended).get(0), picked.getId());

        ChooseTeacherActivity again = Robolectric.buildActivity(ChooseTeacherActivity.class).setup().get();
        again.findViewById(R.id.public_ab_icon_menu).performClick();
        Intent searchIntent = shadowOf(again).getNextStartedActivity();
        assertEquals(ChooseTeacherSearchActivity.class.getName(), searchIntent.getComponent().getClassName());
        ChooseTeacherSearchActivity search = Robolectric.buildActivity(ChooseTeacherSearchActivity.class, searchIntent).setup().get();
        waitUntil(() -> teacherIds(search).size() == 8);
        rowOf(listOf(search), teacherIds(search).get(1)).performClick();
        assertTrue(search.isFinishing());
        // Passes the search screen's result back to the chooser, which then forwards it as its own
        // result and finishes.
        shadowOf(again).receiveResult(searchIntent, Activity.RESULT_OK, shadowOf(search).getResultIntent());
        assertTrue(again.isFinishing());
        assertEquals(teacherIds(search).get(1).intValue(),
                ((TeacherModel) shadowOf(again).getResultIntent().getSerializableExtra("teacher")).getId());
    }

    // ---------------------------------------------------------------------------------------------

    private static Activity openTeacherTab() {
        MainFrameActivity main = Robolectric.buildActivity(MainFrameActivity.class).setup().get();
        main.findViewById(R.id.main_tab_teacher).performClick();
        // Runs the main looper so the tab switch takes effect before the list is polled.
        idle();
        waitUntil(() -> !teacherIds(main).isEmpty());
        return main;
    }

    private static ListView listOf(Activity activity) {
        // The pull-to-refresh view wraps a plain ListView, which holds the adapter and rows.
        return ((PullToRefreshListView) activity.findViewById(R.id.public_refreshable_list)).getRefreshableView();
    }

    private static List<Integer> teacherIds(Activity activity) {
        return ids(listOf(activity));
    }

    private static List<Integer> ids(ListView list) {
        List<Integer> ids = new ArrayList<>();
        // A missing adapter yields an empty list, so a poll made before the list loads simply
        // waits. Items that are not TeacherModel are skipped.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof TeacherModel) {
                ids.add(((TeacherModel) list.getAdapter().getItem(i)).getId());
            }
        }
        return ids;
    }

    /** The list of the pager's page, shown as a tap on its tab would. */
    private static ListView visibleTeacherList(Activity activity, int page) {
        // MyTeacherActivity has its own pager; any other activity is taken to be the chooser.
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) activity.findViewById(
                activity instanceof MyTeacherActivity ? R.id.my_teacher_pager : R.id.teacher_choose_pager);
        // Switches without animation, then idles so the page's fragment has a view to search.
        pager.setCurrentItem(page, false);
        idle();
        android.support.v4.app.Fragment fragment = ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(page);
        return ((PullToRefreshListView) fragment.getView().findViewById(R.id.public_refreshable_list)).getRefreshableView();
    }

    /** The row of the teacher as the list shows it, scrolled into view. */
    private static View rowOf(ListView list, int teacherId) {
        // Adapter index plus the header rows gives the ListView position.
        int position = ids(list).indexOf(teacherId) + list.getHeaderViewsCount();
        // Only laid-out rows exist as children, so the list scrolls to the row and runs the looper
        // briefly to lay it out.
        list.setSelection(position);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        // Child indexes start at the first visible position, not at zero.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** Taps the row at this position of a popup's list. */
    private static void tapRow(int position) {
        ListView list = (ListView) popupList();
        // Builds a fresh row view from the adapter and clicks it, so the choice goes through the
        // row's own click listener.
        list.getAdapter().getView(position, null, list).performClick();
    }

    /**
     * The subject and order selectors share the search_filter_list layout inside the latest
     * PopupWindow.
     */
    private static View popupList() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.search_filter_list);
    }
}
