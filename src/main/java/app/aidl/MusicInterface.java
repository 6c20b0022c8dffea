/*
 * Binder plumbing for a remote playback-control interface with five calls: set volume, stop, query
 * playing, and register or unregister a CallbackInterface. A client converts the service's IBinder
 * with MusicStub.asInterface, getting the MusicStub implementation itself in the same process and
 * a MusicProxy otherwise. Each proxy method writes the interface token and its arguments into a
 * Parcel, sends a fixed transaction code, then reads back an exception marker and any result.
 * MusicStub.onTransact reads the same data in the same order and calls the real method. The codes
 * are setVolume 1, stop 2, registerCallback 3, unregisterCallback 4 and isPlaying 5, and proxy and
 * stub must agree on them.
 */
package app.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 对应 AIDL 中的 interface IMusic {}
 * 继承自 IInterface，是可跨进程访问的接口
 */
public interface MusicInterface extends IInterface {

    /**
     * 对应 AIDL 接口中定义的方法签名
     */
    boolean isPlaying() throws RemoteException;
    void registerCallback(CallbackInterface callback) throws RemoteException;
    void setVolume(int value) throws RemoteException;
    void stop() throws RemoteException;
    void unregisterCallback(CallbackInterface callback) throws RemoteException;

    /**
     * 对服务端提供的真实 Binder 对象（本地或远程）
     */
    abstract class MusicStub extends Binder implements MusicInterface {

        // 将描述符与当前对象绑定
        public MusicStub() {
            // Lets queryLocalInterface return this object for in-process callers, which skips
            // parceling entirely.
            this.attachInterface(this, "com.jaltalin.linkus.aidl.IMusic");
        }

        /**
         * 将 IBinder 转换为 MusicInterface：
         * 如果是本地进程调用 → 返回本地对象；
         * 如果是跨进程调用 → 返回代理对象（MusicProxy）
         */
        public static MusicInterface asInterface(IBinder obj) {
            if (obj == null) return null;
            IInterface iface = obj.queryLocalInterface("com.jaltalin.linkus.aidl.IMusic");
            if (iface != null && iface instanceof MusicInterface) {
                return (MusicInterface) iface; // 同进程直接调用
            }
            // Each call allocates a fresh proxy around the same binder.
            return new MusicProxy(obj);       // 跨进程时返回代理
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        // onTransact 是跨进程调用的核心分发逻辑
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            // 用户事务码范围内先校验接口令牌
            if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
                // INTERFACE_TRANSACTION lies outside this range, so the descriptor query is
                // answered without a token check. Every numbered call must carry the token, or
                // enforceInterface throws.
                data.enforceInterface("com.jaltalin.linkus.aidl.IMusic");
            }
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    // 标识接口，一般写入接口描述符即可
                    reply.writeString("com.jaltalin.linkus.aidl.IMusic");
                    return true;
                }
                case 1: { // 对应 setVolume → 调用 this.setVolume
                    int _arg0 = data.readInt(); // 读取参数
                    setVolume(_arg0);
                    reply.writeNoException(); // 表示无异常
                    return true;
                }
                case 2: { // 对应 stop → 调用 this.stop
                    this.stop();
                    reply.writeNoException();
                    return true;
                }
                case 3: { // 对应 registerCallback
                    // Across processes this wraps the incoming binder in a new CallbackProxy each
                    // time, so registerCallback and unregisterCallback receive different objects
                    // for one client callback and only their asBinder() values can match. A null
                    // binder yields a null callback.
                    CallbackInterface _arg0 = CallbackInterface.CallbackStub.asInterface(
                            data.readStrongBinder() // 从包中读取 Binder 对象
                    );
                    registerCallback(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case 4: { // 对应 unregisterCallback
                    CallbackInterface _arg0 = CallbackInterface.CallbackStub.asInterface(
                            data.readStrongBinder()
                    );
                    unregisterCallback(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case 5: { // 对应 isPlaying
                    // The exception marker is written before the value, which matches the proxy
                    // calling readException before readInt.
                    boolean _result = isPlaying();
                    reply.writeNoException();
                    // boolean 用 1/0 表示
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
            }
            // 对于未知的 code，交给父类默认处理
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * MusicProxy 是运行在客户端进程的代理对象。
         * 调用它的方法 → 实际通过 Binder 传到服务端进程执行。
         */
        private static class MusicProxy implements MusicInterface {
            /**
             * Binder of the service side; every proxy method sends its transaction through it.
             */
            private IBinder remote;

            MusicProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public void registerCallback(CallbackInterface callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.jaltalin.linkus.aidl.IMusic"); // 写接口令牌
                    // writeStrongInterface writes the callback's binder, or a null binder when
                    // callback is null, and the stub turns it back into a CallbackInterface for
                    // code 3.
                    _data.writeStrongInterface(callback); // 写入回调对象
                    this.remote.transact(3, _data, _reply, 0); // 调用远端 onTransact
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public boolean isPlaying() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken("com.jaltalin.linkus.aidl.IMusic");
                    // Flag 0 makes a blocking two-way call. The reply holds the exception marker
                    // followed by the result as an int, and any nonzero value reads as true: 1
                    // gives true and 0 gives false.
                    this.remote.transact(5, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt() != 0; // 读取返回值
                } finally {
                    // Recycling in finally returns both parcels even when transact or
                    // readException throws; _result is returned only after the try completed.
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void setVolume(int value) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.jaltalin.linkus.aidl.IMusic");
                    // The int follows the token, in the order the stub reads it with readInt for
                    // code 1.
                    _data.writeInt(value);
                    this.remote.transact(1, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void stop() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.jaltalin.linkus.aidl.IMusic");
                    this.remote.transact(2, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void unregisterCallback(CallbackInterface callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.jaltalin.linkus.aidl.IMusic");
                    _data.writeStrongInterface(callback);
                    this.remote.transact(4, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
//  调用流程：
//
//  客户端调用 MusicProxy.stop()
//
//      ->  通过 Binder 传递至服务端进程
//
//        ->  服务端 MusicStub.onTransact() 判断 code == 2 【表示 stop() 方法】
//              ->  执行 stop() 方法
//               ->  写回结果 reply.writeNoException()
