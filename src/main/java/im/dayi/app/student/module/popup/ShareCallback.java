/*
 * Receives share events: start and success each come with a platform, and failure comes without
 * one.
 */
package im.dayi.app.student.module.popup;

import com.umeng.socialize.bean.SHARE_MEDIA;

public interface ShareCallback {
    public void onShareStart(SHARE_MEDIA platform);
    public void onShareSuccess(SHARE_MEDIA platform);
    public void onShareFail();
}
