/*
 * Turns Callback results into Android Handler messages. onComplete parses a result code from obj.
 * Success sends an empty successWhat message, specialCode sends specialWhat, and any other code
 * sends failureWhat. Both non-success cases carry data's "msg" value as obj. onError sends an
 * empty failureWhat message and ignores the code.
 */
package com.minevia.android.common.net;

import android.os.Handler;
import android.os.Message;

import im.dayi.app.library.callback.Callback;
import im.dayi.app.student.manager.avchat.BaseApi;

import java.util.Map;

public class MessageResponseHandler extends Callback {
    private Handler handler;
    private int successWhat;
    private int failureWhat;
    private int specialCode;
    private int specialWhat;

    public MessageResponseHandler(Handler handler, int successWhat, int failureWhat, int specialCode, int specialWhat) {
        this.handler = handler;
        this.successWhat = successWhat;
        this.failureWhat = failureWhat;
        this.specialCode = specialCode;
        this.specialWhat = specialWhat;
    }

    @Override
    public void onError(int errorCode) {
        this.handler.sendEmptyMessage(this.failureWhat);
    }

    @Override
    public void onComplete(Object obj, Map<String, Object> data) {
        // obj's string form must be an integer, or parseInt throws NumberFormatException.
        int i = Integer.parseInt(obj.toString());
        if (i == BaseApi.RETCODE_SUCCESS.intValue()) {
            this.handler.sendEmptyMessage(this.successWhat);
            return;
        }
        // Success is tested first, so if specialCode equals the success code, specialWhat is never
        // sent.
        Message message = new Message();
        if (i == this.specialCode) {
            message.what = this.specialWhat;
        } else {
            message.what = this.failureWhat;
        }
        message.obj = data.get("msg");
        this.handler.sendMessage(message);
    }
}
