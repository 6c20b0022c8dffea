package com.jaltalin.linkus.libs.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Typeface;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.alibaba.fastjson.JSON;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Small helpers for collections, copies and a few shared odds and ends (thread naming, number
 * division, typefaces, activity state).
 */
public class CollectionUtils {
    private static final String TAG = "CollectionUtils";

    private CollectionUtils() {
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isNotEmpty(Collection<?> collection) {
        return collection != null && !collection.isEmpty();
    }

    public static boolean isMapNotEmpty(Map<?, ?> map) {
        return map != null && !map.isEmpty();
    }

    public static boolean isNotEmptyMap(Map<?, ?> map) {
        return isMapNotEmpty(map);
    }

    /**
     * A new list holding the same elements (a shallow copy). Null gives an empty list.
     */
    public static <T> List<T> copy(Collection<? extends T> source) {
        return source == null ? new ArrayList<>() : new ArrayList<>(source);
    }

    /**
     * Same as {@link #copy(Collection)}; the result is an ArrayList.
     */
    public static <T> List<T> copyOf(Collection<? extends T> source) {
        return copy(source);
    }

    /**
     * A new ArrayList holding the elements of source, which may be any Collection handed around
     * as Object (e.g. Filter.FilterResults.values). Null gives an empty list.
     *
     * @throws ClassCastException when source is neither null nor a Collection
     */
    public static ArrayList<?> copyList(Object source) {
        if (source == null) {
            return new ArrayList<>();
        }
        return new ArrayList<>((Collection<?>) source);
    }

    /**
     * Splits list into consecutive sublists of at most size elements; e.g. 2500 items with size
     * 999 give 999, 999 and 502. Each sublist is an independent copy.
     */
    public static <T> List<List<T>> partition(List<T> list, int size) {
        if (size <= 0) {
            throw new IllegalArgumentException("size must be positive: " + size);
        }
        List<List<T>> result = new ArrayList<>();
        if (list == null) {
            return result;
        }
        for (int start = 0; start < list.size(); start += size) {
            int end = Math.min(start + size, list.size());
            result.add(new ArrayList<>(list.subList(start, end)));
        }
        return result;
    }

    /**
     * A deep copy of source. Serializable objects are copied through Java serialization,
     * Parcelable ones through a Parcel; collections are copied element by element; anything else
     * goes through a JSON round trip of its own class. Null gives null.
     */
    @SuppressWarnings("unchecked")
    public static <T> T deepCopy(T source) {
        if (source == null) {
            return null;
        }
        if (source instanceof Serializable) {
            try {
                return (T) copyBySerialization((Serializable) source);
            } catch (IOException | ClassNotFoundException e) {
                // An element may not be serializable; the other ways are tried below.
                Log.w(TAG, "deepCopy: serialization failed for " + source.getClass().getName() + ": " + e);
            }
        }
        if (source instanceof Parcelable) {
            T copy = (T) copyByParcel(source);
            if (copy != null) {
                return copy;
            }
        }
        if (source instanceof List) {
            List<Object> copy = new ArrayList<>();
            for (Object item : (List<Object>) source) {
                copy.add(deepCopy(item));
            }
            return (T) copy;
        }
        if (source instanceof String || source instanceof Number || source instanceof Boolean
                || source instanceof Character || source instanceof Enum) {
            return source;
        }
        return (T) JSON.parseObject(JSON.toJSONString(source), source.getClass());
    }

    private static Object copyBySerialization(Serializable source) throws IOException, ClassNotFoundException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(source);
        }
        ClassLoader loader = source.getClass().getClassLoader();
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())) {
            @Override
            protected Class<?> resolveClass(java.io.ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                try {
                    return Class.forName(desc.getName(), false, loader);
                } catch (ClassNotFoundException e) {
                    return super.resolveClass(desc);
                }
            }
        }) {
            return in.readObject();
        }
    }

    private static Object copyByParcel(Object source) {
        Parcel parcel = Parcel.obtain();
        try {
            parcel.writeValue(source);
            parcel.setDataPosition(0);
            return parcel.readValue(source.getClass().getClassLoader());
        } catch (RuntimeException e) {
            Log.w(TAG, "deepCopy: parcel copy failed for " + source.getClass().getName() + ": " + e);
            return null;
        } finally {
            parcel.recycle();
        }
    }

    /**
     * The string itself, or "" for null.
     */
    public static String nullToEmpty(String value) {
        return value == null ? "" : value;
    }

    /**
     * dividend / divisor rounded half up to scale decimals; e.g. divide(1920, 1080, 2) is 1.78.
     * A zero divisor gives 0.
     */
    public static float divide(double dividend, double divisor, int scale) {
        if (divisor == 0 || Double.isNaN(dividend) || Double.isNaN(divisor)
                || Double.isInfinite(dividend) || Double.isInfinite(divisor)) {
            return 0f;
        }
        return BigDecimal.valueOf(dividend)
                .divide(BigDecimal.valueOf(divisor), scale, RoundingMode.HALF_UP)
                .floatValue();
    }

    /**
     * The medium-weight sans serif used for popup titles.
     */
    public static Typeface getTitleTypeface() {
        return Typeface.create("sans-serif-medium", Typeface.NORMAL);
    }

    /**
     * The medium-weight sans serif used for names on detail screens.
     */
    public static Typeface getTypeface() {
        return Typeface.create("sans-serif-medium", Typeface.NORMAL);
    }

    /**
     * The system's default (regular) typeface.
     */
    public static Typeface getDefaultTypeface() {
        return Typeface.DEFAULT;
    }

    /**
     * True when context is (or wraps) an Activity that is finishing or destroyed. A null context
     * counts as destroyed; a non-activity context never does.
     */
    public static boolean isDestroyed(Context context) {
        if (context == null) {
            return true;
        }
        Context current = context;
        while (current instanceof ContextWrapper) {
            if (current instanceof Activity) {
                Activity activity = (Activity) current;
                return activity.isFinishing() || activity.isDestroyed();
            }
            Context base = ((ContextWrapper) current).getBaseContext();
            if (base == current) {
                break;
            }
            current = base;
        }
        return false;
    }

    /**
     * Names threads "prefix-1", "prefix-2", ... so pool threads can be told apart in logs and
     * traces.
     */
    public static class NamedThreadFactory implements ThreadFactory {
        private final String prefix;
        private final AtomicInteger count = new AtomicInteger(1);

        public NamedThreadFactory(String prefix) {
            this.prefix = prefix;
        }

        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, prefix + "-" + count.getAndIncrement());
            if (thread.isDaemon()) {
                thread.setDaemon(false);
            }
            if (thread.getPriority() != Thread.NORM_PRIORITY) {
                thread.setPriority(Thread.NORM_PRIORITY);
            }
            return thread;
        }
    }
}
