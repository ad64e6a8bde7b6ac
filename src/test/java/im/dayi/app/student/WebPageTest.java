/*
 * Tests WebActivity on its own, one page per test, built from URL and title extras. open stores
 * the page and its WebView in fields, and click and loaded work through those fields, so open (or
 * the same two assignments) must come first. click hands a URL straight to the WebView client's
 * link hook, the path a tapped link takes, and loaded reads the last URL the WebView loaded, which
 * includes javascript: callbacks to the page. answerUnpaidAndNotShared resets the PayTask and
 * UMSocialService answers after each test, so failure is the default.
 */
package im.dayi.app.student;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.umeng.socialize.controller.UMSocialService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;

import backend.BackendServer;
import im.dayi.app.student.manager.prefs.UserPrefs;
import im.dayi.app.student.module.scheme.SchemeActivity;
import im.dayi.app.student.module.user.running.RunningActivity;
import im.dayi.app.student.module.user.wallet.CoinIncomeActivity;
import im.dayi.app.student.module.user.wallet.MyBalanceActivity;
import im.dayi.app.student.module.web.WebActivity;

import static im.dayi.app.student.LauncherChainTest.latestPopupText;
import static im.dayi.app.student.LauncherChainTest.nextStarted;
import static im.dayi.app.student.LauncherChainTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * In-app web pages: the page WebActivity loads, its title buttons, and what a page's scheme links and JS
 * bridge make the app do (login prompt, other screens, close, share, pay, account locked).
 */
@RunWith(RobolectricTestRunner.class)
public class WebPageTest {

    private static final String PAGE = "http://app.example/activity/wap/semester/";

    /**
     * Set by open and used by click, loaded and the tests.
     */
    private WebActivity page;
    private WebView webView;

    @Before
    public void startBackend() {
        BackendServer.start();
        BackendServer.reset();
    }

    @After
    public void answerUnpaidAndNotShared() {
        PayTask.setTestAnswerPaid(false);
        UMSocialService.setTestAnswerShared(false);
    }

    @Test
    public void loadsTheGivenPageWithTheSessionAndItsTitle() {
        UserPrefs.getInstance().setUserToken("token-1");
        open(PAGE, "新学期学霸计划");
        // The session token and app id are added as query parameters, token first on the first
        // load.
        assertTrue(loaded().startsWith(PAGE + "?user_token=token-1&appid=im.dayi.app.student"));
        assertEquals("新学期学霸计划", ((TextView) page.findViewById(R.id.public_ab_general_title)).getText().toString());
    }

    @Test
    public void loggingInReloadsThePageWithTheNewSession() {
        // The controller is kept so the test can drive the screen through its lifecycle.
        ActivityController<WebActivity> controller = Robolectric.buildActivity(WebActivity.class, intent(PAGE, "活动")).setup();
        page = controller.get();
        webView = (WebView) page.findViewById(R.id.public_web);
        UserPrefs.getInstance().setUserToken("token-2");
        // After the token changes, coming back to the screen reloads the page; the expected query
        // now has the app id before the token.
        controller.pause().stop().restart().start().resume();
        assertTrue(loaded().startsWith(PAGE + "?appid=im.dayi.app.student&user_token=token-2"));
    }

