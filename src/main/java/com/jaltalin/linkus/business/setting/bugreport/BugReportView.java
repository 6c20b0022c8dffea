package com.jaltalin.linkus.business.setting.bugreport;

/**
 * The screen a bug report is sent from: told how the upload goes. The calls come on the main
 * thread, except onUploadProgress, which may come from the upload's thread.
 */
public interface BugReportView {

    /** Progress of the upload, such as "42%". */
    void onUploadProgress(String progress);

    void onUploadFailed(String error, int errorCode);

    void onUploadSuccess();
}
