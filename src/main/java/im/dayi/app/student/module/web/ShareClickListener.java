/*
 * Click listener that opens the share window with a url, share model and JSON array fixed when it
 * is built. Each click passes those three values, plus the clicked view, to the activity's
 * showShareWindow.
 */
package im.dayi.app.student.module.web;

import android.view.View;

import com.alibaba.fastjson.JSONArray;

import im.dayi.app.student.model.ShareModel;

final class ShareClickListener implements View.OnClickListener{

    private final WebActivity activity;

    private final String shareUrl;

    private final ShareModel shareModel;

    private final JSONArray shareArray;

    private ShareClickListener(WebActivity activity, String url, ShareModel model, JSONArray array) {
        this.activity = activity;
        this.shareUrl = url;
        this.shareModel = model;
        this.shareArray = array;
    }

    private static View.OnClickListener create(WebActivity activity, String shareUrl, ShareModel model, JSONArray array) {
        return new ShareClickListener(activity, shareUrl, model, array);
    }

    @Override
    public void onClick(View v) {
        activity.showShareWindow(shareUrl, shareModel, shareArray, v);
    }

    /**
     * Entry point for building the listener; the constructor is private. The same three values are
     * reused on every click.
     */
    public static View.OnClickListener newInstance(WebActivity activity, String url, ShareModel model, JSONArray array) {
        return new ShareClickListener(activity, url, model, array);
    }
}
