/*
 * IntentReceiver answers a HEALTH_CHECK_ACTION broadcast with HEALTH_ACK_ACTION, echoing the
 * timestamp and naming the class given to its constructor, with code 0. receive() calls onReceive
 * directly with timestamp 42 and returns what the shadow context recorded as broadcast.
 */
package com.galsanix.roc.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.galsanix.roc.Const;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class IntentReceiverTest {

    private final Application context = RuntimeEnvironment.getApplication();

    private List<Intent> receive(IntentReceiver receiver) {
        receiver.onReceive(context, new Intent(Const.HEALTH_CHECK_ACTION).putExtra("timestamp", 42L));
        return shadowOf(context).getBroadcastIntents();
    }

    @Test
    public void answersHealthCheckWithItsTimestampAndClassName() {
        List<Intent> sent = receive(new IntentReceiver("com.example.Main"));
        assertEquals(1, sent.size());
        Intent reply = sent.get(0);
        assertEquals(Const.HEALTH_ACK_ACTION, reply.getAction());
        assertEquals(42L, reply.getLongExtra("timestamp", 0L));
        assertEquals("com.example.Main", reply.getStringExtra("class_name"));
        assertEquals(0, reply.getIntExtra("code", -1));
    }

    @Test
    public void sendsNothingWhenNotAlive() {
        // The second argument reports whether the app is alive; when it gives false, no reply is
        // expected at all.
        assertTrue(receive(new IntentReceiver("com.example.Main", () -> false)).isEmpty());
    }
}
