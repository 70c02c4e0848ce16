package androidx.room;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder contract with one call, a, sent as transaction code 1. The proxy sends it one-way, so the
 * caller never waits for the receiver.
 */
public interface a extends IInterface {
    /**
     * The descriptor is built at runtime by replacing '$' with '.'. The proxy writes this exact
     * string and the stub checks it, so both sides must use the same value.
     */
    public static final String a_4 = "androidx$room$IMultiInstanceInvalidationCallback".replace('$', '.');

    void a(String[] strArr) throws RemoteException;

    public static abstract class a_2 extends Binder implements a {

        public static class a_3 implements a {
            public IBinder c;

            public a_3(IBinder iBinder) {
                this.c = iBinder;
            }

            @Override
            public IBinder asBinder() {
                return this.c;
            }

            @Override
            public void a(String[] strArr) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(a.a_4);
                    obtain.writeStringArray(strArr);
                    // one-way call, no reply parcel
                    this.c.transact(1, obtain, null, 1);
                } finally {
                    obtain.recycle();
                }
            }
        }

        public a_2() {
            attachInterface(this, a.a_4);
        }

        /**
         * Returns the local object when the binder lives in this process, which skips parceling.
         * Otherwise it wraps the binder in a proxy. Null in gives null out.
         */
        public static a e(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface(a.a_4);
            if (queryLocalInterface != null && (queryLocalInterface instanceof a)) {
                return (a) queryLocalInterface;
            }
            return new a_3(iBinder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
            String str = a.a_4;
            // Only user transaction codes from 1 through 16777215 carry the interface token.
            // System codes skip this check.
            if (i >= 1 && i <= 16777215) {
                parcel.enforceInterface(str);
            }
            // interface descriptor query
            if (i == 1598968902) {
                parcel2.writeString(str);
                return true;
            } else if (i != 1) {
                return super.onTransact(i, parcel, parcel2, i2);
            } else {
                a(parcel.createStringArray());
                return true;
            }
        }
    }
}
