package app.nettools;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import v4.DownloadInfo;

/**
 * HTTP header helpers of the HTTP client.
 */
public final class HttpUtils {

    private static final String HTTP_DATE = "EEE, dd MMM yyyy HH:mm:ss 'GMT'";

    private HttpUtils() {
    }

    /** An HTTP date (RFC 1123, GMT). */
    public static String formatDate(long millis) {
        SimpleDateFormat format = new SimpleDateFormat(HTTP_DATE, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(new Date(millis));
    }

    /** Milliseconds of an HTTP date, 0 when it cannot be read. */
    public static long parseDate(String date) {
        if (TextUtils.isEmpty(date)) {
            return 0;
        }
        SimpleDateFormat format = new SimpleDateFormat(HTTP_DATE, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        try {
            Date parsed = format.parse(date);
            return parsed == null ? 0 : parsed.getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    /**
     * A parameter of a header value, e.g. "charset" of "text/html; charset=utf-8"; {@code def}
     * when the value has none.
     */
    public static String parseHeadValue(String content, String key, String def) {
        if (TextUtils.isEmpty(content) || TextUtils.isEmpty(key)) {
            return def;
        }
        for (String part : content.split("[;,]")) {
            String p = part.trim();
            int eq = p.indexOf('=');
            if (eq > 0 && p.substring(0, eq).trim().equalsIgnoreCase(key)) {
                String value = p.substring(eq + 1).trim();
                if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
                    value = value.substring(1, value.length() - 1);
                }
                return value;
            }
        }
        return def;
    }

    /**
     * Until when (wall-clock ms) the response may be used without asking the server: from
     * Cache-Control max-age, else Expires; 0 when it must be revalidated (no-cache, no-store, or
     * neither header).
     */
    public static long getLocalExpires(DownloadInfo headers) {
        if (headers == null) {
            return 0;
        }
        long now = System.currentTimeMillis();
        String cacheControl = headers.getCacheControl();
        if (!TextUtils.isEmpty(cacheControl)) {
            for (String token : cacheControl.split(",")) {
                String t = token.trim().toLowerCase(Locale.US);
                if (t.equals("no-cache") || t.equals("no-store")) {
                    return 0;
                }
                if (t.startsWith("max-age=")) {
                    try {
                        long seconds = Long.parseLong(t.substring(8).trim());
                        return seconds > 0 ? now + seconds * 1000 : 0;
                    } catch (NumberFormatException ignored) {
                        // An unreadable max-age counts as none.
                    }
                }
            }
        }
        long expires = parseDate(headers.getFirst("Expires"));
        long date = parseDate(headers.getFirst("Date"));
        if (expires > 0) {
            // Expires is relative to the server's Date, so the client's clock skew does not count.
            long serverNow = date > 0 ? date : now;
            long left = expires - serverNow;
            return left > 0 ? now + left : 0;
        }
        return 0;
    }
}
