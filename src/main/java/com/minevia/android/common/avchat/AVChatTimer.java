/*
 * Counts elapsed call time on a background Timer thread and reports it through EventBus as
 * TypedPayload events: category 1 once per second with the elapsed milliseconds, category 2 when
 * the countdown ends. The remaining time lives in totalTime, which the loop never lowers. Each
 * successful heartbeat response replaces it. A heartbeat is sent every 30 seconds of elapsed time,
 * or on the tick after a failed or relogin response. resetTimer stops the loop, and a new
 * startTimer retires the previous one.
 */
package com.minevia.android.common.avchat;

import com.alibaba.fastjson.JSONObject;
import com.anchorer.lib.util.Logger;
import com.minevia.android.common.net.CommonResponse;
import com.minevia.android.common.net.CommonResponseHandler;
import com.minevia.android.common.util.AppPreferences;

import de.greenrobot.event.EventBus;

import im.dayi.app.student.CoreApplication;
import im.dayi.app.student.manager.params.TypedPayload;

import java.util.Timer;
import java.util.TimerTask;

public class AVChatTimer {
    private static AVChatTimer instance;

    private volatile Timer timer;
    private volatile long currentTime;
    private volatile long totalTime;

    /**
     * Tick length in milliseconds; both the sleep and the counter step use it.
     */
    private final long intervalMs = 1000;

    private volatile boolean running = false;

    /**
     * Set when a heartbeat fails or asks for relogin, so the next tick sends one whatever the
     * 30-second schedule says.
     */
    private volatile boolean heartBeatRetry = false;

    public static AVChatTimer getInstance() {
        if (instance == null) {
            throw new RuntimeException("AVChatTimer not initialized!");
        }

        return instance;
    }

    public static void init() {
        instance = new AVChatTimer();
    }

    private AVChatTimer() {

    }

    public long getTotalTime() {
        return totalTime;
    }

    public void setTotalTime(long totalTime) {
        this.totalTime = totalTime;
    }

    public long getCurrentTime() {
        return currentTime;
    }

    public long getCurrentTimeInSeconds() {
        return currentTime/1000;
    }

    public void startTimer(long totalTime) {
        if (running) {
            resetTimer();
        }

        running = true;
        // A hung-up call's loop stops after its current sleep without counting.
        currentTime = 0;
        this.totalTime = totalTime;
        // Each run keeps its own Timer in t. Timer.cancel does not stop a task that is already
        // running, so the loop compares the shared field with t to learn that it has been
        // replaced.
        final Timer t = new Timer();
        timer = t;

        t.schedule(new TimerTask() {
            @Override
            public void run() {
                // type 1: timer update
                EventBus.getDefault().post(new TypedPayload(1, currentTime));

                // the remaining time is refreshed by the heart beat response
                while (AVChatTimer.this.totalTime > 0 && running && timer == t) {
                    try {
                        Thread.sleep(intervalMs);
                        if (timer != t) {
                            break;
                        }
                        currentTime += intervalMs;

                        // With 1000 ms ticks this fires when currentTime reaches 30000, 60000 and
                        // so on, since for example 30 % 30 == 0.
                        if (getCurrentTimeInSeconds() % 30 == 0 || heartBeatRetry) {
                            heartBeatRetry = false;
                            sendHeartBeat();
                        }

                        EventBus.getDefault().post(new TypedPayload(1, currentTime));
                    } catch (InterruptedException e) {
                        // An interrupt only skips that tick's count; the loop keeps going.
                        Logger.e("DYJ", "AvTimer Exception", e);
                    }
                }

                // If totalTime starts at 0 the loop body never runs and completion is posted at
                // once. After resetTimer or a newer startTimer, nothing is posted.
                if (running && timer == t) {
                    // type 2: timer complete
                    EventBus.getDefault().post(new TypedPayload(2));
                }
            }
        }, 0);
    }

    public void resetTimer() {
        running = false;

        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }

        currentTime = 0;
        totalTime = 0;
    }

    private void sendHeartBeat() {
        String channel = AppPreferences.getInstance().getString("pref_current_channel_id");
        CoreApplication.appServices.heartBeat(channel, heartBeatCallback);
    }

    private CommonResponseHandler heartBeatCallback = new CommonResponseHandler("AVChatHeartBeat", true) {
        @Override
        public void onSuccess(CommonResponse response) {
            if (response != null) {
                if (response.isSucceed()) {
                    JSONObject extraData = JSONObject.parseObject(response.getData());

                    Logger.d("DYJ", "before heart beat, total time: " + totalTime/1000);
                    // avail_seconds is turned into milliseconds, for example 120 gives 120000. A
                    // value of 0 ends the loop at its next check and posts completion.
                    totalTime = extraData.getIntValue("avail_seconds")*1000;
                    Logger.d("DYJ", "after heart beat, total time: " + totalTime/1000);
                } else if (response.getRetcode() == AVChatHelper.RET_CODE_RELOGIN) {
                    // Resent on the next timer tick. Null responses and other codes leave totalTime
                    // unchanged.
                    heartBeatRetry = true;
                }
            }
        }

        @Override
        public void onFailure() {
            // retry the heart beat on the next timer tick
            heartBeatRetry = true;
        }
    };
}
