package v4;

/**
 * Connection settings of the HTTP client: timeouts in milliseconds and how many times a request
 * failing on the network is sent again.
 */
public class RequestConfig {
    static final int DEFAULT_TIMEOUT_MS = 10_000;

    private final int connectTimeout;
    private final int readTimeout;
    private final int retryCount;

    public RequestConfig(int connectTimeout, int readTimeout, int retryCount) {
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
        this.retryCount = retryCount;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    public int getRetryCount() {
        return retryCount;
    }
}
