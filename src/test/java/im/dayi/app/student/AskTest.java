/*
 * Each test logs a student in against BackendServer and drives the real activities under
 * Robolectric by clicking views and popup buttons. It follows each intent a screen starts with
 * nextStarted, and then either builds the next activity from that intent or hands a result back
 * with receiveResult. Results are checked in three places: the static AskActivity.askModel, the
 * questions BackendServer stored for the student, and the Student's coins. The helpers at the
 * bottom write test pictures, reach popup buttons, read a question's entries and pick a subject.
 * That subject picker must come from the intent the ask entry started.
 */
package im.dayi.app.student;

import static im.dayi.app.student.LauncherChainTest.idle;
import static im.dayi.app.student.LauncherChainTest.latestPopupText;
import static im.dayi.app.student.LauncherChainTest.nextStarted;
import static im.dayi.app.student.LauncherChainTest.rowWithText;
import static im.dayi.app.student.LauncherChainTest.type;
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
import android.net.Uri;
import android.media.MediaPlayer;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import backend.BackendServer;
import backend.Student;
import com.minevia.android.common.util.AppPreferences;

import im.dayi.app.student.activity.AppStartAct;
import im.dayi.app.student.model.TeacherModel;
import im.dayi.app.student.module.camera.CameraActivity;
import im.dayi.app.student.module.camera.PicCropActivity;
import im.dayi.app.student.module.camera.PicViewActivity;
import im.dayi.app.student.module.main.MainFrameActivity;
import im.dayi.app.student.module.question.ChooseSubjectActivity;
import im.dayi.app.student.module.question.ask.AskActivity;
import im.dayi.app.student.module.question.detail.QuestionDetailActivity;
import im.dayi.app.student.module.teacher.choose.ChooseTeacherActivity;
import im.dayi.app.student.module.user.account.RegisterActivity;

/**
 * Asking a question from the main frame's ask button: album, camera or text, crop, subject,
 * teacher, voice, the upload through the Qiniu SDK to the backend stand-in, coins and drafts.
 */
@RunWith(RobolectricTestRunner.class)
public class AskTest {

