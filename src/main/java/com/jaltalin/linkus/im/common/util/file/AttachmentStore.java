package com.jaltalin.linkus.im.common.util.file;

import android.text.TextUtils;

import java.io.File;

/**
 * Files the IM kit keeps for messages (taken photos, scaled copies).
 */
public final class AttachmentStore {

    private AttachmentStore() {
    }

    /**
     * Deletes the file at path. True when it is gone afterwards (also when there was none); a
     * folder is not deleted.
     */
    public static boolean delete(String path) {
        if (TextUtils.isEmpty(path)) {
            return true;
        }
        File file = new File(path);
        if (!file.exists()) {
            return true;
        }
        return file.isFile() && file.delete();
    }
}
