/*
 * Robolectric tests that drive the student app's me tab and the screens it opens against an
 * in-process backend. Each test checks both what the screens show and what the backend holds
 * afterwards. A test seeds a student through login(), which writes that student's token and
 * account into UserPrefs, then clicks views. It follows each started intent with nextStarted() and
 * builds the next activity from that intent. Asynchronous work is awaited with waitUntil and idle
 * from LauncherChainTest, and results of screens started for a result are handed back by hand with
 * receiveResult.
 */
package im.dayi.app.student;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;

import backend.BackendServer;
import backend.Student;
import de.greenrobot.event.EventBus;
import im.dayi.app.student.activity.AppStartAct;
import im.dayi.app.student.manager.params.AppEvent;
import im.dayi.app.student.manager.prefs.UserPrefs;
import im.dayi.app.student.module.camera.PicCropActivity;
import im.dayi.app.student.module.course.list.MyCourseActivity;
import im.dayi.app.student.module.main.MainFrameActivity;
import im.dayi.app.student.module.question.book.QuestionBookActivity;
import im.dayi.app.student.module.question.list.MyFavedQuestionActivity;
import im.dayi.app.student.module.question.list.MyQuestionActivity;
import im.dayi.app.student.module.setting.FeedbackActivity;
import im.dayi.app.student.module.setting.NotificationSettingsActivity;
import im.dayi.app.student.module.setting.SettingsActivity;
import im.dayi.app.student.module.teacher.my.MyTeacherActivity;
import im.dayi.app.student.module.user.account.LoginFragment;
import im.dayi.app.student.module.user.account.RegisterActivity;
import im.dayi.app.student.module.user.info.ModifyNickActivity;
import im.dayi.app.student.module.user.info.ModifyPwActivity;
import im.dayi.app.student.module.user.info.ModifySchoolActivity;
import im.dayi.app.student.module.user.info.UserInfoActivity;
import im.dayi.app.student.module.user.invite.MyInviteActivity;
import im.dayi.app.student.module.user.mine.apps.AppsActivity;
import im.dayi.app.student.module.user.place.ChoosePlaceActivity;
import im.dayi.app.student.module.user.wallet.MyWalletActivity;
import im.dayi.app.student.module.web.WebActivity;

import static im.dayi.app.student.LauncherChainTest.collectTexts;
import static im.dayi.app.student.LauncherChainTest.idle;
import static im.dayi.app.student.LauncherChainTest.latestPopupText;
import static im.dayi.app.student.LauncherChainTest.listAdapter;
import static im.dayi.app.student.LauncherChainTest.listRows;
import static im.dayi.app.student.LauncherChainTest.nextStarted;
import static im.dayi.app.student.LauncherChainTest.rowWithText;
import static im.dayi.app.student.LauncherChainTest.settle;
import static im.dayi.app.student.LauncherChainTest.type;
import static im.dayi.app.student.LauncherChainTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The me tab: the profile from the server, the profile screens (avatar, nickname, grade, school,
 * password, logout), settings (notifications, feedback, update, share, cache, earpiece), invites,
 * recommended apps and the entries the tab opens.
 */
@RunWith(RobolectricTestRunner.class)
public class MeTabTest {

    /**
     * The seeded student logs in with this phone number, and the account line on the tab is
     * expected to read it back after its prefix.
     */
    private static final String PHONE = "13800006666";

    @Before
    public void startBackend() {
        // Start is followed by reset so that each test begins from the backend's initial data
        // rather than what an earlier test seeded.
        BackendServer.start();
        BackendServer.reset();
    }

