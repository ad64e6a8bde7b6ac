/*
 * Drives the wallet and its recharge, ledger and credit mall screens through the Me tab, against
 * BackendServer data reset before each test. A payment is simulated by feeding a pay link to the
 * page WebView's client, and PayTask.setTestAnswerPaid decides whether Alipay reports it as paid.
 * answerUnpaid switches that back off after each test, so a test that does not turn it on sees a
 * failed payment. Ledgers are opened from each page's title menu, and a row is read by building
 * its view from the list adapter and collecting its texts.
 */
package im.dayi.app.student;

import static im.dayi.app.student.LauncherChainTest.idle;
import static im.dayi.app.student.LauncherChainTest.listAdapter;
import static im.dayi.app.student.LauncherChainTest.listRows;
import static im.dayi.app.student.LauncherChainTest.nextStarted;
import static im.dayi.app.student.LauncherChainTest.waitUntil;
import static im.dayi.app.student.MeTabTest.login;
import static im.dayi.app.student.MeTabTest.open;
import static im.dayi.app.student.MeTabTest.openMeTab;
import static im.dayi.app.student.MeTabTest.text;
import static im.dayi.app.student.QuestionTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.alipay.sdk.app.PayTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Method;
import java.time.LocalDateTime;

import backend.BackendServer;
import backend.Student;
import im.dayi.app.student.activity.AppStartAct;
import im.dayi.app.student.manager.prefs.UserPrefs;
import im.dayi.app.student.module.main.MainFrameActivity;
import im.dayi.app.student.module.user.credit.DayiCreditActivity;
import im.dayi.app.student.module.user.running.RunningActivity;
import im.dayi.app.student.module.user.wallet.CoinIncomeActivity;
import im.dayi.app.student.module.user.wallet.MyBalanceActivity;
import im.dayi.app.student.module.user.wallet.MyWalletActivity;
import im.dayi.app.student.module.user.wallet.TradeHistoryActivity;
import im.dayi.app.student.module.web.WebActivity;

