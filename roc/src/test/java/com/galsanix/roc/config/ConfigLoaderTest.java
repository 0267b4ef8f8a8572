/*
 * Tests ConfigLoader against Settings.Global. The entry "<name>.keys" lists comma-separated keys,
 * each read from "<name>.<key>" and handed to the callback as a map. Each outcome is then
 * broadcast as APPLY_SETTING_INTENT with service_name and is_success extras.
 */
package com.galsanix.roc.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.provider.Settings;

import com.galsanix.roc.Const;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ConfigLoaderTest {

    private final Application context = RuntimeEnvironment.getApplication();

    @Test
    public void listedKeysReachCallbackAndSuccessIsBroadcast() throws Exception {
        Settings.Global.putString(context.getContentResolver(), "player.keys", "volume,mode");
        Settings.Global.putString(context.getContentResolver(), "player.volume", "7");
        List<Map<String, Object>> received = new ArrayList<>();

        // List.add returns true, so this callback accepts the configs. "mode" is listed but not
        // stored, so it is expected as a key whose value is null.
        new ConfigLoader(context).getConfig("player", configs -> received.add(configs));

        assertEquals(1, received.size());
        assertEquals("7", received.get(0).get("volume"));
        assertTrue(received.get(0).containsKey("mode"));
        assertNull(received.get(0).get("mode"));
        List<Intent> sent = shadowOf(context).getBroadcastIntents();
        assertEquals(1, sent.size());
        assertEquals(Const.APPLY_SETTING_INTENT, sent.get(0).getAction());
        assertEquals("player", sent.get(0).getStringExtra("service_name"));
        assertTrue(sent.get(0).getBooleanExtra("is_success", false));
    }

    @Test
    public void refusedConfigIsReportedAndRetried() throws Exception {
        Settings.Global.putString(context.getContentResolver(), "player.keys", "volume");
        int[] calls = {0};

        // The callback returns false on the first call (1 > 1) and true on the second. The loader
        // is expected to broadcast a failure, call again, then broadcast success: two calls and
        // two broadcasts.
        new ConfigLoader(context).getConfig("player", configs -> ++calls[0] > 1);

        assertEquals(2, calls[0]);
        List<Intent> sent = shadowOf(context).getBroadcastIntents();
        assertEquals(2, sent.size());
        assertFalse(sent.get(0).getBooleanExtra("is_success", true));
        assertTrue(sent.get(1).getBooleanExtra("is_success", false));
    }
}
