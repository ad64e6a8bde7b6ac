/*
 * Wraps the student-side audio/video call HTTP requests. Each method sends the question token, and
 * its CommonResponseHandler turns the reply into a message on the caller's Handler, tagged with
 * the caller's successWhat or failWhat code, so one Handler can tell several requests apart.
 * Invite, cancel and hang-up all post to one endpoint and differ only by operate_type. Heartbeat
 * is the one exception: it passes the reply straight to a response handler supplied by the caller.
 */
package im.dayi.app.student.manager.avchat;

import android.content.Context;
import android.os.Handler;

import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.RequestParams;
import com.minevia.android.common.net.CommonResponse;
import com.minevia.android.common.net.CommonResponseHandler;
import com.minevia.android.common.net.HttpHelper;

import im.dayi.app.student.model.AVChatConditionModel;

public class AVChatRequests extends BaseApi {
    public AVChatRequests(Context context) {
        super(context);
    }

    public void checkBeforeCall(String token, final Handler handler, final int successWhat, final int failWhat) {
        RequestParams params = new RequestParams();
        params.put("question_token", token);
        // On success the payload is an AVChatConditionModel parsed from the data field, and a
        // server-side refusal carries the server's msg string. A null response or a transport
        // failure goes through sendEmptyMessage instead, with no text, so receivers of failWhat
        // must handle both forms.
        HttpHelper.get(AVChatRequests.this.appContext, "https://app.example/api/app/student/ios/before_question_call/", params, new CommonResponseHandler("CheckBeforeAVChat", true) {
            @Override
            public void onSuccess(CommonResponse response) {
                if (response != null) {
                    if (response.isSucceed()) {
                        AVChatConditionModel condition = JSONObject.parseObject(response.getData(), AVChatConditionModel.class);
                        sendMessageWithObject(handler, successWhat, condition);
                    } else {
                        sendMessageWithObject(handler, failWhat, response.getMsg());
                    }
                } else {
                    sendEmptyMessage(handler, failWhat);
                }
            }

            @Override
            public void onFailure() {
                sendEmptyMessage(handler, failWhat);
            }
        });
    }

    public void inviteAVChat(String token, final Handler handler, final int successWhat, final int failWhat) {
        RequestParams params = new RequestParams();
        params.put("operate_type", "to_call");
        params.put("question_token", token);
        // Both branches deliver only the server's msg string and never the data, so the what code
        // is the only thing that tells the outcomes apart.
        HttpHelper.post(AVChatRequests.this.appContext, "https://app.example/api/app/student/ios/operate_question_call/", params, new CommonResponseHandler("InviteAVChat", true) {
            @Override
            public void onSuccess(CommonResponse response) {
                if (response != null) {
                    if (response.isSucceed()) {
                        sendMessageWithObject(handler, successWhat, response.getMsg());
                    } else {
                        sendMessageWithObject(handler, failWhat, response.getMsg());
                    }
                } else {
                    sendEmptyMessage(handler, failWhat);
                }
            }

            @Override
            public void onFailure() {
                sendEmptyMessage(handler, failWhat);
            }
        });
    }

    public void cancelInviteAVChat(String token, final Handler handler, final int successWhat, final int failWhat) {
        RequestParams params = new RequestParams();
        params.put("operate_type", "cancel_call");
        params.put("question_token", token);
        // Uses the same endpoint and reply handling as inviteAVChat; only operate_type changes, to
        // cancel_call.
        HttpHelper.post(AVChatRequests.this.appContext, "https://app.example/api/app/student/ios/operate_question_call/", params, new CommonResponseHandler("CancelInviteAVChat", true) {
            @Override
            public void onSuccess(CommonResponse response) {
                if (response != null) {
                    if (response.isSucceed()) {
                        sendMessageWithObject(handler, successWhat, response.getMsg());
                    } else {
                        sendMessageWithObject(handler, failWhat, response.getMsg());
                    }
                } else {
                    sendEmptyMessage(handler, failWhat);
                }
            }

            @Override
            public void onFailure() {
                sendEmptyMessage(handler, failWhat);
            }
        });
    }

    public void hangupAVChat(String token, int active, final Handler handler, final int successWhat, final int failWhat) {
        RequestParams params = new RequestParams();
        params.put("operate_type", "hang_up");
        params.put("question_token", token);
        params.put("active", active);
        HttpHelper.post(AVChatRequests.this.appContext, "https://app.example/api/app/student/ios/operate_question_call/", params, new CommonResponseHandler("HangupAVChat", true) {
            @Override
            public void onSuccess(CommonResponse response) {
                if (response != null) {
                    if (response.isSucceed()) {
                        JSONObject data = JSONObject.parseObject(response.getData());
                        // The success text joins msg and data's end_msg with no separator. For
                        // example, msg "Call ended." and end_msg "Duration 5 min" give "Call
                        // ended.Duration 5 min". When data parses to null, nothing is appended.
                        String message = response.getMsg() + (data != null ? data.getString("end_msg") : "");
                        sendMessageWithObject(handler, successWhat, message);
                    } else {
                        sendMessageWithObject(handler, failWhat, response.getMsg());
                    }
                } else {
                    sendEmptyMessage(handler, failWhat);
                }
            }

            @Override
            public void onFailure() {
                sendEmptyMessage(handler, failWhat);
            }
        });
    }

    public void heartBeat(String room_token, CommonResponseHandler commonResponseHandler) {
        RequestParams params = new RequestParams();
        params.put("room_token", room_token);
        // Unlike the other calls, this one targets a separate host and port and sends room_token
        // rather than the question token. It also leaves all success and failure handling to the
        // supplied handler.
        HttpHelper.get(AVChatRequests.this.appContext, "https://temp1.app.example:9801/heart/beat/", params, commonResponseHandler);
    }
}
