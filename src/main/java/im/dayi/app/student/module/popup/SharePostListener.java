/*
 * Passes Umeng share results on through Toaster and a ShareCallback. onStart reports the platform
 * fixed at construction, and onComplete treats status 200 as success and any other code as
 * failure. With a null callback the Toaster messages still show.
 */
package im.dayi.app.student.module.popup;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;

import im.dayi.app.library.utils.Toaster;

public class SharePostListener implements SocializeListeners.SnsPostListener {

    private SHARE_MEDIA media;
    private ShareCallback callback;

    public SharePostListener(SHARE_MEDIA shareMedia, ShareCallback shareCallback) {
        media = shareMedia;
        callback = shareCallback;
    }

    @Override
    public void onStart() {
        if (callback != null) {
            callback.onShareStart(media);
        }
    }

    @Override
    public void onComplete(SHARE_MEDIA platform, int stCode,
                           SocializeEntity eMsg) {
        if (stCode == 200) { // 分享成功
            // A successful SMS share shows no message, but the callback still fires.
            if (platform != SHARE_MEDIA.SMS) {
                Toaster.show("分享成功！");
            }
            if (callback != null) {
                callback.onShareSuccess(platform);
            }
        } else { // 分享失败
            String eMsgStr = "分享失败";
            // Only -101 adds the no-authorization note; a code such as 500 shows just the plain
            // failure text.
            if (stCode == -101) {
                eMsgStr += "[没有授权]";
            }
            Toaster.show(eMsgStr);
            if (callback != null) {
                callback.onShareFail();
            }
        }
    }
}
