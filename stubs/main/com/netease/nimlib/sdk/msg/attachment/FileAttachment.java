// Stand-in for the NetEase IM SDK (com.netease.nimlib), which no registry here serves: the local file a file message carries.
package com.netease.nimlib.sdk.msg.attachment;

import java.io.File;

public class FileAttachment implements MsgAttachment {
    private final String path;
    private final String displayName;
    private final long size;

    public FileAttachment(File file, String displayName) {
        this.path = file.getAbsolutePath();
        this.displayName = displayName != null ? displayName : file.getName();
        this.size = file.length();
    }

    public String getPath() {
        return path;
    }

    public String getDisplayName() {
        return displayName;
    }

    public long getSize() {
        return size;
    }
}
