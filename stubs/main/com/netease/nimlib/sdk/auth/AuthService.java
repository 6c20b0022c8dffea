// Stand-in for the NetEase IM SDK (com.netease.nimlib), which no registry here serves: login/logout of the current account in the in-memory IM store.
package com.netease.nimlib.sdk.auth;

import com.netease.nimlib.sdk.InvocationFuture;

public interface AuthService {
    /** Makes info's account the current one; fails with RES_EPARAM for an empty account. */
    InvocationFuture<LoginInfo> login(LoginInfo info);

    void logout();
}
