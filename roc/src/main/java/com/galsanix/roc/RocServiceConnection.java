/*
 * Client side of the bound service: it holds the remote proxy once connected, tracks the attached
 * state and publishes each change to Observers. It also keeps one message cache per ServerId, and
 * sends made while detached or failing remotely go to that server's cache. subscribe marks a
 * server as used and registers the listener at once if attached; otherwise onServiceConnected
 * registers every used server and flushes its cache. unsubscribe only succeeds after a connection
 * has set the proxy; otherwise each failure is logged.
 */
package com.galsanix.roc;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.galsanix.mockingbirds.protocol.IMessageV2;
import com.galsanix.mockingbirds.protocol.MessageAnnotationRegistry;
import com.galsanix.roc.model.MessageData;
import com.galsanix.roc.service.IRocService;
import com.galsanix.roc.service.IRocServiceListener;
import com.galsanix.roc.util.RocMessageCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;

public class RocServiceConnection extends Observable implements ServiceConnection {

    // 主动数据请求的proxy
    private IRocService mRocService;
    // 接受服务端数据的proxy
    private IRocServiceListener mListener;
    private String mIdentifier;
    private final int[] interestTypes;
    private State mServiceState = State.NOT_ATTACHED;
    private Map<ServerId, RocMessageCache> messageCache = new HashMap<>();
    private MessageAnnotationRegistry mRegistry = MessageAnnotationRegistry.getInstance();

    enum State {
        ATTACHED,
        NOT_ATTACHED
    }

    public RocServiceConnection(IRocServiceListener listener, String identifier, int[] interestTypes) {
        this.mListener = listener;
        this.mIdentifier = identifier;
        this.interestTypes = interestTypes;
        // Every ServerId gets a cache up front, so messageCache.get never returns null for an enum
        // value.
        for (ServerId serverId : ServerId.values()) {
            messageCache.put(serverId, new RocMessageCache());
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        Log.i(Const.TAG, "roc service connected");
        this.mRocService = IRocService.Stub.asInterface(service);
        this.mServiceState = State.ATTACHED;
        try {
            // setChanged is required, since Observable.notifyObservers does nothing unless the
            // changed flag is set.
            setChanged();
            notifyObservers(mServiceState);
            // 注册自己
            for (Map.Entry<ServerId, RocMessageCache> entry : messageCache.entrySet()) {
                Log.i(Const.TAG, "server id " + entry.getKey() + " is used " + entry.getValue().isUsed());
                // Only servers marked used by subscribe get registered. A RemoteException from one
                // stops the loop, so later servers stay unregistered until the next connect.
                if (entry.getValue().isUsed()) {
                    this.registerAndSend(entry.getKey(), entry.getValue().getUnhandledMessages());
                }
            }
        } catch (RemoteException e) {
            Log.e(Const.TAG, "bind failed", e);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        Log.w(Const.TAG, "roc service disconnected");
        this.mServiceState = State.NOT_ATTACHED;
        setChanged();
        notifyObservers(mServiceState);
    }

    boolean isServiceAttached() {
        return mServiceState == State.ATTACHED;
    }

    /**
     * 发送消息
     *
     * @param data     数据对象
     * @param serverId serverID
     */
    public void sendMessage(MessageData data, ServerId serverId) {
        // Example: a send made before binding, or one whose sendData throws RemoteException, lands
        // in that server's cache. It is resent after the next onServiceConnected if that server is
        // subscribed.
        if (mServiceState == State.ATTACHED) {
            try {
                mRocService.sendData(data, mIdentifier, serverId.getValue());
            } catch (RemoteException e) {
                Log.d(Const.TAG, "send data failed");
                messageCache.get(serverId).addMessage(data);
            }
        } else {
            Log.w(Const.TAG, "service is not attached");
            messageCache.get(serverId).addMessage(data);
        }
    }

    /**
     * 发送消息
     *
     * @param obj      消息对象
     * @param serverId serverID
     */
    public void sendMessage(IMessageV2 obj, ServerId serverId) {
        try {
            MessageData data = new MessageData(mRegistry.toData(obj));
            sendMessage(data, serverId);
        } catch (Exception e) {
            Log.w(Const.TAG, "send " + obj.getClass() + " failed", e);
        }
    }

    public void subscribe(ServerId id) {
        try {
            // The used flag is set even when detached, so that onServiceConnected registers this
            // server later.
            this.messageCache.get(id).setUsed(true);
            if (this.mServiceState == State.ATTACHED) {
                this.mRocService.registerCallback(this.mListener, this.mIdentifier, interestTypes, id.getValue());
            }
        } catch (RemoteException e) {
            Log.w(Const.TAG, "subscribe failed " + id, e);
        }
    }

    public void unsubscribe() {
        for (Map.Entry<ServerId, RocMessageCache> entry : messageCache.entrySet()) {
            try {
                // The used flag is cleared only after unregisterCallback succeeds; an exception is
                // logged and the loop moves on to the next server.
                if (entry.getValue().isUsed()) {
                    this.mRocService.unregisterCallback(this.mListener, this.mIdentifier, entry.getKey().getValue());
                    entry.getValue().setUsed(false);
                }
            } catch (Exception e) {
                Log.w(Const.TAG, "unsubscribe failed " + this.mIdentifier, e);
            }
        }
    }

    public IRocService getRocService() {
        return this.mRocService;
    }

    public Map<ServerId, RocMessageCache> getMessageCache() {
        return this.messageCache;
    }

    private void registerAndSend(ServerId serverId, List<MessageData> messages) throws RemoteException {
        this.mRocService.registerCallback(this.mListener, this.mIdentifier, interestTypes, serverId.getValue());
        Log.d(Const.TAG, "send all data to service " + serverId);
        // Taken out of the cache first, so a later connect does not send them again.
        List<MessageData> pending = new ArrayList<>(messages);
        messages.clear();
        // Each flushed message goes through sendMessage, so one that fails again is queued afresh
        // for the next connect.
        for (MessageData message : pending) {
            sendMessage(message, serverId);
        }
    }


}
