/*
 * Lets the hosting screen handle a credit web page's actions (share, login, code copy and credit
 * refresh), with each call carrying the WebView involved.
 */
package im.dayi.app.student.module.user.credit;

import android.webkit.WebView;

public interface CreditWebViewCallback {

    void onShareClick(WebView webView, String shareLink, String shareImage, String shareTitle, String shareDesc);

    void onLoginClick(WebView webView, String url);

    void onCopyCode(WebView webView, String code);

    void onLocalRefresh(WebView webView, String result);

}
