package com.jaltalin.linkus.message.vo;

import androidx.annotation.NonNull;

import java.io.Serializable;
import java.util.Objects;

/**
 * Download state of one message file, kept by FileDownloader under the file id.
 * <p>
 * States: 0 not downloaded, 1 downloading, 2 downloaded, 3 expired on the server, 4 lost (the file
 * has no id). Progress, current bytes and content length are only meaningful while downloading.
 * Two states are equal when all their values are, so a list diff sees every progress step.
 */
public class FileDownloadState implements Serializable {
    private final String fileId;
    private final int state;
    private final int progress;
    private final long currentBytes;
    private final long contentLength;

    public FileDownloadState(String fileId, int state) {
        this.fileId = fileId;
        this.state = state;
        this.progress = state == 2 ? 100 : 0;
        this.currentBytes = 0L;
        this.contentLength = 0L;
    }

    /**
     * A downloading state (1) at the given whole percent, with bytes read so far of the total.
     */
    public FileDownloadState(String fileId, int progress, long currentBytes, long contentLength) {
        this.fileId = fileId;
        this.state = 1;
        this.progress = progress;
        this.currentBytes = currentBytes;
        this.contentLength = contentLength;
    }

    public int getState() {
        return state;
    }

    public int getProgress() {
        return progress;
    }

    public long getCurrentBytes() {
        return currentBytes;
    }

    public long getContentLength() {
        return contentLength;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof FileDownloadState)) {
            return false;
        }
        FileDownloadState that = (FileDownloadState) o;
        return state == that.state
                && progress == that.progress
                && currentBytes == that.currentBytes
                && contentLength == that.contentLength
                && Objects.equals(fileId, that.fileId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(fileId, state, progress, currentBytes, contentLength);
    }

    @NonNull
    @Override
    public String toString() {
        return "FileDownloadState{" +
                "fileId='" + fileId + '\'' +
                ", state=" + state +
                ", progress=" + progress +
                ", currentBytes=" + currentBytes +
                ", contentLength=" + contentLength +
                '}';
    }
}
