/*
 * Coordinates a single audio-only call: it owns the RtcEngine, the floating call view and a
 * main-thread Handler for toasts, and reacts to events posted on the default EventBus.
 * SessionState events drive the call through invited, rejected, connected and disconnected;
 * AvEventHandler posts the connected and disconnected ones. The call state is a field of
 * AvEventHandler that is read and written here. On connect the AVChatTimer starts; its
 * TypedPayload ticks update the floating view, and its completion ends the call and reports a
 * hangup. init must run before getInstance, and AVChatTimer.init before any call connects or
 * leaves.
 */
package com.minevia.android.common.avchat;

import android.app.ActivityManager;
import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.anchorer.lib.util.Logger;
import com.minevia.android.common.util.AppPreferences;
import com.minevia.android.common.util.FloatingWindowHelper;

import de.greenrobot.event.EventBus;

import im.dayi.app.library.utils.Toaster;
import im.dayi.app.student.CoreApplication;
import im.dayi.app.student.manager.params.SessionState;
import im.dayi.app.student.manager.params.TypeCode;
import im.dayi.app.student.manager.params.TypedPayload;
import im.dayi.app.student.manager.prefs.UserPrefs;
import im.dayi.app.student.module.question.detail.FloatingCallView;

import io.agora.rtc.RtcEngine;

public class AVChatHelper {
    public static final int RET_CODE_RELOGIN = -4;
    public static final int RET_CODE_NO_TIME = -16;

    private static final String TAG = AVChatHelper.class.getSimpleName();

    private static final String APP_ID = "YOUR_AGORA_APP_ID";

    private static AVChatHelper instance;
    private static RtcEngine rtcEngine;
    private static AvEventHandler eventHandler;
    private static FloatingCallView floatingView;

    private static AudioManager audioManager;

    /**
     * Passed to the timer when the call connects. If it is still 0 then, the timer loop never runs
     * and posts completion at once, which leaves the channel and reports a hangup, so
     * setMaxCallTime must be called first.
     */
    private static long maxCallTimeMs = 0;

    // these following values are initialized in constructor
    private Handler handler;

    private static final int MSG_TOAST = 1;
    private static final int MSG_LOG = 2;
    private static final int MSG_REJECTED = 3;
    private static final int MSG_TIMEOUT = 4;

    private static final long INVITE_TIMEOUT_MS = 60*1000;

    /**
     * Set to false only when init runs on an API level below 14.
     */
    private static boolean enabled = true;

    public static AVChatHelper getInstance() {
        // DO NOT perform lazy loading here. the instance should be constructed with a valid context
        if (instance == null) {
            throw new RuntimeException("AVChatHelper not initialized!!!");
        }

        return instance;
    }

    public static void init(Context context) {
        // Below API level 14 a bare instance is created whose engine, handler, floating view and
        // audio manager stay unset; isEnabled then returns false.
        if (Build.VERSION.SDK_INT >= 14) {
            instance = new AVChatHelper(context);

            floatingView = new FloatingCallView(context);
            // The floating view must exist before updateAVChatState, showAVChatFloatingView or the
            // toggle run, because they call it without a null check.
            FloatingWindowHelper.init(context, floatingView, floatingView.getFloatingLayoutParams());

            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        } else {
            enabled = false;
            // just in case
            instance = new AVChatHelper();
        }
    }

    public AVChatHelper() {

    }

