/*
 * Opens the credit store web page and answers its events with native UI. onCreate installs a
 * CreditWebViewCallback on the inherited webViewCallback field once the parent setup has run.
 * Sharing opens a share window built from the page's share data, login and code-copy requests show
 * dialogs, and a local refresh shows a toast with the result. gotoActivity starts this screen with
 * the page URL in the EXTRA_URL extra.
 */
package im.dayi.app.student.module.user.credit;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.Toast;

import com.umeng.socialize.bean.SHARE_MEDIA;

import im.dayi.app.library.utils.Toaster;
import im.dayi.app.student.model.ShareModel;
import im.dayi.app.student.module.popup.ShareCallback;
import im.dayi.app.student.module.popup.ShareHelper;

/**
 * 自定义积分商城
 */
public class DayiCreditActivity extends CreditWebActivity {
    public static final String EXTRA_URL = "url";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set only after super.onCreate, so anything the parent runs during its own onCreate
        // happens before this callback exists.
        webViewCallback = new CreditWebViewCallback() {

            @Override
            public void onShareClick(WebView webView, String shareLink, String shareImage, String shareTitle, String shareDesc) {
                // The page's arguments map onto the model: shareLink becomes the target URL,
                // shareDesc the content, and shareImage the image URL.
                ShareModel shareModel = new ShareModel();
                shareModel.setTitle(shareTitle);
                shareModel.setContent(shareDesc);
                shareModel.setImageUrl(shareImage);
                shareModel.setTargetUrl(shareLink);

                // The WebView and the inherited socialService are handed to the share window. Only
                // onShareSuccess reacts, by showing a toast.
                ShareHelper.showCustomSharePlatformWindow(DayiCreditActivity.this, socialService, webView, shareModel, new ShareCallback() {
                    @Override
                    public void onShareStart(SHARE_MEDIA share_media) {

                    }

                    @Override
                    public void onShareSuccess(SHARE_MEDIA share_media) {
                        Toaster.show("");
                    }

                    @Override
                    public void onShareFail() {

                    }
                });
            }

            @Override
            public void onLoginClick(WebView webView, String url) {
                new AlertDialog.Builder(webView.getContext())
                        .setTitle("")
                        .setMessage("跳转到登录页面？")
                        .setPositiveButton("", null)
                        .setNegativeButton("", null)
                        .show();
            }

            @Override
            public void onCopyCode(WebView webView, String code) {
                new AlertDialog.Builder(webView.getContext())
                        .setTitle("")
                        .setMessage("已复制，券码为：" + code)
                        .setPositiveButton("", null)
                        .setNegativeButton("", null)
                        .show();
            }

            @Override
            public void onLocalRefresh(WebView webView, String result) {
                // Shows the page's result string unchanged in a short toast.
                Toast.makeText(getApplicationContext(), "触发本地刷新积分：" + result, Toast.LENGTH_SHORT).show();
            }
        };
    }

    public static void gotoActivity(Activity sourceActivity, String url) {
        // A null source activity makes the call do nothing, so no activity is started.
        if (sourceActivity != null) {
            Intent intent = new Intent(sourceActivity, DayiCreditActivity.class);
            intent.putExtra(EXTRA_URL, url);
            sourceActivity.startActivity(intent);
        }
    }
}
