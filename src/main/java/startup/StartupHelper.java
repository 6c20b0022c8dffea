package startup;

import io.reactivex.rxjava3.exceptions.UndeliverableException;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;

import app.manager.ErrorReporter;
import log.Logger;

/**
 * Process-wide settings the main process needs before any of its work starts.
 * <p>
 * RxJava hands an error that no subscriber can take any more (the stream was disposed, for
 * example a screen left while its request failed) to a global handler, which by default throws it
 * on the current thread and ends the process. Here such errors are reported instead.
 */
public final class StartupHelper {

    private static volatile boolean initialized;

    private StartupHelper() {
    }

    public static synchronized void init() {
        if (initialized) {
            return;
        }
        initialized = true;
        RxJavaPlugins.setErrorHandler(StartupHelper::onUndeliverableError);
    }

    private static void onUndeliverableError(Throwable throwable) {
        Throwable error = throwable instanceof UndeliverableException && throwable.getCause() != null
                ? throwable.getCause() : throwable;
        if (error instanceof InterruptedException) {
            // A disposed blocking task was interrupted; nothing went wrong.
            Logger.debug("RxJava: interrupted after dispose");
            return;
        }
        ErrorReporter.report(error, "RxJava undeliverable error");
    }
}