    public AVChatHelper(Context context) {
        // eventHandler and rtcEngine are static, so each constructor call replaces the ones that
        // every instance shares.
        eventHandler = new AvEventHandler();

        // Create AV engine eventHandler
        rtcEngine = RtcEngine.create(context, APP_ID, eventHandler);
        rtcEngine.monitorHeadsetEvent(true);
        rtcEngine.monitorConnectionEvent(true);
        rtcEngine.monitorBluetoothHeadsetEvent(true);

        // set WIFI high performance mode
        rtcEngine.enableHighPerfWifiMode(true);

        // audio chat only
        rtcEngine.disableVideo();

        // Registration makes EventBus deliver SessionState, TypeCode and TypedPayload events to
        // the onEventMainThread methods on the main thread.
        EventBus.getDefault().register(this);

        // The Handler binds to the looper of the thread running the constructor, so init needs a
        // looper thread. Toast and log text arrives in msg.obj, and returning false lets the
        // Handler's own handleMessage run afterwards.
        handler = new Handler(msg -> {
            switch (msg.what) {
                case MSG_TOAST:
                    Toaster.show((String) msg.obj, 1);
                    break;
                case MSG_LOG:
                    Logger.d("DYJ", (String) msg.obj);
                    break;
                case MSG_REJECTED:
                    String errMsg = (String) msg.obj;
                    // A null reason falls back to the default busy text.
                    Toaster.show((errMsg == null) ? "老师暂时不方便接听，请稍后重试" : errMsg, 1);
                    break;
                case MSG_TIMEOUT:
                    Toaster.show("老师在忙 请稍后再试");
                    break;
            }

            return false;
        });
    }

    public void onEventMainThread(SessionState state) {
        switch (state.getType()) {
            // call invited
            case 2:
                // Cancels the pending invite timeout before joining. The dynamic key is passed as
                // the token and the room token as the channel name, and the user id is narrowed
                // from long to int.
                finishWaiting();
                joinChannel(state.getDynamicKey(), state.getRoomToken(), null, (int)UserPrefs.getInstance().getUserId());
                break;
            // call rejected
            case 3:
                finishWaiting();
                String errMsg = state.getReason();
                Message msg = handler.obtainMessage(MSG_REJECTED, errMsg);
                handler.sendMessage(msg);

                // Rejection returns the shared state to idle and refreshes the floating view.
                updateAVChatState(AvEventHandler.STATE_IDLE);
                break;
            // call connected
            case 4:
                onCallConnected();

                break;
            // call disconnected
            case 5:
                // leaveChannel resets the timer and state before the hangup is reported. The
                // active-exit flag comes from the event: AvEventHandler sets it to 0 for errors
                // and lost connections and to 1 for a remote user going offline.
                leaveChannel();

                // post hangup
                String questionToken = AppPreferences.getInstance().getString("pref_current_av_question_token");
                CoreApplication.appServices.hangupAVChat(questionToken, state.getIsActiveExit(), handler, MSG_TOAST, MSG_LOG);
                break;
        }
    }

    /**
     * Any TypeCode event ends the current call, and its value is not read. While joining it
     * cancels the invite, while joined it leaves and reports a hangup with flag 1, and in other
     * states nothing happens.
     */
    public void onEventMainThread(TypeCode code) {
        switch (getAVChatState()) {
            case AvEventHandler.STATE_JOINING: {
                finishWaiting();
                String questionToken = AppPreferences.getInstance().getString("pref_current_av_question_token");
                // Passes -1 for both message codes, where the hangup calls pass MSG_TOAST and
                // MSG_LOG.
                CoreApplication.appServices.cancelInviteAVChat(questionToken, handler, -1, -1);

                updateAVChatState(AvEventHandler.STATE_IDLE);
                break;
            }
            case AvEventHandler.STATE_JOINED: {
                leaveChannel();
                String questionToken = AppPreferences.getInstance().getString("pref_current_av_question_token");
                CoreApplication.appServices.hangupAVChat(questionToken, 1, handler, MSG_TOAST, MSG_LOG);
                break;
            }
        }
    }

    public void onEventMainThread(TypedPayload payload) {
        switch (payload.getCategory()) {
            // time updated
            case 1:
                // Category 1 carries the elapsed milliseconds, for example 31000 after the 31st
                // tick.
                long currentTime = payload.getExtraData();
                updateAVChatDuration(currentTime);
                break;
            // timer complete
            case 2:
                // Category 2 arrives when a still-current timer loop ends, that is once totalTime
                // is zero, either from the start or after a heartbeat reports zero available
                // seconds.
                Logger.e("DYJ", "timer over leave channel");
                leaveChannel();

                // post hangup
                String questionToken = AppPreferences.getInstance().getString("pref_current_av_question_token");
                CoreApplication.appServices.hangupAVChat(questionToken, 1, handler, MSG_TOAST, MSG_LOG);
                break;
        }
    }

