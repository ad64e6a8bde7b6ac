/*
 * Download listener for a WebView. It passes each download request, with its url, user agent,
 * content disposition, MIME type and length, unchanged to the activity's openUri method.
 */
package im.dayi.app.student.module.web;

import android.webkit.DownloadListener;

final class WebActivityDownloadListener implements DownloadListener{

    private final WebActivity activity;

    private WebActivityDownloadListener(WebActivity activity) {
        this.activity = activity;
    }

    private static DownloadListener create(WebActivity activity) {
        return new WebActivityDownloadListener(activity);
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        activity.openUri(url, userAgent, contentDisposition, mimetype, contentLength);
    }

    /**
     * Entry point for building the listener, because the constructor is private.
     */
    public static DownloadListener newInstance(WebActivity activity){
        return new WebActivityDownloadListener(activity);
    }
}
