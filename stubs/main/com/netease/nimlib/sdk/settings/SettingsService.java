// Stand-in for the NetEase IM SDK (com.netease.nimlib), which no registry here serves: whether pushes still go to the phone while the account is online elsewhere.
package com.netease.nimlib.sdk.settings;

import com.netease.nimlib.sdk.InvocationFuture;

public interface SettingsService {
    boolean isMultiportPushOpen();

    InvocationFuture<Void> updateMultiportPushConfig(boolean open);
}
