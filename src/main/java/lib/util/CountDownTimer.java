/*
 * Drives a countdown with messages on the main looper. Each message works out the time left, then
 * either ticks and schedules the next message or finishes. start, cancel and the handler all lock
 * the timer itself. mRunning is the flag that lets them agree on whether a count is live.
 */
package lib.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

/**
 * Counts down on the main thread: start() calls onStart at once, then onTick every interval with
 * the time left, then onFinish. start() while counting does nothing; reStart() counts again from
 * the full time.
 */
public abstract class CountDownTimer {

    private static final int MSG = 1;

    private final long mMillisInFuture;
    private final long mCountdownInterval;
    private long mStopTimeInFuture;
    private boolean mRunning = false;

    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            synchronized (CountDownTimer.this) {
                // elapsedRealtime keeps counting in deep sleep and ignores wall-clock changes, so
                // the time left stays right.
                long left = mStopTimeInFuture - SystemClock.elapsedRealtime();
                // A message that slipped through after cancel is dropped here, so it raises no
                // tick or finish.
                if (!mRunning) {
                    return;
                }
                if (left <= 0) {
                    mRunning = false;
                    onFinish();
                } else {
                    onTick(left);
                    // The wait is capped at the time left. With 10000 ms and a 3000 ms interval,
                    // ticks come at 10000, 7000, 4000 and 1000 ms left, and then onFinish comes
                    // 1000 ms later.
                    sendMessageDelayed(obtainMessage(MSG), Math.min(mCountdownInterval, left));
                }
            }
        }
    };

    public CountDownTimer(long millisInFuture, long countDownInterval) {
        mMillisInFuture = millisInFuture;
        mCountdownInterval = countDownInterval;
    }

    public synchronized void start() {
        if (mRunning) {
            return;
        }
        mRunning = true;
        mStopTimeInFuture = SystemClock.elapsedRealtime() + mMillisInFuture;
        onStart();
        mHandler.sendMessage(mHandler.obtainMessage(MSG));
    }

    public synchronized void reStart() {
        // Cancelling first clears mRunning, so the guard in start lets the new count begin.
        cancel();
        start();
    }

    public synchronized void cancel() {
        mRunning = false;
        mHandler.removeMessages(MSG);
    }

    public void onStart() {
    }

    public abstract void onTick(long millisUntilFinished);

    public abstract void onFinish();
}
