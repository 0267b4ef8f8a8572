/*
 * Replacement of the message protocol library com.galsanix.mockingbirds, which no registry serves:
 * written from what this project calls, with only those members.
 */
package com.galsanix.mockingbirds.protocol;

import java.util.ArrayList;
import java.util.List;

import scala.Product2;
import scala.Tuple2;
import scala.jdk.javaapi.CollectionConverters;

public final class MessageBuilder {

    private MessageBuilder() {
    }

    /**
     * Collects key/value pairs in the order they are added.
     */
    public static class ListWrapper {
        private final List<Product2<Object, Object>> pairs = new ArrayList<>();

        public ListWrapper add(int key, Object value) {
            pairs.add(new Tuple2<>(key, value));
            return this;
        }

        public scala.collection.immutable.List<Product2<Object, Object>> result() {
            return CollectionConverters.asScala(pairs).toList();
        }
    }
}
