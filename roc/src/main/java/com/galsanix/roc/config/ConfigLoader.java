/*
 * Reads an app's settings from the global system settings table, hands them to a callback and
 * broadcasts the outcome of each attempt. Key names come from a comma-separated "<app>.keys" entry
 * unless the caller passes them in. Each value is read from "<app>.<key>". A failed attempt is
 * retried every two seconds until about 100 seconds have passed, and then a ConfigFailedException
 * is thrown.
 */
package com.galsanix.roc.config;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.util.Log;

import com.galsanix.roc.Const;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConfigLoader {
    private static final String TAG = "ConfigLoader";
    /**
     * Retry budget in milliseconds: 100 * 1000 = 100000, about 100 seconds.
     */
    private static final Long MAX_TIMEOUT = 100 * 1000l;
    private ContentResolver cr;
    private Context context;
    public ConfigLoader(Context context) {
        this.context = context;
        cr = this.context.getContentResolver();
    }

    public void getConfig(String appName, ApplyConfigCallback apply) throws ConfigFailedException {
        List<String> keys = new ArrayList<String>();
        try {
            String appKeyNames = Settings.Global.getString(cr, appName + ".keys");
            // If the keys entry is missing, getString returns null and split throws. The catch
            // leaves keys empty, so the callback gets an empty map.
            keys = Arrays.asList(appKeyNames.split(","));
        } catch (Exception e) {
            Log.i(TAG, "keys are empty");
        }

        getConfig(appName, apply, keys);
    }

    public void getConfig(String appName, ApplyConfigCallback apply, List<String> keys) throws ConfigFailedException {
        Long startTime = System.currentTimeMillis();
        try {
            while (true) {
                Map<String, Object> configs = new HashMap<String, Object>();
                for (String key : keys) {
                    // A key with no stored value is put into the map as null.
                    String value = Settings.Global.getString(cr, appName + "." + key);
                    configs.put(key, value);
                }
                // The broadcast carries the app name and the callback's result, and it is sent on
                // both success and failure.
                Intent intent = new Intent(Const.APPLY_SETTING_INTENT);
                intent.putExtra("service_name", appName);
                boolean success = apply.apply(configs);
                intent.putExtra("is_success", success);
                if (success) {
                    Log.i(TAG, "Apply config success and send intent to config service");
                    context.sendBroadcast(intent);
                    break;
                } else {
                    Log.i(TAG, "Apply config fail and send intent to config service");
                    context.sendBroadcast(intent);
                    Thread.sleep(2000);
                    // Elapsed time is checked only after the 2-second sleep, so the total wait can
                    // exceed 100 seconds by up to one attempt plus one sleep.
                    if (System.currentTimeMillis() - startTime < MAX_TIMEOUT) {
                        continue;
                    } else {
                        Log.e(TAG, "Get config timeout");
                        throw new ConfigFailedException("get config timeout");
                    }
                }
            }
        } catch (ConfigFailedException e) {
            throw e;
        } catch (Exception e) {
            // Restores the interrupt flag so callers can still see the interruption. Any other
            // exception, including one thrown by the callback, becomes a generic
            // ConfigFailedException.
            if (e instanceof InterruptedException) {
                Thread.currentThread().interrupt();
            }
            Log.e(TAG, "interrupted exception", e);
            throw new ConfigFailedException("unknown exception");
        }
    }
}
