// Stand-in for the NetEase IM SDK (com.netease.nimlib), which no registry here serves: decides which team notification messages are dropped instead of stored.
package com.netease.nimlib.sdk.msg.model;

public interface IMMessageFilter {
    /** True drops the notification: it is neither stored nor shown in recent contacts. */
    boolean shouldIgnore(IMMessage message);
}
