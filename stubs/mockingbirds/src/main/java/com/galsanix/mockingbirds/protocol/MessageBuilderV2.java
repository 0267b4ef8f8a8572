/*
 * Replacement of the message protocol library com.galsanix.mockingbirds, which no registry serves:
 * written from what this project calls, with only those members.
 */
package com.galsanix.mockingbirds.protocol;

import java.util.HashMap;
import java.util.Map;

import scala.Function1;
import scala.Option;
import scala.Product2;
import scala.Tuple5;
import scala.collection.Iterable;

/**
 * Builds a MessageV2 of each type from Tuple5(msgId, deviceId, subType, topic, values).
 */
public class MessageBuilderV2 {

    private final String defaultDeviceId;
    private final Map<Integer, Function1<Tuple5<String, String, Object, String, Iterable<Product2<Object, Object>>>, MessageV2>>
            typeFunction = new HashMap<>();

    /**
     * Type 0 is plain data.
     *
     * @param defaultDeviceId device id of messages built with none
     */
    public MessageBuilderV2(String defaultDeviceId) {
        this.defaultDeviceId = defaultDeviceId;
        for (int type : new int[]{0, MessageConstV2.TYPE_REPORT,
                MessageConstV2.TYPE_REQUEST, MessageConstV2.TYPE_RESPONSE}) {
            typeFunction.put(type, t -> new MessageV2(type, t._1(), t._2() == null ? this.defaultDeviceId : t._2(),
                    (Integer) t._3(), Option.apply(t._4()), t._5()));
        }
    }

    public Map<Integer, Function1<Tuple5<String, String, Object, String, Iterable<Product2<Object, Object>>>, MessageV2>> typeFunction() {
        return typeFunction;
    }
}