/**
 * The wallet: balance, coins and lesson hours, their recharge pages paid through Alipay, the
 * ledgers, and the credit mall, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {

    @Before
    public void startBackend() {
        BackendServer.start();
        BackendServer.reset();
    }

    @After
    public void answerUnpaid() {
        // Without this reset, a paid answer set in one test would carry into the next.
        PayTask.setTestAnswerPaid(false);
    }

    @Test
    public void theWalletShowsBalanceCoinsAndHoursAndOpensTheRechargePagesAndTheHotline() {
        login();
        MyWalletActivity wallet = wallet();
        // A fresh login has no balance and no lesson hours.
        assertEquals("0.00", text(wallet, R.id.wallet_balance));
        assertEquals("0小时", text(wallet, R.id.wallet_time));
        // Each entry holds the clicked view id, then the URL and title that the WebActivity it
        // starts must carry.
        Object[][] entries = {{R.id.wallet_pay, "http://app.example/recharge/wap/balance/", "充值余额"},
                {R.id.wallet_coin_layout, "http://app.example/recharge/wap/coin/", "充值金币"},
                {R.id.wallet_go_buy, "http://app.example/o2o/wap/package/", "一对一辅导"}};
        for (Object[] entry : entries) {
            wallet.findViewById((Integer) entry[0]).performClick();
            Intent page = nextStarted();
            assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
            // URL and title are joined into one string so that a failure shows both at once.
            assertEquals(entry[1] + " " + entry[2], page.getStringExtra(WebActivity.EXTRA_URL) + " " + page.getStringExtra(WebActivity.EXTRA_TITLE));
        }
        wallet.findViewById(R.id.public_ab_icon_menu).performClick();
        Intent dial = nextStarted();
        // The title menu dials the hotline rather than opening a page.
        assertEquals(Intent.ACTION_DIAL + " tel:4000000000", dial.getAction() + " " + dial.getData());
    }

    @Test
    public void withNoWalletLoadedTheRechargeRowsOpenNothing() {
        // logged out (as a wallet push opens it), the wallet is never fetched
        MyWalletActivity wallet = Robolectric.buildActivity(MyWalletActivity.class).setup().get();
        wallet.findViewById(R.id.wallet_pay).performClick();
        wallet.findViewById(R.id.wallet_coin_layout).performClick();
        // Neither recharge row starts anything until the wallet has been fetched.
        assertNull(shadowOf(wallet).getNextStartedActivity());
    }

    @Test
    public void aBalanceRechargeIsCreditedOnlyWhenAlipayPaysAndIsListedInTheBalanceLedger() {
        Student student = login();
        WebActivity page = page(wallet(), R.id.wallet_balance_layout);
        // The first pay link is answered unpaid: the page is told the payment failed and the
        // balance stays 0.
        click(page, BackendServer.payLink(student.id, "balance", 50));
        waitUntil(() -> loaded(page).startsWith("javascript:whenPayFail("));
        assertEquals(0, student.balance);

        PayTask.setTestAnswerPaid(true);
        click(page, BackendServer.payLink(student.id, "balance", 50));
        waitUntil(() -> loaded(page).equals("javascript:whenPaySuccess()"));
        // Balance is held in hundredths: 50 paid becomes 5000, shown as "50.00".
        assertEquals(5000, student.balance);
        Activity ledger = open(page, R.id.public_ab_general_menu, MyBalanceActivity.class);
        waitUntil(() -> listRows(ledger, R.id.frame_recharge_history) == 1);
        // The ledger's only row begins with the signed amount and names the recharge.
        assertTrue(row(ledger, R.id.frame_recharge_history, 0).startsWith("+50.00\n"));
        assertTrue(row(ledger, R.id.frame_recharge_history, 0).contains("充值"));
        MyWalletActivity wallet = wallet();
        // Reopening the wallet shows the new balance, fetched again from the backend.
        waitUntil(() -> "50.00".equals(text(wallet, R.id.wallet_balance)));
    }

    @Test
    public void coinsBoughtAndSpentAreListedAsIncomeAndInTheCoinLog() {
        Student student = login();
        BackendServer.addQuestion(student.id, 1, 2, "二次函数的顶点坐标怎么求？");
        // Records the coins left after asking the question, so the checks below follow from it.
        int left = student.coins;
        PayTask.setTestAnswerPaid(true);
        WebActivity page = page(wallet(), R.id.wallet_coin_layout);
        click(page, BackendServer.payLink(student.id, "coin", 100));
        // The coin page's pay link adds 100 coins to what was left.
        waitUntil(() -> student.coins == left + 100);

        Activity income = open(page, R.id.public_ab_general_menu, CoinIncomeActivity.class);
        waitUntil(() -> listRows(income, R.id.public_single_frame) == 2);
        // The income total is the coin count after the recharge, left + 100.
        assertEquals(String.valueOf(left + 100), text(income, R.id.coin_income_totalcount));
        assertTrue(row(income, R.id.public_single_frame, 0).contains("充值"));
        Activity log = open(income, R.id.public_ab_general_menu, TradeHistoryActivity.class);
        waitUntil(() -> listRows(log, R.id.public_single_frame) == 3);
        assertTrue(row(log, R.id.public_single_frame, 0).startsWith("+100 金币\n"));
        // The ask shows as a spend of 10 - left coins, counted from a starting 10; for example,
        // with left = 8 the row reads "-2 金币".
        assertTrue(row(log, R.id.public_single_frame, 1).startsWith("-" + (10 - left) + " 金币\n"));
        assertTrue(row(log, R.id.public_single_frame, 1).contains("提问"));
    }

    @Test
    public void lessonHoursBoughtBookedAndUsedAreListedInTheLessonLedger() {
        Student student = login();
        LocalDateTime now = LocalDateTime.now();
        // A 60-minute lesson yesterday, a 90-minute one tomorrow, and a 45-minute one with a
        // different third argument two days ago.
        BackendServer.addCourse(student.id, 101, 1, 2, 2, "函数与导数", now.minusDays(1), 60);
        BackendServer.addCourse(student.id, 101, 1, 2, 2, "三角函数", now.plusDays(1), 90);
        BackendServer.addCourse(student.id, 101, 2, 2, 2, "公开课", now.minusDays(2), 45);
        PayTask.setTestAnswerPaid(true);
        WebActivity page = page(wallet(), R.id.wallet_go_buy);
        click(page, BackendServer.payLink(student.id, "o2o", 10));
        waitUntil(() -> loaded(page).equals("javascript:whenPaySuccess()"));

        Activity ledger = open(page, R.id.public_ab_general_menu, RunningActivity.class);
        waitUntil(() -> listRows(ledger, R.id.public_single_frame) == 2);
        // 10 hours bought minus the 1 hour used leaves 9; tomorrow's 90 minutes count as 1.5 hours
        // still to come; the 45-minute lesson adds to no total.
        assertEquals("剩余课时：9小时", text(ledger, R.id.running_header_nothour));
        assertEquals("待上课时：1.5小时", text(ledger, R.id.running_header_stayhour));
        assertEquals("已上课时：1小时", text(ledger, R.id.running_header_hour));
        // The two rows are the +10 hour purchase and the -1 hour lesson, the latter showing
        // teacher 101's name with the course title.
        assertTrue(row(ledger, R.id.public_single_frame, 0).contains("+10小时"));
        assertTrue(row(ledger, R.id.public_single_frame, 1).contains("-1小时"));
        assertTrue(row(ledger, R.id.public_single_frame, 1).contains("王建华 函数与导数"));
        MyWalletActivity wallet = wallet();
        waitUntil(() -> "9小时".equals(text(wallet, R.id.wallet_time)));
    }

    @Test
    public void theCreditMallOpensFromTheMeTabAndItsPageSharesCopiesCodesAndAsksToLogIn() throws Exception {
        login();
        // The launcher fetches the settings that hold the credit mall URL; nextStarted takes the
        // intent it starts so it does not reach later checks.
        Robolectric.buildActivity(AppStartAct.class).setup(); // the launcher loads the settings
        nextStarted();
        MainFrameActivity main = openMeTab();
        waitUntil(() -> !UserPrefs.getInstance().getUserCreditMarketUrl().isEmpty());
        // The mall entry on the Me tab is visible once that URL is set.
        assertEquals(View.VISIBLE, main.findViewById(R.id.my_market).getVisibility());
        DayiCreditActivity mall = (DayiCreditActivity) open(main, R.id.my_market, DayiCreditActivity.class);
        WebView webView = (WebView) mall.findViewById(R.id.public_web);
        assertEquals("积分商城", text(mall, R.id.public_ab_general_title));
        // The mall page is loaded with the user's token in the query.
        assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith("http://app.example/credit/wap/mall/?user_token="));

        // The bridge object is looked up by the name the page's script uses for it.
        Object bridge = shadowOf(webView).getJavascriptInterface("DayiCredit");
        call(bridge, "share", "http://app.example/credit/wap/mall/", "", "积分商城", "兑换好礼");
        // share opens a popup window, copyCode fills the clipboard and shows a dialog with the
        // code, and login asks before leaving for the login screen.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        call(bridge, "copyCode", "QB2026");
        ClipboardManager clipboard = (ClipboardManager) mall.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("QB2026", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("已复制，券码为：QB2026", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        call(bridge, "login");
        assertEquals("跳转到登录页面？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    // ---------------------------------------------------------------------------------------------

    private static MyWalletActivity wallet() {
        MyWalletActivity wallet = (MyWalletActivity) open(openMeTab(), R.id.mine_wallet, MyWalletActivity.class);
        // Waiting for digits followed by the coin unit means the wallet data has arrived from the
        // backend.
        waitUntil(() -> text(wallet, R.id.wallet_coin).matches("\\d+金币"));
        return wallet;
    }

    private static WebActivity page(MyWalletActivity wallet, int entry) {
        return (WebActivity) open(wallet, entry, WebActivity.class);
    }

    /** The page follows a link, as a tap on it in the page does. */
    private static void click(WebActivity page, String url) {
        WebView webView = (WebView) page.findViewById(R.id.public_web);
        // Calling the client's link hook directly runs the app's URL handling without loading a
        // real page.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
    }

    private static String loaded(WebActivity page) {
        return shadowOf((WebView) page.findViewById(R.id.public_web)).getLastLoadedUrl();
    }

    /** The page's script calls the bridge's method. */
    private static void call(Object bridge, String method, String... args) throws Exception {
        Class<?>[] types = new Class<?>[args.length];
        java.util.Arrays.fill(types, String.class);
        // Every argument is typed as String, and getMethod only finds public methods, so the
        // bridge method must take that many Strings.
        Method m = bridge.getClass().getMethod(method, types);
        // setAccessible lets the call through even when the bridge's class itself is not public.
        m.setAccessible(true);
        m.invoke(bridge, (Object[]) args);
        // Idling runs the work the bridge posted to the main thread before the caller checks
        // dialogs or the clipboard.
        idle();
    }

    private static String row(Activity page, int frameId, int position) {
        // getView with no view to reuse and no parent builds a new row for that position.
        return texts(listAdapter(page, frameId).getView(position, null, null));
    }
}
