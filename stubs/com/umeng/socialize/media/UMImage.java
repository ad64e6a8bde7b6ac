// Stand-in for Umeng social's share image (not served by any registry): nothing is shared, so what
// the app sets is not kept.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage implements UMediaObject {

    public UMImage(Context context, String imageUrl) {
    }

    public void setTitle(String title) {
    }

    public void setTargetUrl(String targetUrl) {
    }
}
