// Stand-in for the NetEase IM SDK (com.netease.nimlib), which no registry here serves: SDK entry; init logs the given account into the process-wide in-memory IM store, and getService returns its in-memory services.
package com.netease.nimlib.sdk;

import android.content.Context;

import com.netease.nimlib.ImStore;
import com.netease.nimlib.sdk.auth.LoginInfo;

public final class NIMClient {

    private NIMClient() {
    }

    /** Sets the SDK up; a non-null loginInfo logs that account in. Then tells the init observers. */
    public static void initDelay(Context context, LoginInfo loginInfo, SDKOptions options) {
        ImStore.init(loginInfo == null ? null : loginInfo.getAccount());
    }

    /** The in-memory implementation of a service interface (MsgService, TeamService, ...). */
    public static <T> T getService(Class<T> clazz) {
        return ImStore.getService(clazz);
    }

    /** Turns message notifications on or off. */
    public static void toggleNotification(boolean on) {
        ImStore.setNotificationOn(on);
    }
}
