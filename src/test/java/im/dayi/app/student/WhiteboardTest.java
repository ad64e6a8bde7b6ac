/*
 * Runs the whiteboard activity under Robolectric against the in-process backend, with the teacher
 * played by a separate socket.io client that creates and joins the lesson's room. Each test stores
 * a course with studentWithCourse, which sets lesson. enterWithTeacher or enter then opens that
 * course through the course detail screen. The teacher's events go out through emit and stroke,
 * and the test polls with waitUntil until the activity shows the result, reading private state
 * through field. The helpers set teacher, lesson, controller and teacherGot, and leaveTheRoom
 * tears down whichever of them exist after each test.
 */
package im.dayi.app.student;

import static im.dayi.app.student.AskTest.picture;
import static im.dayi.app.student.AskTest.popup;
import static im.dayi.app.student.LauncherChainTest.idle;
import static im.dayi.app.student.LauncherChainTest.latestPopupText;
import static im.dayi.app.student.LauncherChainTest.nextStarted;
import static im.dayi.app.student.LauncherChainTest.waitUntil;
import static im.dayi.app.student.MeTabTest.login;
import static im.dayi.app.student.MeTabTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.LocalDateTime;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import backend.BackendServer;
import backend.Student;
import im.dayi.app.student.module.camera.PicCropActivity;
import im.dayi.app.student.module.course.detail.CourseDetailActivity;
import im.dayi.app.student.module.whiteboard.CanvasPicView;
import im.dayi.app.student.module.whiteboard.WhiteboardActivity;
import im.dayi.app.student.module.whiteboard.shape.BaseShape;
import im.dayi.app.student.module.whiteboard.shape.NoopShape;
import io.socket.client.IO;
import io.socket.client.Socket;

/**
 * The live class from a course's detail: the room on the backend stand-in's socket.io server, with
 * the teacher played by the test's own socket.io client; pages, drawing with each tool, undo,
 * redo, clear, class and teacher state, pictures on the board, and the audio room.
 */
@RunWith(RobolectricTestRunner.class)
public class WhiteboardTest {

    /**
     * The CSS-style colour string the teacher's style carries; the drawing test expects every
     * non-text shape's paint to end up as Color.RED.
     */
    private static final String RED = "rgb(255, 0, 0)";
    /**
     * Goes into the picproxy src that the teacher's load.pic event carries.
     */
    private static final String TEACHER_PICTURE = "http://media.example/media/teacher.png";

    /**
     * Created only by enterWithTeacher, so it stays null in tests that enter without a teacher,
     * and leaveTheRoom checks it before disconnecting.
     */
    private Socket teacher;
    /**
     * The lesson_token of the student's course, which is also the room name that emit targets;
     * studentWithCourse must set it before any emit.
     */
    private String lesson;
    /**
     * Set by enter and cleared by close, so a test that already closed the room is not closed a
     * second time in leaveTheRoom.
     */
    private ActivityController<WhiteboardActivity> controller;
    /** the pictures the teacher's client got, as the load.pic events' data */
    private final List<String> teacherGot = new CopyOnWriteArrayList<>();

    /**
     * start does nothing after its first call in the JVM, and reset wipes stored users, courses
     * and the whiteboard room, so each test begins from the seed alone.
     */
    @Before
    public void startBackend() {
        BackendServer.start();
        BackendServer.reset();
        // Makes Robolectric report external storage as mounted, so code that checks Environment's
        // storage state finds it available.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void leaveTheRoom() {
        // Closing comes before disconnecting the teacher.
        if (controller != null) {
            close();
        }
        if (teacher != null) {
            teacher.disconnect();
        }
    }

    /**
     * Leaves the class once the audio room's start (signature, login) has run, so that none of it
     * reaches the next class or the app's shared audio room after the class has left.
     */
    private void close() {
        // Polls until the activity's private sig field is non-null, the sign that the audio room's
        // start has run.
        waitUntil(() -> field(controller.get(), "sig") != null);
        // Drives the lifecycle in Android's order, then idle runs the main looper's queued work
        // before the controller is dropped.
        controller.pause().stop().destroy();
        idle();
        controller = null;
    }

