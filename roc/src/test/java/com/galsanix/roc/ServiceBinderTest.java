/*
 * Runs ServiceBinder under Robolectric against a StandInRocService that the shadow package manager
 * lists as HOST for Const.ACTION_BIND_SERVICE. Each test passes a service instance to start() so
 * the bind reaches it. bind() adds a Ping consumer to the shared receiver and binds as "app" for
 * ServerId.GALSANIX, and idle() runs the main looper so the connection callback fires. The lists
 * sent, received and receivedOn record what reaches sendData and the consumer. The tests cover
 * registration, sends queued before connecting, a path without local interfaces, unbinding, crash
 * recovery and a class without @MessageType.
 */
package com.galsanix.roc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.os.IInterface;
import android.os.Looper;
import android.os.RemoteException;

import com.galsanix.mockingbirds.annotation.MessageKey;
import com.galsanix.mockingbirds.annotation.MessageType;
import com.galsanix.mockingbirds.protocol.IMessageV2;
import com.galsanix.mockingbirds.protocol.MessageConstV2;
import com.galsanix.roc.model.MessageData;
import com.galsanix.roc.service.StandInRocService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ServiceBinderTest {

    /**
     * Report type with sub type 5: that 5 is expected as the registered interest type and as
     * getType of sent data. Keys 1 and 2 map the payload pairs to count and note, and the fields
     * are package-private so the tests read them directly.
     */
    @MessageType(type = MessageConstV2.TYPE_REPORT, subType = 5)
    public static class Ping implements IMessageV2 {
        @MessageKey(1)
        int count;
        @MessageKey(2)
        String note;

        /**
         * The no-arg constructor is package-private; the registry's fromData makes it accessible
         * before creating an instance.
         */
        Ping() {
        }

        Ping(int count, String note) {
            this.count = count;
            this.note = note;
        }
    }

    public static class Untyped implements IMessageV2 {
    }

    /** What reached the stand-in's sendData. */
    private static final class Sent {
        final MessageData data;
        final String component;
        final int serverId;

        Sent(MessageData data, String component, int serverId) {
            this.data = data;
            this.component = component;
            this.serverId = serverId;
        }
    }

    private static final ComponentName HOST =
            new ComponentName("com.galsanix.roc.host", "com.galsanix.roc.host.RocService");

    private final Application context = RuntimeEnvironment.getApplication();
    private final List<Sent> sent = new ArrayList<>();
    private final List<Ping> received = new ArrayList<>();
    private final List<RocChannel> receivedOn = new ArrayList<>();
    /**
     * Not final: sendAndReceiveAcrossProcessBoundary replaces it, which must happen before bind(),
     * because bind() reads the field when it runs.
     */
    private RocMessageReceiver receiver = new RocMessageReceiver();

    /**
     * Records each call and then calls super, so the data still goes through StandInRocService's
     * own handling. sendsBeforeConnectAreHeldThenReplayed expects a Ping sent on the channel to
     * reach the consumer as well.
     */
    private class RecordingService extends StandInRocService {
        @Override
        public void sendData(MessageData data, String component, int serverId) throws RemoteException {
            sent.add(new Sent(data, component, serverId));
            super.sendData(data, component, serverId);
        }
    }

    @Before
    public void installHost() throws Exception {
        // The service entry and the intent filter together let an intent with
        // Const.ACTION_BIND_SERVICE resolve to HOST.
        shadowOf(context.getPackageManager()).addServiceIfNotPresent(HOST);
        shadowOf(context.getPackageManager()).addIntentFilterForService(HOST, new IntentFilter(Const.ACTION_BIND_SERVICE));
    }

    /**
     * Sets the binder that the next bind to HOST connects to. A second call, as in the crash test,
     * swaps in a new service for the rebind.
     */
    private StandInRocService start(StandInRocService service) {
        shadowOf(context).setComponentNameAndServiceForBindService(HOST, service);
        return service;
    }

    private RocChannel bind(ServiceBinder binder) {
        // A consumer is added on every call, so each test calls bind() once per receiver.
        receiver.addConsumer(new MessageConsumerAdaptor<Ping>() {
            @Override
            protected void consume(Ping param, RocChannel channel) {
                received.add(param);
                receivedOn.add(channel);
            }
        });
        return binder.bindRocService("app", ServerId.GALSANIX);
    }

    /**
     * Robolectric posts service-connection callbacks to the main looper, so the binder is not
     * connected until this runs.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void bindRegistersInterestAndTypedDataReachesConsumer() throws Exception {
        StandInRocService service = start(new StandInRocService());
        RocChannel channel = bind(new ServiceBinder(context, receiver));
        idle();

        assertTrue(channel.isOpen());
        assertTrue(channel.isConnecting());
        assertEquals(1, service.getRegistrations().size());
        StandInRocService.Registration registration = service.getRegistrations().get(0);
        assertEquals("app", registration.component);
        // The interest types come from the registered consumers: Ping's sub type 5, and nothing
        // else.
        assertArrayEquals(new int[]{5}, registration.interestTypes);
        assertEquals(ServerId.GALSANIX.getValue(), registration.serverId);

        // Delivered as report type, sub type 5, with pairs 1→3 and 2→"hi", which should become a
        // Ping with count 3 and note "hi".
        service.sendData(MessageData.builder().type(MessageConstV2.TYPE_REPORT).subType(5).add(1, 3).add(2, "hi").build(),
                "peer", ServerId.GALSANIX.getValue());
        assertEquals(1, received.size());
        assertEquals(3, received.get(0).count);
        assertEquals("hi", received.get(0).note);
        assertSame(channel, receivedOn.get(0));

        // Sub type 6 has no consumer, so nothing new is expected to reach the list.
        receiver.onMessage(MessageData.builder().subType(6).add(1, 3).build(), ServerId.GALSANIX.getValue());
        assertEquals(1, received.size());
    }

    @Test
    public void sendsBeforeConnectAreHeldThenReplayed() {
        start(new RecordingService());
        ServiceBinder binder = new ServiceBinder(context, receiver);
        RocChannel channel = bind(binder);
        // 21 sends go out before the connection exists and none may reach the service yet. After
        // idle only 20 are replayed, m1 to m20: the oldest, m0, is expected to be dropped, keeping
        // the latest 20 in order.
        for (int i = 0; i < 21; i++) {
            binder.sendMessage(MessageData.builder().id("m" + i).build(), ServerId.GALSANIX);
        }
        assertTrue(sent.isEmpty());

        idle();

        assertEquals(20, sent.size());
        assertEquals("m1", sent.get(0).data.getId());
        assertEquals("m20", sent.get(19).data.getId());
        assertEquals("app", sent.get(0).component);
        assertEquals(ServerId.GALSANIX.getValue(), sent.get(0).serverId);

        // Once connected, a send goes straight through without idle. getType of the sent data is
        // expected to be the sub type 5, while the message's tpe is the report type.
        channel.sendMessage(new Ping(7, "now"));
        assertEquals(21, sent.size());
        assertEquals(5, sent.get(20).data.getType());
        assertEquals(MessageConstV2.TYPE_REPORT, sent.get(20).data.getMessageV2().tpe());
        assertEquals(7, received.get(0).count);
    }

    @Test
    public void sendAndReceiveAcrossProcessBoundary() {
        // Both the service and the receiver report no local interface, so for AIDL-style binders
        // callers get a proxy that marshals calls through parcels instead of calling the object
        // itself. The Ping is still expected to arrive whole.
        start(new RecordingService() {
            @Override
            public IInterface queryLocalInterface(String descriptor) {
                return null;
            }
        });
        receiver = new RocMessageReceiver() {
            @Override
            public IInterface queryLocalInterface(String descriptor) {
                return null;
            }
        };
        RocChannel channel = bind(new ServiceBinder(context, receiver));
        idle();

        channel.sendMessage(new Ping(9, "far"));

        assertEquals(1, sent.size());
        assertEquals("app", sent.get(0).component);
        assertEquals(1, received.size());
        assertEquals(9, received.get(0).count);
        assertEquals("far", received.get(0).note);
    }

    @Test
    public void unbindUnregistersAndUnbinds() {
        StandInRocService service = start(new StandInRocService());
        ServiceBinder binder = new ServiceBinder(context, receiver);
        bind(binder);
        idle();

        // Unbinding is expected to remove the service's registration and to unbind the very
        // ServiceConnection the binder exposes.
        binder.unbindRocService();

        assertTrue(service.getRegistrations().isEmpty());
        assertTrue(shadowOf(context).getUnboundServiceConnections().contains(binder.getConnection()));
    }

    @Test
    public void crashIsReportedAndRetryRebindsAndRegistersAgain() {
        start(new RecordingService());
        ServiceBinder binder = new ServiceBinder(context, receiver);
        int[] crashes = {0};
        // Only onCrashed is counted; onRetryFailed is left empty because the retry here succeeds.
        binder.setCrashedListener(new ServiceBinder.ServiceCrashedListener() {
            @Override
            public void onCrashed() {
                crashes[0]++;
            }

            @Override
            public void onRetryFailed() {
            }
        });
        bind(binder);
        // One message queued before connecting, replayed once the looper runs.
        binder.sendMessage(MessageData.builder().build(), ServerId.GALSANIX);
        idle();
        assertEquals(1, sent.size());

        // The new service has to be in place before the disconnect, because the rebind connects to
        // whatever start() set last.
        StandInRocService restarted = start(new RecordingService());
        // Calling onServiceDisconnected directly stands for the service process dying. The
        // listener is expected to run at once, before the looper runs.
        binder.getConnection().onServiceDisconnected(HOST);
        assertEquals(1, crashes[0]);
        idle();

        assertEquals(1, restarted.getRegistrations().size());
        assertEquals("app", restarted.getRegistrations().get(0).component);
        // The message already sent is not expected to be sent again after the rebind.
        assertEquals(1, sent.size());
    }

    @Test
    public void registeringClassWithoutMessageTypeOnlyLogs() {
        start(new StandInRocService());
        RocChannel channel = bind(new ServiceBinder(context, receiver));

        // Expected to log "register failed" under Const.TAG rather than throw.
        channel.registerClass(Untyped.class);

        assertTrue(ShadowLog.getLogsForTag(Const.TAG).stream().anyMatch(log -> log.msg.contains("register failed")));
    }
}
