/*
 * Holds the outcome that CacheDispatcher.execute builds: the request, the header set, the parsed
 * result, the elapsed time and any failure. Success is judged only by the failure field, and
 * toString prints the headers followed by the result.
 */
package app.request.cache;

import app.nettools.MultiValueMap;
import v4.DownloadInfo;

public class SimpleCacheResponse<T> implements CacheResponse<T> {

    private final boolean fromCache;
    private final DownloadInfo networkResponse;

    private final T result;
    private final long networkTimeMs;
    private Exception exception;
    private CacheRequest<T> request;

    /**
     * @param fromCache 为true时表示这个response来自于缓存。
     */
    public SimpleCacheResponse(CacheRequest<T> request,
                               boolean fromCache,
                               DownloadInfo networkResponse,
                               T result,
                               long networkTimeMs,
                               Exception exception) {
        this.request = request;
        this.fromCache = fromCache;
        this.networkResponse = networkResponse;
        this.result = result;
        this.networkTimeMs = networkTimeMs;
        this.exception = exception;
    }

    @Override
    public Exception getException() {
        return exception;
    }

    @Override
    public boolean isSuccess() {
        // True whenever no exception was recorded, even if the parsed result is null.
        return exception == null;
    }

    public DownloadInfo getNetworkResponse() {
        return networkResponse;
    }

    @Override
    public T get() {
        return result;
    }

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        // The header object is iterated as a multi-value map with one line per value, so a
        // repeated header prints once for each of its values.
        MultiValueMap<String, String> responseHeaders = getNetworkResponse();
        if (responseHeaders != null) {
            for (String headerName : responseHeaders.keySet()) {
                for (String headerValue : responseHeaders.getValues(headerName)) {
                    // A null header name prints the value alone.
                    if (headerName != null)
                        stringBuilder.append(headerName).append(": ");
                    stringBuilder.append(headerValue).append("\n");
                }
            }
        }
        T result = get();
        // The result text follows the headers; a null result adds nothing.
        if (result != null)
            stringBuilder.append(result.toString());
        return stringBuilder.toString();
    }
}
