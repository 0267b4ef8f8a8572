/*
 * Replacement of the message protocol library com.galsanix.mockingbirds, which no registry serves:
 * written from what this project calls, with only those members.
 */
package com.galsanix.mockingbirds.protocol;

import com.galsanix.mockingbirds.annotation.MessageKey;
import com.galsanix.mockingbirds.annotation.MessageType;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import scala.Option;
import scala.Product2;

/**
 * Converts between message objects and MessageV2 by their @MessageType and @MessageKey
 * annotations; a class is read on its first use or on register.
 */
public final class MessageAnnotationRegistry {
    private static final MessageAnnotationRegistry INSTANCE = new MessageAnnotationRegistry();

    private final Map<Class<?>, Definition> definitions = new ConcurrentHashMap<>();

    private MessageAnnotationRegistry() {
    }

    public static MessageAnnotationRegistry getInstance() {
        return INSTANCE;
    }

    /**
     * @throws IllegalArgumentException when the class has no @MessageType
     */
    public void register(Class<? extends IMessageV2> clazz) {
        definition(clazz);
    }

    public MessageV2 toData(IMessageV2 obj) throws IllegalAccessException {
        Definition definition = definition(obj.getClass());
        MessageBuilder.ListWrapper pairs = new MessageBuilder.ListWrapper();
        for (Map.Entry<Integer, Field> entry : definition.fields.entrySet()) {
            pairs.add(entry.getKey(), entry.getValue().get(obj));
        }
        return new MessageV2(definition.type.type(), UUID.randomUUID().toString(), "",
                definition.type.subType(), Option.empty(), pairs.result());
    }

    public <T extends IMessageV2> T fromData(MessageV2 data, Class<T> clazz) throws ReflectiveOperationException {
        Definition definition = definition(clazz);
        Constructor<T> constructor = clazz.getDeclaredConstructor();
        constructor.setAccessible(true);
        T message = constructor.newInstance();
        for (Product2<Object, Object> pair : scala.jdk.javaapi.CollectionConverters.asJava(data.values())) {
            Field field = definition.fields.get(pair._1());
            if (field != null) {
                field.set(message, pair._2());
            }
        }
        return message;
    }

    private Definition definition(Class<?> clazz) {
        return definitions.computeIfAbsent(clazz, Definition::new);
    }

    private static final class Definition {
        final MessageType type;
        final Map<Integer, Field> fields = new LinkedHashMap<>();

        Definition(Class<?> clazz) {
            type = clazz.getAnnotation(MessageType.class);
            if (type == null) {
                throw new IllegalArgumentException(clazz + " has no @MessageType");
            }
            for (Field field : clazz.getDeclaredFields()) {
                MessageKey key = field.getAnnotation(MessageKey.class);
                if (key != null) {
                    field.setAccessible(true);
                    fields.put(key.value(), field);
                }
            }
        }
    }
}
