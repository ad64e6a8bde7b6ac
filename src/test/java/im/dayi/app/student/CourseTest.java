/*
 * Each test seeds courses or notifications in BackendServer for the logged-in student. It then
 * opens the my-courses page from the me tab, or a course detail from a notification in the message
 * list. Loads are asynchronous, so every check on loaded data first polls with waitUntil. Ratings
 * go through CourseEvaluateActivity and are checked both on the stored course and on the detail
 * screen. The detail screen is paused and resumed so it shows the new data. The helpers at the
 * bottom tap and read the four tab lists of the page's ViewPager.
 */
package im.dayi.app.student;

import static im.dayi.app.student.LauncherChainTest.idle;
import static im.dayi.app.student.LauncherChainTest.listRows;
import static im.dayi.app.student.LauncherChainTest.nextStarted;
import static im.dayi.app.student.LauncherChainTest.pagerRow;
import static im.dayi.app.student.LauncherChainTest.pagerRows;
import static im.dayi.app.student.LauncherChainTest.type;
import static im.dayi.app.student.LauncherChainTest.waitUntil;
import static im.dayi.app.student.MeTabTest.login;
import static im.dayi.app.student.MeTabTest.open;
import static im.dayi.app.student.MeTabTest.openMeTab;
import static im.dayi.app.student.MeTabTest.text;
import static im.dayi.app.student.MessageTabTest.openList;
import static im.dayi.app.student.MessageTabTest.openMessageTab;
import static im.dayi.app.student.QuestionTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDateTime;
import java.util.Arrays;

import backend.BackendServer;
import backend.Student;
import im.dayi.app.student.module.course.detail.CourseDetailActivity;
import im.dayi.app.student.module.course.detail.CourseEvaluateActivity;
import im.dayi.app.student.module.course.list.MyCourseActivity;
import im.dayi.app.student.module.main.MainFrameActivity;
import im.dayi.app.student.module.teacher.TeacherWebDetailActivity;
import im.dayi.app.student.module.whiteboard.WhiteboardActivity;

