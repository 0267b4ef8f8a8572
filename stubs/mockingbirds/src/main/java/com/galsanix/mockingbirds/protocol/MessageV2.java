/*
 * Replacement of the message protocol library com.galsanix.mockingbirds, which no registry serves:
 * written from what this project calls, with only those members.
 */
package com.galsanix.mockingbirds.protocol;

import scala.Option;
import scala.Product2;
import scala.collection.Iterable;

/**
 * A message on the wire: header fields and its key/value pairs.
 */
public class MessageV2 {
    private final int tpe;
    private final String msgId;
    private final String deviceId;
    private final int subType;
    private final Option<String> topic;
    private final Iterable<Product2<Object, Object>> values;

    public MessageV2(int tpe, String msgId, String deviceId, int subType, Option<String> topic,
                     Iterable<Product2<Object, Object>> values) {
        this.tpe = tpe;
        this.msgId = msgId;
        this.deviceId = deviceId;
        this.subType = subType;
        this.topic = topic;
        this.values = values;
    }

    public int tpe() {
        return tpe;
    }

    public String msgId() {
        return msgId;
    }

    public String deviceId() {
        return deviceId;
    }

    public int subType() {
        return subType;
    }

    public Option<String> topic() {
        return topic;
    }

    public Iterable<Product2<Object, Object>> values() {
        return values;
    }

    @Override
    public String toString() {
        return "MessageV2(" + tpe + ", " + msgId + ", " + deviceId + ", " + subType + ", " + topic + ", " + values + ")";
    }
}
