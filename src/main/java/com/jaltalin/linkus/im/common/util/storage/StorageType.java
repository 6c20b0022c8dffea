package com.jaltalin.linkus.im.common.util.storage;

/**
 * The kinds of IM files, each in its own folder under the IM root folder (see StorageUtil).
 */
public enum StorageType {
    /** Log files. */
    TYPE_LOG("log/"),
    /** Temporary files, e.g. a picture being taken before it is sent. */
    TYPE_TEMP("temp/");

    private final String storageDirectoryName;

    StorageType(String storageDirectoryName) {
        this.storageDirectoryName = storageDirectoryName;
    }

    /** The folder name, ending in "/". */
    public String getStoragePath() {
        return storageDirectoryName;
    }
}
