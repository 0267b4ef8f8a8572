/*
 * Drives CounterCallback as a Handler callback: sending COUNT_ROC_RECONNECT starts attempts of the
 * given callable, spaced by the delay 10. idleFor of one second lets all the delayed retries run.
 */
package com.galsanix.roc.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CounterCallbackTest {

    @Test
    public void givesUpAfterCountAndRunsFailureOnce() {
        int[] calls = {0};
        int[] failures = {0};
        // ++calls[0] < 0 is false each time, so every attempt fails. After the 3 allowed tries the
        // failure action is expected to run exactly once.
        Handler handler = new Handler(new CounterCallback(3, () -> ++calls[0] < 0, 10, () -> failures[0]++));

        handler.sendEmptyMessage(CounterCallback.COUNT_ROC_RECONNECT);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals(3, calls[0]);
        assertEquals(1, failures[0]);
    }

    @Test
    public void retriesAfterCallableThrows() {
        int[] calls = {0};
        // The first call throws and is expected to count as a failed attempt and be retried; the
        // second returns true, so there is no third call.
        Handler handler = new Handler(new CounterCallback(3, () -> {
            if (++calls[0] == 1) {
                throw new IllegalStateException("service not found");
            }
            return true;
        }, 10));

        handler.sendEmptyMessage(CounterCallback.COUNT_ROC_RECONNECT);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals(2, calls[0]);
    }
}
