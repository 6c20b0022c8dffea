package v4;

import java.io.Closeable;
import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * What a request got from the network: the response headers and body stream, or the exception
 * that stopped it. Closing it ends the connection.
 */
public class NetworkResult implements Closeable {
    private final HttpURLConnection connection;
    private final DownloadInfo responseHeaders;
    private final InputStream inputStream;
    private final Exception exception;

    public NetworkResult(HttpURLConnection connection, DownloadInfo responseHeaders, InputStream inputStream,
                         Exception exception) {
        this.connection = connection;
        this.responseHeaders = responseHeaders == null ? new DownloadInfo() : responseHeaders;
        this.inputStream = inputStream;
        this.exception = exception;
    }

    public DownloadInfo getResponseHeaders() {
        return responseHeaders;
    }

    /** The body, or null (no body, or a failure). */
    public InputStream getInputStream() {
        return inputStream;
    }

    public Exception getException() {
        return exception;
    }

    @Override
    public void close() {
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (Exception ignored) {
                // The connection is dropped below anyway.
            }
        }
        if (connection != null) {
            connection.disconnect();
        }
    }
}