    @Test
    public void theClassOpensWithTheTeachersPagesAndDrawingAndFollowsTheClassAndTheTeacher() throws Exception {
        // With history true, the teacher draws one line on p1 before the student enters, so the
        // board should open with exactly one shape.
        WhiteboardActivity board = enterWithTeacher(studentWithCourse(), true);
        assertEquals("数学：函数与导数", text(board, R.id.whiteboard_course));
        waitUntil(() -> shapes(board).size() == 1); // the line drawn before the student came
        assertEquals("1", text(board, R.id.whiteboard_newpagecount));
        assertEquals("共1页", text(board, R.id.whiteboard_newpagesize));

        // A new page only raises the page total; changing to p2 shows a page with no shapes.
        // Changing back to p1 brings its line back, which shows that shapes are kept per page.
        emit("page.new", "pageIndex", 1, "pageUID", "p2");
        waitUntil(() -> "共2页".equals(text(board, R.id.whiteboard_newpagesize)));
        emit("page.change", "newUID", "p2");
        waitUntil(() -> "2".equals(text(board, R.id.whiteboard_newpagecount)));
        assertTrue(shapes(board).isEmpty());
        emit("page.change", "newUID", "p1");
        waitUntil(() -> "1".equals(text(board, R.id.whiteboard_newpagecount)) && shapes(board).size() == 1);
        emit("page.remove", "pageUID", "p2");
        waitUntil(() -> "共1页".equals(text(board, R.id.whiteboard_newpagesize)));

        // A timer of 65 seconds is 1 minute 5 seconds, which the popup shows as 01:05.
        emit("class.start", "timer", 65);
        waitUntil(() -> "开始上课".equals(ShadowToast.getTextOfLatestToast()));
        board.findViewById(R.id.whitteboard_showpop).performClick();
        assertEquals("01:05", ((android.widget.TextView) popup(R.id.pop_whiteboard_attime)).getText().toString());
        emit("class.pause");
        waitUntil(() -> "课间休息".equals(ShadowToast.getTextOfLatestToast()));
        emit("class.resume", "timer", 70);
        waitUntil(() -> "开始上课".equals(ShadowToast.getTextOfLatestToast()));
        // Dropping the teacher's connection makes the activity toast about the teacher. Because
        // the class has started, back then asks for confirmation, and the right button confirms.
        teacher.disconnect();
        waitUntil(() -> "王建华老师连接中断，请稍候".equals(ShadowToast.getTextOfLatestToast()));
        board.onBackPressed();
        assertTrue(latestPopupText().contains("正在上课，确定要离开课堂吗？"));
        popup(R.id.public_pop_btn_right).performClick(); // 确定
        assertTrue(board.isFinishing());
    }

    @Test
    public void aClassTheStudentDoesNotHaveIsNotShown() {
        studentWithCourse();
        // No course of the student has the lesson token "0000". The start intent is captured with
        // nextStarted and used to build the activity, which should toast and leave the teacher
        // name empty.
        WhiteboardActivity.gotoWhiteboardActivity(Robolectric.buildActivity(Activity.class).setup().get(), "0000", 1);
        controller = Robolectric.buildActivity(WhiteboardActivity.class, nextStarted()).setup();
        waitUntil(() -> "课程不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", text(controller.get(), R.id.whiteboard_teacher));
    }

