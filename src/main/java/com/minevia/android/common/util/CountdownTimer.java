/*
 * Runs a one-second tick on an Android Handler: start posts this Runnable after 1000 ms, and each
 * run moves the stored count by one, reports it to the listener and posts itself again until the
 * count reaches zero, when onOverTask fires instead. getTime separately splits a seconds count
 * into zero-padded hour, minute or second text.
 */
package com.minevia.android.common.util;

import android.os.Handler;

public class CountdownTimer implements Runnable {

    private Handler handler;
    private int remaining; //duration (second)
    private boolean countUp;
    private TimerListener listener;

    public static final int HOUR_UNIT = 11;
    public static final int MINUTE_UNIT = 22;
    public static final int SECOND_UNIT = 33;

    public CountdownTimer(int remaining, Handler handler, boolean countUp,
            TimerListener listener) {
        this.handler = handler;
        this.remaining = remaining;
        this.countUp = countUp;
        this.listener = listener;
    }

    public void start() {
        // Removing any pending post first keeps at most one tick queued, so calling start twice
        // does not double the rate.
        stop();
        handler.postDelayed(this, 1000);
    }

    public void stop() {
        handler.removeCallbacks(this);
    }

    @Override
    public void run() {
        // With countUp true the count goes down, otherwise it goes up; only an exact zero ends the
        // loop.
        if (countUp) {
            remaining--;
        } else {
            remaining++;
        }
        listener.onTimerTask(remaining);
        if (remaining == 0) {
            listener.onOverTask();
        } else {
            start();
        }
    }

    public String getTime(int remaining, int unit) {
        String remainingTime = "";
        // Example: 3725 seconds gives hour 1, minute 3725/60=62 then 62%60=2, and second 5, padded
        // to 01, 02 and 05; an unknown unit leaves the empty string.
        switch (unit) {
            case HOUR_UNIT:
                int hour = remaining / 60 / 60;
                remainingTime = hour + "";
                break;
            case MINUTE_UNIT:
                int minute = remaining / 60 % 60;
                remainingTime = minute + "";
                break;
            case SECOND_UNIT:
                int second = remaining % 60;
                remainingTime = second + "";
                break;
        }
        return remainingTime.length() == 1 ? "0" + remainingTime : remainingTime;
    }


    public interface TimerListener {
        void onTimerTask(int remaining);

        void onOverTask();
    }
}
