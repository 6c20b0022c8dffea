package stub.sdk;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * How the native SDK's stand-in calls back into the Java side: on its own thread, as the real
 * SDK's native threads do, into the static entry points of AppSdk, AppSdk2 and AppSdk3 (doXxx,
 * doCallStateChange, doCallInComingChanged, doRegisterStateChange, ...), which hand each event to
 * SdkEventImpl or the call handlers. Those queue their own work on the app's task pools and post
 * to the main looper themselves, so nothing here touches the main thread.
 *
 * <p>Events keep their order. {@link #awaitIdle(long)} lets a try wait until all have been handed over.
 */
public final class SdkEvents {
    static final String APP_SDK = "com.jaltalin.linkus.jni.AppSdk";
    static final String APP_SDK2 = "com.jaltalin.linkus.jni.AppSdk2";
    static final String APP_SDK3 = "com.jaltalin.linkus.jni.AppSdk3";

    private static ScheduledExecutorService executor;
    private static final AtomicInteger pending = new AtomicInteger();
    private static long lastDue;

    private SdkEvents() {
    }

    private static synchronized ScheduledExecutorService executor() {
        if (executor == null || executor.isShutdown()) {
            executor = Executors.newSingleThreadScheduledExecutor(r -> {
                Thread t = new Thread(r, "stub-sdk-events");
                t.setDaemon(true);
                return t;
            });
            lastDue = 0;
        }
        return executor;
    }

    /**
     * Calls a static method of AppSdk/AppSdk2/AppSdk3 after delayMs (never before an event sent
     * earlier). Parameter types are given so that nulls resolve.
     */
    public static void send(long delayMs, String className, String method, Class<?>[] types, Object... args) {
        post(delayMs, () -> invoke(className, method, types, args));
    }

    /** Runs a task on the event thread after delayMs, after every event sent before it. */
    public static synchronized void post(long delayMs, Runnable task) {
        long due = Math.max(System.currentTimeMillis() + Math.max(0, delayMs), lastDue);
        lastDue = due;
        pending.incrementAndGet();
        try {
            executor().schedule(() -> {
                try {
                    task.run();
                } catch (Throwable t) {
                    t.printStackTrace();
                } finally {
                    pending.decrementAndGet();
                }
            }, due - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
        } catch (RuntimeException e) {
            pending.decrementAndGet();
            throw e;
        }
    }

    /** Calls a static method of the Java side now, on the calling thread. */
    static Object invoke(String className, String method, Class<?>[] types, Object... args) {
        try {
            Class<?> c = Class.forName(className, true, SdkEvents.class.getClassLoader());
            Method m = c.getMethod(method, types);
            return m.invoke(null, args);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new IllegalStateException(cause);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("The SDK stand-in can't call " + className + "." + method, e);
        }
    }

    /** Waits until every event sent so far has been handed to the Java side; false on timeout. */
    public static boolean awaitIdle(long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (pending.get() > 0) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return true;
    }

    /** Drops the events not yet sent (between tests). */
    static synchronized void reset() {
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
        pending.set(0);
        lastDue = 0;
    }
}
