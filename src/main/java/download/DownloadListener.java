package download;

import v4.DownloadInfo;

/**
 * Events of a file download, delivered on the main thread; {@code id} is the number the download
 * was added with.
 */
public interface DownloadListener {
    /**
     * The server answered. {@code fileExist}: part of the file was there already and the download
     * resumes after its {@code totalLength} bytes; {@code maxLength} is the whole file's size
     * (0 when unknown).
     */
    void onStart(int id, boolean fileExist, long totalLength, DownloadInfo downloadInfo, long maxLength);

    /** {@code progress} in percent (0 when the size is unknown). */
    void onProgress(int id, int progress, long downloadedLength, long totalLength);

    /** The file is complete at {@code path}. */
    void onFinish(int id, String path);

    void onCancel(int id);

    void onError(int id, Exception e);
}
