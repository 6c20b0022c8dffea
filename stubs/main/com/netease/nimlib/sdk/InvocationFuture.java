// Stand-in for the NetEase IM SDK (com.netease.nimlib), which no registry here serves: the pending result of a request; the in-memory SDK has already finished it, so setCallback reports at once.
package com.netease.nimlib.sdk;

public interface InvocationFuture<T> {
    void setCallback(RequestCallback<T> callback);
}
