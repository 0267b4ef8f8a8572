/*
 * Replacement of the message protocol library com.galsanix.mockingbirds, which no registry serves:
 * written from what this project calls, with only those members.
 */
package com.galsanix.mockingbirds.protocol;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import scala.Product2;
import scala.Tuple2;
import scala.collection.Iterable;
import scala.jdk.javaapi.CollectionConverters;
import scala.util.Failure;
import scala.util.Success;
import scala.util.Try;

/**
 * Binary codec of key/value pairs: each pair is an int key, a tag byte naming the value's type
 * and the value itself; strings and byte arrays carry an int length first.
 */
public final class MockingCodec {
    private static final MockingCodec INSTANCE = new MockingCodec();

    private static final byte BOOLEAN = 1, BYTE = 2, SHORT = 3, CHAR = 4, INT = 5, LONG = 6,
            FLOAT = 7, DOUBLE = 8, STRING = 9, BYTES = 10;

    private MockingCodec() {
    }

    public static MockingCodec getInstance() {
        return INSTANCE;
    }

    /**
     * The buffer starts at position 0 of its backing array.
     */
    public Try<ByteBuffer> encode(Iterable<Product2<Object, Object>> pairs) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            for (Product2<Object, Object> pair : CollectionConverters.asJava(pairs)) {
                out.writeInt((Integer) pair._1());
                write(out, pair._2());
            }
            return new Success<>(ByteBuffer.wrap(bytes.toByteArray()));
        } catch (IOException | RuntimeException e) {
            return new Failure<>(e);
        }
    }

    public Try<Iterable<Product2<Object, Object>>> decode(ByteBuffer buffer) {
        try {
            List<Product2<Object, Object>> pairs = new ArrayList<>();
            while (buffer.hasRemaining()) {
                int key = buffer.getInt();
                pairs.add(new Tuple2<>(key, read(buffer)));
            }
            return new Success<>(CollectionConverters.asScala(pairs).toList());
        } catch (RuntimeException e) {
            return new Failure<>(e);
        }
    }

    private static void write(DataOutputStream out, Object value) throws IOException {
        if (value instanceof Boolean) {
            out.writeByte(BOOLEAN);
            out.writeBoolean((Boolean) value);
        } else if (value instanceof Byte) {
            out.writeByte(BYTE);
            out.writeByte((Byte) value);
        } else if (value instanceof Short) {
            out.writeByte(SHORT);
            out.writeShort((Short) value);
        } else if (value instanceof Character) {
            out.writeByte(CHAR);
            out.writeChar((Character) value);
        } else if (value instanceof Integer) {
            out.writeByte(INT);
            out.writeInt((Integer) value);
        } else if (value instanceof Long) {
            out.writeByte(LONG);
            out.writeLong((Long) value);
        } else if (value instanceof Float) {
            out.writeByte(FLOAT);
            out.writeFloat((Float) value);
        } else if (value instanceof Double) {
            out.writeByte(DOUBLE);
            out.writeDouble((Double) value);
        } else if (value instanceof String) {
            out.writeByte(STRING);
            writeBytes(out, ((String) value).getBytes(StandardCharsets.UTF_8));
        } else if (value instanceof byte[]) {
            out.writeByte(BYTES);
            writeBytes(out, (byte[]) value);
        } else {
            throw new IllegalArgumentException("unsupported value " + value);
        }
    }

    private static void writeBytes(DataOutputStream out, byte[] data) throws IOException {
        out.writeInt(data.length);
        out.write(data);
    }

    private static Object read(ByteBuffer in) {
        byte tag = in.get();
        switch (tag) {
            case BOOLEAN:
                return in.get() != 0;
            case BYTE:
                return in.get();
            case SHORT:
                return in.getShort();
            case CHAR:
                return in.getChar();
            case INT:
                return in.getInt();
            case LONG:
                return in.getLong();
            case FLOAT:
                return in.getFloat();
            case DOUBLE:
                return in.getDouble();
            case STRING:
                return new String(readBytes(in), StandardCharsets.UTF_8);
            case BYTES:
                return readBytes(in);
            default:
                throw new IllegalArgumentException("unknown value tag " + tag);
        }
    }

    private static byte[] readBytes(ByteBuffer in) {
        int length = in.getInt();
        if (length < 0 || length > in.remaining()) {
            throw new IllegalArgumentException("invalid length " + length);
        }
        byte[] data = new byte[length];
        in.get(data);
        return data;
    }
}