    @Test
    public void titleButtonsOpenBalanceCoinsAndLessonRecords() {
        // The title menu opens a different screen for each page: the balance ledger for this
        // recharge URL, coin income for the coin URL, and lesson records when the "isrunning"
        // extra is set.
        open("http://app.example/recharge/", "充值余额");
        page.findViewById(R.id.public_ab_general_menu).performClick();
        assertEquals(MyBalanceActivity.class.getName(), nextStarted().getComponent().getClassName());

        open("http://app.example/recharge/coin/", "充值金币");
        page.findViewById(R.id.public_ab_general_menu).performClick();
        assertEquals(CoinIncomeActivity.class.getName(), nextStarted().getComponent().getClassName());

        page = Robolectric.buildActivity(WebActivity.class,
                intent("http://app.example/o2o/", "一对一辅导").putExtra("isrunning", true)).setup().get();
        page.findViewById(R.id.public_ab_general_menu).performClick();
        assertEquals(RunningActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void schemeLinksPromptLoginOpenScreensCallBackAndClose() {
        open(PAGE, "活动");
        // A dyremindlogin link shows a popup offering to log in.
        click("dyremindlogin:{}");
        assertTrue(latestPopupText().contains("登录"));

        // A dyteacher link is passed to SchemeActivity as its data, and because NeedCallBack is
        // true the page then has CallBackMethod run as javascript:.
        click("dyteacher:{\"Tid\":101,\"TeacherName\":\"王建华\",\"NeedCallBack\":true,\"CallBackMethod\":\"opened()\"}");
        Intent scheme = nextStarted();
        assertEquals(SchemeActivity.class.getName(), scheme.getComponent().getClassName());
        assertTrue(scheme.getData().toString().startsWith("dyteacher:"));
        assertEquals("javascript:opened()", loaded());

        // A plain http link loads in the same WebView.
        click("http://app.example/activity/wap/rules/");
        assertEquals("http://app.example/activity/wap/rules/", loaded());

        // dypopvc closes the page.
        click("dypopvc:{}");
        assertTrue(page.isFinishing());
    }

    @Test
    public void frontJsmCallsIntoAnEarlierPage() {
        open(PAGE, "活动");
        // Keeps the first page's WebView, because open replaces the field with the second page's.
        WebView first = webView;
        open("http://app.example/activity/wap/form/", "表单");
        click("dyfrontjsm:{\"Param\":{\"MethodName\":\"fill\",\"Arg\":\"a\\\"b\",\"Index\":1}}");
        // The call lands on the earlier page, and the argument is quoted with its inner quote
        // escaped, so a"b is passed as "a\"b".
        assertEquals("javascript:fill(\"a\\\"b\")", shadowOf(first).getLastLoadedUrl());
    }

    @Test
    public void shareFromAPageReportsTheShareService() {
        open(PAGE, "活动");
        // The same share link is used twice: the first time the share service reports failure, the
        // second time success.
        String share = "dyshare:{\"Param\":{\"Type\":\"ShareQQ\",\"Single\":true,\"Title\":\"t\",\"Text\":\"x\",\"url\":\"" + PAGE + "\"}}";
        click(share);
        waitUntil(() -> "分享失败".equals(ShadowToast.getTextOfLatestToast()));

        UMSocialService.setTestAnswerShared(true);
        click(share);
        waitUntil(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void payFromAPageTellsThePageItFailedUnlessThePaymentServiceSaysPaid() {
        open("http://app.example/recharge/", "充值余额");
        String alipay = "dypay:{\"Param\":{\"PayType\":\"Alipay\",\"PayStr\":{\"info\":\"out_trade_no='42'&total_fee='10'\"}}}";
        click(alipay);
        // An unpaid Alipay answer runs the page's failure callback and shows a "payment failed"
        // dialog.
        waitUntil(() -> loaded().startsWith("javascript:whenPayFail("));
        assertEquals("支付失败", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        PayTask.setTestAnswerPaid(true);
        click(alipay);
        waitUntil(() -> loaded().equals("javascript:whenPaySuccess()"));

        click("dypay:{\"Param\":{\"PayType\":\"WXPay\",\"PayStr\":{\"info\":{\"appid\":\"wx\"}}}}");
        // A WXPay request gives the page a failure that asks the user to check that WeChat is
        // installed.
        waitUntil(() -> loaded().contains("请检查微信是否正确安装"));
    }

    @Test
    public void aPageSayingTheAccountIsLockedClosesIt() throws Exception {
        open(PAGE, "活动");
        Object bridge = shadowOf(webView).getJavascriptInterface(WebActivity.JS_INTERFACE_NAME);
        Method parse = bridge.getClass().getMethod("parseHtml", String.class);
        parse.setAccessible(true);
        // Plain HTML passed to parseHtml leaves the page open, while the retcode -11 JSON below
        // closes it.
        parse.invoke(bridge, "<p>ok</p>");
        assertTrue(!page.isFinishing());
        parse.invoke(bridge, "{\"retcode\":-11,\"msg\":\"账号已锁定\"}");
        assertTrue(page.isFinishing());
    }

    // ---------------------------------------------------------------------------------------------

    private static Intent intent(String url, String title) {
        return new Intent(org.robolectric.RuntimeEnvironment.getApplication(), WebActivity.class)
                .putExtra(WebActivity.EXTRA_URL, url).putExtra(WebActivity.EXTRA_TITLE, title);
    }

    private void open(String url, String title) {
        // Each call replaces page and webView, so the earlier page stays reachable only through a
        // reference kept before the call.
        page = Robolectric.buildActivity(WebActivity.class, intent(url, title)).setup().get();
        webView = (WebView) page.findViewById(R.id.public_web);
    }

    /** The page follows a link, as a tap on it in the page would. */
    private void click(String url) {
        ShadowWebView shadow = shadowOf(webView);
        shadow.getWebViewClient().shouldOverrideUrlLoading(webView, url);
    }

    private String loaded() {
        return shadowOf(webView).getLastLoadedUrl();
    }
}
