package com.galsanix.roc;

import com.galsanix.roc.model.MessageData;

/**
 * 消息处理接口
 */
public interface IMessageConsumer {

    /**
     * 消息调用接口
     * @param data 消息数据
     */
    void consume(MessageData data, RocChannel channel);

    /**
     * Type code used as the routing key; two consumers with the same code replace each other.
     */
    Integer consumeType();
}
