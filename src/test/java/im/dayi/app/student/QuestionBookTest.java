/*
 * Drives the question book end to end under Robolectric. Each test logs a student in, reaches the
 * book from the Me tab, clicks views, hands activity results back by hand, and then checks both
 * the screens and the records BackendServer keeps. Each started intent is taken with nextStarted
 * and built into an activity with Robolectric.buildActivity, so a test must read intents in the
 * order the app starts them. Lists and images load asynchronously, so results are awaited with
 * waitUntil or flushed with idle rather than asserted at once. The private helpers at the end
 * share the path from the book screen to its pager pages, rows and detail screens.
 */
package im.dayi.app.student;

import static im.dayi.app.student.AskTest.picture;
import static im.dayi.app.student.AskTest.popup;
import static im.dayi.app.student.LauncherChainTest.idle;
import static im.dayi.app.student.LauncherChainTest.latestPopupText;
import static im.dayi.app.student.LauncherChainTest.nextStarted;
import static im.dayi.app.student.LauncherChainTest.pagerList;
import static im.dayi.app.student.LauncherChainTest.pagerRow;
import static im.dayi.app.student.LauncherChainTest.pagerRows;
import static im.dayi.app.student.LauncherChainTest.type;
import static im.dayi.app.student.LauncherChainTest.waitUntil;
import static im.dayi.app.student.MeTabTest.login;
import static im.dayi.app.student.MeTabTest.open;
import static im.dayi.app.student.MeTabTest.openMeTab;
import static im.dayi.app.student.MeTabTest.text;
import static im.dayi.app.student.QuestionTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.graphics.drawable.BitmapDrawable;
import android.widget.GridView;
import android.widget.ImageView;

import com.activeandroid.query.Select;
import com.alibaba.fastjson.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.time.LocalDateTime;

import backend.BackendServer;
import backend.Student;
import im.dayi.app.student.model.QuestionBook;
import im.dayi.app.student.module.camera.PicCropActivity;
import im.dayi.app.student.module.question.ask.AskActivity;
import im.dayi.app.student.module.question.book.AddQuestionBookActivity;
import im.dayi.app.student.module.question.book.ChooseSubjectForQbookActivity;
import im.dayi.app.student.module.question.book.QuestionBookActivity;
import im.dayi.app.student.module.question.book.detail.QuestionBookDetailActivity;
import im.dayi.app.student.module.question.detail.MultiPicViewActivity;

