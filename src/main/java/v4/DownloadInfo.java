package v4;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import app.nettools.HttpUtils;
import app.nettools.MultiValueMap;

/**
 * HTTP headers of a request or a response; names are matched without regard to case. A response
 * also carries its status code as the pseudo-header "ResponseCode".
 */
public class DownloadInfo implements MultiValueMap<String, String> {

    private static final String RESPONSE_CODE = "ResponseCode";

    /** Values by lower-case name; the name as first given is kept in {@link #names}. */
    private final Map<String, List<String>> values = new LinkedHashMap<>();
    private final Map<String, String> names = new LinkedHashMap<>();

    private static String norm(String name) {
        return name == null ? "" : name.toLowerCase(Locale.US);
    }

    @Override
    public Set<String> keySet() {
        return Collections.unmodifiableSet(new java.util.LinkedHashSet<>(names.values()));
    }

    @Override
    public List<String> getValues(String name) {
        List<String> list = values.get(norm(name));
        return list == null ? new ArrayList<>() : new ArrayList<>(list);
    }

    /** The first value of {@code name}, or null. */
    public String getFirst(String name) {
        List<String> list = values.get(norm(name));
        return list == null || list.isEmpty() ? null : list.get(0);
    }

    /** Adds a value to those of {@code name}. */
    public void add(String name, String value) {
        if (name == null) {
            return;
        }
        String key = norm(name);
        if (!names.containsKey(key)) {
            names.put(key, name);
        }
        List<String> list = values.get(key);
        if (list == null) {
            list = new ArrayList<>();
            values.put(key, list);
        }
        list.add(value);
    }

    /** Makes {@code value} the only value of {@code name}. */
    public void set(String name, String value) {
        remove(name);
        add(name, value);
    }

    /** Sets every header of {@code other} here, replacing the values of the same names. */
    public void setAll(DownloadInfo other) {
        if (other == null || other == this) {
            return;
        }
        for (Map.Entry<String, List<String>> entry : other.values.entrySet()) {
            String name = other.names.get(entry.getKey());
            remove(name);
            for (String value : entry.getValue()) {
                add(name, value);
            }
        }
    }

    public void remove(String name) {
        String key = norm(name);
        values.remove(key);
        names.remove(key);
    }

    /** The response's status code, 0 when unknown. */
    public int getResponseCode() {
        String code = getFirst(RESPONSE_CODE);
        if (TextUtils.isEmpty(code)) {
            return 0;
        }
        try {
            return Integer.parseInt(code.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public String getETag() {
        return getFirst("ETag");
    }

    /** Last-Modified in wall-clock ms, 0 when absent. */
    public long getLastModified() {
        return HttpUtils.parseDate(getFirst("Last-Modified"));
    }

    public String getContentType() {
        return getFirst("Content-Type");
    }

    public String getCacheControl() {
        return getFirst("Cache-Control");
    }

    /** Content-Length, -1 when absent. */
    public long getContentLength() {
        String length = getFirst("Content-Length");
        if (TextUtils.isEmpty(length)) {
            return -1;
        }
        try {
            return Long.parseLong(length.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    @Override
    public String toString() {
        return "DownloadInfo" + values;
    }
}
