/*
 * Defines a one-method binder callback that carries a GPIO name string between processes. Stub is
 * the receiving side: a subclass implements onGpio, and onTransact unpacks each incoming call into
 * it. asInterface gives the caller either the Stub object itself, when the binder lives in the
 * same process, or a Proxy that packs the descriptor token and the string into a Parcel and sends
 * it with code FIRST_CALL_TRANSACTION. Both sides must use the same descriptor and code for a call
 * to be routed. A process-wide fallback, set through setDefaultImpl, receives calls that the
 * remote side reports it did not handle.
 */
package com.dortara.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

//GPIO检测反馈接口
public interface IPdsGpioListener extends android.os.IInterface {
    // GPIO事件
    void onGpio(String gpioName) throws RemoteException;

    /**
     * Receiving side; a subclass supplies onGpio and hands this object out as the IBinder.
     */
    abstract class Stub extends Binder implements IPdsGpioListener {
        /**
         * Identity string written as the interface token by Proxy and checked by onTransact; a
         * mismatch on either side makes the call fail.
         */
        private static final String DESCRIPTOR = "com.dortara.service.IPdsGpioListener";
        /**
         * Proxy and onTransact must use the same value.
         */
        static final int TRANSACTION_onGpio = IBinder.FIRST_CALL_TRANSACTION;

        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub() {
            // Registering the descriptor is what lets queryLocalInterface find this object
            // in-process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.dortara.service.IPdsGpioListener interface,
         * generating a proxy if needed.
         */
        public static IPdsGpioListener asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // Non-null only when obj is a local Stub registered under this descriptor, so
            // same-process callers skip the Parcel round trip.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IPdsGpioListener))) {
                return ((IPdsGpioListener) iin);
            }
            // Remote binder: every call goes through a Parcel and transact.
            return new IPdsGpioListener.Stub.Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers the framework's descriptor query without calling into the subclass.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onGpio: {
                    // Rejects a Parcel whose interface token is not this descriptor before any
                    // argument is read.
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _arg0;
                    // The string may be null, since Proxy writes whatever was passed.
                    _arg0 = data.readString();
                    this.onGpio(_arg0);
                    // Marks the reply as successful so Proxy's readException returns normally.
                    reply.writeNoException();
                    return true;
                }
                default: {
                    // Unknown codes go to Binder, which normally reports them as not handled, and
                    // Proxy then tries the default implementation.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class Proxy implements IPdsGpioListener {
            /**
             * Static, so one fallback is shared by every Proxy in the process.
             */
            public static IPdsGpioListener sDefaultImpl;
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
            public void onGpio(String gpioName) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(gpioName);
                    // Flags 0 make this a two-way call that waits for the reply.
                    boolean _status = mRemote.transact(Stub.TRANSACTION_onGpio, _data, _reply, 0);
                    // False means the remote did not handle the code; if a fallback exists it
                    // receives the call locally instead.
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onGpio(gpioName);
                        return;
                    }
                    // Rethrows an exception the remote side wrote into the reply; on success it
                    // returns nothing.
                    _reply.readException();
                } finally {
                    // Both Parcels go back to the pool on every path, including a thrown
                    // exception.
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        /**
         * Accepts only the first non-null impl; later calls and null return false and leave the
         * stored one unchanged.
         */
        public static boolean setDefaultImpl(IPdsGpioListener impl) {
            // Only one user of this interface can use this function
            // at a time. This is a heuristic to detect if two different
            // users in the same process use this function.
            if ((Stub.Proxy.sDefaultImpl == null) && (impl != null)) {
                Stub.Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public static IPdsGpioListener getDefaultImpl() {
            return Stub.Proxy.sDefaultImpl;
        }
    }

    /**
     * Default implementation for IPdsGpioListener.
     */
    class Default implements IPdsGpioListener {
        @Override
        public IBinder asBinder() {
            // No binder exists behind this no-op implementation.
            return null;
        }

        @Override
        public void onGpio(String gpioName) throws RemoteException {
        }
    }
}