/**
 * My courses: the four tabs by status, a course's detail with its class room, and the rating,
 * against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class CourseTest {

    /**
     * Passed to addCourse as the course's recording. The player intent must carry it back with the
     * type video/mp4.
     */
    private static final String VIDEO = "http://media.example/media/lesson-1.mp4";

    /**
     * Resetting before each test keeps courses and notifications from earlier tests out of the
     * lists and counts.
     */
    @Before
    public void startBackend() {
        BackendServer.start();
        BackendServer.reset();
    }

    @Test
    public void myCoursesAreCountedAndListedInFourTabsByStatus() {
        Student student = login();
        LocalDateTime now = LocalDateTime.now();
        // Three courses start tomorrow, ten minutes ago and yesterday. The me tab's count must
        // reach 3.
        BackendServer.addCourse(student.id, 101, 1, 2, 2, "函数与导数", now.plusDays(1), 60);
        BackendServer.addCourse(student.id, 102, 1, 1, 3, "阅读理解", now.minusMinutes(10), 60);
        BackendServer.addCourse(student.id, 101, 1, 4, 2, "错题讲解", now.minusDays(1), 60);
        MainFrameActivity main = openMeTab();
        waitUntil(() -> "3".equals(text(main, R.id.my_course_count)));

        MyCourseActivity page = (MyCourseActivity) open(main, R.id.my_course, MyCourseActivity.class);
        // Tab 0 lists all three courses, and its first row is the one starting tomorrow, shown as
        // not started.
        waitUntil(() -> rows(page, 0) == 3);
        assertTrue(texts(row(page, 0, 0)).contains("函数与导数\n"));
        assertTrue(texts(row(page, 0, 0)).contains("未开始"));
        // Tab 2 holds one row with the running status. Tab 3 holds one finished row with its
        // evaluate button, and tab 1 holds one row.
        tapTab(page, 2);
        waitUntil(() -> rows(page, 2) == 1);
        assertTrue(texts(row(page, 2, 0)).contains("一元精品课"));
        assertTrue(texts(row(page, 2, 0)).contains("进行中"));
        tapTab(page, 3);
        waitUntil(() -> rows(page, 3) == 1);
        assertTrue(texts(row(page, 3, 0)).contains("语音通话"));
        assertEquals(View.VISIBLE, row(page, 3, 0).findViewById(R.id.course_item_evaluate_layout).getVisibility());
        assertEquals(1, rows(page, 1));
    }

    @Test
    public void theDetailShowsTeacherAndTimesAndOpensTheClassRoomHalfAnHourBeforeTheStart() {
        Student student = login();
        // The course ten minutes ahead is inside the 30-minute window, so its room opens. The one
        // a day later is outside it.
        LocalDateTime soon = LocalDateTime.now().plusMinutes(10);
        BackendServer.addCourse(student.id, 101, 1, 2, 2, "函数与导数", soon, 60);
        BackendServer.addCourse(student.id, 101, 1, 2, 2, "三角函数", soon.plusDays(1), 60);
        MyCourseActivity page = (MyCourseActivity) open(openMeTab(), R.id.my_course, MyCourseActivity.class);
        waitUntil(() -> rows(page, 0) == 2);

        // The list puts the later start first, so row 1 is the course starting in ten minutes and
        // row 0 the one a day later.
        row(page, 0, 1).findViewById(R.id.course_item_parent).performClick();
        CourseDetailActivity detail = detail(nextStarted()).get();
        waitUntil(() -> "王建华".equals(text(detail, R.id.course_detail_name)));
        assertEquals("未开始", text(detail, R.id.course_detail_status));
        assertEquals("函数与导数", text(detail, R.id.course_detail_desc));
        // The date shown must equal LocalDate.toString of the start, in the form yyyy-MM-dd.
        assertEquals(soon.toLocalDate().toString(), text(detail, R.id.course_detail_date));
        assertEquals("进入教室", text(detail, R.id.course_detail_loadroom_des));
        detail.findViewById(R.id.course_detail_loadroom).performClick();
        Intent room = nextStarted();
        assertEquals(WhiteboardActivity.class.getName(), room.getComponent().getClassName());
        // The room intent carries the stored course's lesson_token.
        assertEquals(BackendServer.courses(student.id).get(0).getString("lesson_token"), room.getStringExtra("lesson_token"));
        // Tapping the teacher's name opens the teacher page for teacher 101.
        detail.findViewById(R.id.course_detail_name).performClick();
        Intent teacher = nextStarted();
        assertEquals(TeacherWebDetailActivity.class.getName(), teacher.getComponent().getClassName());
        assertEquals(101, teacher.getIntExtra(TeacherWebDetailActivity.KEY_TEACHER_ID, 0));

        row(page, 0, 0).findViewById(R.id.course_item_parent).performClick();
        CourseDetailActivity later = detail(nextStarted()).get();
        // The later course shows a label ending in 开放教室 instead of 进入教室. Tapping the button only
        // gives the 30-minute toast.
        waitUntil(() -> text(later, R.id.course_detail_loadroom_des).endsWith("开放教室"));
        later.findViewById(R.id.course_detail_loadroom).performClick();
        assertEquals("提前30分钟才能进入教室哦", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFinishedCourseIsRatedFromTheListAndAnEmptyOrLongRatingAndAThirdTagAreRefused() {
        Student student = login();
        // A course from yesterday lands only in tab 3, the one with the evaluate button.
        BackendServer.addCourse(student.id, 101, 1, 2, 2, "函数与导数", LocalDateTime.now().minusDays(1), 60);
        MyCourseActivity page = (MyCourseActivity) open(openMeTab(), R.id.my_course, MyCourseActivity.class);
        waitUntil(() -> rows(page, 3) == 1);

        row(page, 3, 0).findViewById(R.id.course_item_evaluate).performClick();
        CourseEvaluateActivity evaluate = Robolectric.buildActivity(CourseEvaluateActivity.class, nextStarted()).setup().get();
        // Two refusals come first: an empty rating and a rating of 51 characters. The limit is 50.
        evaluate.findViewById(R.id.public_ab_general_menu).performClick();
        assertEquals("请输入您的评价", ShadowToast.getTextOfLatestToast());
        // Replacing each of the 51 '\0' chars gives 51 copies of 好, one over the limit.
        type(evaluate, R.id.course_evaluate_content, new String(new char[51]).replace('\0', '好'));
        evaluate.findViewById(R.id.public_ab_general_menu).performClick();
        assertEquals("请输入50字以内的评价", ShadowToast.getTextOfLatestToast());

        // The middle level is stored as comment_level 2.
        evaluate.findViewById(R.id.course_evaluate_level_soso).performClick();
        type(evaluate, R.id.course_evaluate_content, "讲得清楚，例题再多些就好了");
        ViewGroup suggestions = (ViewGroup) evaluate.findViewById(R.id.course_evaluate_tips);
        // The first suggested tag's text is kept to compare with the stored tags.
        String suggested = texts(suggestions.getChildAt(0)).trim();
        suggestions.getChildAt(0).performClick();
        // 例题太少了吧 has six characters and is refused by the five-character rule. 例题丰富 has four and
        // is added.
        type(evaluate, R.id.course_evaluate_tip_add_text, "例题太少了吧");
        evaluate.findViewById(R.id.course_evaluate_tip_add).performClick();
        assertEquals("请填写5个字以内的标签", ShadowToast.getTextOfLatestToast());
        type(evaluate, R.id.course_evaluate_tip_add_text, "例题丰富");
        evaluate.findViewById(R.id.course_evaluate_tip_add).performClick();
        // Two tags are already chosen here, the first suggestion and the added one, so a third
        // suggestion is refused.
        suggestions.getChildAt(1).performClick();
        assertEquals("最多选择两个标签", ShadowToast.getTextOfLatestToast());
        evaluate.findViewById(R.id.public_ab_general_menu).performClick();
        waitUntil(evaluate::isFinishing);
        assertEquals("评价成功！", ShadowToast.getTextOfLatestToast());

        JSONObject stored = BackendServer.courses(student.id).get(0);
        assertEquals(2, stored.getIntValue("comment_level"));
        assertEquals("讲得清楚，例题再多些就好了", stored.getString("comment_content"));
        // The stored tags keep their selection order: the suggestion first, then the added tag.
        assertEquals(Arrays.asList(suggested, "例题丰富"), stored.getJSONArray("comment_tags"));
        // idle runs the list refresh the rating causes. Tab 0's row then shows done and tab 3
        // empties.
        idle();
        assertTrue(texts(row(page, 0, 0)).contains("已完成"));
        waitUntil(() -> rows(page, 3) == 0);
    }

    @Test
    public void theDetailShowsTheRatingTheRepliesAndTheRecordingAndTheRatingIsChangedOnce() {
        Student student = login();
        // One finished course with a recording, plus a notification about it for the student. The
        // message list's single row opens the course's detail.
        int course = BackendServer.addCourse(student.id, 101, 2, 2, 2, "函数与导数", LocalDateTime.now().minusDays(1), 60, VIDEO);
        BackendServer.addNotification(student.id, 5, 101, course, "课程已结束，去评价吧");
        Activity list = openList(openMessageTab());
        waitUntil(() -> listRows(list, R.id.msg_list_frame) == 1);
        MessageTabTest.row(list, 0).performClick();
        ActivityController<CourseDetailActivity> controller = detail(nextStarted());
        CourseDetailActivity detail = controller.get();
        // The add-rating button shows once the detail has loaded. Until a rating exists the
        // content reads 暂无.
        waitUntil(() -> View.VISIBLE == detail.findViewById(R.id.course_detail_add_evaluate).getVisibility());
        assertEquals("暂无", text(detail, R.id.course_detail_evaluate_content));

        ((ViewGroup) detail.findViewById(R.id.course_detail_back_count)).getChildAt(0).performClick();
        Intent player = nextStarted();
        assertEquals(Intent.ACTION_VIEW, player.getAction());
        assertEquals(VIDEO + " video/mp4", player.getData() + " " + player.getType());

        detail.findViewById(R.id.course_detail_add_evaluate).performClick();
        CourseEvaluateActivity evaluate = Robolectric.buildActivity(CourseEvaluateActivity.class, nextStarted()).setup().get();
        // No level is tapped, yet the detail later shows 好评.
        type(evaluate, R.id.course_evaluate_content, "讲得清楚");
        evaluate.findViewById(R.id.public_ab_general_menu).performClick();
        waitUntil(evaluate::isFinishing);
        // The teacher's reply comes with two tags, which the detail must show as two reply tips.
        BackendServer.replyCourse(course, "谢谢，下次多准备例题", "认真", "好学");
        // Pausing and resuming makes the detail show the rating and reply stored since it opened.
        controller.pause().resume();
        waitUntil(() -> "谢谢，下次多准备例题".equals(text(detail, R.id.course_detail_reply_content)));
        assertEquals("好评", text(detail, R.id.course_detail_evaluate_level));
        assertEquals(2, ((ViewGroup) detail.findViewById(R.id.course_detail_reply_tips)).getChildCount());

        // The edit screen opens with the stored text. Once the level is changed to bad, the edit
        // button is gone, so a rating can be changed only once.
        detail.findViewById(R.id.course_detail_edit_evaluate).performClick();
        CourseEvaluateActivity edit = Robolectric.buildActivity(CourseEvaluateActivity.class, nextStarted()).setup().get();
        assertEquals("讲得清楚", text(edit, R.id.course_evaluate_content));
        edit.findViewById(R.id.course_evaluate_level_bad).performClick();
        edit.findViewById(R.id.public_ab_general_menu).performClick();
        waitUntil(edit::isFinishing);
        controller.pause().resume();
        waitUntil(() -> "差评".equals(text(detail, R.id.course_detail_evaluate_level)));
        assertEquals(View.GONE, detail.findViewById(R.id.course_detail_edit_evaluate).getVisibility());
        controller.pause().stop().destroy();
    }

    @Test
    public void aCourseTheStudentDoesNotHaveIsNotShown() {
        Student student = login();
        // The course belongs to another student, id + 1, while the notification goes to this one.
        // The detail must refuse it with a toast and leave the name empty.
        int other = BackendServer.addCourse(student.id + 1, 101, 2, 2, 2, "函数与导数", LocalDateTime.now(), 60);
        BackendServer.addNotification(student.id, 5, 101, other, "课程已更新");
        Activity list = openList(openMessageTab());
        waitUntil(() -> listRows(list, R.id.msg_list_frame) == 1);
        MessageTabTest.row(list, 0).performClick();
        ActivityController<CourseDetailActivity> controller = detail(nextStarted());
        waitUntil(() -> "课程不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", text(controller.get(), R.id.course_detail_name));
        controller.pause().stop().destroy();
    }

    // ---------------------------------------------------------------------------------------------

    private static ActivityController<CourseDetailActivity> detail(Intent intent) {
        // Fails at once if the intent does not open the course detail. Otherwise returns a set-up
        // controller so callers can drive its lifecycle.
        assertEquals(CourseDetailActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(CourseDetailActivity.class, intent).setup();
    }

    /** Taps the tab indicator in the middle of tab i of the four. */
    private static void tapTab(MyCourseActivity page, int tab) {
        View tabs = page.findViewById(R.id.my_course_tabs);
        // x is the middle of the chosen quarter of the tab bar. With a width of 400 and tab 2,
        // that is 100 × 2.5 = 250.
        float x = tabs.getWidth() / 4f * (tab + 0.5f);
        // A down then an up at the same point makes a tap. The pager's current item must then
        // equal the tab.
        tabs.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 10, 0));
        tabs.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 10, 0));
        assertEquals(tab, ((ViewPager) page.findViewById(R.id.my_course_pager)).getCurrentItem());
    }

    private static int rows(MyCourseActivity page, int tab) {
        // Counts the rows of tab's list in the my-courses pager.
        return pagerRows(page, R.id.my_course_pager, tab);
    }

    private static View row(MyCourseActivity page, int tab, int position) {
        // Returns the row at position in the refreshable list of the given tab's page.
        return pagerRow(page, R.id.my_course_pager, R.id.public_refreshable_list, tab, position);
    }
}
