package androidx.room;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder contract with three calls. registerCallback sends a callback and a string and returns an
 * int (code 1). unregisterCallback sends a callback and an int (code 2). broadcastInvalidation
 * sends an int and string array one-way (code 3).
 */
public interface b extends IInterface {
    public static final String DESCRIPTOR = "androidx$room$IMultiInstanceInvalidationService".replace('$', '.');

    void broadcastInvalidation(int clientId, String[] tables) throws RemoteException;

    int registerCallback(a callback, String name) throws RemoteException;

    void unregisterCallback(a callback, int clientId) throws RemoteException;

    public static abstract class Stub extends Binder implements b {

        public static class Proxy implements b {
            public IBinder remote;

            public Proxy(IBinder binder) {
                this.remote = binder;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public void broadcastInvalidation(int clientId, String[] tables) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(b.DESCRIPTOR);
                    data.writeInt(clientId);
                    data.writeStringArray(tables);
                    // one-way call, no reply parcel
                    this.remote.transact(3, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public int registerCallback(a callback, String name) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(b.DESCRIPTOR);
                    // Written as a strong binder so the stub can rebuild the callback with
                    // a.Stub.asInterface.
                    data.writeStrongInterface(callback);
                    data.writeString(name);
                    this.remote.transact(1, data, reply, 0);
                    // Rethrows any exception the remote side reported before the int is read. This
                    // matches the stub's order: writeNoException, then writeInt.
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void unregisterCallback(a callback, int clientId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(b.DESCRIPTOR);
                    // Must use the same binder object given to registerCallback, so the other side
                    // can match it.
                    data.writeStrongInterface(callback);
                    data.writeInt(clientId);
                    this.remote.transact(2, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        public Stub() {
            attachInterface(this, b.DESCRIPTOR);
        }

        /**
         * Returns the local object when the binder lives in this process. Otherwise it wraps the
         * binder in a proxy. Null in gives null out.
         */
        public static b asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(b.DESCRIPTOR);
            if (local != null && (local instanceof b)) {
                return (b) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            String descriptor = b.DESCRIPTOR;
            // Only user transaction codes from FIRST_CALL_TRANSACTION through LAST_CALL_TRANSACTION
            // carry the interface token.
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(descriptor);
            }
            if (code == IBinder.INTERFACE_TRANSACTION) {
                reply.writeString(descriptor);
                return true;
            } else if (code == 1) {
                // Reads must follow the proxy's write order: binder first, then string. Any change
                // must be made on both sides together.
                int registered = registerCallback(a.Stub.asInterface(data.readStrongBinder()), data.readString());
                reply.writeNoException();
                reply.writeInt(registered);
                return true;
            } else if (code == 2) {
                // Reads binder then int, matching the proxy's unregisterCallback. A reply is still
                // written because the proxy waits for it.
                unregisterCallback(a.Stub.asInterface(data.readStrongBinder()), data.readInt());
                reply.writeNoException();
                return true;
            } else if (code != 3) {
                return super.onTransact(code, data, reply, flags);
            } else {
                // One-way: nothing is written to the reply, since the proxy passes a null reply
                // parcel.
                broadcastInvalidation(data.readInt(), data.createStringArray());
                return true;
            }
        }
    }
}
