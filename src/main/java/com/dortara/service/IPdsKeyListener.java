/*
 * Defines a one-method binder callback that delivers an integer key action between processes. On
 * the receiving side a Stub subclass implements onKey, and onTransact reads the int from the
 * incoming Parcel and calls it. asInterface returns the local Stub when the binder is in the same
 * process; otherwise it wraps the binder in a Proxy that writes the descriptor token and the int,
 * then calls transact with FIRST_CALL_TRANSACTION. The descriptor string and transaction code must
 * match on both ends. Calls the remote reports as unhandled fall back to a single process-wide
 * default implementation, if one was set.
 */
package com.dortara.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IPdsKeyListener extends android.os.IInterface {
    /**
     * 按键事件
     */
    void onKey(int keyAction) throws RemoteException;

    /**
     * Receiving side; subclasses implement onKey and publish this object as the IBinder.
     */
    abstract class Stub extends Binder implements IPdsKeyListener {
        /**
         * Written as the interface token by Proxy and verified in onTransact, so both ends must
         * agree on it.
         */
        private static final String DESCRIPTOR = "com.dortara.service.IPdsKeyListener";
        /**
         * Proxy and onTransact must use the same value.
         */
        static final int TRANSACTION_onKey = IBinder.FIRST_CALL_TRANSACTION;

        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub() {
            // Lets queryLocalInterface return this object for same-process callers.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.dortara.service.IPdsKeyListener interface,
         * generating a proxy if needed.
         */
        public static IPdsKeyListener asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // A hit means obj is a Stub in this process, so no Parcel marshalling is needed.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IPdsKeyListener))) {
                return ((IPdsKeyListener) iin);
            }
            // Cross-process path: calls are marshalled through Parcels.
            return new IPdsKeyListener.Stub.Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    // Descriptor query from the framework; onKey is not called.
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onKey: {
                    // Throws if the token in the Parcel does not match this descriptor, before
                    // reading the argument.
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0;
                    // Read in the same order Proxy wrote it: token first, then the int.
                    _arg0 = data.readInt();
                    this.onKey(_arg0);
                    // Tells Proxy the call succeeded so readException does not throw.
                    reply.writeNoException();
                    return true;
                }
                default: {
                    // Codes other than the two above are left to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class Proxy implements IPdsKeyListener {
            /**
             * Shared by all Proxy instances, so one fallback serves the whole process.
             */
            public static IPdsKeyListener sDefaultImpl;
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

            @Override
            public void onKey(int keyAction) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(keyAction);
                    // Synchronous call: flags 0 wait for the remote side to reply.
                    boolean _status = mRemote.transact(Stub.TRANSACTION_onKey, _data, _reply, 0);
                    // When transact reports the code unhandled, the fallback gets the same
                    // keyAction locally.
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onKey(keyAction);
                        return;
                    }
                    // Propagates an exception that the remote onTransact wrote into the reply.
                    _reply.readException();
                } finally {
                    // Recycled in finally so the pooled Parcels are returned on both success and
                    // failure.
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        /**
         * First non-null impl wins; returns false for null or once a fallback is already stored.
         */
        public static boolean setDefaultImpl(IPdsKeyListener impl) {
            // Only one user of this interface can use this function
            // at a time. This is a heuristic to detect if two different
            // users in the same process use this function.
            if ((Stub.Proxy.sDefaultImpl == null) && (impl != null)) {
                Stub.Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public static IPdsKeyListener getDefaultImpl() {
            return Stub.Proxy.sDefaultImpl;
        }
    }

    /**
     * Default implementation for IPdsKeyListener.
     */
    class Default implements IPdsKeyListener {
        @Override
        public IBinder asBinder() {
            // Null because this no-op implementation has no binder.
            return null;
        }

        @Override
        public void onKey(int keyAction) throws RemoteException {
        }
    }
}