    @Test
    public void theTeacherDrawsWithEachToolColourAndWidthAndUndoesRedoesAndClears() throws Exception {
        WhiteboardActivity board = enterWithTeacher(studentWithCourse(), false);
        waitUntil(() -> "1".equals(text(board, R.id.whiteboard_newpagecount)));
        // tools and shapes are parallel arrays: tool i must produce a shape whose class has the
        // simple name shapes[i]. For example, ellipse maps to Oval and biarrow to DoubleArrowLine.
        String[] tools = {"pencil", "eraser", "text", "line", "rectangle", "circle", "ellipse", "triangle",
                "arrow", "biarrow", "dashedLine"};
        String[] shapes = {"PenPath", "EraserPath", "TextShape", "Line", "Rectangle", "Circle", "Oval",
                "TriangleShape", "ArrowLine", "DoubleArrowLine", "DashedLine"};
        for (String tool : tools) {
            // Only the text tool sends real text in exdata; the others send the string "null".
            stroke(tool, 40, 40, 160, 120, "text".equals(tool) ? "x²+1" : "null");
        }
        waitUntil(() -> shapes(board).size() == tools.length);
        for (int i = 0; i < tools.length; i++) {
            BaseShape shape = shapes(board).get(i);
            assertEquals(shapes[i], shape.getClass().getSimpleName());
            // Each shape draws onto a fresh 200×200 canvas, whose shadow records the draw calls. A
            // sum above zero means the shape drew a path, line, rectangle, circle, oval or text.
            Canvas canvas = new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888));
            shape.draw(canvas);
            ShadowLegacyCanvas drawn = Shadow.extract(canvas);
            assertTrue(tools[i], drawn.getPathPaintHistoryCount() + drawn.getLinePaintHistoryCount()
                    + drawn.getRectPaintHistoryCount() + drawn.getCirclePaintHistoryCount()
                    + drawn.getOvalPaintHistoryCount() + drawn.getTextHistoryCount() > 0);
            // The text shape's paint is not checked for colour or width.
            Paint paint = (Paint) field(shape, "paint");
            if (!"text".equals(tools[i])) {
                assertEquals(tools[i], Color.RED, paint.getColor());
                assertEquals(tools[i], 4f, paint.getStrokeWidth(), 0f);
            }
        }
        // Index 2 is the text tool's shape.
        assertEquals("x²+1", shapes(board).get(2).text);

        // Undo and redo move drawnCount (11 to 10 and back) without removing shapes. Clean appends
        // a NoopShape as the twelfth shape, so drawnCount becomes 12.
        emit("undo.canvas");
        waitUntil(() -> drawn(board) == tools.length - 1);
        emit("redo.canvas");
        waitUntil(() -> drawn(board) == tools.length);
        emit("clean.canvas");
        waitUntil(() -> drawn(board) == tools.length + 1);
        assertTrue(shapes(board).get(tools.length) instanceof NoopShape);
    }

    @Test
    public void picturesGoOnTheBoardFromTheTeacherAndFromTheStudent() throws Exception {
        Student student = studentWithCourse();
        // Entered without a teacher, the room has no pages, so the picture button only toasts.
        // close must run before entering again, because enter replaces controller.
        WhiteboardActivity noPages = enter(student);
        noPages.findViewById(R.id.whitteboard_showpop).performClick();
        popup(R.id.pop_whiteboard_pic).performClick();
        assertEquals("还没有白板页面，暂时不能添加图片", ShadowToast.getTextOfLatestToast());
        close();

        WhiteboardActivity board = enterWithTeacher(student, false);
        waitUntil(() -> "1".equals(text(board, R.id.whiteboard_newpagecount)));
        // The picture view lives in the page currently shown.
        CanvasPicView pictureView = (CanvasPicView) page(board).findViewById(R.id.whiteboard_pic_page);
        emit("load.pic", "src", "/o2o/online/whiteboard/picproxy/?src=" + TEACHER_PICTURE);
        waitUntil(() -> field(pictureView, "srcBitmap") != null);
        // Turning by 90 degrees swaps the dimensions, so the turned bitmap's height equals the
        // source's width.
        emit("rotate.background", "rotate", 90);
        waitUntil(() -> field(pictureView, "bitmap") != null);
        Bitmap turned = (Bitmap) field(pictureView, "bitmap");
        Bitmap original = (Bitmap) field(pictureView, "srcBitmap");
        assertEquals(original.getWidth(), turned.getHeight());
        emit("resize.background", "width", 100, "height", 100);
        waitUntil(() -> ((Bitmap) field(pictureView, "bitmap")).getWidth() == 100);
        // Removing the background empties the view's mLayer list.
        emit("remove.background");
        waitUntil(() -> ((List<?>) field(pictureView, "mLayer")).isEmpty());

        // The student's path runs from the album pick, through the returned file Uri, to the crop
        // activity. The crop's result intent is handed back to the board, which should send
        // load.pic to the room, where the teacher's listener records it in teacherGot.
        board.findViewById(R.id.whitteboard_showpop).performClick();
        popup(R.id.pop_whiteboard_pic).performClick();
        assertTrue(latestPopupText().contains("选择图片"));
        popup(R.id.pop_user_modify_avatar_from_album).performClick();
        Intent album = nextStarted();
        shadowOf(board).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture("board.png"))));
        Intent cropIntent = nextStarted();
        Activity crop = Robolectric.buildActivity(PicCropActivity.class, cropIntent).setup().get();
        crop.findViewById(R.id.pic_crop_sure).performClick();
        waitUntil(crop::isFinishing);
        shadowOf(board).receiveResult(cropIntent, Activity.RESULT_OK, shadowOf(crop).getResultIntent());
        waitUntil(() -> !teacherGot.isEmpty());
        String src = new JSONObject(teacherGot.get(0)).getString("src");
        // Adding 5, the length of "?src=", leaves the picture's URL. The backend's media handler
        // must serve non-empty bytes for it, and the picture also lands in the board's layer.
        String url = src.substring(src.indexOf("?src=") + 5);
        assertTrue(url.startsWith("http://media.example/media/"));
        try (java.io.InputStream served = new java.net.URL(url).openStream()) {
            assertTrue(served.readAllBytes().length > 0);
        }
        assertFalse(((List<?>) field(pictureView, "mLayer")).isEmpty());
    }

    @Test
    public void theAudioRoomIsJoinedAndTheMicTurnedOffAndOn() throws Exception {
        WhiteboardActivity board = enterWithTeacher(studentWithCourse(), false);
        // The first voice click turns the mic off and shows the silence drawable; the second turns
        // it back on.
        waitUntil(() -> Boolean.TRUE.equals(field(board, "audioReady")));
        board.findViewById(R.id.whitteboard_showpop).performClick();
        ImageView voice = (ImageView) popup(R.id.pop_whiteboard_voice);
        voice.performClick();
        assertEquals(R.drawable.nav_button_silence_n, shadowOf(voice.getDrawable()).getCreatedFromResId());
        assertEquals(Boolean.FALSE, field(board, "micOn"));
        voice.performClick();
        assertEquals(R.drawable.nav_button_voice_n, shadowOf(voice.getDrawable()).getCreatedFromResId());
    }

    // ---------------------------------------------------------------------------------------------

    /** The student's one-to-one maths course with teacher 101, started five minutes ago. */
    private Student studentWithCourse() {
        Student student = login();
        // Per addCourse's parameters: teacher 101, course_type 1 (one-to-one), type 2 (lesson),
        // subject 2, starting five minutes ago and lasting 60 minutes. get(0) relies on this being
        // the student's only course.
        BackendServer.addCourse(student.id, 101, 1, 2, 2, "函数与导数", LocalDateTime.now().minusMinutes(5), 60);
        lesson = BackendServer.courses(student.id).get(0).getString("lesson_token");
        return student;
    }

    /**
     * The teacher opens the room with page p1 (and, with history, a line on it) before the student
     * comes in from the course's detail.
     */
    private WhiteboardActivity enterWithTeacher(Student student, boolean history) throws Exception {
        IO.Options own = new IO.Options();
        // Listeners are registered before connect, so the connect handler creates and then joins
        // the room as the teacher. The latch opens on join.room.ret, so the later emits go to a
        // room the teacher is in; after 10 seconds without it the test fails.
        own.forceNew = true; // its own connection, not one the app's client may share
        teacher = IO.socket("http://whiteboard.example:9899", own);
        CountDownLatch joined = new CountDownLatch(1);
        teacher.on("join.room.ret", args -> joined.countDown());
        teacher.on("load.pic", args -> teacherGot.add(args[0].toString()));
        teacher.on(Socket.EVENT_CONNECT, args -> {
            teacher.emit("create.room", json("roomName", this.lesson));
            teacher.emit("join.room", json("target", json("room", this.lesson), "userName", "王建华", "userType", "teacher"));
        });
        teacher.connect();
        assertTrue(joined.await(10, TimeUnit.SECONDS));
        // The teacher's first page, at index 0, is added and made current before any stroke or
        // student.
        emit("page.new", "pageIndex", 0, "pageUID", "p1");
        emit("page.change", "newUID", "p1");
        if (history) {
            stroke("line", 10, 10, 190, 10, "null");
        }
        return enter(student);
    }

    /** Opens the course's detail and enters its class room. */
    private WhiteboardActivity enter(Student student) {
        int courseId = BackendServer.courses(student.id).get(0).getIntValue("id");
        // gotoActivity is called on a throwaway activity only so that nextStarted can capture the
        // intent it starts. The same pattern captures the room intent, which must carry the lesson
        // token.
        CourseDetailActivity.gotoActivity(Robolectric.buildActivity(Activity.class).setup().get(), 1, courseId);
        Activity detail = Robolectric.buildActivity(CourseDetailActivity.class, nextStarted()).setup().get();
        waitUntil(() -> "进入教室".equals(text(detail, R.id.course_detail_loadroom_des)));
        detail.findViewById(R.id.course_detail_loadroom).performClick();
        Intent room = nextStarted();
        assertEquals(lesson, room.getStringExtra("lesson_token"));
        controller = Robolectric.buildActivity(WhiteboardActivity.class, room).setup();
        WhiteboardActivity board = controller.get();
        // The teacher's name appearing shows the lesson's data has loaded, so callers start from a
        // filled-in board.
        waitUntil(() -> "王建华老师".equals(text(board, R.id.whiteboard_teacher))); // the lesson arrived
        return board;
    }

    private void emit(String event, Object... keysAndValues) throws Exception {
        JSONObject data = json(keysAndValues);
        // Every event carries the room as target; lesson must already be set.
        data.put("target", json("room", lesson));
        teacher.emit(event, data);
    }

    /** The teacher drags with the tool from one point to another, in red, 4 wide. */
    private void stroke(String tool, int x1, int y1, int x2, int y2, String exdata) throws Exception {
        // One stroke is a press, two moves (to the midpoint, then the end), and a release. From
        // 40,40 to 160,120, the midpoint is 100,80.
        emit("mousedown.canvas", "x", x1, "y", y1, "style", json("tool", tool, "color", RED, "width", 4));
        emit("mousemove.draw", "x", (x1 + x2) / 2, "y", (y1 + y2) / 2);
        emit("mousemove.draw", "x", x2, "y", y2);
        emit("mouseup.canvas", "x", x2, "y", y2, "exdata", exdata);
    }

    private static JSONObject json(Object... keysAndValues) {
        try {
            JSONObject o = new JSONObject();
            // Keys sit at even indexes and values at odd ones; an odd argument count throws
            // ArrayIndexOutOfBoundsException.
            for (int i = 0; i < keysAndValues.length; i += 2) {
                o.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
            return o;
        } catch (org.json.JSONException e) {
            // The checked JSONException is rethrown unchecked, so helpers used inside lambdas need
            // no throws clause.
            throw new AssertionError(e);
        }
    }

    /** The page the board shows. */
    private static View page(WhiteboardActivity board) {
        // Returns null while the container holds no page yet.
        return ((ViewGroup) board.findViewById(R.id.whiteboard_canvas_page)).getChildAt(0);
    }

    @SuppressWarnings("unchecked")
    private static List<BaseShape> shapes(WhiteboardActivity board) {
        View page = page(board);
        // A missing page gives an empty list, so waitUntil can poll before the first page arrives
        // without a NullPointerException. The shapes field is read from the view with the same id
        // inside the page.
        return page == null ? List.of() : (List<BaseShape>) field(page.findViewById(R.id.whiteboard_canvas_page), "shapes");
    }

    /** How many of the canvas's shapes are drawn (the rest were undone). */
    private static int drawn(WhiteboardActivity board) {
        // Unlike shapes, this has no null check, so it is only called once a page is shown.
        return (Integer) field(page(board).findViewById(R.id.whiteboard_canvas_page), "drawnCount");
    }

    /** A field of the owner's class or of a superclass. */
    private static Object field(Object owner, String name) {
        // Walks up from the owner's class, and the first declaring class wins. A field absent from
        // the whole chain ends in an AssertionError.
        for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(owner);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("no field " + name);
    }

}
