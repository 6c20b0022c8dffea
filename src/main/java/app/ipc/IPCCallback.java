package app.ipc;

import android.os.IInterface;

/**
 * The callback binder passed along with an IPCInvoker call (descriptor
 * "com.vivo.vms.IPCCallback" on the remote side); IPCInvoker writes its binder into the
 * transaction.
 */
public interface IPCCallback extends IInterface {
}
