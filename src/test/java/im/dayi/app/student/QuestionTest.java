/*
 * Drives the student's question screens end to end under Robolectric. Tests seed students,
 * questions and answers in BackendServer, open the lists or the detail screen, press views and
 * hand activity results back by hand. They then check the screens, toasts, coin balances and the
 * server's records. Every detail screen built through detail() is remembered in a static list and
 * destroyed after each test, and a static refresh flag is reset before each test. When the server
 * changes under an open detail, a QuestionRequest is posted on the default EventBus to make it
 * reload. Started intents are consumed in order with nextStarted, and asynchronous work is awaited
 * with waitUntil.
 */
package im.dayi.app.student;

import static im.dayi.app.student.LauncherChainTest.collectTexts;
import static im.dayi.app.student.LauncherChainTest.idle;
import static im.dayi.app.student.LauncherChainTest.latestPopupText;
import static im.dayi.app.student.LauncherChainTest.listAdapter;
import static im.dayi.app.student.LauncherChainTest.listRows;
import static im.dayi.app.student.LauncherChainTest.nextStarted;
import static im.dayi.app.student.LauncherChainTest.settle;
import static im.dayi.app.student.LauncherChainTest.type;
import static im.dayi.app.student.LauncherChainTest.waitUntil;
import static im.dayi.app.student.AskTest.picture;
import static im.dayi.app.student.AskTest.popup;
import static im.dayi.app.student.MeTabTest.login;
import static im.dayi.app.student.MeTabTest.open;
import static im.dayi.app.student.MeTabTest.openMeTab;
import static im.dayi.app.student.MeTabTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RatingBar;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import com.minevia.android.common.util.AppPreferences;
import com.minevia.android.common.view.pulltorefresh.library2.PullToRefreshListView;
import com.umeng.socialize.controller.UMSocialService;

import de.greenrobot.event.EventBus;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;
import backend.Student;
import im.dayi.app.student.activity.AppStartAct;
import im.dayi.app.student.manager.params.QuestionRequest;
import im.dayi.app.student.manager.prefs.UserPrefs;
import im.dayi.app.student.model.TeacherModel;
import im.dayi.app.student.module.camera.PicCropActivity;
import im.dayi.app.student.module.main.MainFrameActivity;
import im.dayi.app.student.module.question.detail.MultiPicViewActivity;
import im.dayi.app.student.module.question.detail.QuestionDetailActivity;
import im.dayi.app.student.module.question.detail.QuestionEvaluateActivity;
import im.dayi.app.student.module.question.detail.QuestionReportActivity;
import im.dayi.app.student.module.question.list.MyFavedQuestionActivity;
import im.dayi.app.student.module.question.list.MyQuestionActivity;
import im.dayi.app.student.module.question.recommend.RecommendQuestionActivity;
import im.dayi.app.student.module.question.recommend.RecommendQuestionDetailActivity;
import im.dayi.app.student.module.teacher.ShareTeacherActivity;
import im.dayi.app.student.module.teacher.choose.ChooseTeacherActivity;

