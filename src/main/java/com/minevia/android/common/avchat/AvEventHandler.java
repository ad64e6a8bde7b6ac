/*
 * Receives RtcEngine callbacks, keeps the call state that AVChatHelper reads and writes, and turns
 * selected engine events into SessionState events on the default EventBus. A remote user joining
 * sets the state to joined and posts type 4, connected. Engine errors, a lost connection and a
 * remote user going offline post type 5, disconnected, but only when the state is not idle.
 * Leaving the channel sets the state back to idle, and a successful join stores the channel id
 * that the heartbeat reads. Most other callbacks only log or defer to the base class.
 */
package com.minevia.android.common.avchat;

import com.anchorer.lib.util.Logger;
import com.minevia.android.common.util.AppPreferences;

import de.greenrobot.event.EventBus;

import im.dayi.app.student.manager.params.SessionState;

import io.agora.rtc.IRtcEngineEventHandler;

public class AvEventHandler extends IRtcEngineEventHandler {
    public static final int STATE_IDLE = 0;
    public static final int STATE_JOINING = 1;
    public static final int STATE_JOINED = 2;
    public static final int STATE_LEFT = 3;

    /**
     * Changed by the callbacks below and through setState; no callback here sets STATE_JOINING.
     */
    private int state = STATE_IDLE;

    @Override
    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
        super.onJoinChannelSuccess(channel, uid, elapsed);
        Logger.d("DYJ", "Join Channel Success: " + channel + ", " + uid);

        // AVChatTimer reads this preference key for each heartbeat.
        AppPreferences.getInstance().set("pref_current_channel_id", channel);
    }

    @Override
    public void onRejoinChannelSuccess(String channel, int uid, int elapsed) {
        super.onRejoinChannelSuccess(channel, uid, elapsed);
        Logger.d("DYJ", "Rejoin Channel Success: " + channel + ", " + uid);

        // A rejoin restores the joined state without posting type 4, so the call timer is not
        // restarted.
        state = STATE_JOINED;
    }

    @Override
    public void onApiCallExecuted(String api, int error) {
        super.onApiCallExecuted(api, error);
    }

    @Override
    public void onError(int err) {
        super.onError(err);
        Logger.d("DYJ", "AV Error: " + err);

        String message = getErrorMessage(err);
        // Passes 0 as the active-exit flag, which AVChatHelper forwards with the hangup.
        postEvent(message, 0);
    }

    private String getErrorMessage(int err) {
        String errorMsg = "通话发生了一个错误";

        // Codes 101, 102 and 109 get the start-failure text; any other code keeps the general
        // error text.
        switch (err) {
            case 101:
            case 102:
            case 109:
                errorMsg = "启动通话失败";
                break;
        }

        return errorMsg;
    }

    @Override
    public void onCameraReady() {
        super.onCameraReady();
    }

    @Override
    public void onVideoStopped() {
        super.onVideoStopped();
    }

    @Override
    public void onLeaveChannel(RtcStats stats) {
        super.onLeaveChannel(stats);
        Logger.d("DYJ", "OnLeaveChannel");

        // Returning to idle makes later errors or drops skip postEvent until a new call changes
        // the state.
        state = STATE_IDLE;
    }

    @Override
    public void onAudioQuality(int uid, int quality, short delay, short lost) {
        super.onAudioQuality(uid, quality, delay, lost);
        Logger.d("DYJ", "onAudioQulity: uid=" + uid + ", quality=" + quality + ", delay=" + delay + ", lost=" + lost);
    }

    @Override
    public void onRtcStats(RtcStats stats) {
        super.onRtcStats(stats);
    }

    @Override
    public void onAudioVolumeIndication(AudioVolumeInfo[] speakers, int totalVolume) {
        super.onAudioVolumeIndication(speakers, totalVolume);
    }

    @Override
    public void onNetworkQuality(int uid) {
        super.onNetworkQuality(uid);
        Logger.d("DYJ", "OnNetworkQuality: " + uid);
    }

    @Override
    public void onUserJoined(int uid, int elapsed) {
        super.onUserJoined(uid, elapsed);
        Logger.d("DYJ", "OnUserJoined: " + uid + ", " + elapsed);

        // AVChatHelper handles type 4 by setting JOINED again and starting the AVChatTimer, so
        // this callback is what starts call timing.
        state = STATE_JOINED;

        // type 4: call connected
        EventBus.getDefault().post(new SessionState(4));
    }

    @Override
    public void onUserOffline(int uid) {
        super.onUserOffline(uid);
        Logger.d("DYJ", "OnUserOffline: " + uid);

        // Passes flag 1, unlike errors and lost connections, which pass 0.
        postEvent("用户已掉线！", 1);
    }

    @Override
    public void onUserMuteAudio(int uid, boolean muted) {
        super.onUserMuteAudio(uid, muted);
        Logger.d("DYJ", "ONUserMuteAudio: " + uid + ", " + muted);
    }

    @Override
    public void onUserMuteVideo(int uid, boolean muted) {
        super.onUserMuteVideo(uid, muted);
    }

    @Override
    public void onRemoteVideoStat(int uid, int delay, int width, int height) {
        super.onRemoteVideoStat(uid, delay, width, height);
    }

    @Override
    public void onLocalVideoStat(int sentBitrate, int sentFrameRate) {
        super.onLocalVideoStat(sentBitrate, sentFrameRate);
    }

    @Override
    public void onFirstRemoteVideoFrame(int uid, int width, int height, int elapsed) {
        super.onFirstRemoteVideoFrame(uid, width, height, elapsed);
    }

    @Override
    public void onFirstLocalVideoFrame(int width, int height, int elapsed) {
        super.onFirstLocalVideoFrame(width, height, elapsed);
    }

    @Override
    public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
        super.onFirstRemoteVideoDecoded(uid, width, height, elapsed);
    }

    @Override
    public void onMediaEngineEvent(int evt) {
        super.onMediaEngineEvent(evt);
    }

    @Override
    public void onVendorMessage(int uid, byte[] message) {
        super.onVendorMessage(uid, message);
    }

    @Override
    public void onWarning(int warn) {
        super.onWarning(warn);
        Logger.d("DYJ", "AV Warning: " + warn);
    }

    @Override
    public void onConnectionLost() {
        super.onConnectionLost();
        Logger.d("DYJ", "AV onConnectionLost");

        postEvent("连接已断开！", 0);
    }

    /**
     * post session state event to event bus, but exclude disconnect
     */
    private void postEvent(String reason, int isActiveExit) {
        // if not disconnected, post the event back to trigger state change
        if (state != STATE_IDLE) {
            // type 5: call disconnected
            SessionState event = new SessionState(5);
            // Example: onConnectionLost while joined posts type 5 with flag 0. AVChatHelper then
            // leaves the channel, which sets the state to idle, so a later onError posts nothing.
            event.setReason(reason);
            event.setIsActiveExit(isActiveExit);
            EventBus.getDefault().post(event);
        }
    }

    public int getState() {
        return state;
    }

    /**
     * No check is made, so any int is stored and returned by getState.
     */
    public void setState(int state) {
        this.state = state;
    }
}
