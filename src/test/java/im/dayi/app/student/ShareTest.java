package im.dayi.app.student;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSONObject;
import com.umeng.socialize.controller.UMSocialService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import backend.BackendServer;
import im.dayi.app.student.model.json.Notice;
import im.dayi.app.student.module.teacher.TeacherWebDetailActivity;
import im.dayi.app.student.module.web.BannerWebActivity;
import im.dayi.app.student.module.web.WebActivity;

import static im.dayi.app.student.LauncherChainTest.latestPopupText;
import static im.dayi.app.student.LauncherChainTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Sharing through ShareHelper's platform popup and the share service stand-in, which answers not shared
 * unless the test says otherwise.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    /**
     * Every test starts on a freshly reset backend, so the share lists compared below begin empty.
     */
    @Before
    public void startBackend() {
        BackendServer.start();
        // Without the reset, shares recorded by an earlier test would stay, and exact list
        // equality such as "1:2" would fail.
        BackendServer.reset();
    }

    /**
     * The share service's answer is static and outlives a test, so it is put back to not shared
     * for the next test.
     */
    @After
    public void answerNotShared() {
        UMSocialService.setTestAnswerShared(false);
    }

    @Test
    public void sharingABannerReportsItsChannelAndTellsTheResult() {
        Notice notice = new Notice(JSONObject.parseObject("{\"id\":1,\"title\":\"新学期学霸计划\",\"url\":\"http://app.example/a/\","
                + "\"share\":{\"title\":\"新学期\",\"content\":\"计划\",\"targetUrl\":\"http://app.example/a/\"}}"));
        Intent intent = new Intent().putExtra("notice", notice).putExtra("title", notice.getTitle()).putExtra("url", notice.getUrl());
        BannerWebActivity banner = Robolectric.buildActivity(BannerWebActivity.class, intent).setup().get();

        banner.findViewById(R.id.public_ab_general_menu).performClick();
        popup().getContentView().findViewById(R.id.pop_share_platform_wechat).performClick();
        // The share is reported to the backend even though the share service answers not shared;
        // the entry names notice 1.
        waitUntil(() -> BackendServer.noticeShares().equals(Arrays.asList("1:2")));
        waitUntil(() -> "分享失败".equals(ShadowToast.getTextOfLatestToast()));

        // From here the share service answers shared, so the second share ends with the success
        // toast.
        UMSocialService.setTestAnswerShared(true);
        banner.findViewById(R.id.public_ab_general_menu).performClick();
        popup().getContentView().findViewById(R.id.pop_share_platform_qq).performClick();
        waitUntil(() -> "分享成功！".equals(ShadowToast.getTextOfLatestToast()));
        // Entries are appended in order, so the first share's entry stays ahead of the second.
        waitUntil(() -> BackendServer.noticeShares().equals(Arrays.asList("1:2", "1:3")));
    }

    @Test
    public void sharingATeacherUsesTheServersShareInfo() {
        TeacherWebDetailActivity teacher = openTeacher(101);
        teacher.findViewById(R.id.public_ab_general_menu).performClick();
        // The popup appears only once the server's share info has arrived, so the test polls until
        // the popup text shows the WeChat label.
        waitUntil(() -> latestPopupText().contains(teacher.getString(R.string.wechat_friend)));

        TeacherWebDetailActivity unknown = openTeacher(999);
        unknown.findViewById(R.id.public_ab_general_menu).performClick();
        // Teacher 999 is not among the seed teachers, so the server's answer gives an error toast
        // instead of a popup.
        waitUntil(() -> "老师不存在".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aPageOffersOnlyTheChannelsItNames() {
        WebActivity page = Robolectric.buildActivity(WebActivity.class,
                new Intent().putExtra(WebActivity.EXTRA_URL, "http://app.example/a/")).setup().get();
        WebView webView = (WebView) page.findViewById(R.id.public_web);
        // Hands the WebViewClient a dyappshare: URL, as a page navigation would, whose JSON names
        // only the qq and sina channels.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "dyappshare:{\"channels\":[\"qq\",\"sina\"],"
                + "\"title\":\"t\",\"description\":\"d\",\"link\":\"http://app.example/a/\"}");
        page.findViewById(R.id.public_ab_general_menu).performClick();
        ViewGroup channels = (ViewGroup) popup().getContentView().findViewById(R.id.pop_share);
        // Counts the visible children of the channel row; hidden channels stay in the layout but
        // not as VISIBLE.
        int shown = 0;
        for (int i = 0; i < channels.getChildCount(); i++) {
            shown += channels.getChildAt(i).getVisibility() == View.VISIBLE ? 1 : 0;
        }
        assertEquals(2, shown);
        assertTrue(latestPopupText().contains(page.getString(R.string.qq_friend)));
    }

    /**
     * The id goes both into the page URL and into the KEY_TEACHER_ID extra, so both name the same
     * teacher.
     */
    private static TeacherWebDetailActivity openTeacher(int id) {
        Intent intent = new Intent().putExtra("url", "http://app.example/teacher/wap/new_detail/android/" + id + "/")
                .putExtra(TeacherWebDetailActivity.KEY_TEACHER_ID, id);
        return Robolectric.buildActivity(TeacherWebDetailActivity.class, intent).setup().get();
    }

    /**
     * The share menu opens a PopupWindow, and Robolectric keeps the latest one made in the
     * application.
     */
    private static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }
}
