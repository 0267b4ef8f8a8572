/*
 * Binder interface through which clients register or unregister a listener for message types on a
 * server id, and send MessageData to the service. Stub is the service-side base: it unpacks each
 * incoming transaction in the same order Proxy packs it and calls the matching abstract method.
 * Proxy is the client-side implementation that packs arguments into a Parcel and sends them as
 * one-way transactions, so every call returns without waiting and no reply is read. asInterface
 * returns the local object when caller and service share a process, and otherwise wraps the binder
 * in a Proxy.
 */
package com.galsanix.roc.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.galsanix.roc.model.MessageData;

public interface IRocService extends IInterface {

    /**
     * Subscribes the callback for the given message type numbers under a component name and server
     * id. The int array is sent as given, including null.
     */
    void registerCallback(IRocServiceListener callback, String component, int[] interestTypes, int serverId) throws RemoteException;

    void unregisterCallback(IRocServiceListener callback, String component, int serverId) throws RemoteException;

    /**
     * data may be null. It is then sent as a 0 marker and arrives as null on the service side.
     */
    void sendData(MessageData data, String component, int serverId) throws RemoteException;


    /**
     * Service implementations extend Stub and supply the three methods, and Stub routes incoming
     * transaction codes to them.
     */
    abstract class Stub extends Binder implements IRocService {
        /**
         * Both sides must use the same value: the proxy writes it as the interface token, and
         * enforceInterface checks it before any argument is read.
         */
        private static final String DESCRIPTOR = "com.galsanix.roc.service.IRocService";

        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub() {
            // Registering this object under DESCRIPTOR lets queryLocalInterface return it to
            // callers in the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.galsanix.roc.service.IRocService interface,
         * generating a proxy if needed.
         */
        public static IRocService asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // A non-null result means the binder lives in this process, so calls go straight to
            // the object without parceling.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IRocService))) {
                return ((IRocService) iin);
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
                // Standard descriptor query, answered by writing DESCRIPTOR into the reply.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_registerCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    IRocServiceListener _arg0;
                    // A null binder, sent when the proxy's callback was null, becomes a null
                    // listener here.
                    _arg0 = IRocServiceListener.Stub.asInterface(data.readStrongBinder());
                    String _arg1;
                    _arg1 = data.readString();
                    int[] _arg2;
                    // Reads in exactly the order registerCallback's proxy writes: binder,
                    // component, int array, server id. Reordering either side shifts every later
                    // field.
                    _arg2 = data.createIntArray();
                    int _arg3;
                    _arg3 = data.readInt();
                    // Returning true reports the code as handled. Nothing is written back.
                    this.registerCallback(_arg0, _arg1, _arg2,_arg3);
                    return true;
                }
                case TRANSACTION_unregisterCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    IRocServiceListener _arg0;
                    _arg0 = IRocServiceListener.Stub.asInterface(data.readStrongBinder());
                    String _arg1;
                    _arg1 = data.readString();
                    int _arg2;
                    _arg2 = data.readInt();
                    this.unregisterCallback(_arg0, _arg1,_arg2);
                    return true;
                }
                case TRANSACTION_sendData: {
                    data.enforceInterface(DESCRIPTOR);
                    MessageData _arg0;
                    // A non-zero marker means a MessageData follows in the layout of
                    // MessageData.writeToParcel. Zero means the proxy sent null.
                    if ((0 != data.readInt())) {
                        _arg0 = MessageData.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    String _arg1;
                    _arg1 = data.readString();
                    int _arg2;
                    _arg2 = data.readInt();
                    this.sendData(_arg0, _arg1,_arg2);
                    return true;
                }
                default: {
                    // Unknown codes fall through to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        /**
         * Codes start at FIRST_CALL_TRANSACTION and follow declaration order. A peer using
         * different numbers would dispatch calls to the wrong method.
         */
        static final int TRANSACTION_registerCallback = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_unregisterCallback = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_sendData = (IBinder.FIRST_CALL_TRANSACTION + 2);


        /**
         * Client-side implementation that forwards each call over mRemote.
         */
        private static class Proxy implements IRocService {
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
             * Registers a callback for message receive events.
             */
            @Override
            public void registerCallback(IRocServiceListener callback, String component, int[] interestTypes, int serverId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null callback is sent as a null binder.
                    _data.writeStrongBinder((((callback != null)) ? (callback.asBinder()) : (null)));
                    _data.writeString(component);
                    _data.writeIntArray(interestTypes);
                    _data.writeInt(serverId);
                    // With FLAG_ONEWAY, transact returns once the call is queued, no reply parcel
                    // is passed, and exceptions thrown by the service implementation do not reach
                    // the caller.
                    mRemote.transact(Stub.TRANSACTION_registerCallback, _data, null,
                            android.os.IBinder.FLAG_ONEWAY);
                } finally {
                    // Recycled in finally so the pooled parcel is returned even if transact throws
                    // RemoteException.
                    _data.recycle();
                }
            }

            /**
             * Unregisters a callback for message receive events.
             */
            @Override
            public void unregisterCallback(IRocServiceListener callback, String component, int serverId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder((((callback != null)) ? (callback.asBinder()) : (null)));
                    _data.writeString(component);
                    _data.writeInt(serverId);
                    mRemote.transact(Stub.TRANSACTION_unregisterCallback, _data, null,
                            android.os.IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * Sends a Message to the roc service.
             */
            public void sendData(MessageData data, String component, int serverId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Presence marker, read back by the Stub's TRANSACTION_sendData case before it
                    // calls MessageData.CREATOR.
                    if ((data != null)) {
                        _data.writeInt(1);
                        data.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeString(component);
                    _data.writeInt(serverId);
                    mRemote.transact(Stub.TRANSACTION_sendData, _data, null,
                            IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }
        }
    }
}
