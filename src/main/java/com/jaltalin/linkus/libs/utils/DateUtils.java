package com.jaltalin.linkus.libs.utils;

import android.content.Context;
import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;

import cloud.aioc.defaultdialer.R;

/**
 * Date, time and duration texts for lists and details.
 * <p>
 * Epoch values passed as long may be seconds or milliseconds: values below 10^11 (which as
 * milliseconds would be before March 1973) are read as seconds. Durations are in seconds.
 * Formatters follow the default locale and time zone; {@link #refresh()} makes them pick up a
 * new time zone.
 */
public class DateUtils {
    /** Pattern of stored date-time texts, e.g. "2024-05-01 13:45:07". */
    public static final String PATTERN_DATE_TIME = "yyyy-MM-dd HH:mm:ss";

    private static final long SECONDS_LIMIT = 100_000_000_000L;
    private static final AtomicInteger GENERATION = new AtomicInteger();
    private static final ThreadLocal<Map<String, SimpleDateFormat>> FORMATS = ThreadLocal.withInitial(HashMap::new);
    private static final ThreadLocal<int[]> FORMATS_GENERATION = ThreadLocal.withInitial(() -> new int[]{-1});

    private DateUtils() {
    }

    /**
     * Drops the cached formatters and re-reads the system time zone, e.g. after
     * ACTION_TIMEZONE_CHANGED.
     */
    public static void refresh() {
        TimeZone.setDefault(null);
        GENERATION.incrementAndGet();
    }

    // ---- dates ----

    /**
     * Relative date for lists: the time of day for today, "Yesterday", "MM-dd" within this year,
     * otherwise "yyyy-MM-dd". Null gives "".
     */
    public static String formatDate(Context context, Date date) {
        if (date == null) {
            return "";
        }
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTime(date);
        if (isSameDay(now, then)) {
            return format(timePattern(context), date);
        }
        Calendar yesterday = (Calendar) now.clone();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        if (isSameDay(yesterday, then)) {
            return context != null ? context.getString(R.string.utils_date_yesterday) : format("yyyy-MM-dd", date);
        }
        if (now.get(Calendar.YEAR) == then.get(Calendar.YEAR)) {
            return format("MM-dd", date);
        }
        return format("yyyy-MM-dd", date);
    }

    /**
     * "yyyy-MM-dd HH:mm:ss" for an epoch time, e.g. for a call report.
     */
    public static String formatDate(long time) {
        return format(PATTERN_DATE_TIME, new Date(toMillis(time)));
    }

    /**
     * The relative list date of {@link #formatDate(Context, Date)} for an epoch time.
     */
    public static String formatTimestamp(long time) {
        return formatDate(SpUtils.appContext(), new Date(toMillis(time)));
    }

    /**
     * "yyyy-MM-dd HH:mm:ss" ({@link #PATTERN_DATE_TIME}) for an epoch time; parseDate reads it
     * back.
     */
    public static String formatDateTime(long time) {
        return format(PATTERN_DATE_TIME, new Date(toMillis(time)));
    }

    /**
     * Full date and time for details: "yyyy-MM-dd HH:mm", or "yyyy-MM-dd h:mm a" when the device
     * uses the 12-hour clock.
     */
    public static String formatDateTime(Context context, Date date) {
        if (date == null) {
            return "";
        }
        return format("yyyy-MM-dd " + timePattern(context), date);
    }

    public static String formatDateTime(Context context, long time) {
        return formatDateTime(context, new Date(toMillis(time)));
    }

    /**
     * Parses text with pattern; null when text is empty or does not match.
     */
    public static Date parseDate(String text, String pattern) {
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(pattern)) {
            return null;
        }
        try {
            return formatter(pattern).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    // ---- durations ----

    /**
     * "mm:ss" for a duration in seconds, or "H:mm:ss" from one hour on; e.g. 75 gives "01:15"
     * and 3725 gives "1:02:05". Negative values count as 0.
     */
    public static String formatDuration(long seconds) {
        long s = Math.max(seconds, 0);
        long hours = s / 3600;
        long minutes = (s % 3600) / 60;
        long rest = s % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, rest);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, rest);
    }

    /**
     * Playback position text; same as {@link #formatDuration(long)}.
     */
    public static String format(long seconds) {
        return formatDuration(seconds);
    }

    /**
     * Playback position text; same as {@link #formatDuration(long)}.
     */
    public static String formatPlayTime(long seconds) {
        return formatDuration(seconds);
    }

    /**
     * "HH:mm:ss" for a number of seconds, e.g. 3725 gives "01:02:05". Hours are not wrapped at 24.
     */
    public static String formatTime(int seconds) {
        int s = Math.max(seconds, 0);
        return String.format(Locale.US, "%02d:%02d:%02d", s / 3600, (s % 3600) / 60, s % 60);
    }

    /**
     * The number of whole days in a number of seconds, e.g. 200000 gives "2".
     */
    public static String formatDays(long seconds) {
        return String.valueOf(Math.max(seconds, 0) / (24L * 60 * 60));
    }

    // ---- shared ----

    /**
     * Epoch milliseconds of a time given in seconds or milliseconds.
     */
    static long toMillis(long time) {
        return Math.abs(time) < SECONDS_LIMIT ? time * 1000L : time;
    }

    static boolean isSameDay(Calendar a, Calendar b) {
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
                && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    static String timePattern(Context context) {
        boolean is24Hour = context == null || android.text.format.DateFormat.is24HourFormat(context);
        return is24Hour ? "HH:mm" : "h:mm a";
    }

    static String format(String pattern, Date date) {
        return formatter(pattern).format(date);
    }

    private static SimpleDateFormat formatter(String pattern) {
        int generation = GENERATION.get();
        int[] cachedGeneration = FORMATS_GENERATION.get();
        Map<String, SimpleDateFormat> formats = FORMATS.get();
        if (cachedGeneration[0] != generation) {
            formats.clear();
            cachedGeneration[0] = generation;
        }
        Locale locale = Locale.getDefault();
        String key = pattern + '|' + locale.toLanguageTag();
        SimpleDateFormat format = formats.get(key);
        if (format == null) {
            format = new SimpleDateFormat(pattern, locale);
            formats.put(key, format);
        }
        return format;
    }
}
