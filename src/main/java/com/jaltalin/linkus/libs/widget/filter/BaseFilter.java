package com.jaltalin.linkus.libs.widget.filter;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A search filter like android.widget.Filter, for any kind of constraint (a keyword, a search
 * request with its page): filter() runs performFiltering off the main thread, then
 * publishResults on the main thread. When filter() is called again before a run ends, only the
 * newest run publishes. All filters share one background thread, so runs never overlap.
 */
public abstract class BaseFilter {
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "BaseFilter");
        thread.setDaemon(true);
        return thread;
    });
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final AtomicInteger generation = new AtomicInteger();

    /** What a run found, with the paging data the lists use. */
    public static class FilterResults {
        /** The results, usually a list. */
        public Object values;
        /** Number of results in values. */
        public int count;
        /** Total number of results on the server, for paging. */
        public int total;
        /** Same role as total for filters that count by page. */
        public int totalCount;
        /** Offset of these results in the whole result list. */
        public int offset;
        /** Page of these results. */
        public int page;
        /** Whether no further page follows. */
        public boolean finished;
    }

    /** Searches for constraint; runs on the background thread. */
    protected abstract FilterResults performFiltering(Object constraint);

    /** Shows the results of a run; runs on the main thread. */
    protected abstract void publishResults(Object constraint, FilterResults results);

    /** Starts a run for constraint. */
    public final void filter(Object constraint) {
        int run = generation.incrementAndGet();
        EXECUTOR.execute(() -> {
            if (run != generation.get()) {
                return;
            }
            FilterResults results;
            try {
                results = performFiltering(constraint);
            } catch (RuntimeException e) {
                Log.w("BaseFilter", "performFiltering failed", e);
                results = new FilterResults();
            }
            FilterResults done = results != null ? results : new FilterResults();
            MAIN.post(() -> {
                if (run == generation.get()) {
                    publishResults(constraint, done);
                }
            });
        });
    }
}
