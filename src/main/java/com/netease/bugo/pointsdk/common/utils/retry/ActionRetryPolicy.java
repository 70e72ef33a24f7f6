/*
 * Retries an IRetryAction with growing delays. run stores the action and executes it once right
 * away, and the action reports back through onResult. Each failure either posts another execute on
 * a Handler for the chosen Looper (the main looper unless one is given) after the next delay, or
 * calls onFailure once retries are used up or stop was called. A successful result ends the cycle
 * with no further call.
 */
package com.netease.bugo.pointsdk.common.utils.retry;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class ActionRetryPolicy {

    public static final float DEFAULT_BACKOFF_MULTIPLIER = 1.5f;
    public static final int DEFAULT_INIT_RETRY_MILLIS = 100;
    public static final int DEFAULT_MAX_RETRY_COUNT = 15;

    private static final String TAG = "ActionRetryPolicy";
    private float mBackoffMultiplier;
    /**
     * Retries still left, counted down from mMaxNumRetries by nextDelay.
     */
    private int mCurrentRetryCount;
    private int mCurrentTimeoutMs;
    private int mInitTimeoutMs;
    private int mMaxNumRetries;
    private IRetryAction mAction;
    private boolean mValid;
    private Looper mLooper;

    public ActionRetryPolicy() {
        this(Looper.getMainLooper(), DEFAULT_INIT_RETRY_MILLIS, DEFAULT_MAX_RETRY_COUNT,
                DEFAULT_BACKOFF_MULTIPLIER);
    }

    public ActionRetryPolicy(Looper looper) {
        this(looper, DEFAULT_INIT_RETRY_MILLIS, DEFAULT_MAX_RETRY_COUNT,
                DEFAULT_BACKOFF_MULTIPLIER);
    }

    public ActionRetryPolicy(int initialTimeoutMs, int maxNumRetries, float backoffMultiplier) {
        this(Looper.getMainLooper(), initialTimeoutMs, maxNumRetries, backoffMultiplier);
    }

    public ActionRetryPolicy(Looper looper, int initialTimeoutMs, int maxNumRetries,
            float backoffMultiplier) {
        mLooper = looper;
        mInitTimeoutMs = initialTimeoutMs;
        mMaxNumRetries = maxNumRetries;
        mBackoffMultiplier = backoffMultiplier;
        reset();
    }

    public int getCurrentTimeoutMs() {
        return mCurrentTimeoutMs;
    }

    public int getCurrentRetryCount() {
        return mCurrentRetryCount;
    }

    /**
     * Restores the initial delay and the full retry count and re-enables retrying; the constructor
     * calls it so a new policy starts ready.
     */
    public void reset() {
        mCurrentTimeoutMs = mInitTimeoutMs;
        mCurrentRetryCount = mMaxNumRetries;
        mValid = true;
    }

    /**
     * After stop, the next failed result goes straight to onFailure instead of scheduling a retry.
     */
    public void stop() {
        mValid = false;
    }

    public boolean hasRetryCount() {
        return mCurrentRetryCount > 0;
    }

    /**
     * Each delay is the previous one times the multiplier, so the initial value itself is never
     * returned. With the defaults 100, 15 and 1.5 the delays are 150, 225, 337 (337.5 truncated)
     * and so on for 15 calls, after which it returns -1 without changing state.
     */
    public int nextDelay() {
        if (mCurrentRetryCount > 0) {
            mCurrentRetryCount--;
            mCurrentTimeoutMs = (int) (mCurrentTimeoutMs * mBackoffMultiplier);
        } else {
            return -1;
        }
        return mCurrentTimeoutMs;
    }

    public void run(IRetryAction action) {
        Log.v(TAG, "run");
        mAction = action;
        mAction.execute(this);
    }

    public void onResult(boolean success) {
        Log.v(TAG, "onResult " + success + ", valid: " + mValid + ", retryCount: "
                + mCurrentRetryCount);
        if (!success) {
            if (mValid && hasRetryCount()) {
                int delay = nextDelay();
                new Handler(mLooper).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mAction.execute(ActionRetryPolicy.this);
                    }
                }, delay);
            } else {
                mAction.onFailure(this);
            }
        }
    }
}
