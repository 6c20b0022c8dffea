// Stand-in for the NetEase IM SDK (com.netease.nimlib), which no registry here serves: the current account's per-contact message-notify (mute) setting.
package com.netease.nimlib.sdk.friend;

import com.netease.nimlib.sdk.InvocationFuture;

public interface FriendService {
    InvocationFuture<Void> setMessageNotify(String account, boolean notify);

    /** False when the current account muted this contact. */
    boolean isNeedMessageNotify(String account);
}
