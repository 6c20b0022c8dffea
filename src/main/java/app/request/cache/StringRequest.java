/*
 * A request whose result is the response body decoded as text, using the charset named in the
 * Content-Type header.
 */
package app.request.cache;

import app.nettools.HttpUtils;
import app.nettools.StreamUtils;
import v4.DownloadInfo;
import v4.RequestMethod;

public class StringRequest extends CacheRequest<String> {

    public StringRequest(String url) {
        this(url, RequestMethod.GET);
    }

    public StringRequest(String url, RequestMethod requestMethod) {
        super(url, requestMethod);
    }

    public static String decodeResponse(DownloadInfo httpHeaders, byte[] responseBody) {
        // A null or empty body returns an empty string without the headers being read.
        if (responseBody == null || responseBody.length == 0)
            return "";

        // The charset parameter is taken from Content-Type, with an empty default when it is
        // missing.
        String charset = HttpUtils.parseHeadValue(httpHeaders.getContentType(), "charset", "");
        return StreamUtils.decode(responseBody, charset);
    }

    @Override
    public String parseNetworkResponse(DownloadInfo httpHeaders, byte[] responseBody) throws Exception {
        return decodeResponse(httpHeaders, responseBody);
    }
}
