/*
 * Retries a boolean task on a Handler until it succeeds or a retry limit is hit. Each
 * COUNT_ROC_RECONNECT message makes one attempt, and a failed attempt posts the same message back
 * to its own handler after mDelay milliseconds. The caller must send the first message. When the
 * limit is reached, the optional failure callback runs instead of another retry.
 */
package com.galsanix.roc.util;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.galsanix.roc.Const;

import java.util.concurrent.Callable;

public class CounterCallback implements Handler.Callback {
    public static final int
            COUNT_ROC_RECONNECT = 1000;

    /**
     * A null maxCount means retries have no limit.
     */
    private final Integer
            maxCount;
    /**
     * Counts attempts made by this instance and is not reset after a success.
     */
    private Integer
            currentCount = 0;
    private final Callable<Boolean>
            mCountMethod;
    private final Runnable
            mCountFailedMethod;
    private final Integer
            mDelay;

    public CounterCallback(Integer count, Callable<Boolean> method) {
        this(count, method, 2000, null);
    }

    public CounterCallback(Integer count, Callable<Boolean> method, int delayMillSeconds) {
        this(count, method, delayMillSeconds, null);
    }

    /**
     * Despite its name, finished runs only after the final failed attempt, not after a success.
     */
    public CounterCallback(Integer count, Callable<Boolean> method, Runnable finished) {
        this(count, method, 2000, finished);
    }

    public CounterCallback(Integer count, Callable<Boolean> method, int delayMillSeconds, Runnable failed) {
        maxCount = count;
        mCountMethod = method;
        mDelay = delayMillSeconds;
        mCountFailedMethod = failed;
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == COUNT_ROC_RECONNECT) {
            Log.d(Const.TAG, "Reconnect to roc service");
            currentCount += 1;
            boolean rst = false;
            try {
                rst = mCountMethod.call();
            } catch (Exception e) {
                // A throwing call counts as a failed attempt.
                Log.w(Const.TAG, "unknown exception", e);
            }
            if (!rst) {
                // With maxCount 3, failed attempts 1 and 2 reschedule (1<3, 2<3), and failed
                // attempt 3 runs the failure callback.
                if (maxCount == null || currentCount < maxCount) {
                    msg.getTarget().sendEmptyMessageDelayed(COUNT_ROC_RECONNECT, mDelay);
                } else if (mCountFailedMethod != null) {
                    mCountFailedMethod.run();
                }
            }
            // Returns true for COUNT_ROC_RECONNECT whatever the outcome, so the Handler treats the
            // message as consumed; other message codes fall through as unhandled.
            return true;
        }
        return false;
    }
}
