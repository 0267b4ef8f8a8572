/*
 * Wraps a MessageV2 so it can cross Binder as a Parcelable. writeToParcel writes the codec-encoded
 * key/value pairs as a length-prefixed byte block, followed by type, message id, device id,
 * sub-type and topic. The Parcel constructor reads the same fields in the same order and rebuilds
 * the message through the type-indexed factory of MessageBuilderV2. DataBuilder assembles a new
 * message from added pairs plus an optional id, type, sub-type and topic, and fills defaults for
 * any that are unset.
 */
package com.galsanix.roc.model;

import android.os.BadParcelableException;
import android.os.Parcel;
import android.os.Parcelable;

import com.galsanix.mockingbirds.protocol.MessageBuilder;
import com.galsanix.mockingbirds.protocol.MessageBuilderV2;
import com.galsanix.mockingbirds.protocol.MessageV2;
import com.galsanix.mockingbirds.protocol.MockingCodec;

import java.nio.ByteBuffer;
import java.util.UUID;

import scala.Function1;
import scala.Product2;
import scala.Tuple5;
import scala.collection.immutable.List$;
import scala.util.Try;

public class MessageData implements Parcelable {

    /**
     * Every getter and everything writeToParcel sends come from this message.
     */
    private final MessageV2 messageV2;

    public MessageData(MessageV2 msg) {
        this.messageV2 = msg;
    }

    protected MessageData(Parcel in) {
        int length = in.readInt();
        // Rejects a negative length or one larger than the remaining data before allocating, so a
        // corrupt parcel fails with BadParcelableException instead of allocating a huge array.
        if (length < 0 || length > in.dataAvail()) {
            throw new BadParcelableException("invalid message data length: " + length);
        }
        byte[] data = new byte[length];
        // writeByteArray stored its own length before the bytes. readByteArray reads that length
        // and requires it to equal data.length.
        in.readByteArray(data);
        Try<scala.collection.Iterable<Product2<Object, Object>>> pairsTry = mockingCodec.decode(ByteBuffer.wrap(data));
        scala.collection.Iterable<Product2<Object, Object>> pairs;
        if (pairsTry.isSuccess()) {
            pairs = pairsTry.get();
        } else {
            // A decoding failure is swallowed, and the message is rebuilt with no pairs instead of
            // failing.
            pairs = List$.MODULE$.empty();
        }
        // get(in.readInt()) runs before the Tuple5 arguments, so the reads follow the write order:
        // type, message id, device id, sub-type, topic. The type selects the factory that builds
        // the MessageV2.
        this.messageV2 = (MessageV2) ((Function1) builder.typeFunction().get(in.readInt())).apply(Tuple5.apply(in.readString(), in.readString(), in.readInt(), in.readString(), pairs));
    }

    /**
     * The same codec encodes in writeToParcel and decodes in the Parcel constructor.
     */
    public static final MockingCodec mockingCodec = MockingCodec.getInstance();
    private static final MessageBuilderV2 builder = new MessageBuilderV2("");
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // If encoding fails, length 0 and an empty array are written, and the reader turns them
        // into an empty pair list.
        Try<ByteBuffer> bufferTry = mockingCodec.encode(messageV2.values());
        int dataLen = 0;
        byte[] data = new byte[0];
        if (bufferTry.isSuccess()) {
            data = bufferTry.get().array();
            // dataLen, not the size of the backing array, bounds how many bytes are written.
            dataLen = bufferTry.get().remaining();
        }
        dest.writeInt(dataLen);
        dest.writeByteArray(data, 0, dataLen);
        dest.writeInt(messageV2.tpe());
        dest.writeString(messageV2.msgId());
        dest.writeString(messageV2.deviceId());
        dest.writeInt(messageV2.subType());
        // An absent topic is written as an empty string, and the receiver passes "" to the
        // factory.
        if (messageV2.topic().isDefined()) {
            dest.writeString(messageV2.topic().get());
        } else {
            dest.writeString("");
        }
    }

    public static final Creator<MessageData> CREATOR = new Creator<MessageData>() {
        @Override
        public MessageData createFromParcel(Parcel in) {
            return new MessageData(in);
        }

        @Override
        public MessageData[] newArray(int size) {
            return new MessageData[size];
        }
    };

    /**
     * Returns the sub-type, not the tpe value that is written first to the parcel.
     */
    public int getType() {
        return messageV2.subType();
    }

    public scala.collection.Iterable<Product2<Object, Object>> getPairs() {
        return messageV2.values();
    }

    public String getId() {
        return messageV2.msgId();
    }

    public String getTopic() {
        if (messageV2.topic().isDefined()) {
            return messageV2.topic().get();
        }
        return "";
    }

    public static DataBuilder builder() {
        return new DataBuilder();
    }

    /**
     * Collects key/value pairs through the inherited add, returning this for chaining, and fills
     * defaults in build.
     */
    public static class DataBuilder extends MessageBuilder.ListWrapper {

        private String id;
        /**
         * -1 marks the type as unset, and build replaces it with 0.
         */
        private int type = -1;
        private int subType = 0;
        private String topic;

        public DataBuilder id(String id) {
            this.id = id;
            return this;
        }

        public DataBuilder type(int type) {
            this.type = type;
            return this;
        }

        public DataBuilder subType(int subType) {
            this.subType = subType;
            return this;
        }

        public DataBuilder topic(String topic) {
            this.topic = topic;
            return this;
        }

        @Override
        public DataBuilder add(int key, Object value) {
            super.add(key, value);
            return this;
        }
        /**
         * Defaults are a random UUID as the id, type 0 and an empty topic. The device id is always
         * empty.
         */
        public MessageData build() {
            if (id == null) {
                id = UUID.randomUUID().toString();
            }
            if (type == -1) {
                type = 0;
            }
            if (topic == null) {
                topic = "";
            }
            // The type selects the factory from builderV2's typeFunction, and the pairs come from
            // ListWrapper's result().
            return new MessageData((MessageV2) ((Function1) MessageData.builderV2.typeFunction().get(type))
                    .apply(Tuple5.apply(id, "", subType,topic, result())));
        }
    }

    /**
     * Used by build and getMessageV2(String). It is a separate instance from builder, constructed
     * the same way.
     */
    private static MessageBuilderV2 builderV2 = new MessageBuilderV2("");
    public MessageV2 getMessageV2() {
        return messageV2;
    }

    /**
     * Rebuilds the message with the same type, id, sub-type, topic and pairs but the given device
     * id. An absent topic is passed as "".
     */
    public MessageV2 getMessageV2(String deviceId) {
        return (MessageV2) ((Function1) builderV2.typeFunction().get(messageV2.tpe())).apply(Tuple5.apply(messageV2.msgId(), deviceId, messageV2.subType(), getTopic(), messageV2.values()));

    }

}
