/*
 * Defines a binder callback that carries a string array between processes. Stub.asInterface
 * decides how calls travel: a binder in the same process returns its local object, and any other
 * binder is wrapped in a Proxy. The Proxy writes the interface token and the array into a parcel
 * and sends transaction 1. On the receiving side, Stub.onTransact checks the token, answers
 * interface queries with the descriptor, and turns code 1 back into an onInvalidation call.
 */
package androidx.room;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder contract with one call, onInvalidation, sent as transaction code 1. The proxy sends it
 * one-way, so the caller never waits for the receiver.
 */
public interface a extends IInterface {
    /**
     * The '$' characters become dots when the class loads, and proxy and stub both write or check
     * this exact string, so enforceInterface rejects a call whose token differs.
     */
    public static final String DESCRIPTOR = "androidx$room$IMultiInstanceInvalidationCallback".replace('$', '.');

    void onInvalidation(String[] tables) throws RemoteException;

    public static abstract class Stub extends Binder implements a {

        public static class Proxy implements a {
            public IBinder remote;

            public Proxy(IBinder binder) {
                this.remote = binder;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public void onInvalidation(String[] tables) throws RemoteException {
                // The parcel comes from the shared pool and goes back in the finally block even
                // when transact throws.
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(a.DESCRIPTOR);
                    data.writeStringArray(tables);
                    // one-way call, no reply parcel
                    this.remote.transact(1, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
        }

        public Stub() {
            attachInterface(this, a.DESCRIPTOR);
        }

        /**
         * A null binder gives null. A same-process binder returns its local implementation, so
         * calls skip parceling altogether.
         */
        public static a asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(a.DESCRIPTOR);
            if (local != null && (local instanceof a)) {
                return (a) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            String descriptor = a.DESCRIPTOR;
            // Only user transaction codes from FIRST_CALL_TRANSACTION through LAST_CALL_TRANSACTION
            // carry the interface token. System codes skip this check.
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(descriptor);
            }
            if (code == IBinder.INTERFACE_TRANSACTION) {
                reply.writeString(descriptor);
                return true;
            } else if (code != 1) {
                return super.onTransact(code, data, reply, flags);
            } else {
                // createStringArray reads the array back in the order writeStringArray wrote it.
                // No reply is written because the proxy passes a null reply parcel.
                onInvalidation(data.createStringArray());
                return true;
            }
        }
    }
}
