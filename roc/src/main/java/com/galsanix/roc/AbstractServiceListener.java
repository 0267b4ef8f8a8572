/*
 * Base for the listener stubs handed to the remote service. It keeps the connection and the shared
 * server-to-channel map, which are set through the setters before use. Subclasses supply onMessage
 * and the interest types sent at registration.
 */
package com.galsanix.roc;

import com.galsanix.mockingbirds.protocol.MessageAnnotationRegistry;
import com.galsanix.roc.service.IRocServiceListener;

import java.util.Map;

public abstract class AbstractServiceListener extends IRocServiceListener.Stub {

    protected RocServiceConnection connection;
    protected MessageAnnotationRegistry registry = MessageAnnotationRegistry.getInstance();
    protected Map<ServerId, RocChannel> boundChannel;

    protected AbstractServiceListener() {
    }

    public void setConnection(RocServiceConnection connection) {
        this.connection = connection;
    }

    public void setBoundChannel(Map<ServerId, RocChannel> boundChannel) {
        this.boundChannel = boundChannel;
    }

    public abstract int[] getInterestTypes();
}
