/*
 * Per-server handle returned to callers. It pairs a ServerId with the shared RocServiceConnection
 * and forwards sends to it. The open flag is local state, set only by open and close and not
 * consulted when sending. Connection state is read live from the connection rather than stored
 * here.
 */
package com.galsanix.roc;

import android.util.Log;

import com.galsanix.mockingbirds.protocol.IMessageV2;
import com.galsanix.mockingbirds.protocol.MessageAnnotationRegistry;
import com.galsanix.roc.model.MessageData;

import java.io.IOException;
import java.nio.channels.Channel;

public class RocChannel implements Channel {

    private boolean isOpen = false;

    private final ServerId serverId;

    private RocServiceConnection mConnection;

    private MessageAnnotationRegistry mRegistry = MessageAnnotationRegistry.getInstance();

    public RocChannel(ServerId serverId, RocServiceConnection rocServiceConnection) {
        // A null connection is rejected at once, because every send and isConnecting call
        // dereferences it.
        if (rocServiceConnection == null) {
            throw new IllegalArgumentException("rocServiceConnection cannot be empty.");
        }
        this.serverId = serverId;
        this.mConnection = rocServiceConnection;
    }

    @Override
    public boolean isOpen() {
        return this.isOpen;
    }

    @Override
    public void close() throws IOException {
        isOpen = false;
    }

    public void open() {
        isOpen = true;
    }

    /**
     * 判断是否连接
     *
     * @return 是否已经连接
     */
    public boolean isConnecting() {
        return mConnection.isServiceAttached();
    }

    /**
     * 获取channel相关联的ServerId
     *
     * @return ServerId
     */
    public ServerId getServerId() {
        return this.serverId;
    }


    /**
     * 注册信号处理类
     * @param clazz 注册类
     */
    public void registerClass(Class<? extends IMessageV2> clazz) {
        try {
            mRegistry.register(clazz);
        } catch (Exception e) {
            Log.w(Const.TAG, "the class " + clazz + " register failed");
        }
    }

    /**
     * 发送消息
     *
     * @param data 消息数据
     */
    public void sendMessage(MessageData data) {
        // Locking on the channel serializes sends made through this channel. Messages that cannot
        // be delivered are queued by the connection, not lost here.
        synchronized (this) {
            mConnection.sendMessage(data, serverId);
        }
    }
    /**
     * 发送消息
     *
     * @param obj 消息数据
     */
    public void sendMessage(IMessageV2 obj) {
           try {
               // Only conversion failures are caught here, and the message is dropped after a
               // warning. Delivery failures are still queued by the connection.
               MessageData data = new MessageData(mRegistry.toData(obj));
               synchronized (this) {
                   mConnection.sendMessage(data, serverId);
               }
           } catch (Exception e) {
               Log.w(Const.TAG, "send " + obj.getClass() + " failed", e);
           }
    }
}
