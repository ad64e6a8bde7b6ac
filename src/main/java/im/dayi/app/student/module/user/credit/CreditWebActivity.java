/*
 * Loads a server-built credit mall URL in a WebView with JavaScript turned on and exposes a bridge
 * object to the page. Each bridge call arrives off the main thread, is moved onto it with
 * runOnUiThread, and is then passed to webViewCallback together with the WebView.
 */
package im.dayi.app.student.module.user.credit;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import im.dayi.app.student.R;
import im.dayi.app.student.base.BaseShareActivity;
import im.dayi.app.student.manager.avchat.BaseApi;
import im.dayi.app.student.manager.prefs.UserPrefs;

/**
 * Shows the credit mall page given under the "url" extra. The page reaches the app through the
 * JavaScript object "DayiCredit": share(link, image, title, desc), login(), copyCode(code) and
 * localRefresh(credits). Each call is handed to webViewCallback on the main thread; copyCode puts
 * the code on the clipboard first.
 */
public class CreditWebActivity extends BaseShareActivity {

    /**
     * The bridge passes this WebView to every callback, and login also reads its current URL from
     * it.
     */
    protected WebView webView;
    /**
     * Every bridge method calls this field, so it must be assigned before the page calls into the
     * bridge.
     */
    protected CreditWebViewCallback webViewCallback;

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.public_web);

        initTitleBar();
        showTitle(UserPrefs.getInstance().getUserCreditMarketTitle());

        webView = (WebView) findViewById(R.id.public_web);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        webView.setWebViewClient(new WebViewClient());
        // The page looks up the bridge by this name, so the name must match the one its script
        // uses.
        webView.addJavascriptInterface(new CreditBridge(), "DayiCredit");
        // The raw "url" extra goes through BaseApi.generateWebUrl before it is loaded.
        webView.loadUrl(BaseApi.generateWebUrl(getIntent().getStringExtra("url")));
    }

    class CreditBridge {

        @JavascriptInterface
        public void share(final String link, final String image, final String title, final String desc) {
            runOnUiThread(() -> webViewCallback.onShareClick(webView, link, image, title, desc));
        }

        @JavascriptInterface
        public void login() {
            runOnUiThread(() -> webViewCallback.onLoginClick(webView, webView.getUrl()));
        }

        @JavascriptInterface
        public void copyCode(final String code) {
            runOnUiThread(() -> {
                // The clip is labelled "code" and holds the page's string as plain text. The
                // callback runs only after the clip has been set.
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setPrimaryClip(ClipData.newPlainText("code", code));
                webViewCallback.onCopyCode(webView, code);
            });
        }

        @JavascriptInterface
        public void localRefresh(final String credits) {
            runOnUiThread(() -> webViewCallback.onLocalRefresh(webView, credits));
        }
    }
}
