/*
 * Checks that MessageData survives a Parcel write and read, the way it crosses between processes.
 * A full message must keep its header and its typed pairs in order. A payload that cannot be
 * encoded must still keep its header while its pairs come back empty.
 */
package com.galsanix.roc.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import com.galsanix.mockingbirds.protocol.MessageV2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import scala.Product2;
import scala.jdk.javaapi.CollectionConverters;

@RunWith(RobolectricTestRunner.class)
public class MessageDataTest {

    private static MessageData throughParcel(MessageData data) {
        Parcel parcel = Parcel.obtain();
        data.writeToParcel(parcel, 0);
        // Writing leaves the position at the end of the data, so without rewinding CREATOR would
        // read past it.
        parcel.setDataPosition(0);
        MessageData read = MessageData.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return read;
    }

    @Test
    public void roundTripsHeaderAndTypedValuesThroughParcel() {
        // Builder type(20) is the message's tpe and subType(7) is what getType returns. The pairs
        // hold an int, a String and a byte array.
        MessageData sent = MessageData.builder().id("m1").type(20).subType(7).topic("lights")
                .add(1, 5).add(2, "on").add(3, new byte[]{1, 2}).build();

        MessageData read = throughParcel(sent);

        MessageV2 message = read.getMessageV2();
        assertEquals("m1", read.getId());
        assertEquals(20, message.tpe());
        assertEquals(7, read.getType());
        assertEquals("lights", read.getTopic());
        List<Product2<Object, Object>> pairs = CollectionConverters.asJava(read.getPairs().toList());
        assertEquals(3, pairs.size());
        assertEquals(1, pairs.get(0)._1());
        assertEquals(5, pairs.get(0)._2());
        assertEquals("on", pairs.get(1)._2());
        assertArrayEquals(new byte[]{1, 2}, (byte[]) pairs.get(2)._2());

        // The same header and values are expected with the given device id, and the topic is
        // carried as a present Option.
        MessageV2 withDevice = read.getMessageV2("device-9");
        assertEquals("device-9", withDevice.deviceId());
        assertEquals("m1", withDevice.msgId());
        assertEquals(20, withDevice.tpe());
        assertEquals(7, withDevice.subType());
        assertEquals("lights", withDevice.topic().get());
        assertEquals(message.values(), withDevice.values());
    }

    @Test
    public void unencodablePayloadStillCarriesHeader() {
        // A plain Object matches none of the value cases in the codec's write, so encoding the
        // pairs fails. The test expects the id and sub type to survive, the type to be 0, and the
        // topic and pairs to come back empty.
        MessageData sent = MessageData.builder().subType(3).add(1, new Object()).build();

        MessageData read = throughParcel(sent);

        assertEquals(sent.getId(), read.getId());
        assertEquals(0, read.getMessageV2().tpe());
        assertEquals(3, read.getType());
        assertEquals("", read.getTopic());
        assertTrue(read.getPairs().isEmpty());
    }
}
