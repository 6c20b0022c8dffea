// Stand-in for the NetEase IM SDK (com.netease.nimlib), which no registry here serves: the non-text part of a message (file, team notification).
package com.netease.nimlib.sdk.msg.attachment;

import java.io.Serializable;

public interface MsgAttachment extends Serializable {
}
