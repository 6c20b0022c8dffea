/*
 * Binder plumbing for a one-method callback: an object extends CallbackStub and implements
 * onFinished, and asInterface turns a received IBinder into something callable. In the same
 * process asInterface returns the stub itself, so onFinished runs directly. Across processes it
 * wraps the binder in a CallbackProxy, whose onFinished sends transaction code 1, and
 * CallbackStub.onTransact maps that code back to the real onFinished. Both sides must use the same
 * descriptor string and the same code for the call to arrive.
 */
package app.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 对应 AIDL 中的 interface ICallback {}
 * 继承自 IInterface，表示一个可远程调用的 Binder 接口
 */
public interface CallbackInterface extends IInterface {

    /**
     * 服务端或客户端通过 Binder 调用此方法即可触发回调
     */
    void onFinished() throws RemoteException;

    /**
     * Binder 实现基类，用于接收远程调用
     */
    abstract class CallbackStub extends Binder implements CallbackInterface {

        /**
         * Registering this object under the descriptor is what lets queryLocalInterface in
         * asInterface find it when the binder never left the process.
         */
        public CallbackStub() {
            // 关联接口的描述符
            this.attachInterface(this, "com.jaltalin.linkus.aidl.ICallback");
        }

        /**
         * 将 IBinder 转换为当前接口对象
         * 本地进程时返回本地实现，否则返回代理
         */
        public static CallbackInterface asInterface(IBinder obj) {
            if (obj == null) return null;
            IInterface iface = obj.queryLocalInterface("com.jaltalin.linkus.aidl.ICallback");
            if (iface != null && iface instanceof CallbackInterface) {
                return (CallbackInterface) iface; // 同进程直接调用
            }
            // A new proxy is built on every call, so two conversions of the same remote binder
            // give distinct objects.
            return new CallbackProxy(obj);       // 跨进程调用
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            // 用户事务码范围内先校验接口令牌
            if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
                // enforceInterface throws if the caller wrote a different interface token, so a
                // transaction meant for another interface is rejected here.
                data.enforceInterface("com.jaltalin.linkus.aidl.ICallback");
            }
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString("com.jaltalin.linkus.aidl.ICallback");
                    return true;
                }
                case 1: { // 对应 onFinished 方法
                    this.onFinished();          // 调用实际实现
                    reply.writeNoException();   // 无返回值，直接写入空异常标志位
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * 代理对象：用于跨进程发起远程调用
         */
        private static class CallbackProxy implements CallbackInterface {
            private IBinder remote;

            CallbackProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote; // 返回远端 Binder
            }

            @Override
            public void onFinished() throws RemoteException {
                // 远程方法调用流程
                Parcel data = Parcel.obtain();  // 发送参数
                Parcel reply = Parcel.obtain(); // 接收返回
                // Flag 0 makes this a blocking two-way call, and readException rethrows any
                // exception the stub side reported. The finally block returns both parcels to the
                // pool even when transact throws.
                try {
                    // 写入接口令牌
                    data.writeInterfaceToken("com.jaltalin.linkus.aidl.ICallback");
                    // 发起事务调用（code=1）
                    remote.transact(1, data, reply, 0);
                    // 检查是否有异常
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