    /**
     * start comes before reset in every test, so each test sees a backend with no questions or
     * courses left over from an earlier one. The external storage state is set to MEDIA_MOUNTED so
     * that Environment reports mounted storage to the app during the test.
     */
    @Before
    public void startBackend() {
        BackendServer.start();
        BackendServer.reset();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /**
     * Two pictures go through the same path: the first from the main frame's ask popup, the second
     * from the ask screen's own picture slot. Each passes through its own album pick and crop
     * screen before both are uploaded in one question.
     */
    @Test
    public void anAlbumPhotoIsCroppedUploadedAndAsked() throws Exception {
        Student student = login();
        MainFrameActivity main = Robolectric.buildActivity(MainFrameActivity.class).setup().get();
        main.findViewById(R.id.main_tab_ask).performClick();
        popup(R.id.pop_ask_from_album).performClick();
        Intent album = nextStarted();
        // The album option must open a picker with ACTION_PICK. The chosen file comes back as the
        // data URI of the result.
        assertEquals(Intent.ACTION_PICK, album.getAction());
        // receiveResult delivers the result to the main frame's onActivityResult as if the picker
        // had returned it.
        shadowOf(main).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture("album.png"))));

        // The crop screen is built from the intent the main frame started after the result. Its
        // confirm button leads on to the subject picker.
        Activity crop = Robolectric.buildActivity(PicCropActivity.class, nextStarted()).setup().get();
        crop.findViewById(R.id.pic_crop_sure).performClick();
        // The subject picked here is the one stored as subject 1 in the assertions below.
        ActivityController<AskActivity> asking = chooseSubject(nextStarted(), "语文");
        AskActivity ask = asking.get();
        ask.findViewById(R.id.question_ask_pic_2).performClick(); // a second picture
        // The second slot opens a picture-source popup of its own. Its album button has a
        // different id from the main frame's.
        assertTrue(latestPopupText().contains("选择图片"));
        popup(R.id.pop_user_modify_avatar_from_album).performClick();
        Intent album2 = nextStarted();
        shadowOf(ask).receiveResult(album2, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture("album2.png"))));
        Activity crop2 = Robolectric.buildActivity(PicCropActivity.class, nextStarted()).setup().get();
        crop2.findViewById(R.id.pic_crop_sure).performClick();
        // Cropping the second picture starts AskActivity again instead of returning a result. The
        // test then cycles the existing controller back to resumed, so the same ask screen shows
        // and holds the second bitmap.
        assertEquals(AskActivity.class.getName(), nextStarted().getComponent().getClassName());
        asking.pause().stop().restart().start().resume(); // back on top (singleTask)
        assertTrue(AskActivity.askModel.hasSecondBitmap());

        // Picks the answer button, then submits with the action bar's menu button. The submit is
        // what starts the question detail checked next.
        ask.findViewById(R.id.question_ask_btn_answer).performClick();
        ask.findViewById(R.id.public_ab_general_menu).performClick();

        Intent detail = nextStarted();
        assertEquals(QuestionDetailActivity.class.getName(), detail.getComponent().getClassName());
        // get(0) is the only question, because the backend was reset before the test.
        JSONObject question = BackendServer.questions(student.id).get(0);
        assertEquals(question.getIntValue("id"), detail.getIntExtra("question_id", 0));
        assertEquals(1, question.getIntValue("subject"));
        assertEquals(0, student.coins);
        // Each picture arrives as its own student entry under "pic". The second entry's value is a
        // URL the backend serves, and reading at least one byte from it shows the upload arrived.
        assertEquals(2, sent(question, "pic").size());
        try (InputStream served = new URL(sent(question, "pic").get(1)).openStream()) {
            assertTrue(served.readAllBytes().length > 0);
        }
    }


    @Test
    public void aCameraPhotoIsRotatedPreviewedAndRemoved() throws Exception {
        login();
        MainFrameActivity main = Robolectric.buildActivity(MainFrameActivity.class).setup().get();
        main.findViewById(R.id.main_tab_ask).performClick();
        popup(R.id.pop_ask_from_camera).performClick();
        Intent cameraIntent = nextStarted();
        assertEquals(CameraActivity.class.getName(), cameraIntent.getComponent().getClassName());
        Activity camera = Robolectric.buildActivity(CameraActivity.class, cameraIntent).setup().get();
        // Taking the picture finishes the camera screen. Its result intent carries the file path
        // in the "path" extra.
        camera.findViewById(R.id.pic_camera_btn).performClick();
        assertTrue(camera.isFinishing());
        Intent taken = shadowOf(camera).getResultIntent();
        // The camera stand-in delivers no bytes: the test writes what the sensor would have.
        picture(new File(taken.getStringExtra("path")));
        // The camera's own result intent is handed to the main frame as the camera's result.
        shadowOf(main).receiveResult(cameraIntent, Activity.RESULT_OK, taken);

        Activity crop = Robolectric.buildActivity(PicCropActivity.class, nextStarted()).setup().get();
        // One rotation before confirming turns the 300x200 picture into a 200x300 one. That is why
        // the cropped bitmap below must be taller than wide.
        crop.findViewById(R.id.pic_crop_rotate).performClick();
        crop.findViewById(R.id.pic_crop_sure).performClick();
        AskActivity ask = chooseSubject(nextStarted(), "数学").get();
        Bitmap cropped = AskActivity.askModel.getFirstBitmap();
        assertTrue(cropped.getWidth() < cropped.getHeight()); // the landscape photo was turned
        // With 数学 chosen, the second picture slot shows and the idea button cannot be clicked.
        assertEquals(View.VISIBLE, ask.findViewById(R.id.question_ask_pic_2).getVisibility());
        assertFalse(ask.findViewById(R.id.question_ask_btn_idea).isClickable()); // science: answers only

        // Tapping the first picture opens its preview. The preview's menu asks whether to delete
        // the photo, and the dialog's left button confirms. That finishes the preview and clears
        // the first picture file from askModel.
        ask.findViewById(R.id.question_ask_pic_1).performClick();
        Activity preview = Robolectric.buildActivity(PicViewActivity.class, nextStarted()).setup().get();
        preview.findViewById(R.id.public_ab_icon_menu).performClick();
        assertTrue(latestPopupText().contains("要删除这张照片吗？"));
        popup(R.id.pop_general_dialog_btn_left).performClick();
        assertTrue(preview.isFinishing());
        assertFalse(AskActivity.askModel.hasFirstPicFile());
    }

    @Test
    public void aTextQuestionUsesTheServersPricesAndGoesToTheChosenTeacher() {
        // The launcher stores the server's settings in AppPreferences. Waiting until the idea
        // title holds the server's value shows those settings have been loaded before the ask
        // screen reads its price hint.
        Robolectric.buildActivity(AppStartAct.class).setup();
        waitUntil(() -> "给个思路".equals(AppPreferences.getInstance().getString("pref_ask_idea_title")));
        nextStarted(); // the launcher's hand-off to its next screen
        Student student = login();
        AskActivity ask = textAsk();
        assertEquals("5金币", text(ask, R.id.question_ask_btn_idea_hint));
        // Two refusals come before any submit. An empty text gives the toast asking for content,
        // and a six-character text gives the too-little-text toast.
        ask.findViewById(R.id.public_ab_general_menu).performClick();
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        type(ask, R.id.question_ask_edittext, "三角形内角和");
        ask.findViewById(R.id.public_ab_general_menu).performClick();
        assertEquals("文字太少，请更加详细描述您的问题", ShadowToast.getTextOfLatestToast());

        ask.findViewById(R.id.question_ask_teacher_layout).performClick();
        Intent choose = nextStarted();
        assertEquals(ChooseTeacherActivity.class.getName(), choose.getComponent().getClassName());
        // A teacher with id 102 is returned as the chooser's result. The stored question must
        // carry that teacher_id.
        TeacherModel teacher = new TeacherModel();
        teacher.setId(102);
        teacher.setName("李明");
        shadowOf(ask).receiveResult(choose, Activity.RESULT_OK, new Intent().putExtra("teacher", teacher));
        assertEquals("李明老师", text(ask, R.id.question_ask_teacher));

        ask.findViewById(R.id.question_ask_subject_layout).performClick(); // another subject
        Intent subjects = nextStarted();
        Activity picker = Robolectric.buildActivity(ChooseSubjectActivity.class, subjects).setup().get();
        ListView list = (ListView) picker.findViewById(R.id.question_ask_subject_list);
        // Picking 英语 changes the subject. The picker's own result intent is handed back, and the
        // stored subject becomes 3.
        list.performItemClick(null, rowWithText(list, "英语"), 0);
        shadowOf(ask).receiveResult(subjects, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertEquals("英语", text(ask, R.id.question_ask_subject));

        type(ask, R.id.question_ask_edittext, "为什么三角形的内角和是180度？");
        // Choosing the idea type makes the submit show a confirmation popup that explains what
        // that type covers. Its left button keeps the type and sends the question.
        ask.findViewById(R.id.question_ask_btn_idea).performClick();
        ask.findViewById(R.id.public_ab_general_menu).performClick();
        assertTrue(latestPopupText().contains("给个思路只讲解题的关键一步"));
        popup(R.id.public_pop_btn_left).performClick(); // 确定: keep the idea type
        assertEquals(QuestionDetailActivity.class.getName(), nextStarted().getComponent().getClassName());
        JSONObject question = BackendServer.questions(student.id).get(0);
        assertEquals(102, question.getIntValue("teacher_id"));
        // answer_type 1 is the idea type chosen above. The text entry holds the full sentence, and
        // the student ends with 5 coins.
        assertEquals(1, question.getIntValue("answer_type"));
        assertEquals(3, question.getIntValue("subject"));
        assertEquals("[为什么三角形的内角和是180度？]", sent(question, "text").toString());
        assertEquals(5, student.coins);
    }

    @Test
    public void aVoiceNoteIsRecordedPlayedAndAskedAndAnEmptyRecordingIsRefused() throws Exception {
        Student student = login();
        // The create listener captures the MediaPlayer the app builds, so the test can check later
        // that it is playing.
        MediaPlayer[] player = new MediaPlayer[1];
        ShadowMediaPlayer.setCreateListener((created, shadow) -> player[0] = created);
        AskActivity ask = textAsk();
        ask.findViewById(R.id.question_ask_record).performClick();
        // The recording runs for about 750 ms of wall time (5 × 150 ms). The main looper is idled
        // after each sleep so the app's queued work runs meanwhile.
        for (int i = 0; i < 5; i++) {
            Thread.sleep(150);
            idle();
        }
        ask.findViewById(R.id.question_ask_record).performClick();
        idle();
        assertEquals(View.VISIBLE, ask.findViewById(R.id.question_ask_audio_layout).getVisibility());
        assertTrue(text(ask, R.id.question_ask_audio_time).startsWith("时长："));

        // A submit with the empty recording is refused with the recording-failed popup, and no
        // question reaches the backend.
        ask.findViewById(R.id.public_ab_general_menu).performClick();
        assertTrue(latestPopupText().contains("语音录制失败"));
        assertTrue(BackendServer.questions(student.id).isEmpty());

        // The microphone stand-in records nothing: the test writes what it would have.
        String recording = AskActivity.askModel.getRecordPath();
        // A few bytes are written so the recording file is not empty.
        try (FileOutputStream out = new FileOutputStream(recording)) {
            out.write(new byte[]{'#', '!', 'A', 'M', 'R', '\n', 0, 0});
        }
        // ShadowMediaPlayer needs media info registered for a data source before it can play it.
        // Here that is a duration of 1000 ms and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(recording), new ShadowMediaPlayer.MediaInfo(1000, 0));
        ask.findViewById(R.id.question_ask_audio_play).performClick();
        assertTrue(player[0].isPlaying());

        // With a non-empty recording the same submit succeeds, and one audio entry is stored.
        ask.findViewById(R.id.public_ab_general_menu).performClick();
        nextStarted();
        assertEquals(1, sent(BackendServer.questions(student.id).get(0), "audio").size());
    }

    @Test
    public void shortCoinsOfferRechargeOrInviteAndAnUnboundAccountIsAskedToBindAPhone() {
        Student student = login();
        // With 0 coins the submit shows the not-enough-coins popup. Its left button starts a
        // screen whose url extra is the recharge page, and nothing is stored.
        student.coins = 0;
        AskActivity ask = textAsk();
        type(ask, R.id.question_ask_edittext, "为什么三角形的内角和是180度？");
        ask.findViewById(R.id.public_ab_general_menu).performClick();
        // waitUntil polls until the popup text appears instead of checking it once.
        waitUntil(() -> latestPopupText().contains("金币不足"));
        popup(R.id.public_pop_btn_left).performClick(); // 去充值
        assertEquals("https://app.example/bill/wap/plan/android/", nextStarted().getStringExtra("url"));
        assertTrue(BackendServer.questions(student.id).isEmpty());

        // Enough coins but no phone number gives the bind-phone popup instead. Its right button
        // opens RegisterActivity with type bindMobile, and still nothing is stored.
        student.coins = 10;
        student.phone = null;
        ask.findViewById(R.id.public_ab_general_menu).performClick();
        waitUntil(() -> latestPopupText().contains("请先绑定手机号"));
        popup(R.id.public_pop_btn_right).performClick(); // 确定
        Intent bind = nextStarted();
        assertEquals(RegisterActivity.class.getName(), bind.getComponent().getClassName());
        assertEquals("bindMobile", bind.getStringExtra("type"));
        assertTrue(BackendServer.questions(student.id).isEmpty());
    }

    @Test
    public void leavingWithTextSavesADraftThatTheNextAskRestores() {
        login();
        AskActivity ask = textAsk();
        type(ask, R.id.question_ask_edittext, "草稿里的问题");
        // Going back with text in the box asks whether to save a draft. The right button saves it
        // and finishes the ask screen.
        ask.onBackPressed();
        assertTrue(latestPopupText().contains("是否保存草稿？"));
        popup(R.id.public_pop_btn_right).performClick(); // 保存
        assertTrue(ask.isFinishing());

        // A new main frame's ask button offers the saved draft. Accepting it opens an ask screen
        // with the draft's text and the subject 语文 that textAsk had chosen.
        MainFrameActivity main = Robolectric.buildActivity(MainFrameActivity.class).setup().get();
        main.findViewById(R.id.main_tab_ask).performClick();
        assertTrue(latestPopupText().contains("是否打开草稿？"));
        popup(R.id.public_pop_btn_right).performClick(); // 是
        AskActivity restored = Robolectric.buildActivity(AskActivity.class, nextStarted()).setup().get();
        assertEquals("草稿里的问题", text(restored, R.id.question_ask_edittext));
        assertEquals("语文", text(restored, R.id.question_ask_subject));
    }

    // ---------------------------------------------------------------------------------------------

    static android.view.View popup(int id) {
        // The id is looked up only in the popup window shown last, so each button must be clicked
        // while its popup is the latest one.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
    }

    /** A 300x200 picture in the app's files folder, as an album or camera would give one. */
    static File picture(String name) throws Exception {
        // Writes the picture under the app's files folder, using the name as the file name.
        return picture(new File(RuntimeEnvironment.getApplication().getFilesDir(), name));
    }

    private static File picture(File file) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Writes a blank 300x200 PNG, which is wider than tall. The rotation test relies on
            // that shape.
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** The ask button's text option, then the subject 语文: the ask screen it opens. */
    private static AskActivity textAsk() {
        // Opens a fresh main frame, chooses the text option from the ask popup, then picks 语文 on
        // the subject picker it starts.
        MainFrameActivity main = Robolectric.buildActivity(MainFrameActivity.class).setup().get();
        main.findViewById(R.id.main_tab_ask).performClick();
        popup(R.id.pop_ask_from_text).performClick();
        return chooseSubject(nextStarted(), "语文").get();
    }

    /** What the student's entries of the stored question's conversation hold under key. */
    static java.util.List<String> sent(JSONObject question, String key) {
        // Entries with src 1 are the student's. They are kept in conversation order, so index 1 is
        // the second matching entry, and each value is read with getString.
        java.util.List<String> found = new java.util.ArrayList<>();
        for (Object entry : question.getJSONArray("conversations")) {
            if (((JSONObject) entry).getIntValue("src") == 1 && ((JSONObject) entry).containsKey(key)) {
                found.add(((JSONObject) entry).getString(key));
            }
        }
        return found;
    }

    /** Opens the subject picker the intent starts, taps the subject and opens the ask screen it starts. */
    private static ActivityController<AskActivity> chooseSubject(Intent pickerIntent, String subject) {
        // The intent must target the subject picker. Otherwise the test fails here instead of on a
        // wrong screen.
        assertEquals(ChooseSubjectActivity.class.getName(), pickerIntent.getComponent().getClassName());
        Activity picker = Robolectric.buildActivity(ChooseSubjectActivity.class, pickerIntent).setup().get();
        ListView list = (ListView) picker.findViewById(R.id.question_ask_subject_list);
        int row = rowWithText(list, subject);
        // rowWithText gives the row's position, which is passed both as the position and as the id
        // of the item click.
        list.performItemClick(null, row, row);
        // Returns the controller already set up, so callers can drive the ask screen's lifecycle
        // later.
        return Robolectric.buildActivity(AskActivity.class, nextStarted()).setup();
    }
}
