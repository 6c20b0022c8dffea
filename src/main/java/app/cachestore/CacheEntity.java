package app.cachestore;

import v4.DownloadInfo;

/**
 * A cached response: its headers, its body and until when it may be used without asking the
 * server (wall-clock ms; 0 means it must be revalidated).
 */
public class CacheEntity {
    private DownloadInfo responseHeaders = new DownloadInfo();
    private byte[] data = new byte[0];
    private long localExpire;

    public DownloadInfo getResponseHeaders() {
        return responseHeaders;
    }

    public void setResponseHeaders(DownloadInfo responseHeaders) {
        this.responseHeaders = responseHeaders == null ? new DownloadInfo() : responseHeaders;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data == null ? new byte[0] : data;
    }

    public long getLocalExpire() {
        return localExpire;
    }

    public void setLocalExpire(long localExpire) {
        this.localExpire = localExpire;
    }
}
