// Stand-in for the old Agora RtcEngine (not served by any registry): there is no audio device and
// no channel server; calls return the success code 0 so the app can proceed, and no media or
// channel event is ever produced.
package io.agora.rtc;

import android.content.Context;
import android.util.Log;

public class RtcEngine {
    private static final String TAG = "RtcEngine";

    private RtcEngine() {
    }

    public static RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) {
        return new RtcEngine();
    }

    public int monitorHeadsetEvent(boolean monitor) {
        return 0;
    }

    public int monitorConnectionEvent(boolean monitor) {
        return 0;
    }

    public int monitorBluetoothHeadsetEvent(boolean monitor) {
        return 0;
    }

    public int enableHighPerfWifiMode(boolean enable) {
        return 0;
    }

    public int disableVideo() {
        return 0;
    }

    public int joinChannel(String key, String channelName, String optionalInfo, int optionalUid) {
        Log.d(TAG, "joinChannel " + channelName + ": no audio device in this build");
        return 0;
    }

    public int leaveChannel() {
        return 0;
    }
}
