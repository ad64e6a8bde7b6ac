// Stand-in for Umeng social's single-sign-on handler base (not served by any registry): the
// stand-in signs in without the platforms' apps, so there is nothing to register and no result
// to take.
package com.umeng.socialize.sso;

import android.content.Intent;

public abstract class UMSsoHandler {

    public void addToSocialSDK() {
    }

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
