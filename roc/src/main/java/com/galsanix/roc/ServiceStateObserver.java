/*
 * Observer base for RocServiceConnection state changes. update stores the new State, then calls
 * onConnected for ATTACHED or onDisConnected for NOT_ATTACHED, leaving subclasses to act on each
 * transition.
 */
package com.galsanix.roc;

import android.util.Log;

import java.util.Observable;
import java.util.Observer;

public abstract class ServiceStateObserver implements Observer {

    RocServiceConnection.State mServiceState = RocServiceConnection.State.NOT_ATTACHED;

    @Override
    public void update(Observable observable, Object data) {
        // The notification argument must be a State; RocServiceConnection always passes its
        // current state.
        this.mServiceState = (RocServiceConnection.State) data;
        Log.d(Const.TAG, "update is connected " + mServiceState + " data is " + data);
        switch (mServiceState) {
            case ATTACHED:
                onConnected();
                break;
            case NOT_ATTACHED:
                onDisConnected();
                break;
            default:
                break;
        }
    }

    protected abstract RocServiceConnection getConnection();

    protected abstract void onConnected();

    protected abstract void onDisConnected();
}
