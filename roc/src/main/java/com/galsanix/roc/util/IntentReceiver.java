/*
 * Answers health-check broadcasts with an acknowledgement broadcast. The acknowledgement echoes
 * the request's timestamp and adds this receiver's className and a code of 0. It is sent only when
 * no AppStatus was given or AppStatus reports alive. Other actions are only logged.
 */
package com.galsanix.roc.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.galsanix.roc.Const;

public class IntentReceiver extends BroadcastReceiver {
    private static final String TAG = IntentReceiver.class.getName();
    private String className;
    private AppStatus isAlive;

    public IntentReceiver(String className) {
        this.className = className;
    }

    public IntentReceiver(String className, AppStatus isAlive) {
        this.className = className;
        this.isAlive = isAlive;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent response;
        switch (intent.getAction()) {
            case Const.HEALTH_CHECK_ACTION:
                // A request without a timestamp extra is answered with timestamp 0.
                Long timestamp = intent.getLongExtra("timestamp", 0L);
                // If the app is not alive, nothing is sent, so the checker sees no
                // acknowledgement.
                if (isAlive == null || isAlive.isAlive()) {
                    response = new Intent(Const.HEALTH_ACK_ACTION)
                            .putExtra("timestamp", timestamp)
                            .putExtra("class_name", className)
                            .putExtra("code", 0);
                    context.sendBroadcast(response);
                }
                break;
            default:
                Log.w(TAG, "no such intent");
                break;
        }
    }

    public interface AppStatus {
        boolean isAlive();
    }
}