/**
 * The question book from the Me tab: entries added with a photo, a voice note and text, browsed
 * all or today's by subject, opened, marked, edited, deleted and asked about, against the backend
 * stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class QuestionBookTest {

    /**
     * Entry text used by most tests; it is long enough to pass the add screen's length check,
     * since typing it in the refusal test moves the refusal on to the missing subject.
     */
    private static final String TEXT = "二次函数的顶点坐标怎么求？";

    @Before
    public void startBackend() {
        // The backend is started and then reset before every test, so students and entries from
        // earlier tests never show up in later ones.
        BackendServer.start();
        BackendServer.reset();
        // External storage reports as mounted before any screen opens, because the photo and voice
        // steps below read and write files.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @Test
    public void anEntryWithAPhotoAVoiceNoteAndTextIsSavedAndListed() throws Exception {
        // login returns the backend's Student, whose id keys every backend lookup in this test.
        Student student = login();
        QuestionBookActivity book = openBook();
        // The helper returns only once the add screen is finishing, so the toast and the stored
        // record can be read straight away.
        addWithPhotoAndVoice(book);
        assertEquals("提交成功！", ShadowToast.getTextOfLatestToast());

        // The backend stores the subject as a number; the second grid choice in the helper gives
        // 2, which the list shows as 数学.
        JSONObject stored = BackendServer.questionBooks(student.id).get(0);
        assertEquals(2, stored.getIntValue("subject"));
        assertEquals(TEXT, stored.getString("text"));
        // A positive img_w shows the cropped photo was uploaded with its size, not just
        // referenced.
        assertTrue(stored.getJSONArray("img").getJSONObject(0).getIntValue("img_w") > 0);
        assertNotNull(stored.getString("audio"));
        // The entry is also kept locally through ActiveAndroid, keyed by qbid, which holds the
        // server's ep_id as a string.
        QuestionBook saved = new Select().from(QuestionBook.class)
                .where("qbid=?", String.valueOf(stored.getIntValue("ep_id"))).executeSingle();
        assertEquals(TEXT, saved.getText());
        // Tab 0 lists all entries and fills asynchronously, so the test waits for its single row
        // before reading it.
        waitUntil(() -> rows(book, 0) == 1);
        View row = row(book, 0, 0);
        // texts joins every text of the row with a newline after each, so the subject name comes
        // first on its own line.
        assertTrue(texts(row).startsWith("数学\n"));
        assertTrue(texts(row).contains(TEXT));
        // The row's image loads in the background; the progress view is hidden once it finishes,
        // and only then is the drawable a decoded bitmap.
        waitUntil(() -> row.findViewById(R.id.qbook_item_image_progress).getVisibility() == View.GONE);
        assertTrue(((ImageView) row.findViewById(R.id.qbook_item_image)).getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void anEmptyOrShortEntryOrOneWithoutASubjectIsRefusedAndLeavingSavesADraft() {
        Student student = login();
        QuestionBookActivity book = openBook();
        // open taps the action bar's add button and builds the AddQuestionBookActivity that it
        // starts.
        AddQuestionBookActivity add = (AddQuestionBookActivity) open(book, R.id.qbook_ab_add, AddQuestionBookActivity.class);
        // The general menu button submits. Each press below is refused with a toast, in this
        // order: empty text, then text too short, then no subject chosen.
        add.findViewById(R.id.public_ab_general_menu).performClick();
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        type(add, R.id.qbook_add_edittext, "顶点坐标");
        add.findViewById(R.id.public_ab_general_menu).performClick();
        assertEquals("文字太少，请更加详细描述您的问题", ShadowToast.getTextOfLatestToast());
        type(add, R.id.qbook_add_edittext, TEXT);
        add.findViewById(R.id.public_ab_general_menu).performClick();
        assertEquals("请选择科目", ShadowToast.getTextOfLatestToast());
        // None of the refused submits reached the backend.
        assertTrue(BackendServer.questionBooks(student.id).isEmpty());

        add.onBackPressed();
        // Leaving with typed text asks whether to keep a draft instead of closing at once.
        assertTrue(latestPopupText().contains("是否保存草稿？"));
        popup(R.id.pop_general_dialog_btn_right).performClick(); // 保存
        assertTrue(add.isFinishing());
        // A fresh add screen opens with the kept text, which proves the draft was saved.
        Activity again = open(book, R.id.qbook_ab_add, AddQuestionBookActivity.class);
        assertEquals(TEXT, text(again, R.id.qbook_add_edittext));
    }

    @Test
    public void entriesAreBrowsedAllOrTodaysAndBySubject() {
        Student student = login();
        // Three entries: two from today in subjects 2 and 3, and one from a week ago in subject 2.
        // So "all" shows 3 rows and "today" shows 2.
        BackendServer.addQuestionBook(student.id, 2, "今天的数学题", LocalDateTime.now());
        BackendServer.addQuestionBook(student.id, 3, "今天的英语题", LocalDateTime.now());
        BackendServer.addQuestionBook(student.id, 2, "上周的数学题", LocalDateTime.now().minusDays(7));
        QuestionBookActivity book = openBook();
        waitUntil(() -> rows(book, 0) == 3);
        // The total line reads "3 questions in all", followed by the newline that texts appends.
        assertEquals("共有3道题目\n", texts(tab(book, 0).findViewById(R.id.qbook_list_totalcount)));
        assertEquals("2", text(book, R.id.qbook_ab_count));
        // The subject strip's first child holds one view per choice in order: 全部 (all), then each
        // subject present. Child 2 is therefore 英语.
        ViewGroup subjects = (ViewGroup) ((ViewGroup) tab(book, 0).findViewById(R.id.qbook_list_subjects)).getChildAt(0);
        // Runs of whitespace are collapsed so that layout line breaks do not affect the
        // comparison.
        assertEquals("全部 数学 英语", texts(subjects).trim().replaceAll("\\s+", " "));
        // Choosing 英语 reloads tab 0 with that subject only, leaving one row.
        subjects.getChildAt(2).findViewById(R.id.question_page_subject_layout).performClick();
        waitUntil(() -> rows(book, 0) == 1);
        assertTrue(texts(row(book, 0, 0)).contains("今天的英语题"));

        // The today button moves the pager to page 1, which loads only entries dated today; the
        // week-old entry is absent there.
        book.findViewById(R.id.qbook_ab_navi_today_layout).performClick();
        assertEquals(1, ((ViewPager) book.findViewById(R.id.qbook_pager)).getCurrentItem());
        waitUntil(() -> rows(book, 1) == 2);
        assertFalse(texts(tab(book, 1)).contains("上周的数学题"));
    }

    @Test
    public void anOpenedEntryShowsItsPictureAndPlaysItsVoiceAndIsMarkedMastered() throws Exception {
        Student student = login();
        QuestionBookActivity book = openBook();
        addWithPhotoAndVoice(book);
        waitUntil(() -> rows(book, 0) == 1);
        QuestionBookDetailActivity detail = openEntry(book);
        // The title shows the entry's place among all entries, here 1 of 1.
        assertEquals("详情1/1", text(detail, R.id.public_ab_icon_title));
        assertEquals(TEXT, text(detail, R.id.qbook_detail_content));

        View image = detail.findViewById(R.id.qbook_detail_image);
        // The picture loads asynchronously; the test waits for a drawable before tapping it.
        waitUntil(() -> ((ImageView) image).getDrawable() != null);
        image.performClick();
        // Tapping the picture starts the multi-picture viewer, whose extras must carry the URL the
        // backend stored for the photo.
        Intent pictures = nextStarted();
        assertEquals(MultiPicViewActivity.class.getName(), pictures.getComponent().getClassName());
        String picture = BackendServer.questionBooks(student.id).get(0).getJSONArray("img").getJSONObject(0).getString("img_url");
        assertTrue(pictures.getExtras().toString().contains(picture));

        // A one-element array lets the listener lambda hand out the created player, since a local
        // captured by a lambda must be effectively final.
        MediaPlayer[] player = new MediaPlayer[1];
        ShadowMediaPlayer.setCreateListener((created, shadow) -> player[0] = created);
        // Every data source is reported as 1000 ms long with no preparation delay, so the shadow
        // player can prepare and play the voice note.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // The detail is built again from the same intent after the shadow listeners are set, so
        // any player it creates is seen by them.
        ActivityController<QuestionBookDetailActivity> reopened = Robolectric.buildActivity(
                QuestionBookDetailActivity.class, detail.getIntent()).setup();
        reopened.get().findViewById(R.id.qbook_detail_audio_layout).performClick();
        waitUntil(() -> player[0].isPlaying());

        // The got-it button marks the entry as mastered; the backend status turns to 1 and a
        // success toast follows.
        reopened.get().findViewById(R.id.qbook_detail_btn_got).performClick();
        waitUntil(() -> BackendServer.questionBooks(student.id).get(0).getIntValue("status") == 1);
        waitUntil(() -> "操作成功！".equals(ShadowToast.getTextOfLatestToast()));
        // The rebuilt detail is torn down so that its player does not outlive the test.
        reopened.pause().stop().destroy();
    }

    @Test
    public void anOpenedEntryIsEditedAndDeleted() {
        Student student = login();
        BackendServer.addQuestionBook(student.id, 2, TEXT, LocalDateTime.now());
        QuestionBookActivity book = openBook();
        waitUntil(() -> rows(book, 0) == 1);
        // Two detail screens open on the same entry. The first one edits and then deletes it; the
        // second later acts on the entry after it is gone.
        QuestionBookDetailActivity detail = openEntry(book);
        QuestionBookDetailActivity second = openEntry(book);

        // The icon menu opens a popup with the edit and delete entries.
        detail.findViewById(R.id.public_ab_icon_menu).performClick();
        popup(R.id.pop_qbook_detail_edit).performClick();
        Intent editing = nextStarted();
        // Editing reuses AddQuestionBookActivity, marked with the ENTRY_EDIT extra; the screen
        // then opens filled with the entry's text and subject.
        assertEquals(AddQuestionBookActivity.ENTRY_EDIT, editing.getIntExtra(AddQuestionBookActivity.EXTRA_ENTRY, 0));
        Activity edit = Robolectric.buildActivity(AddQuestionBookActivity.class, editing).setup().get();
        assertEquals(TEXT, text(edit, R.id.qbook_add_edittext));
        assertEquals("数学", text(edit, R.id.qbook_add_subject));
        type(edit, R.id.qbook_add_edittext, "抛物线的顶点坐标怎么求？");
        edit.findViewById(R.id.public_ab_general_menu).performClick();
        // Saving the edit finishes the screen after the backend has taken the new text.
        waitUntil(edit::isFinishing);
        assertEquals("抛物线的顶点坐标怎么求？", BackendServer.questionBooks(student.id).get(0).getString("text"));
        // idle lets the book's list refresh run before its first row is read again.
        idle();
        assertTrue(texts(row(book, 0, 0)).contains("抛物线的顶点坐标怎么求？"));

        detail.findViewById(R.id.public_ab_icon_menu).performClick();
        popup(R.id.pop_qbook_detail_delete).performClick();
        // Deleting asks for confirmation first.
        assertTrue(latestPopupText().contains("您确定要删除该问题吗？"));
        popup(R.id.pop_general_dialog_btn_left).performClick(); // 确认删除
        // Confirming removes the entry on the server, closes the detail and empties tab 0 after
        // idle.
        waitUntil(detail::isFinishing);
        assertEquals("删除成功！", ShadowToast.getTextOfLatestToast());
        assertTrue(BackendServer.questionBooks(student.id).isEmpty());
        idle();
        assertEquals(0, rows(book, 0));
        second.findViewById(R.id.qbook_detail_btn_got).performClick(); // the entry is gone
        // The second screen still holds the deleted entry, so its request reaches the backend and
        // fails with a not-found message.
        waitUntil(() -> "操作失败：错题不存在".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void anOpenedEntryIsAskedAboutWithItsTextAndSubject() {
        Student student = login();
        // Subject 3 is the one the ask screen shows as 英语.
        BackendServer.addQuestionBook(student.id, 3, "现在完成时和一般过去时的区别？", LocalDateTime.now());
        QuestionBookActivity book = openBook();
        waitUntil(() -> rows(book, 0) == 1);
        QuestionBookDetailActivity detail = openEntry(book);
        // Asking starts AskActivity, filled in with the entry's text and subject.
        detail.findViewById(R.id.qbook_detail_btn_ask).performClick();
        Intent asking = nextStarted();
        assertEquals(AskActivity.class.getName(), asking.getComponent().getClassName());
        Activity ask = Robolectric.buildActivity(AskActivity.class, asking).setup().get();
        assertEquals("现在完成时和一般过去时的区别？", text(ask, R.id.question_ask_edittext));
        assertEquals("英语", text(ask, R.id.question_ask_subject));
    }

    // ---------------------------------------------------------------------------------------------

    private static QuestionBookActivity openBook() {
        // The book is reached through the Me tab's notebook entry.
        return (QuestionBookActivity) open(openMeTab(), R.id.my_notebook, QuestionBookActivity.class);
    }

    /** Adds an entry of 数学 with an album photo, a voice note and TEXT, and waits for it to be sent. */
    private static void addWithPhotoAndVoice(QuestionBookActivity book) throws Exception {
        book.findViewById(R.id.qbook_ab_add).performClick();
        // The controller is kept rather than only its activity, so that the add screen can be
        // cycled back to the top after cropping.
        ActivityController<AddQuestionBookActivity> adding = Robolectric.buildActivity(AddQuestionBookActivity.class, nextStarted()).setup();
        AddQuestionBookActivity add = adding.get();
        add.findViewById(R.id.qbook_add_subject_layout).performClick();
        Intent choose = nextStarted();
        assertEquals(ChooseSubjectForQbookActivity.class.getName(), choose.getComponent().getClassName());
        Activity picker = Robolectric.buildActivity(ChooseSubjectForQbookActivity.class, choose).setup().get();
        ((GridView) picker.findViewById(R.id.qbook_subject_grid)).performItemClick(null, 1, 1);
        shadowOf(add).receiveResult(choose, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertEquals("数学", text(add, R.id.qbook_add_subject));

        // The first picture slot opens a choose-picture popup. The album choice starts a picker,
        // whose result is supplied with a file from AskTest.picture.
        add.findViewById(R.id.qbook_add_pic_1).performClick();
        assertTrue(latestPopupText().contains("选择图片"));
        popup(R.id.pop_user_modify_avatar_from_album).performClick();
        Intent album = nextStarted();
        shadowOf(add).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture("book.png"))));
        // The crop screen is built from the next started intent. Confirming it starts
        // AddQuestionBookActivity again instead of returning a result.
        Activity crop = Robolectric.buildActivity(PicCropActivity.class, nextStarted()).setup().get();
        crop.findViewById(R.id.pic_crop_sure).performClick();
        assertEquals(AddQuestionBookActivity.class.getName(), nextStarted().getComponent().getClassName());
        adding.pause().stop().restart().start().resume(); // back on top (singleTask)
        // The second slot is visible only after the first slot holds a picture.
        assertEquals(View.VISIBLE, add.findViewById(R.id.qbook_add_pic_2).getVisibility());

        // Two taps 300 ms apart start and stop recording; idle then runs whatever the stop posted.
        add.findViewById(R.id.qbook_add_record).performClick();
        Thread.sleep(300);
        add.findViewById(R.id.qbook_add_record).performClick();
        idle();
        // The microphone stand-in records nothing: the test writes what it would have.
        try (FileOutputStream out = new FileOutputStream(AddQuestionBookActivity.questionBook.getAudioFilePath())) {
            // The bytes go to the path of the entry held in AddQuestionBookActivity's static
            // questionBook. This way the voice file exists and is not empty when the entry is
            // sent.
            out.write(new byte[]{'#', '!', 'A', 'M', 'R', '\n', 0, 0});
        }
        type(add, R.id.qbook_add_edittext, TEXT);
        // Submitting sends the entry and finishes the screen; waiting on isFinishing lets callers
        // read the toast and the backend right after the helper returns.
        add.findViewById(R.id.public_ab_general_menu).performClick();
        waitUntil(add::isFinishing);
    }

    private static QuestionBookDetailActivity openEntry(QuestionBookActivity book) {
        // Tapping the first row of tab 0 starts the detail; the started intent is checked before
        // it is built.
        row(book, 0, 0).findViewById(R.id.qbook_item_parent).performClick();
        Intent intent = nextStarted();
        assertEquals(QuestionBookDetailActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(QuestionBookDetailActivity.class, intent).setup().get();
    }

    private static View tab(QuestionBookActivity book, int tab) {
        // pagerList gives the pager's page for the tab, and getView gives that page's root view.
        return pagerList(book, R.id.qbook_pager, tab).getView();
    }

    private static int rows(QuestionBookActivity book, int tab) {
        // Number of rows in the list on the given pager page.
        return pagerRows(book, R.id.qbook_pager, tab);
    }

    private static View row(QuestionBookActivity book, int tab, int position) {
        // Builds the row view at position from the list on the given pager page.
        return pagerRow(book, R.id.qbook_pager, R.id.qbook_list, tab, position);
    }
}
