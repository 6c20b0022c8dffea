// Stand-in for the NetEase IM SDK (com.netease.nimlib), which no registry here serves: a request result that is already known; setCallback reports it at once.
package com.netease.nimlib;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.ResponseCode;

final class DoneFuture<T> implements InvocationFuture<T> {
    private final int code;
    private final T value;

    DoneFuture(int code, T value) {
        this.code = code;
        this.value = value;
    }

    @Override
    public void setCallback(RequestCallback<T> callback) {
        if (callback == null) {
            return;
        }
        if (code == ResponseCode.RES_SUCCESS) {
            callback.onSuccess(value);
        } else {
            callback.onFailed(code);
        }
    }
}
