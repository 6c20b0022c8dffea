package event;

/**
 * Progress of downloading a message file. Event type: 0 finished, 1 progress, 2 failed (with the
 * error text and the HTTP code, or -1).
 */
public class MsgFileDownloadEvent {
    private static final int TYPE_FAILED = 2;

    private final String fileId;
    private final int eventType;
    /** Percent downloaded. */
    private final int progress;
    private final long currentBytes;
    private final long contentLength;
    /** HTTP code of a failed download, -1 when there was no response. */
    private final int errorCode;
    private final String errorMessage;

    /** Progress or end of a download. */
    public MsgFileDownloadEvent(String fileId, int progress, long currentBytes, long contentLength, int eventType) {
        this.fileId = fileId;
        this.progress = progress;
        this.currentBytes = currentBytes;
        this.contentLength = contentLength;
        this.eventType = eventType;
        this.errorCode = 0;
        this.errorMessage = null;
    }

    /** A failed download. */
    public MsgFileDownloadEvent(String fileId, int errorCode, String errorMessage) {
        this.fileId = fileId;
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.eventType = TYPE_FAILED;
        this.progress = 0;
        this.currentBytes = 0;
        this.contentLength = 0;
    }

    public String getFileId() {
        return fileId;
    }

    public int getEventType() {
        return eventType;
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

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