    @Test
    public void loggedOutTabShowsLoginAndLoggedInShowsTheServersProfile() {
        // Before any login the tab is expected to show its empty layout hosting a LoginFragment in
        // place of the profile.
        MainFrameActivity main = openMeTab();
        assertEquals(View.VISIBLE, main.findViewById(R.id.my_empty_layout).getVisibility());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.my_empty_layout) instanceof LoginFragment);

        // The profile is changed on the backend only after login, so the tab can show these values
        // only once it fetches them again.
        Student student = login();
        student.nick = "服务器上的小明";
        student.follows.addAll(Arrays.asList(101, 102));
        // Follows {101, 102} and taughtBy {102, 103} share 102, so the teacher count expected
        // below is 3 distinct teachers, not 4.
        student.taughtBy.addAll(Arrays.asList(102, 103));
        BackendServer.addQuestion(student.id, 1, 2, "二次函数的顶点坐标怎么求？");
        BackendServer.addQuestion(student.id, 1, 3, "现在完成时怎么用？");
        student.credits = 120;
        // One pay link that has not been paid gives the student an unpaid order, which the unpaid
        // badge is checked for at the end.
        BackendServer.payLink(student.id, "coin", 10); // an order not paid yet
        // Posting AppEvent(3) makes the open tab reload the profile; the nickname is awaited
        // because the reload finishes asynchronously.
        EventBus.getDefault().post(new AppEvent(3));
        TextView nick = (TextView) main.findViewById(R.id.my_nick);
        waitUntil(() -> "服务器上的小明".equals(nick.getText().toString()));
        assertEquals("账号：" + PHONE, text(main, R.id.my_account));
        assertEquals("3", text(main, R.id.my_teacher_count));
        assertEquals("2", text(main, R.id.my_question_count));
        assertEquals("120", text(main, R.id.mine_credit));
        assertEquals(View.VISIBLE, main.findViewById(R.id.mine_order_unpay).getVisibility());
    }

    @Test
    public void nicknameIsSavedOnTheServerAndAnEmptyOneIsRefused() {
        Student student = login();
        Activity nick = open(userInfo(), R.id.userinfo_nick_layout, ModifyNickActivity.class);
        // An empty nickname is refused on the screen itself with a toast, so the check follows the
        // click directly with no wait.
        type(nick, R.id.user_modify_nick_edit, "");
        nick.findViewById(R.id.public_ab_general_menu).performClick();
        assertEquals("请输入昵称", ShadowToast.getTextOfLatestToast());

        type(nick, R.id.user_modify_nick_edit, "大明");
        nick.findViewById(R.id.public_ab_general_menu).performClick();
        // The screen finishes only after the change went through, and then both the backend record
        // and the nickname cached in UserPrefs must hold it.
        waitUntil(nick::isFinishing);
        assertEquals("大明", student.nick);
        assertEquals("大明", UserPrefs.getInstance().getUserNick());
    }

    @Test
    public void gradeAndSchoolFromTheChosenPlaceAreSavedOnTheServer() {
        // the launcher loads the places the place chooser lists
        Robolectric.buildActivity(AppStartAct.class).setup();
        // nextStarted consumes the intent the launcher starts, so later calls in this test see
        // only the intents the profile screens start.
        nextStarted();
        Student student = login();
        Activity info = userInfo();
        // The grade row opens a popup window, not a new activity, so the grade list is taken from
        // the application's latest popup.
        info.findViewById(R.id.userinfo_grade_layout).performClick();
        ((AbsListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.grade_list)).performItemClick(null, 12, 12); // 大学
        // Row position 12 is saved as grade 13 on the backend, one above the list index, and the
        // grade text must then equal the grade string cached in UserPrefs.
        waitUntil(() -> "修改年级成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(13, student.grade);
        assertEquals(UserPrefs.getInstance().getUserGradeStr(), text(info, R.id.userinfo_grade));

        Activity school = open(info, R.id.userinfo_school_layout, ModifySchoolActivity.class);
        Activity place = open(school, R.id.user_modifyschool_place_layout, ChoosePlaceActivity.class);
        // The chooser goes three levels deep; the same name is picked at the first two levels and
        // a district at the third.
        for (String name : new String[]{"北京市", "北京市", "东城区"}) {
            choosePlace(place, name);
        }
        // A pick at the last level finishes the chooser with a result instead of loading another
        // level.
        assertTrue(place.isFinishing());
        // The request is taken from getNextStartedActivityForResult so that the result reaches the
        // school screen with the request it started with.
        shadowOf(school).receiveResult(shadowOf(school).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, shadowOf(place).getResultIntent());
        assertEquals("北京市 北京市 东城区", text(school, R.id.user_modifyschool_place));

        // The school list lives in the screen's first fragment and fills once the chosen
        // district's schools have been fetched, here exactly one.
        ListView junior = (ListView) ((FragmentActivity) school).getSupportFragmentManager().getFragments().get(0)
                .getView().findViewById(R.id.user_choose_school_fragment_list);
        waitUntil(() -> junior.getAdapter() != null && junior.getAdapter().getCount() == 1);
        junior.performItemClick(null, 0, 0);
        waitUntil(school::isFinishing);
        // Choosing the school saves school and place together: school 5001 and the district's
        // place 110101.
        assertEquals(5001, student.schoolId);
        assertEquals(110101, student.placeId);
        assertEquals("北京市第二中学初中部", UserPrefs.getInstance().getUserSchool());

        // the stored place's schools show again, and choosing one keeps that place
        FragmentActivity again = Robolectric.buildActivity(ModifySchoolActivity.class).setup().get();
        ListView list = (ListView) again.getSupportFragmentManager().getFragments().get(0)
                .getView().findViewById(R.id.user_choose_school_fragment_list);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        list.performItemClick(null, 0, 0);
        waitUntil(again::isFinishing);
        assertEquals(110101, student.placeId);
        assertEquals("北京市 北京市 东城区", UserPrefs.getInstance().getUserPlace());
    }

    @Test
    public void aPlaceIsChosenAfterTheScreenTurns() {
        Robolectric.buildActivity(AppStartAct.class).setup(); // it stores the places
        // The launcher was built first so that the places this chooser lists are already stored.
        ActivityController<ChoosePlaceActivity> controller = Robolectric.buildActivity(ChoosePlaceActivity.class).setup();
        choosePlace(controller.get(), "北京市");
        // recreate() destroys and rebuilds the chooser as a configuration change does; the level
        // reached before it must survive, since the next two picks assume it.
        Activity place = controller.recreate().get();
        choosePlace(place, "北京市");
        choosePlace(place, "东城区");
        assertTrue(place.isFinishing());
        // The chosen district goes back to the caller in the districtName extra of the result
        // intent.
        assertEquals("东城区", shadowOf(place).getResultIntent().getStringExtra("districtName"));
    }

    @Test
    public void passwordChangeNeedsTheRightOldPassword() {
        Student student = login();
        Activity pw = open(userInfo(), R.id.userinfo_modify_pw, ModifyPwActivity.class);
        // With mismatched new passwords the screen stops before sending anything, so the wrong old
        // password is not checked yet.
        type(pw, R.id.user_modify_pw_old, "wrong1");
        type(pw, R.id.user_modify_pw_new, "newsecret");
        type(pw, R.id.user_modify_pw_new_again, "newsecre");
        pw.findViewById(R.id.public_ab_general_menu).performClick();
        assertEquals("两次输入的新密码不一致", ShadowToast.getTextOfLatestToast());

        type(pw, R.id.user_modify_pw_new_again, "newsecret");
        pw.findViewById(R.id.public_ab_general_menu).performClick();
        // This time the request reaches the backend, which refuses the old password and keeps
        // "secret", the password login() created.
        waitUntil(() -> "原密码不正确".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("secret", student.password);

        type(pw, R.id.user_modify_pw_old, "secret");
        pw.findViewById(R.id.public_ab_general_menu).performClick();
        waitUntil(pw::isFinishing);
        assertEquals("newsecret", student.password);
    }

    @Test
    public void avatarFromTheAlbumIsCroppedUploadedAndShown() throws Exception {
        Student student = login();
        Activity info = userInfo();
        // The avatar row opens a popup with the picture sources; the album choice starts an
        // ACTION_PICK activity for a result.
        info.findViewById(R.id.userinfo_avatar_layout).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.pop_user_modify_avatar_from_album).performClick();
        Intent album = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, album.getAction());

        // The picked image comes back as a file Uri, and the info screen then starts the crop
        // screen for a result with it.
        shadowOf(info).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(AskTest.picture("album.png"))));
        Intent cropIntent = shadowOf(info).getNextStartedActivityForResult().intent;
        // PicCropActivity is built from the exact crop intent, and its result is handed back with
        // that same intent so the info screen matches the request.
        Activity crop = Robolectric.buildActivity(PicCropActivity.class, cropIntent).setup().get();
        crop.findViewById(R.id.pic_crop_sure).performClick();
        waitUntil(crop::isFinishing);
        shadowOf(info).receiveResult(cropIntent, Activity.RESULT_OK, shadowOf(crop).getResultIntent());

        waitUntil(() -> "修改头像成功".equals(ShadowToast.getTextOfLatestToast()));
        // The avatar URL cached in UserPrefs must be the one the backend stored, and fetching that
        // URL must return a non-empty body.
        assertEquals(student.headimg, UserPrefs.getInstance().getUserAvatar());
        try (InputStream served = new URL(student.headimg).openStream()) {
            assertTrue(served.readAllBytes().length > 0);
        }
    }

    @Test
    public void anUnboundAccountBindsAPhoneBeforeChangingThePassword() {
        login().phone = null; // a third-party account
        // The cached account is emptied too, so the info screen has no phone to show and offers
        // binding instead.
        UserPrefs.getInstance().setUserAccount("");
        Activity info = userInfo();
        assertEquals("请点击绑定手机", text(info, R.id.userinfo_account));
        // Without a bound phone the password change is refused with a toast.
        info.findViewById(R.id.userinfo_modify_pw).performClick();
        assertEquals("请先绑定手机号", ShadowToast.getTextOfLatestToast());

        info.findViewById(R.id.userinfo_account_layout).performClick();
        // Binding starts RegisterActivity for a result with the type extra "bindMobile"; the
        // mobile extra of its result is shown at once and cached.
        Intent bind = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals(RegisterActivity.class.getName(), bind.getComponent().getClassName());
        assertEquals("bindMobile", bind.getStringExtra("type"));
        shadowOf(info).receiveResult(bind, Activity.RESULT_OK, new Intent().putExtra("mobile", "13800009999"));
        assertEquals("13800009999", text(info, R.id.userinfo_account));
        assertEquals("13800009999", UserPrefs.getInstance().getUserAccount());
    }

    @Test
    public void logoutEndsTheSessionOnTheServerAndTheTabShowsLogin() {
        login();
        // The token is read before logout so the backend can be asked afterwards whether that
        // session was ended.
        String token = UserPrefs.getInstance().getUserToken();
        MainFrameActivity main = openMeTab();
        // The info screen is opened from this tab instance so that the same MainFrameActivity can
        // be checked for the login view after logout.
        Activity info = open(main, R.id.my_info_layout, UserInfoActivity.class);
        info.findViewById(R.id.userinfo_logout).performClick();
        assertTrue(latestPopupText().contains("您确定要退出登录吗？"));
        // The right button of the confirm popup confirms the logout.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.public_pop_btn_right).performClick();
        waitUntil(info::isFinishing);
        assertFalse(BackendServer.isTokenValid(token));
        assertFalse(UserPrefs.getInstance().isLogin());
        assertEquals(View.VISIBLE, main.findViewById(R.id.my_empty_layout).getVisibility());
    }

    @Test
    public void settingsKeepTheirChoicesAndOpenTheirPages() throws Exception {
        Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        Activity alerts = open(settings, R.id.settings_notification, NotificationSettingsActivity.class);
        alerts.findViewById(R.id.settings_notification_voice_layout).performClick(); // on by default
        assertFalse(com.minevia.android.common.util.AppPreferences.getInstance().getBoolean("pref_notification_voice"));
        // A newly built screen must show the switch as off, so the choice has to come from the
        // stored preference and not from the first screen's state.
        Activity again = Robolectric.buildActivity(NotificationSettingsActivity.class).setup().get();
        assertEquals(R.drawable.public_radio_unchecked, shadowOf(((android.widget.ImageView) again
                .findViewById(R.id.settings_notification_voice)).getDrawable()).getCreatedFromResId());

        // The earpiece flag is off until now, so one tap stores it as on.
        settings.findViewById(R.id.settings_voice).performClick();
        assertTrue(com.minevia.android.common.util.AppPreferences.getInstance().getBoolean("pref_voice_earphone"));

        settings.findViewById(R.id.settings_feedback).performClick();
        // No login was made in this test, so feedback is refused with the login toast.
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());

        settings.findViewById(R.id.settings_share).performClick(); // the share stand-in reports not shared
        waitUntil(() -> "分享失败".equals(ShadowToast.getTextOfLatestToast()));

        settings.findViewById(R.id.settings_about).performClick();
        assertEquals(WebActivity.class.getName(), nextStarted().getComponent().getClassName());

        // a picture in the image loader's cache folder, which the launcher makes
        Robolectric.buildActivity(AppStartAct.class).setup();
        // The launcher's own started intent is consumed so it is not mistaken for one the settings
        // screen starts.
        nextStarted();
        // The file is written into the cache folder under the app's full path with 2048 zero
        // bytes, which the result toast reports as 2.00KB.
        java.io.File cached = new java.io.File(AppConfig.getFullPath("/service.example/student/caches/"), "picture");
        java.nio.file.Files.write(cached.toPath(), new byte[2048]);
        // Its modification time is set one minute before now ahead of the clearing.
        cached.setLastModified(System.currentTimeMillis() - 60000);
        settings.findViewById(R.id.settings_clear_cache).performClick();
        assertTrue(latestPopupText().contains("确定清除本地缓存吗？"));
        // The left button of this popup confirms the clearing.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.pop_general_dialog_btn_left).performClick();
        // the result shows 2 s after the clearing ends
        waitUntil(() -> {
            // Each poll advances the main looper's clock by one second, so the result posted 2 s
            // after the clearing is delivered within a few polls.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            return "清除前 2.00KB，共清除 1个文件，清除后 .00B".equals(ShadowToast.getTextOfLatestToast());
        });
        assertFalse(cached.exists());
    }

    @Test
    public void feedbackRefusesEmptyTextAndIsKeptByTheServer() {
        Student student = login();
        Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        Activity feedback = open(settings, R.id.settings_feedback, FeedbackActivity.class);
        feedback.findViewById(R.id.public_ab_general_menu).performClick();
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());

        type(feedback, R.id.feedback_input, "希望增加夜间模式");
        feedback.findViewById(R.id.public_ab_general_menu).performClick();
        waitUntil(feedback::isFinishing);
        assertEquals(Arrays.asList("希望增加夜间模式"), student.feedback);
    }

    @Test
    public void updateCheckFollowsTheServersVersionAndInstallsNoUnsignedPackage() {
        Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.settings_check_update).performClick();
        // Running one task shows the checking dialog while the version answer is still pending;
        // after the cancel, settle lets that answer arrive, and it must be dropped.
        shadowOf(Looper.getMainLooper()).runOneTask(); // the checking dialog shows,
        ShadowDialog.getLatestDialog().cancel(); // the student backs out, and the answer is dropped
        settle();
        settings.findViewById(R.id.settings_check_update).performClick();
        // With the backend's initial version the second check reports the app as current.
        waitUntil(() -> latestPopupText().contains("已是最新版本"));

        BackendServer.setLatestVersion(201801011, "2.6.0", false);
        settings.findViewById(R.id.settings_check_update).performClick();
        // The backend now offers 2.6.0, so the check shows the new version popup and the new badge
        // on the settings row.
        waitUntil(() -> latestPopupText().contains("发现新版本 2.6.0。"));
        assertEquals(View.VISIBLE, settings.findViewById(R.id.settings_check_update_new).getVisibility());
        View update = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.public_pop_btn_right);
        update.performClick();
        // External storage is not mounted at this point, so the first download attempt ends with
        // the storage toast.
        waitUntil(() -> "无法下载安装文件，请检查SD卡是否挂载".equals(ShadowToast.getTextOfLatestToast()));

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        update.performClick();
        // the stand-in's package carries no signature like the app's: it is not installed
        waitUntil(() -> latestPopupText().contains("下载失败"));
        // Downloads go to the sys folder under external storage; neither the temporary file nor
        // the renamed package may remain, and no installer activity may have been started.
        File sys = new File(Environment.getExternalStorageDirectory(), "dayi.im/student/sys");
        assertFalse(new File(sys, "student_2.6.0.tmp").exists()); // downloaded whole, renamed,
        assertFalse(new File(sys, "student_2.6.0.apk").exists()); // then removed unsigned
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void invitationsListTheStudentsWhoGaveMyPhone() {
        Student student = login();
        BackendServer.addStudent("13800007777", "secret", "小红", 8);
        // Only the student whose invitedBy is the logged-in student's id counts, and the second
        // added student has no inviter, so exactly one row is expected.
        BackendServer.student("13800007777").invitedBy = student.id;
        BackendServer.addStudent("13800008888", "secret", "小刚", 8);
        Activity invites = open(openMeTab(), R.id.my_invite, MyInviteActivity.class);
        waitUntil(() -> listRows(invites, R.id.public_single_frame) == 1);
        StringBuilder texts = new StringBuilder();
        // getView with no convert view builds the first row, and collectTexts gathers all of its
        // texts so the name and the activated label can be checked together.
        collectTexts(listAdapter(invites, R.id.public_single_frame).getView(0, null, null), texts);
        assertTrue(texts.toString(), texts.toString().contains("小红") && texts.toString().contains("已激活"));

        invites.findViewById(R.id.public_ab_general_menu).performClick();
        // The menu opens the invite page in WebActivity, whose address travels in EXTRA_URL.
        assertTrue(nextStarted().getStringExtra(WebActivity.EXTRA_URL).contains("invite/view"));
    }

    @Test
    public void recommendedAppsComeFromTheServer() {
        login();
        Activity apps = open(openMeTab(), R.id.my_apps, AppsActivity.class);
        // The backend serves two recommended apps, and the second row is checked for the
        // calculator's title.
        waitUntil(() -> listRows(apps, R.id.public_single_frame) == 2);
        StringBuilder texts = new StringBuilder();
        collectTexts(listAdapter(apps, R.id.public_single_frame).getView(1, null, null), texts);
        assertTrue(texts.toString().contains("科学计算器"));
    }

    @Test
    public void entriesOpenTheirScreensAndWebPages() {
        login();
        MainFrameActivity main = openMeTab();
        // Each pair is an entry's view id and the activity its click must start; the last three
        // entries open web pages.
        Object[][] entries = {{R.id.my_question, MyQuestionActivity.class}, {R.id.my_course, MyCourseActivity.class},
                {R.id.my_teacher, MyTeacherActivity.class}, {R.id.mine_wallet, MyWalletActivity.class},
                {R.id.my_fav, MyFavedQuestionActivity.class}, {R.id.my_notebook, QuestionBookActivity.class},
                {R.id.my_setting, SettingsActivity.class}, {R.id.my_order, WebActivity.class},
                {R.id.my_ticket, WebActivity.class}, {R.id.my_report, WebActivity.class}};
        for (Object[] entry : entries) {
            // nextStarted consumes each intent, so each check sees only the intent started by the
            // click just made.
            main.findViewById((Integer) entry[0]).performClick();
            assertEquals(((Class<?>) entry[1]).getName(), nextStarted().getComponent().getClassName());
        }
        // With no report seeded, the new report badge stays hidden.
        assertEquals(View.GONE, main.findViewById(R.id.mine_report_new).getVisibility());
    }

    // ---------------------------------------------------------------------------------------------

    static Student login() {
        // Seeds a student with password "secret" and grade 8, then puts the backend's token and
        // the phone into UserPrefs, so the app acts logged in without the login screen.
        BackendServer.addStudent(PHONE, "secret", "小明", 8);
        UserPrefs.getInstance().setUserToken(BackendServer.tokenFor(PHONE));
        UserPrefs.getInstance().setUserAccount(PHONE);
        // Returns the backend's own record, so tests can change the student directly and read back
        // what the app saved.
        return BackendServer.student(PHONE);
    }

    static MainFrameActivity openMeTab() {
        // setup() takes the activity through create, start and resume; the me tab is then selected
        // and idle() runs the posted work so its fragment is shown.
        MainFrameActivity main = Robolectric.buildActivity(MainFrameActivity.class).setup().get();
        main.findViewById(R.id.main_tab_mine).performClick();
        idle();
        return main;
    }

    private static Activity userInfo() {
        // Opens the profile screen through the me tab's info row, as a logged-in student reaches
        // it.
        return open(openMeTab(), R.id.my_info_layout, UserInfoActivity.class);
    }

    /** Taps the view and opens the screen it starts, checking which one it is. */
    static Activity open(Activity from, int id, Class<? extends Activity> screen) {
        from.findViewById(id).performClick();
        Intent intent = nextStarted();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // The target is built from the started intent so it receives the extras its caller put in.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Taps the row of the shown place list that reads name. */
    private static void choosePlace(Activity place, String name) {
        ListView list = (ListView) place.findViewById(R.id.user_choose_place_fragment_list);
        // The row is found by its text, so the test does not depend on the order of the list;
        // idle() lets the next level load before the next pick.
        int row = rowWithText(list, name);
        list.performItemClick(null, row, row);
        idle();
    }



    static String text(Activity activity, int id) {
        // The id must refer to a TextView, or the cast fails.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
