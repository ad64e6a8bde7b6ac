// Stand-in for Umeng social's config (not served by any registry): the stand-in shows no platform
// panel and starts no sign-in activity, so it keeps no platforms or handlers and finds no handler
// for an activity result.
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

public class SocializeConfig {

    public void setPlatforms(SHARE_MEDIA... platforms) {
    }

    public void setSsoHandler(UMSsoHandler handler) {
    }

    public UMSsoHandler getSsoHandler(int requestCode) {
        return null;
    }
}
