package androidx.room;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder contract with three calls. c sends a callback and a string and returns an int (code 1). d
 * sends a callback and an int (code 2). b sends an int and string array one-way (code 3).
 */
public interface b extends IInterface {
    public static final String b_3 = "androidx$room$IMultiInstanceInvalidationService".replace('$', '.');

    void b(int i, String[] strArr) throws RemoteException;

    int c(androidx.room.a callback, String str) throws RemoteException;

    void d(androidx.room.a callback, int i) throws RemoteException;

    public static abstract class a extends Binder implements b {

        public static class a_2 implements b {
            public IBinder c;

            public a_2(IBinder iBinder) {
                this.c = iBinder;
            }

            @Override
            public IBinder asBinder() {
                return this.c;
            }

            @Override
            public void b(int i, String[] strArr) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(b.b_3);
                    obtain.writeInt(i);
                    obtain.writeStringArray(strArr);
                    // one-way call, no reply parcel
                    this.c.transact(3, obtain, null, 1);
                } finally {
                    obtain.recycle();
                }
            }

            @Override
            public int c(androidx.room.a callback, String str) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(b.b_3);
                    // Written as a strong binder so the stub can rebuild the callback with
                    // a.a_2.e.
                    obtain.writeStrongInterface(callback);
                    obtain.writeString(str);
                    this.c.transact(1, obtain, obtain2, 0);
                    // Rethrows any exception the remote side reported before the int is read. This
                    // matches the stub's order: writeNoException, then writeInt.
                    obtain2.readException();
                    return obtain2.readInt();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override
            public void d(androidx.room.a callback, int i) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(b.b_3);
                    // Must use the same binder object given to c, so the other side can match it.
                    obtain.writeStrongInterface(callback);
                    obtain.writeInt(i);
                    this.c.transact(2, obtain, obtain2, 0);
                    obtain2.readException();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }
        }

        public a() {
            attachInterface(this, b.b_3);
        }

        /**
         * Returns the local object when the binder lives in this process. Otherwise it wraps the
         * binder in a proxy. Null in gives null out.
         */
        public static b e(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface(b.b_3);
            if (queryLocalInterface != null && (queryLocalInterface instanceof b)) {
                return (b) queryLocalInterface;
            }
            return new a_2(iBinder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
            String str = b.b_3;
            // Only user transaction codes from 1 through 16777215 carry the interface token.
            if (i >= 1 && i <= 16777215) {
                parcel.enforceInterface(str);
            }
            // interface descriptor query
            if (i == 1598968902) {
                parcel2.writeString(str);
                return true;
            } else if (i == 1) {
                // Reads must follow the proxy's write order: binder first, then string. Any change
                // must be made on both sides together.
                int registered = c(androidx.room.a.a_2.e(parcel.readStrongBinder()), parcel.readString());
                parcel2.writeNoException();
                parcel2.writeInt(registered);
                return true;
            } else if (i == 2) {
                // Reads binder then int, matching proxy d. A reply is still written because the
                // proxy waits for it.
                d(androidx.room.a.a_2.e(parcel.readStrongBinder()), parcel.readInt());
                parcel2.writeNoException();
                return true;
            } else if (i != 3) {
                return super.onTransact(i, parcel, parcel2, i2);
            } else {
                // One-way: nothing is written to the reply, since the proxy passes a null reply
                // parcel.
                b(parcel.readInt(), parcel.createStringArray());
                return true;
            }
        }
    }
}