/**
 * The student's questions: the lists (by subject and status, favourites), a question's detail
 * and conversation, follow-ups, coins, teacher and answer type, withdraw and delete, rating and
 * complaints, shares, and the featured questions, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class QuestionTest {

    /**
     * Voice answer URL, registered with ShadowMediaPlayer in the tests that play it so the player
     * knows its duration.
     */
    private static final String ANSWER_AUDIO = "http://media.example/media/answer.amr";

    @Before
    public void startBackend() {
        BackendServer.start();
        // Reset after start, so that questions, shares and reports from earlier tests never
        // remain.
        BackendServer.reset();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The flag is static on QuestionDetailActivity, so it is set back to true before each test
        // whatever an earlier test left.
        QuestionDetailActivity.shouldRefreshOnResume = true;
    }

    /** The detail screens a test opened, closed after it so that later tests' events don't reach them. */
    private static final List<ActivityController<QuestionDetailActivity>> details = new ArrayList<>();

    @After
    public void closeDetailsAndAnswerNotSharedAgain() {
        for (ActivityController<QuestionDetailActivity> detail : details) {
            // Each remembered detail is paused, stopped and destroyed in that lifecycle order
            // before the list is cleared.
            detail.pause().stop().destroy();
        }
        details.clear();
        // The share outcome is static, so one test's successful share must not carry into the
        // next.
        UMSocialService.setTestAnswerShared(false);
    }

    @Test
    public void myQuestionsAreListedBySubjectAndStatusAndTheAnswersVoicePlays() {
        Student student = login();
        BackendServer.addQuestion(student.id, 2, 1, "古诗里的“春风又绿江南岸”，绿是什么词性？");
        int maths = BackendServer.addQuestion(student.id, 2, 2, "二次函数的顶点坐标怎么求？");
        // Teacher 101 answers the maths question with voice only, with no text.
        BackendServer.answer(maths, 101, null, ANSWER_AUDIO);
        MediaPlayer[] player = new MediaPlayer[1];
        ShadowMediaPlayer.setCreateListener((created, shadow) -> player[0] = created);
        // The answer URL is given a 3000 ms duration with no delay, so the shadow player can
        // prepare and start it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(ANSWER_AUDIO), new ShadowMediaPlayer.MediaInfo(3000, 0));

        Activity list = open(openMeTab(), R.id.my_question, MyQuestionActivity.class);
        waitUntil(() -> listRows(list, R.id.question_page_frame) == 2);
        // The subject strip shows each subject with its question count, such as 数学 with 1.
        assertTrue(texts(list.findViewById(R.id.question_page_subjects)).contains("数学\n1"));
        View answered = row(list, R.id.question_page_frame, 0);
        assertTrue(texts(answered).contains("二次函数的顶点坐标怎么求？"));
        answered.findViewById(R.id.question_item_audio_play).performClick();
        // The player is null until the row's play button creates one, so the wait checks for that
        // first.
        waitUntil(() -> player[0] != null && player[0].isPlaying());

        // clickText taps the strip entry whose texts start with 语文, which leaves the one Chinese
        // question.
        clickText(list.findViewById(R.id.question_page_subjects), "语文");
        waitUntil(() -> listRows(list, R.id.question_page_frame) == 1);
        assertTrue(texts(row(list, R.id.question_page_frame, 0)).contains("春风又绿江南岸"));
        clickText(list.findViewById(R.id.question_page_subjects), "全部");
        waitUntil(() -> listRows(list, R.id.question_page_frame) == 2);

        list.findViewById(R.id.public_ab_general_title).performClick(); // the status filter
        // The status filter opens as a popup window, found through the application's shadow as the
        // latest one.
        ListView statuses = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.search_filter_list);
        // The adapter builds position 4 of the filter list and its 待评价 (awaiting rating) entry is
        // tapped; only the answered maths question is left.
        clickText(statuses.getAdapter().getView(4, null, statuses), "待评价");
        waitUntil(() -> listRows(list, R.id.question_page_frame) == 1);
        assertTrue(texts(row(list, R.id.question_page_frame, 0)).contains("二次函数"));
    }


    @Test
    public void theDetailShowsTheConversationAndTheQuestionIsKeptInFavourites() {
        Student student = login();
        // answered gives a maths question with a text answer; the voice answer below adds a third
        // conversation entry.
        int sqid = answered(student);
        BackendServer.answer(sqid, 101, null, ANSWER_AUDIO);
        MediaPlayer[] player = new MediaPlayer[1];
        ShadowMediaPlayer.setCreateListener((created, shadow) -> player[0] = created);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(ANSWER_AUDIO), new ShadowMediaPlayer.MediaInfo(3000, 0));
        Activity list = open(openMeTab(), R.id.my_question, MyQuestionActivity.class);
        waitUntil(() -> listRows(list, R.id.question_page_frame) == 1);
        row(list, R.id.question_page_frame, 0).findViewById(R.id.question_item_top_layout).performClick();
        QuestionDetailActivity detail = detail();
        // The title joins subject, Q with the sqid, and status; an answered question shows 待评价.
        assertEquals("数学Q" + sqid + "-待评价", text(detail, R.id.public_ab_icon_title));
        assertTrue(conversation(detail).contains("二次函数的顶点坐标怎么求？"));
        assertTrue(conversation(detail).contains("用配方法化成顶点式。"));
        assertEquals("王建华老师", text(detail, R.id.question_detail_teacher_name));
        ListView entries = (ListView) detail.findViewById(R.id.question_detail_clist);
        // The third conversation entry holds the voice answer's play button.
        entries.getAdapter().getView(2, null, entries).findViewById(R.id.question_c_t_audio_play).performClick();
        waitUntil(() -> player[0].isPlaying()); // the voice answer

        // The favourite entry toggles: the first tap adds the question to the student's favourites
        // and the second removes it.
        menu(detail, R.id.pop_question_detail_fav);
        waitUntil(() -> "收藏问题成功！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, student.favouriteQuestions.size());
        Activity favourites = open(openMeTab(), R.id.my_fav, MyFavedQuestionActivity.class);
        waitUntil(() -> listRows(favourites, R.id.question_page_faved_frame) == 1);

        menu(detail, R.id.pop_question_detail_fav);
        waitUntil(() -> "取消收藏问题成功！".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(student.favouriteQuestions.isEmpty());
    }

    @Test
    public void followUpsAsTextPhotoAndVoiceAreStoredAndTheThirdIsPaid() throws Exception {
        Student student = login();
        student.coins = 10;
        int sqid = BackendServer.addQuestion(student.id, 2, 2, "二次函数的顶点坐标怎么求？");
        // Set again after addQuestion, so the follow-ups start from 10 coins whatever adding the
        // question did to the balance.
        student.coins = 10;
        BackendServer.answer(sqid, 101, "用配方法化成顶点式。", null);
        QuestionDetailActivity detail = openDetail(sqid);
        // The add-on button opens the follow-up bar, where the text follow-up is typed and sent.
        detail.findViewById(R.id.question_detail_bottom_addon).performClick();
        type(detail, R.id.question_detail_bottom_ope_form, "那顶点的纵坐标呢？");
        detail.findViewById(R.id.question_detail_bottom_ope_send).performClick();
        waitUntil(() -> conversation(detail).contains("那顶点的纵坐标呢？"));
        assertEquals(2, BackendServer.questions(student.id).get(0).getIntValue("status")); // back with the teacher

        BackendServer.answer(sqid, 101, "代入顶点的横坐标即可。", null);
        // Posting a QuestionRequest makes the open detail reload the question, so the teacher's
        // new answer appears.
        EventBus.getDefault().post(new QuestionRequest(sqid, false));
        waitUntil(() -> conversation(detail).contains("代入顶点的横坐标即可。"));
        detail.findViewById(R.id.question_detail_bottom_addon).performClick();
        detail.findViewById(R.id.question_detail_bottom_ope_image).performClick();
        popup(R.id.pop_user_modify_avatar_from_album).performClick();
        Intent album = nextStarted();
        // A picture follow-up: album pick, then crop. The crop's result is handed back to the
        // detail by hand, and that sends the picture.
        shadowOf(detail).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture("followup.png"))));
        Intent cropIntent = nextStarted();
        Activity crop = Robolectric.buildActivity(PicCropActivity.class, cropIntent).setup().get();
        crop.findViewById(R.id.pic_crop_sure).performClick();
        waitUntil(crop::isFinishing);
        shadowOf(detail).receiveResult(cropIntent, Activity.RESULT_OK, null);
        // AskTest.sent collects the question's sent items of one kind; one pic means the picture
        // follow-up reached the server.
        waitUntil(() -> AskTest.sent(BackendServer.questions(student.id).get(0), "pic").size() == 1);
        EventBus.getDefault().post(new QuestionRequest(sqid, false));
        ListView entries = (ListView) detail.findViewById(R.id.question_detail_clist);
        // The reloaded conversation holds 5 entries: question, answer, text follow-up, second
        // answer, picture. So index 4 is the picture.
        waitUntil(() -> entries.getAdapter().getCount() == 5);
        entries.getAdapter().getView(4, null, entries).findViewById(R.id.question_c_s_image).performClick();
        Activity pictures = Robolectric.buildActivity(MultiPicViewActivity.class, nextStarted()).setup().get();
        // Save is pressed on every poll until the saved toast appears, so the wait also covers the
        // picture still loading.
        waitUntil(() -> {
            pictures.findViewById(R.id.question_pic_view_save).performClick();
            return String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("图片已保存至");
        });

        BackendServer.answer(sqid, 101, "明白了吗？", null);
        EventBus.getDefault().post(new QuestionRequest(sqid, false));
        waitUntil(() -> conversation(detail).contains("明白了吗？"));
        detail.findViewById(R.id.question_detail_bottom_addon).performClick();
        // The third follow-up costs coins: a popup says each follow-up from the third on needs 3
        // coins, and the right button accepts.
        assertTrue(latestPopupText().contains("第三次以后每次追问需要3金币"));
        popup(R.id.public_pop_btn_right).performClick(); // 3金币追问
        detail.findViewById(R.id.question_detail_bottom_ope_audio).performClick();
        View speak = detail.findViewById(R.id.question_detail_bottom_ope_speak);
        // ACTION_DOWN holds the speak button for 1300 ms before ACTION_UP releases it and sends
        // the voice follow-up.
        speak.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        Thread.sleep(1300);
        // The microphone stand-in records nothing: the test writes what it would have.
        java.lang.reflect.Field path = QuestionDetailActivity.class.getDeclaredField("recordPath");
        path.setAccessible(true);
        try (FileOutputStream out = new FileOutputStream((String) path.get(detail))) {
            out.write(new byte[]{'#', '!', 'A', 'M', 'R', '\n', 0, 0});
        }
        speak.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        waitUntil(() -> AskTest.sent(BackendServer.questions(student.id).get(0), "audio").size() == 1);
        // 10 coins less 3 for the paid follow-up leaves 7.
        assertEquals(7, student.coins);
    }

    @Test
    public void moreCoinsAnotherTeacherAndAFullAnswerChangeTheQuestionOnTheServer() {
        // The launcher runs first and stores the answer price setting; the wait shows it as 10
        // before the student logs in.
        Robolectric.buildActivity(AppStartAct.class).setup();
        waitUntil(() -> AppPreferences.getInstance().getInteger("pref_ask_answer_price") == 10);
        nextStarted(); // the launcher's hand-off to its next screen
        Student student = login();
        int sqid = BackendServer.addQuestion(student.id, 1, 2, "二次函数的顶点坐标怎么求？");
        student.coins = 12;
        QuestionDetailActivity detail = openDetail(sqid);
        assertFalse(detail.findViewById(R.id.question_detail_bottom_iknow).isShown()); // nothing to rate yet
        // A waiting question offers more coins but not rating.
        assertTrue(detail.findViewById(R.id.question_detail_bottom_addcoin).isShown());

        detail.findViewById(R.id.question_detail_bottom_addcoin).performClick();
        GridView coins = (GridView) popup(R.id.question_detail_addcoin_list);
        // The second coin choice costs 5: the balance goes from 12 to 7 and the server shows the
        // question's coin as 10.
        coins.getAdapter().getView(1, null, coins).findViewById(R.id.pop_question_detail_addcoin_item).performClick();
        popup(R.id.question_detail_addcoin_btn_sure).performClick();
        waitUntil(() -> "悬赏成功！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(7, student.coins);
        assertEquals(10, BackendServer.questions(student.id).get(0).getIntValue("coin"));

        detail.findViewById(R.id.question_detail_teacher_btn).performClick();
        Intent choose = nextStarted();
        assertEquals(ChooseTeacherActivity.class.getName(), choose.getComponent().getClassName());
        TeacherModel teacher = new TeacherModel();
        teacher.setId(106);
        teacher.setName("张伟");
        // The chooser's result is supplied by hand as a TeacherModel with id 106, which the detail
        // sends to the server.
        shadowOf(detail).receiveResult(choose, Activity.RESULT_OK, new Intent().putExtra("teacher", teacher));
        waitUntil(() -> "修改老师成功！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(106, BackendServer.questions(student.id).get(0).getIntValue("teacher_id"));

        // The detailed answer costs 5 coins. With 2 the request is refused as not enough coins and
        // answer_type stays 1; with 5 it becomes 2 and the balance drops to 0.
        student.coins = 2;
        detail.findViewById(R.id.question_detail_type_btn).performClick();
        assertTrue(latestPopupText().contains("5金币要详解"));
        popup(R.id.public_pop_btn_right).performClick();
        waitUntil(() -> latestPopupText().contains("金币不足"));
        assertEquals(1, BackendServer.questions(student.id).get(0).getIntValue("answer_type"));
        student.coins = 5;
        detail.findViewById(R.id.question_detail_type_btn).performClick();
        popup(R.id.public_pop_btn_right).performClick();
        waitUntil(() -> "设置成功！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, BackendServer.questions(student.id).get(0).getIntValue("answer_type"));
        assertEquals(0, student.coins);
    }

    @Test
    public void aWaitingQuestionIsWithdrawnWithItsCoinsThenDeleted() {
        Student student = login();
        int sqid = BackendServer.addQuestion(student.id, 2, 2, "二次函数的顶点坐标怎么求？");
        // The student has no coins before withdrawing, so the 10 afterwards are exactly the
        // refund.
        assertEquals(0, student.coins);
        QuestionDetailActivity detail = openDetail(sqid);
        menu(detail, R.id.pop_question_detail_delete); // not while it waits: the entry does nothing
        assertEquals(1, BackendServer.questions(student.id).size());

        // Withdrawing asks for confirmation, refunds the question's coins and changes the title to
        // end in 已撤回 (withdrawn).
        menu(detail, R.id.pop_question_detail_cancel);
        assertTrue(latestPopupText().contains("您确定要撤回该问题吗？"));
        popup(R.id.public_pop_btn_right).performClick();
        waitUntil(() -> "撤回成功！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(10, student.coins);
        waitUntil(() -> text(detail, R.id.public_ab_icon_title).endsWith("已撤回"));

        // After the withdrawal, delete works: confirming removes the question from the server and
        // closes the detail.
        menu(detail, R.id.pop_question_detail_delete);
        popup(R.id.public_pop_btn_right).performClick();
        waitUntil(detail::isFinishing);
        assertTrue(BackendServer.questions(student.id).isEmpty());
    }

    @Test
    public void ratingNeedsStarsAndAGoodOneOffersToShareTheTeacher() {
        Student student = login();
        int sqid = answered(student);
        QuestionDetailActivity detail = openDetail(sqid);
        assertFalse(detail.findViewById(R.id.question_detail_bottom_addcoin).isShown()); // answered already
        // The got-it button starts the rating screen.
        detail.findViewById(R.id.question_detail_bottom_iknow).performClick();
        Intent rateIntent = nextStarted();
        assertEquals(QuestionEvaluateActivity.class.getName(), rateIntent.getComponent().getClassName());
        Activity rate = Robolectric.buildActivity(QuestionEvaluateActivity.class, rateIntent).setup().get();
        // Submitting with no stars is refused; 2 stars require a reason for the poor rating; 5
        // stars with a remark are accepted and start the share-teacher screen.
        rate.findViewById(R.id.public_ab_general_menu).performClick();
        assertEquals("还没有评价哦", ShadowToast.getTextOfLatestToast());
        RatingBar stars = (RatingBar) rate.findViewById(R.id.question_evaluate_star);
        stars.setRating(2);
        rate.findViewById(R.id.public_ab_general_menu).performClick();
        assertEquals("请选择差评原因", ShadowToast.getTextOfLatestToast());
        stars.setRating(5);
        type(rate, R.id.question_evaluate_extra, "讲得很清楚");
        rate.findViewById(R.id.public_ab_general_menu).performClick();

        Intent shareIntent = nextStarted();
        assertEquals(ShareTeacherActivity.class.getName(), shareIntent.getComponent().getClassName());
        JSONObject rated = BackendServer.questions(student.id).get(0);
        // The server keeps the student's score and remark under evaluation.student.
        assertEquals(5, rated.getJSONObject("evaluation").getJSONObject("student").getIntValue("score"));
        assertEquals("讲得很清楚", rated.getJSONObject("evaluation").getJSONObject("student").getString("remark"));

        Activity share = Robolectric.buildActivity(ShareTeacherActivity.class, shareIntent).setup().get();
        GridView tags = (GridView) share.findViewById(R.id.teacher_share_tip_grid);
        // One tag is picked and QQ is chosen. The test flag makes the share count as completed, so
        // the backend records share_record_id as q, sqid, underscore, student id, along with one
        // tag.
        tags.getAdapter().getView(0, null, tags).findViewById(R.id.teacher_share_tag).performClick();
        UMSocialService.setTestAnswerShared(true);
        share.findViewById(R.id.teacher_share_platform_qq).performClick();
        waitUntil(() -> !BackendServer.questionShares().isEmpty());
        assertEquals("q" + sqid + "_" + student.id, BackendServer.questionShares().get(0).getString("share_record_id"));
        assertEquals(1, JSON.parseArray(BackendServer.questionShares().get(0).getString("tags")).size());
    }

    @Test
    public void theTeacherIsComplainedAboutLockedAndTheQuestionShared() {
        Student student = login();
        int sqid = answered(student);
        QuestionDetailActivity detail = openDetail(sqid);
        menu(detail, R.id.pop_question_detail_complaint);
        Activity report = Robolectric.buildActivity(QuestionReportActivity.class, nextStarted()).setup().get();
        // A complaint needs at least 10 characters; the 3-character text is refused, and the
        // 15-character one is sent and closes the screen.
        type(report, R.id.question_report_text, "太短了");
        report.findViewById(R.id.public_ab_general_menu).performClick();
        assertEquals("请输入不少于10个字的投诉原因", ShadowToast.getTextOfLatestToast());
        type(report, R.id.question_report_text, "老师只写了答案，没有讲解题过程");
        report.findViewById(R.id.public_ab_general_menu).performClick();
        waitUntil(report::isFinishing);
        assertEquals("老师只写了答案，没有讲解题过程", BackendServer.reports().get(0).getString("content"));

        // Locking keeps the current teacher for this question and sets lock_status to 1 on the
        // server.
        menu(detail, R.id.pop_question_detail_lock);
        waitUntil(() -> "此道题目锁定为当前老师解答！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, BackendServer.questions(student.id).get(0).getIntValue("lock_status"));

        // Sharing the question records the same record id form as the teacher share.
        menu(detail, R.id.pop_question_detail_share);
        UMSocialService.setTestAnswerShared(true);
        popup(R.id.pop_share_platform_qq).performClick();
        waitUntil(() -> !BackendServer.questionShares().isEmpty());
        assertEquals("q" + sqid + "_" + student.id, BackendServer.questionShares().get(0).getString("share_record_id"));
    }

    @Test
    public void featuredQuestionsByGradeAndSubjectAreOpposedFavouritedAndShared() {
        Student student = login();
        // The grade is stored before the featured screen opens, and the list loads for that grade.
        UserPrefs.getInstance().setUserGrade(8);
        Activity featured = Robolectric.buildActivity(RecommendQuestionActivity.class).setup().get();
        waitUntil(() -> listRows(featured, R.id.question_page_frame) == 1); // 语文, 初二
        settle();
        // Switching to 数学 reloads the featured list with two questions.
        clickText(featured.findViewById(R.id.question_page_subjects), "数学");
        waitUntil(() -> listRows(featured, R.id.question_page_frame) == 2);
        listAdapter(featured, R.id.question_page_frame).getView(0, null, null)
                .findViewById(R.id.question_recommend_item_content_layout).performClick();
        Intent detailIntent = nextStarted();
        assertEquals(RecommendQuestionDetailActivity.class.getName(), detailIntent.getComponent().getClassName());
        Activity detail = Robolectric.buildActivity(RecommendQuestionDetailActivity.class, detailIntent).setup().get();
        // Opening the featured detail counts one browse.
        waitUntil(() -> "1".equals(text(detail, R.id.question_recommend_detail_browse_count)));

        // Oppose and favourite each raise their count to 1 and record the question token w9001 on
        // the student.
        detail.findViewById(R.id.question_recommend_detail_oppose_btn).performClick();
        waitUntil(() -> "1".equals(text(detail, R.id.question_recommend_detail_oppose_count)));
        detail.findViewById(R.id.question_recommend_detail_fav_btn).performClick();
        waitUntil(() -> "1".equals(text(detail, R.id.question_recommend_detail_fav_count)));
        assertEquals("[w9001]", student.treadQuestions.toString());
        assertEquals("[w9001]", student.favouriteQuestions.toString());

        detail.findViewById(R.id.question_recommend_detail_share).performClick();
        popup(R.id.pop_share_platform_qq).performClick();
        waitUntil(() -> !BackendServer.questionShares().isEmpty());
        // Featured shares are recorded by question token rather than by a record id.
        assertEquals("w9001", BackendServer.questionShares().get(0).getString("question_token"));
        assertEquals("3", BackendServer.questionShares().get(0).getString("channel"));

        // A favourited featured question opens RecommendQuestionDetailActivity from the favourites
        // list.
        Activity favourites = open(openMeTab(), R.id.my_fav, MyFavedQuestionActivity.class);
        waitUntil(() -> listRows(favourites, R.id.question_page_faved_frame) == 1);
        row(favourites, R.id.question_page_faved_frame, 0).findViewById(R.id.question_item_top_layout).performClick();
        assertEquals(RecommendQuestionDetailActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    // ---------------------------------------------------------------------------------------------

    /** A maths question of the student's that teacher 101 answered; returns its sqid. */
    private static int answered(Student student) {
        int sqid = BackendServer.addQuestion(student.id, 2, 2, "二次函数的顶点坐标怎么求？");
        BackendServer.answer(sqid, 101, "用配方法化成顶点式。", null);
        return sqid;
    }

    /** The question detail screen that was just started, once its question has loaded. */
    private static QuestionDetailActivity detail() {
        Intent intent = nextStarted();
        assertEquals(QuestionDetailActivity.class.getName(), intent.getComponent().getClassName());
        // Remembered so the @After hook destroys it.
        ActivityController<QuestionDetailActivity> controller = Robolectric.buildActivity(QuestionDetailActivity.class, intent).setup();
        details.add(controller);
        QuestionDetailActivity detail = controller.get();
        // Waiting for Q in the title, as in 数学Q plus the sqid, means callers always get a detail
        // with its question loaded.
        waitUntil(() -> text(detail, R.id.public_ab_icon_title).contains("Q"));
        return detail;
    }

    /** The detail of question sqid, opened as the lists, notifications and deep links open it. */
    private static QuestionDetailActivity openDetail(int sqid) {
        // A plain activity is built only to launch from; detail() then picks up the intent that
        // the static launcher started.
        QuestionDetailActivity.gotoQuestionDetailActivity(Robolectric.buildActivity(Activity.class).setup().get(), sqid, false, 1);
        return detail();
    }

    /** The texts of every entry of the detail's conversation. */
    private static String conversation(QuestionDetailActivity detail) {
        ListView list = (ListView) detail.findViewById(R.id.question_detail_clist);
        StringBuilder out = new StringBuilder();
        // The adapter builds every entry afresh, so the text covers the whole conversation and not
        // only the rows on screen.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            collectTexts(list.getAdapter().getView(i, null, list), out);
        }
        return out.toString();
    }

    /** Opens the detail's more menu and taps the entry. */
    private static void menu(QuestionDetailActivity detail, int entry) {
        detail.findViewById(R.id.public_ab_icon_menu).performClick();
        // The menu is a dialog, and the entry is found in the latest one shown.
        ShadowDialog.getLatestDialog().findViewById(entry).performClick();
    }

    /** The view of the row at position in the question list the page shows. */
    private static View row(Activity page, int frameId, int position) {
        // Rows are built with the pull-to-refresh view's inner ListView as parent; frameId picks
        // whose adapter supplies them.
        ListView list = ((PullToRefreshListView) page.findViewById(R.id.public_refreshable_list)).getRefreshableView();
        return listAdapter(page, frameId).getView(position, null, list);
    }

    /**
     * Package-visible so QuestionBookTest can import it; collectTexts adds each text followed by a
     * newline.
     */
    static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collectTexts(view, out);
        return out.toString();
    }

    /** Taps the first clickable view (root or under it) whose texts start with text. */
    private static boolean clickText(View root, String text) {
        // Depth-first with the root first, so a clickable parent whose texts start with text is
        // tapped before any child.
        if (root.hasOnClickListeners() && texts(root).startsWith(text)) {
            return root.performClick();
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (clickText(((ViewGroup) root).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        // Nothing matched; callers ignore the result, so an absent entry simply taps nothing.
        return false;
    }
}
