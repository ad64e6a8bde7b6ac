/*
 * Shows a promotional notice's web page and, when the notice has share content, adds a share icon
 * to the title bar. The notice travels in the launching intent, together with the title and url
 * extras that the base web screen reads. Tapping the icon opens a share-platform picker built from
 * the notice's share model. This class is registered as the share callback, so a share start
 * reports the notice id and a platform code.
 */
package im.dayi.app.student.module.web;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.umeng.socialize.bean.SHARE_MEDIA;

import im.dayi.app.student.CoreApplication;
import im.dayi.app.student.R;
import im.dayi.app.student.model.json.Notice;
import im.dayi.app.student.module.popup.ShareCallback;
import im.dayi.app.student.module.popup.ShareHelper;

public class BannerWebActivity extends WebActivity implements ShareCallback {

    /**
     * Extra key for the serialized notice; both gotoBannerWebActivity and onCreate use it, so they
     * must agree.
     */
    private static final String NOTICE_EXTRA = "notice";

    private Notice notice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The notice must be present; hasShareContent is called on it right below with no null
        // check.
        notice = (Notice) getIntent().getSerializableExtra(NOTICE_EXTRA);
        initTitleBar();

        if (notice.hasShareContent()) {
            setupTitleBar(title, true, "分享", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onShareButtonClick(v);
                }
            });
            // The text is cleared and the icon set as the right-hand drawable, so the menu button
            // shows only the share icon.
            menuText.setText("");
            menuText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ab_icon_share, 0);
            // Margins are zeroed so the icon-only button sits flush; the layout params are assumed
            // to be RelativeLayout ones.
            RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) menuText.getLayoutParams();
            rlp.setMargins(0, 0, 0, 0);
            menuText.setLayoutParams(rlp);
        } else {
            showTitle(title);
        }
    }

    private void onShareButtonClick(View v) {
        showSharePlatformWindow();
    }

    private void showSharePlatformWindow() {
        ShareHelper.showCustomSharePlatformWindow(this, socialService, webView, notice.getShareModel(), this);
    }

    @Override
    public void onShareStart(SHARE_MEDIA share_media) {
        // Maps the platform to a report code: moments 1, chat 2, QQ 3, Qzone 4. Any other platform
        // keeps the default of 1, the same code as moments.
        int platform = 1;
        if (share_media == SHARE_MEDIA.WEIXIN_CIRCLE) {
            platform = 1;
        } else if (share_media == SHARE_MEDIA.WEIXIN) {
            platform = 2;
        } else if (share_media == SHARE_MEDIA.QQ) {
            platform = 3;
        } else if (share_media == SHARE_MEDIA.QZONE) {
            platform = 4;
        }

        CoreApplication.appServices.reportBannerShare(notice.getId(), platform);
    }

    @Override
    public void onShareSuccess(SHARE_MEDIA share_media) {

    }

    @Override
    public void onShareFail() {

    }

    /**
     * A null activity does nothing. The notice must be non-null, because its title and url are
     * copied into the extras that the base screen reads.
     */
    public static void gotoBannerWebActivity(Activity activity, Notice notice) {
        if (activity != null) {
            Intent intent = new Intent(activity, BannerWebActivity.class);
            intent.putExtra(NOTICE_EXTRA, notice);
            intent.putExtra("title", notice.getTitle());
            intent.putExtra("url", notice.getUrl());
            activity.startActivity(intent);
        }
    }
}
