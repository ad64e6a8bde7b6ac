/*
 * Activity base for screens that share: it creates a social service in onCreate and forwards each
 * activity result to the single sign-on handler registered for that request code, if there is one.
 */
package im.dayi.app.student.base;

import android.content.Intent;
import android.os.Bundle;

import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.UMSsoHandler;

import im.dayi.app.student.module.popup.ShareHelper;

public class BaseShareActivity extends BaseActivity {
    protected UMSocialService socialService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created once per instance; onActivityResult skips forwarding while it is null.
        if (socialService == null) {
            socialService = ShareHelper.createSocialComponent(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (socialService != null) {
            UMSsoHandler ssoHandler = socialService.getConfig().getSsoHandler(requestCode);
            if (ssoHandler != null) {
                ssoHandler.authorizeCallBack(requestCode, resultCode, data);
            }
        }
    }
}
