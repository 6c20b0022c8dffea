package com.jaltalin.linkus.libs.utils;

import android.content.Context;

import java.util.Calendar;
import java.util.Date;

import cloud.aioc.defaultdialer.R;

/**
 * Call log list times.
 */
public class TimeFormatter {

    private TimeFormatter() {
    }

    /**
     * The time of day for today, "Yesterday", the weekday name within the last week, otherwise
     * the date ("MM-dd" this year, "yyyy-MM-dd" before). timestamp is epoch seconds or
     * milliseconds (see {@link DateUtils}).
     */
    public static String formatTime(Context context, long timestamp) {
        Date date = new Date(DateUtils.toMillis(timestamp));
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTime(date);
        if (DateUtils.isSameDay(now, then)) {
            return DateUtils.format(DateUtils.timePattern(context), date);
        }
        Calendar yesterday = (Calendar) now.clone();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        if (DateUtils.isSameDay(yesterday, then)) {
            return context.getString(R.string.utils_date_yesterday);
        }
        Calendar weekAgo = (Calendar) now.clone();
        weekAgo.add(Calendar.DAY_OF_YEAR, -6);
        weekAgo.set(Calendar.HOUR_OF_DAY, 0);
        weekAgo.set(Calendar.MINUTE, 0);
        weekAgo.set(Calendar.SECOND, 0);
        weekAgo.set(Calendar.MILLISECOND, 0);
        if (!then.before(weekAgo) && then.before(now)) {
            return DateUtils.format("EEEE", date);
        }
        if (now.get(Calendar.YEAR) == then.get(Calendar.YEAR)) {
            return DateUtils.format("MM-dd", date);
        }
        return DateUtils.format("yyyy-MM-dd", date);
    }
}
