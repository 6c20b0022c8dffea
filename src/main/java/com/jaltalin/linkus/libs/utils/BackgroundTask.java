package com.jaltalin.linkus.libs.utils;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayDeque;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A one-shot task in the style of AsyncTask: onPreExecute runs on the calling thread,
 * doInBackground on a worker thread, and onPostExecute (or onCancelled when the task was
 * cancelled) on the main thread.
 * <p>
 * execute runs tasks one at a time in submission order, executeParallel runs them on a shared
 * pool, and executeOnExecutor2 runs them on the given executor. A task can be executed once.
 * If doInBackground throws, the error is logged and the task ends as cancelled, so
 * onCancelled(null) runs instead of onPostExecute.
 */
public abstract class BackgroundTask<Params, Progress, Result> {
    private static final String TAG = "BackgroundTask";

    /**
     * Shared pool for executeParallel: up to 64 threads, further tasks wait in a queue, idle
     * threads leave after 30 seconds.
     */
    private static final ExecutorService PARALLEL_EXECUTOR = new ThreadPoolExecutor(64, 64,
            30L, TimeUnit.SECONDS, new LinkedBlockingQueue<>(),
            new CollectionUtils.NamedThreadFactory("backgroundTask"));

    static {
        ((ThreadPoolExecutor) PARALLEL_EXECUTOR).allowCoreThreadTimeOut(true);
    }

    /**
     * Runs the tasks of execute() one after another on the shared pool.
     */
    private static final Executor SERIAL_EXECUTOR = new SerialExecutor(PARALLEL_EXECUTOR);

    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    private final AtomicBoolean started = new AtomicBoolean(false);
    private final AtomicBoolean cancelled = new AtomicBoolean(false);
    private final AtomicBoolean resultPosted = new AtomicBoolean(false);
    private volatile FutureTask<Result> future;

    public BackgroundTask() {
    }

    /**
     * The work. Runs on a worker thread.
     */
    protected abstract Result doInBackground(Params... params);

    /**
     * Runs on the thread that calls execute, before the work starts.
     */
    protected void onPreExecute() {
    }

    /**
     * Runs on the main thread with the result, unless the task was cancelled.
     */
    protected void onPostExecute(Result result) {
    }

    /**
     * Runs on the main thread instead of onPostExecute when the task was cancelled or its work
     * threw. The default calls onCancelled().
     */
    protected void onCancelled(Result result) {
        onCancelled();
    }

    protected void onCancelled() {
    }

    /**
     * Runs the task on the serial executor: tasks started with execute run one at a time.
     */
    @SafeVarargs
    public final BackgroundTask<Params, Progress, Result> execute(Params... params) {
        return executeOnExecutor2(SERIAL_EXECUTOR, params);
    }

    /**
     * Runs the task on the shared thread pool, alongside other tasks.
     */
    @SafeVarargs
    public final BackgroundTask<Params, Progress, Result> executeParallel(Params... params) {
        return executeOnExecutor2(PARALLEL_EXECUTOR, params);
    }

    /**
     * Runs the task on the given executor.
     *
     * @throws IllegalStateException when the task was already executed
     */
    @SafeVarargs
    public final BackgroundTask<Params, Progress, Result> executeOnExecutor2(Executor executor, Params... params) {
        if (!started.compareAndSet(false, true)) {
            throw new IllegalStateException("Cannot execute task: the task has already been executed");
        }
        onPreExecute();
        FutureTask<Result> task = new FutureTask<Result>(() -> runInBackground(params)) {
            @Override
            protected void done() {
                onWorkDone(this);
            }
        };
        future = task;
        if (cancelled.get()) {
            // Cancelled before it was started: the work is skipped, onCancelled still runs.
            task.cancel(false);
            return this;
        }
        executor.execute(task);
        return this;
    }

    /**
     * Marks the task cancelled. A task that has not run yet never runs; a running one may be
     * interrupted when mayInterruptIfRunning is true. Either way onCancelled is called on the main
     * thread instead of onPostExecute.
     *
     * @return false when the task had already finished or was already cancelled
     */
    public final boolean cancel(boolean mayInterruptIfRunning) {
        if (resultPosted.get()) {
            return false;
        }
        boolean changed = cancelled.compareAndSet(false, true);
        FutureTask<Result> task = future;
        if (task != null) {
            task.cancel(mayInterruptIfRunning);
        }
        return changed;
    }

    public final boolean isCancelled() {
        return cancelled.get();
    }

    private Result runInBackground(Params[] params) {
        try {
            return doInBackground(params);
        } catch (RuntimeException | Error e) {
            cancelled.set(true);
            Log.e(TAG, "doInBackground failed in " + getClass().getName(), e);
            throw e;
        }
    }

    private void onWorkDone(FutureTask<Result> task) {
        Result result = null;
        try {
            result = task.get();
        } catch (CancellationException e) {
            cancelled.set(true);
        } catch (ExecutionException e) {
            cancelled.set(true);
        } catch (InterruptedException e) {
            cancelled.set(true);
            Thread.currentThread().interrupt();
        }
        postResult(result);
    }

    private void postResult(Result result) {
        if (!resultPosted.compareAndSet(false, true)) {
            return;
        }
        MAIN_HANDLER.post(() -> finish(result));
    }

    private void finish(Result result) {
        if (isCancelled()) {
            onCancelled(result);
        } else {
            onPostExecute(result);
        }
    }

    /**
     * Hands tasks to the wrapped executor one at a time, in the order they were given.
     */
    private static final class SerialExecutor implements Executor {
        private final ArrayDeque<Runnable> tasks = new ArrayDeque<>();
        private final Executor executor;
        private Runnable active;

        SerialExecutor(Executor executor) {
            this.executor = executor;
        }

        @Override
        public synchronized void execute(Runnable r) {
            tasks.offer(() -> {
                try {
                    r.run();
                } finally {
                    scheduleNext();
                }
            });
            if (active == null) {
                scheduleNext();
            }
        }

        private synchronized void scheduleNext() {
            active = tasks.poll();
            if (active != null) {
                executor.execute(active);
            }
        }
    }
}
