/*
 * Sends one request over HttpURLConnection and wraps the status, response headers and open body
 * stream in a NetworkResult that the caller must close. execute sends again while the attempt
 * failed with an IOException, up to the configured retry count, and stops early once the request
 * is canceled. Any exception is returned inside the result, never thrown.
 */
package v4;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

/**
 * Sends a request over HttpURLConnection. An HTTP error status is not an exception: its headers
 * and body (the error body) are returned as for any other status; a network failure is retried.
 */
public class HttpExecutor {
    /**
     * Gives the timeouts set on each connection and the retry count that bounds the loop in
     * execute.
     */
    private final RequestConfig config;

    public HttpExecutor(RequestConfig config) {
        this.config = config;
    }

    /** Sends the request, again up to the configured retry count while the network fails. */
    public NetworkResult execute(DownloadTask<?> request) {
        NetworkResult result = executeOnce(request);
        // Only IOException results are sent again; a RuntimeException ends at once. With a retry
        // count of 2 and a network that keeps failing, there are three attempts and the third
        // result is returned.
        for (int i = 0; i < config.getRetryCount() && result.getException() instanceof IOException
                && !request.isCanceled(); i++) {
            // The failed result is closed before it is replaced, so its connection, if one was
            // opened, is disconnected.
            result.close();
            result = executeOnce(request);
        }
        return result;
    }

    private NetworkResult executeOnce(DownloadTask<?> request) {
        // Stays null if the URL cannot be parsed or opened, and the result then has no connection
        // to disconnect.
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
            connection.setConnectTimeout(config.getConnectTimeout());
            connection.setReadTimeout(config.getReadTimeout());
            connection.setInstanceFollowRedirects(true);
            connection.setUseCaches(false);
            connection.setRequestMethod(request.getRequestMethod().name());
            DownloadInfo headers = request.getHeaders();
            // addRequestProperty is used so each value of a header with several values is sent.
            for (String name : headers.keySet()) {
                for (String value : headers.getValues(name)) {
                    connection.addRequestProperty(name, value);
                }
            }
            if (request.getRequestMethod() == RequestMethod.POST) {
                byte[] body = request.getFormBody().getBytes(StandardCharsets.UTF_8);
                connection.setDoOutput(true);
                // A Content-Type the caller set is kept; the form type is only a default.
                if (headers.getFirst("Content-Type") == null) {
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
                }
                // The body length is known, so it is sent as Content-Length; this has to come
                // before getOutputStream.
                connection.setFixedLengthStreamingMode(body.length);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body);
                }
            }
            // An error status is returned as a number here, not thrown.
            int code = connection.getResponseCode();
            DownloadInfo responseHeaders = new DownloadInfo();
            for (Map.Entry<String, List<String>> entry : connection.getHeaderFields().entrySet()) {
                // HttpURLConnection puts the status line under a null name; it is skipped, and the
                // code is stored as ResponseCode below.
                if (entry.getKey() == null) {
                    continue;
                }
                for (String value : entry.getValue()) {
                    responseHeaders.add(entry.getKey(), value);
                }
            }
            // set replaces any header of that name sent by the server, so
            // DownloadInfo.getResponseCode reads this value.
            responseHeaders.set("ResponseCode", String.valueOf(code));
            InputStream body = null;
            if (code != HttpURLConnection.HTTP_NOT_MODIFIED && code != HttpURLConnection.HTTP_NO_CONTENT
                    && !"HEAD".equals(connection.getRequestMethod())) {
                // For a status of 400 or more getInputStream throws, so the error body is read
                // instead; it may be null.
                body = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            }
            return new NetworkResult(connection, responseHeaders, body, null);
        } catch (IOException | RuntimeException e) {
            // The connection, if opened, is still handed over so that closing the result
            // disconnects it.
            return new NetworkResult(connection, null, null, e);
        }
    }
}
