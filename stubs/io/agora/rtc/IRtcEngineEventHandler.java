// Stand-in for the old Agora engine callback base class (not served by any registry): the
// callbacks the app overrides, all empty; the stand-in engine never calls them.
package io.agora.rtc;

public abstract class IRtcEngineEventHandler {

    /**
     * Holds no figures in this stub, unlike Agora's RtcStats, which carries call statistics such
     * as duration and bytes sent.
     */
    public static class RtcStats {
    }

    /**
     * Empty in this stub, whereas Agora's AudioVolumeInfo carries a speaker's uid and volume.
     */
    public static class AudioVolumeInfo {
    }

    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
    }

    public void onRejoinChannelSuccess(String channel, int uid, int elapsed) {
    }

    public void onApiCallExecuted(String api, int error) {
    }

    public void onError(int err) {
    }

    public void onWarning(int warn) {
    }

    public void onConnectionLost() {
    }

    public void onCameraReady() {
    }

    public void onVideoStopped() {
    }

    public void onLeaveChannel(RtcStats stats) {
    }

    public void onRtcStats(RtcStats stats) {
    }

    public void onAudioQuality(int uid, int quality, short delay, short lost) {
    }

    public void onAudioVolumeIndication(AudioVolumeInfo[] speakers, int totalVolume) {
    }

    public void onNetworkQuality(int uid) {
    }

    public void onUserJoined(int uid, int elapsed) {
    }

    public void onUserOffline(int uid) {
    }

    public void onUserMuteAudio(int uid, boolean muted) {
    }

    public void onUserMuteVideo(int uid, boolean muted) {
    }

    public void onRemoteVideoStat(int uid, int delay, int width, int height) {
    }

    public void onLocalVideoStat(int sentBitrate, int sentFrameRate) {
    }

    public void onFirstRemoteVideoFrame(int uid, int width, int height, int elapsed) {
    }

    public void onFirstLocalVideoFrame(int width, int height, int elapsed) {
    }

    public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
    }

    public void onMediaEngineEvent(int evt) {
    }

    public void onVendorMessage(int uid, byte[] message) {
    }
}