    public void setMaxCallTime(long maxCallTimeMs) {
        AVChatHelper.maxCallTimeMs = maxCallTimeMs;
    }

    public void toggleSpeaker() {
        // The new setting is the inverse of what AudioManager reports right now, so it stays
        // correct if something else changed the speakerphone.
        boolean speakerEnabled = !isSpeakerEnabled();

        audioManager.setSpeakerphoneOn(speakerEnabled);
        Logger.i(TAG, "toggle speaker " + (speakerEnabled ? "on" : "off"));

        Toaster.show(speakerEnabled ? "扬声器已打开" : "扬声器已关闭");
    }

    public boolean isSpeakerEnabled() {
        return audioManager.isSpeakerphoneOn();
    }

    public void joinChannel(String token, String channel, String optionalInfo, int optionalUid) {
        rtcEngine.joinChannel(token, channel, optionalInfo, optionalUid);
        Logger.i(TAG, "join channel, channel: " + channel + ", user: " + optionalUid);
    }

    /**
     * Order matters. The engine leaves, then the timer is stopped so it cannot post a late
     * completion, then the view's duration is cleared. Last the state becomes idle, so later
     * engine errors no longer produce a disconnect event.
     */
    public void leaveChannel() {
        rtcEngine.leaveChannel();
        AVChatTimer.getInstance().resetTimer();
        updateAVChatDuration(0);
        updateAVChatState(AvEventHandler.STATE_IDLE);

        Logger.i(TAG, "leave channel");
    }

    public int getAVChatState() {
        return eventHandler.getState();
    }

    /**
     * The window shows only when three things hold: the process named im.dayi.app.student is in
     * the foreground, forceDisable is false, and the call is joining or joined. Every other case
     * hides it.
     */
    public void toggleAVChatFloatingView(Context context, boolean forceDisable) {
        ActivityManager.RunningAppProcessInfo currentProcessInfo = CoreApplication.getCurProcessInfo(context);

        // only while this application is in the foreground, otherwise hide the floating window
        if (currentProcessInfo != null && "im.dayi.app.student".equals(currentProcessInfo.processName)
                && currentProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
            int state = getAVChatState();
            if (!forceDisable && (state == AvEventHandler.STATE_JOINING || state == AvEventHandler.STATE_JOINED)) {
                // show floating call view
                floatingView.updateState(state);
                FloatingWindowHelper.getInstance().showFloatingWindow();
            } else {
                FloatingWindowHelper.getInstance().hideFloatingWindow();
            }
        } else {
            FloatingWindowHelper.getInstance().hideFloatingWindow();
        }
    }

    /**
     * Unlike toggleAVChatFloatingView, this shows the window whatever the state or foreground
     * status.
     */
    public void showAVChatFloatingView() {
        floatingView.updateState(getAVChatState());
        FloatingWindowHelper.getInstance().showFloatingWindow();
    }

    /**
     * Runs on SessionState type 4, which AvEventHandler posts when the remote user joins. Setting
     * JOINED here repeats what the handler already did, and the timer starts with the last value
     * given to setMaxCallTime.
     */
    private void onCallConnected() {
        updateAVChatState(AvEventHandler.STATE_JOINED);

        AVChatTimer.getInstance().startTimer(maxCallTimeMs);
    }

    /**
     * The engine handler's field is what getAVChatState returns, so each state change made here
     * also refreshes the floating view.
     */
    public void updateAVChatState(int state) {
        eventHandler.setState(state);
        floatingView.updateState(state);
    }

    public void updateAVChatDuration(long currentTime) {
        floatingView.updateDuration(currentTime);
    }

    /**
     * Queues MSG_TIMEOUT for 60 seconds, and the busy toast appears unless finishWaiting removes
     * it first. Calling this twice queues two messages, and finishWaiting removes both.
     */
    public void startWaiting() {
        Logger.d("DYJ", "av chat invite start waiting");
        handler.sendEmptyMessageDelayed(MSG_TIMEOUT, INVITE_TIMEOUT_MS);
    }

    public void finishWaiting() {
        Logger.d("DYJ", "av chat invite finish waiting");

        handler.removeMessages(MSG_TIMEOUT);
    }

    public boolean isEnabled() {
        return enabled;
    }
}
