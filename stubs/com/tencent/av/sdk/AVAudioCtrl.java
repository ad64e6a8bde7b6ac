// Stand-in for the Tencent AV audio control (not served by any registry): there is no audio
// device; switches answer success, volume and output mode are only remembered, and the measured
// volume is always 0.
package com.tencent.av.sdk;

public class AVAudioCtrl {

    public static class Delegate {
        protected void onOutputModeChange(int mode) {
        }
    }

    private int volume;
    private int outputMode;

    AVAudioCtrl() {
    }

    public boolean enableMic(boolean enable) {
        return true;
    }

    public boolean enableSpeaker(boolean enable) {
        return true;
    }

    public boolean startTRAEService() {
        return true;
    }

    public boolean stopTRAEService() {
        return true;
    }

    /**
     * No device ever changes the output mode here, so the delegate is never called.
     */
    public void setDelegate(Delegate delegate) {
    }

    public int getVolume() {
        return volume;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    public int getDynamicVolume() {
        return 0;
    }

    public boolean setAudioOutputMode(int mode) {
        outputMode = mode;
        return true;
    }

    public int getAudioOutputMode() {
        return outputMode;
    }

    public void uninit() {
    }
}
