// Stand-in for the NetEase IM SDK (com.netease.nimlib), which no registry here serves: options given to NIMClient.initDelay.
package com.netease.nimlib.sdk;

public class SDKOptions {
    public String appKey;
}
