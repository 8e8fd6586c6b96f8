/*
 * Defines a binder interface with one call, getID, which returns a string across process
 * boundaries. A service extends Stub and implements getID. Clients pass the IBinder they receive
 * to Stub.asInterface, which returns the object itself when it lives in the same process, or
 * otherwise a Proxy that marshals the call. Proxy and Stub must write and read the parcel in the
 * same order and must agree on DESCRIPTOR and the transaction code.
 */
package com.elvovan.maab;

public interface ShowIDImpl extends android.os.IInterface
{
    java.lang.String DESCRIPTOR = "com.elvovan.maab.ShowIDImpl";

    //Empty Implimentation
    public static class Default implements com.elvovan.maab.ShowIDImpl
    {
        /**
         * Default answers null to every call, for use where no real implementation is bound.
         */
        @Override public java.lang.String getID() throws android.os.RemoteException
        {
            return null;
        }
        @Override
        public android.os.IBinder asBinder() {
            return null;
        }
    }

    public static abstract class Stub extends android.os.Binder implements com.elvovan.maab.ShowIDImpl
    {
        /**
         * Call codes start at FIRST_CALL_TRANSACTION; getID is the first and only one, so both
         * sides must use this value.
         */
        static final int TRANSACTION_getID = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);

        public Stub()
        {
            // Registers this object under DESCRIPTOR so that queryLocalInterface returns it
            // directly and asInterface skips the proxy.
            this.attachInterface(this, DESCRIPTOR);
        }
        /**
         * Cast an IBinder object into an com.elvovan.maab.ShowIDImpl interface,
         * generating a proxy if needed.
         */
        public static com.elvovan.maab.ShowIDImpl asInterface(android.os.IBinder obj)
        {
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof com.elvovan.maab.ShowIDImpl))) {
                return ((com.elvovan.maab.ShowIDImpl)iin);
            }
            return new com.elvovan.maab.ShowIDImpl.Stub.Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
        {
            java.lang.String descriptor = DESCRIPTOR;
            // Only application call codes carry the interface token, so it is checked for them
            // alone; a mismatched token makes enforceInterface throw SecurityException.
            if (code >= android.os.IBinder.FIRST_CALL_TRANSACTION && code <= android.os.IBinder.LAST_CALL_TRANSACTION)
            {
                data.enforceInterface(descriptor);
            }
            switch (code)
            {
                // INTERFACE_TRANSACTION lets a caller ask which interface this binder implements.
                case INTERFACE_TRANSACTION:
                {
                    reply.writeString(descriptor);
                    return true;
                }
                case TRANSACTION_getID:
                {
                    java.lang.String _result = this.getID();
                    // writeNoException must come before the result because the proxy calls
                    // readException first.
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                default:
                {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }
        private static class Proxy implements com.elvovan.maab.ShowIDImpl
        {
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }
            @Override
            public android.os.IBinder asBinder()
            {
                return mRemote;
            }
            public java.lang.String getInterfaceDescriptor()
            {
                return DESCRIPTOR;
            }

            @Override
            public java.lang.String getID() throws android.os.RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                java.lang.String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 make the call synchronous, so it blocks until the remote getID
                    // returns.
                    mRemote.transact(Stub.TRANSACTION_getID, _data, _reply, 0);
                    // Rethrows any exception the remote side wrote, before the result is read.
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    // Parcels are recycled in finally so they return to the pool even when the
                    // call throws.
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }
    }
    //Get DeviceID
    public String getID() throws android.os.RemoteException;
}
