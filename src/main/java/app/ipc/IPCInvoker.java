/*
 * Declares a Binder interface with one method, invoke, which takes a Bundle and a callback and
 * returns a Bundle. Stub resolves a binder to a same-process implementation or to a Proxy, which
 * writes the descriptor token, a flagged Bundle and the callback binder into a Parcel, transacts
 * code 1, then reads the reply in the matching layout.
 */
package app.ipc;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IPCInvoker extends IInterface {
    Bundle invoke(Bundle args, IPCCallback callback) throws RemoteException;

    abstract class Stub extends Binder implements IPCInvoker {
        private static final String DESCRIPTOR = "com.vivo.vms.IPCInvoke";
        static final int TRANSACTION_invoke = 1;

        public static IPCInvoker asInterface(IBinder binder) {
            if (binder == null) return null;
            // A local object registered under the descriptor is returned directly, so no parceling
            // happens in-process.
            IInterface iface = binder.queryLocalInterface(DESCRIPTOR);
            if (iface != null && iface instanceof IPCInvoker) {
                return (IPCInvoker) iface;
            }
            return new Proxy(binder);
        }

        public static IPCInvoker getDefaultImpl() {
            return Proxy.defaultImpl;
        }

        private static class Proxy implements IPCInvoker {
            private IBinder remote;
            public static IPCInvoker defaultImpl;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public Bundle invoke(Bundle args, IPCCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // A leading 1 or 0 tells whether a Bundle follows, letting null pass through;
                    // the reply is read with the same flag.
                    if (args != null) {
                        data.writeInt(1);
                        args.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    boolean hasReply = remote.transact(TRANSACTION_invoke, data, reply, 0);
                    // When transact returns false and a default implementation is set, the call
                    // goes to it instead of reading the reply.
                    if (!hasReply && getDefaultImpl() != null) {
                        return getDefaultImpl().invoke(args, callback);
                    }
                    // Rethrows any exception the remote side wrote, before the result is read.
                    reply.readException();
                    return reply.readInt() != 0 ? Bundle.CREATOR.createFromParcel(reply) : null;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
