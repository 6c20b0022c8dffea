package v4;

import android.net.Uri;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An HTTP request: URL, method, headers and parameters (a GET sends them in the query, a POST as a
 * form body). {@code T} is the concrete request type, returned by the builder methods.
 */
public abstract class DownloadTask<T extends DownloadTask> {

    private final String url;
    private final RequestMethod method;
    private final DownloadInfo headers = new DownloadInfo();
    private final Map<String, String> params = new LinkedHashMap<>();
    private volatile boolean canceled;

    public DownloadTask(String url, RequestMethod method) {
        this.url = url;
        this.method = method == null ? RequestMethod.GET : method;
    }

    /** The URL to call: for a GET with parameters, the URL with them in its query. */
    public String getUrl() {
        if (method != RequestMethod.GET || params.isEmpty() || url == null) {
            return url;
        }
        Uri.Builder builder = Uri.parse(url).buildUpon();
        for (Map.Entry<String, String> param : params.entrySet()) {
            builder.appendQueryParameter(param.getKey(), param.getValue());
        }
        return builder.build().toString();
    }

    public RequestMethod getRequestMethod() {
        return method;
    }

    /** The request's headers, changed in place. */
    public DownloadInfo getHeaders() {
        return headers;
    }

    @SuppressWarnings("unchecked")
    public T addParam(String key, String value) {
        params.put(key, value == null ? "" : value);
        return (T) this;
    }

    /** The form body of a POST: its parameters, URL-encoded. */
    public String getFormBody() {
        Uri.Builder builder = new Uri.Builder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            builder.appendQueryParameter(param.getKey(), param.getValue());
        }
        String query = builder.build().getEncodedQuery();
        return query == null ? "" : query;
    }

    /** Stops the request: a download in progress ends at its next read. */
    public void cancel() {
        canceled = true;
    }

    public boolean isCanceled() {
        return canceled;
    }
}
