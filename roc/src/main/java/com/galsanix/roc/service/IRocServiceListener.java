/*
 * Binder callback interface the service uses to push a received MessageData, together with its
 * server id, to a client. Stub is the client-side receiver: it checks the interface token, reads a
 * presence marker, the optional MessageData and the server id, and then calls onMessage. Proxy is
 * used by whoever holds a remote listener binder. It writes the same fields and sends them as a
 * one-way transaction, so delivery does not wait for the client.
 */
package com.galsanix.roc.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.galsanix.roc.model.MessageData;

public interface IRocServiceListener extends IInterface {

    /**
     * data is null when the sender passed null, because the 0 marker skips MessageData creation.
     */
    void onMessage(MessageData data, int serverId) throws RemoteException;

    /**
     * Clients extend this and pass it to IRocService.registerCallback, whose proxy sends it as a
     * strong binder.
     */
    public abstract static class Stub extends Binder implements IRocServiceListener {
        private static final String DESCRIPTOR = "com.galsanix.roc.service.IRocServiceListener";

        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.galsanix.roc.service.IRocServiceListener interface,
         * generating a proxy if needed.
         */
        public static IRocServiceListener asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // A same-process binder returns the local listener directly, so onMessage runs without
            // parceling.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IRocServiceListener))) {
                return ((IRocServiceListener) iin);
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onMessage: {
                    data.enforceInterface(DESCRIPTOR);
                    MessageData _arg0;
                    // The marker comes first, then the MessageData fields, then the server id,
                    // matching the proxy's write order.
                    if ((0 != data.readInt())) {
                        _arg0 = MessageData.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    int _arg1 = data.readInt();
                    this.onMessage(_arg0, _arg1);
                    return true;
                }
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        /**
         * Wraps a remote listener binder, and each onMessage call parcels its arguments and sends
         * them.
         */
        private static class Proxy implements IRocServiceListener {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            /**
             * Called when the message is received.
             */
            @Override
            public void onMessage(MessageData data, int serverId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((data != null)) {
                        _data.writeInt(1);
                        data.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeInt(serverId);
                    // One-way call: no reply is read, so the sender does not wait for the listener
                    // to finish.
                    mRemote.transact(Stub.TRANSACTION_onMessage, _data, null,
                            IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }
        }

        /**
         * There is only one method, so the single code is FIRST_CALL_TRANSACTION, and Stub and
         * Proxy both use it.
         */
        static final int TRANSACTION_onMessage = (IBinder.FIRST_CALL_TRANSACTION + 0);
    }
}
