/*
 * Fallback listener used when no callback is given. It reports an empty interest-type array and
 * only logs each incoming message with its server id.
 */
package com.galsanix.roc;

import android.os.RemoteException;
import android.util.Log;

import com.galsanix.roc.model.MessageData;

public class DefaultServiceListener extends AbstractServiceListener {

    public DefaultServiceListener() {
        super();
    }

    @Override
    public int[] getInterestTypes() {
        return new int[]{};
    }

    @Override
    public void onMessage(MessageData data, int serverId) throws RemoteException {
        Log.d(Const.TAG, "receive data " + data.getMessageV2() + ", from " + serverId);
    }
}
