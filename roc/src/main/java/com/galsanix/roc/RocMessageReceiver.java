/*
 * Dispatching listener that keys consumers by consumeType. Each incoming message goes to the
 * consumer for its type, together with the channel bound to the sending server. The keys become
 * the interest types sent at registration.
 */
package com.galsanix.roc;

import android.os.RemoteException;
import android.util.Log;

import com.galsanix.roc.model.MessageData;

import java.util.HashMap;
import java.util.Map;

/**
 * 消息接收者
 */
public class RocMessageReceiver extends AbstractServiceListener {

    private Map<Integer, IMessageConsumer> consumerMap = new HashMap<>();

    public RocMessageReceiver() {
        super();
    }

    /**
     * 添加消息处理者。
     * @param consumer 消息处理者
     */
    public void addConsumer(IMessageConsumer consumer) {
        // One consumer per type: adding a second with the same consumeType replaces the first.
        consumerMap.put(consumer.consumeType(), consumer);
    }

    @Override
    public void onMessage(MessageData data, int id) throws RemoteException {
        Log.i(Const.TAG, "Message received");
        IMessageConsumer handler = consumerMap.get(data.getType());
        if (handler == null) {
            Log.w(Const.TAG, "Data type is unsupported");
        } else {
            // The int id is mapped back through ServerId.valueOf, so any id other than 0 looks up
            // the channel for OTHER.
            RocChannel channel = boundChannel.get(ServerId.valueOf(id));
            handler.consume(data, channel);
        }
    }

    @Override
    public int[] getInterestTypes() {
        int[] result = new int[consumerMap.size()];
        int i = 0;
        for (IMessageConsumer consumer : consumerMap.values()) {
            result[i] = consumer.consumeType();
            i++;
        }
        return result;
    }
}
