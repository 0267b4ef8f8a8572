/*
 * Constants shared across the package. TAG is the log tag used by every class here, and
 * ACTION_BIND_SERVICE is the intent action resolved and bound when connecting. The rest are fixed
 * type codes, a key and broadcast actions.
 */
package com.galsanix.roc;

public class Const {
    public static final String TAG = "SDK";
    public static final String ACTION_BIND_SERVICE = "com.galsanix.roc.service.RocClientService";
    public static final int TYPE_DATA = 0;
    public static final int TYPE_REPORT = 10;
    public static final int TYPE_REQUEST = 20;
    public static final int TYPE_RESPONSE = 21;


    public static final int KEY_REPLY_TO = 1000;
    public static final String HEALTH_CHECK_ACTION = "com.galsanix.core.HealthCheckEvent";
    public static final String HEALTH_ACK_ACTION = "com.galsanix.core.HealthRespondEvent";
    public static final String APPLY_SETTING_INTENT = "com.galsanix.config.service.intent.Apply";
}
