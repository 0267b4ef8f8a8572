/*
 * Stand-in for the ROC message service, which runs in another app that this project does not
 * have. The tests install it as the service that answers Const.ACTION_BIND_SERVICE.
 */
package com.galsanix.roc.service;

import android.os.RemoteException;

import com.galsanix.roc.model.MessageData;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps each client's registration and hands sent data to every listener of that server that
 * is interested in its type.
 */
public class StandInRocService extends IRocService.Stub {

    public static final class Registration {
        public final IRocServiceListener listener;
        public final String component;
        public final int[] interestTypes;
        public final int serverId;

        Registration(IRocServiceListener listener, String component, int[] interestTypes, int serverId) {
            this.listener = listener;
            this.component = component;
            this.interestTypes = interestTypes;
            this.serverId = serverId;
        }

        boolean wants(int type) {
            for (int interest : interestTypes) {
                if (interest == type) {
                    return true;
                }
            }
            return false;
        }
    }

    private final List<Registration> registrations = new CopyOnWriteArrayList<>();

    public List<Registration> getRegistrations() {
        return registrations;
    }

    @Override
    public void registerCallback(IRocServiceListener callback, String component, int[] interestTypes, int serverId) {
        registrations.add(new Registration(callback, component, interestTypes, serverId));
    }

    @Override
    public void unregisterCallback(IRocServiceListener callback, String component, int serverId) {
        for (Registration registration : registrations) {
            if (registration.listener.asBinder() == callback.asBinder()
                    && registration.component.equals(component) && registration.serverId == serverId) {
                registrations.remove(registration);
            }
        }
    }

    @Override
    public void sendData(MessageData data, String component, int serverId) throws RemoteException {
        for (Registration registration : registrations) {
            if (registration.serverId == serverId && registration.wants(data.getType())) {
                registration.listener.onMessage(data, serverId);
            }
        }
    }
}
