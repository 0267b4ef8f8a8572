/*
 * Base for typed message consumers. It works out the message class T and reads the subType of its
 * @MessageType annotation as the key the receiver dispatches on. In consume it converts the raw
 * message to T through the shared registry, then hands it to the subclass.
 */
package com.galsanix.roc;

import android.util.Log;

import com.galsanix.mockingbirds.annotation.MessageType;
import com.galsanix.mockingbirds.protocol.IMessageV2;
import com.galsanix.mockingbirds.protocol.MessageAnnotationRegistry;
import com.galsanix.roc.model.MessageData;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * 消息处理用基类
 *
 * @param <T> 消息类型,消息必须实现IMessageV2，并且加上@MessageType的注解
 */
public abstract class MessageConsumerAdaptor<T extends IMessageV2> implements IMessageConsumer {

    private Class<T> clazz;

    private int consumeType;

    protected MessageConsumerAdaptor() {
        try {
            // Reads T from the subclass declaration, so this constructor needs a direct subclass
            // that names a concrete class, e.g. Foo extends MessageConsumerAdaptor<Ping>.
            // Class.toString() then gives "class com.x.Ping", and the second space-separated word
            // is the name loaded.
            Type superClass = getClass().getGenericSuperclass();
            Type tType = ((ParameterizedType) superClass).getActualTypeArguments()[0];
            String className = tType.toString().split(" ")[1];
            clazz = (Class<T>) Class.forName(className);
            processMessageType();
        } catch (ClassNotFoundException e) {
            Log.w("SdK", "class not found error");
        }
    }

    protected MessageConsumerAdaptor(Class<T> clazz) {
        this.clazz = clazz;
        processMessageType();
    }

    private void processMessageType() {
        // Without the annotation, consumeType keeps its default 0, so the consumer is keyed under
        // type 0.
        if (clazz.isAnnotationPresent(MessageType.class)) {
            MessageType messageType = clazz.getAnnotation(MessageType.class);
            this.consumeType = messageType.subType();
        } else {
            Log.w(Const.TAG, "cannot find @MessageType");
        }
    }

    @Override
    public final void consume(MessageData data, RocChannel channel) {
        // convert message
        try {
            // A conversion or handler error is logged with its cause and the message is dropped.
            T param = MessageAnnotationRegistry.getInstance().fromData(data.getMessageV2(), clazz);
            consume(param, channel);
        } catch (Exception e) {
            Log.w(Const.TAG, "consume data as " + clazz + " failed", e);
        }
    }

    @Override
    public final Integer consumeType() {
        return this.consumeType;
    }

    /**
     * 处理消息数据
     * @param param 消息
     * @param channel 通道
     */
    protected abstract void consume(T param, RocChannel channel);
}
