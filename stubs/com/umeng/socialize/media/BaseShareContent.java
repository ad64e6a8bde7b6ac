// Stand-in base of Umeng social's per-platform share contents (not served by any registry): nothing
// is shared, so what the app sets is not kept.
package com.umeng.socialize.media;

public abstract class BaseShareContent implements UMediaObject {

    public void setTitle(String title) {
    }

    public void setShareContent(String shareContent) {
    }

    public void setShareImage(UMImage shareImage) {
    }

    public void setTargetUrl(String targetUrl) {
    }
}
