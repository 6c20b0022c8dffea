package log;

import android.os.Process;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.IllegalFormatException;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's one logger. Every line goes to logcat; after {@link #init(boolean, String)} it is also
 * appended to sys.log in the given directory, which the bug report uploads.
 * <p>
 * Messages with arguments are {@link String#format} patterns ({@code %s}, {@code %d}, {@code %b},
 * ...); a message without arguments is written as it is, so a literal {@code %} is safe there.
 */
public final class Logger {

    /** The logcat tag of every line. */
    private static final String TAG = "Linkus";
    /** The file that init's directory receives; AppActivityTracker rotates it to sys_copy.log. */
    private static final String LOG_FILE_NAME = "sys.log";

    private static final Object LOCK = new Object();
    /** Lines waiting for the writer thread; guarded by LOCK. */
    private static final List<String> PENDING = new ArrayList<>();
    private static final ExecutorService WRITER = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "logger-writer");
        t.setDaemon(true);
        return t;
    });

    private static volatile File logFile;
    private static volatile String processMark = "";
    private static boolean flushScheduled;

    private Logger() {
    }

    /**
     * Starts appending to {@code logDir}/sys.log (the directory is made if absent). Lines of a
     * process other than the main one carry its pid, since every process appends to the same file.
     */
    public static void init(boolean isMainProcess, String logDir) {
        if (logDir == null || logDir.isEmpty()) {
            Log.w(TAG, "Logger.init without a log directory: logcat only");
            return;
        }
        File dir = new File(logDir);
        if (!dir.exists() && !dir.mkdirs()) {
            Log.w(TAG, "Logger.init cannot create " + logDir + ": logcat only");
            return;
        }
        processMark = isMainProcess ? "" : "[" + Process.myPid() + "] ";
        logFile = new File(dir, LOG_FILE_NAME);
    }

    public static void debug(String message, Object... args) {
        write(Log.DEBUG, format(message, args), null);
    }

    public static void debug(Throwable throwable, String message) {
        write(Log.DEBUG, message, throwable);
    }

    public static void info(String message, Object... args) {
        write(Log.INFO, format(message, args), null);
    }

    public static void warn(String message, Object... args) {
        write(Log.WARN, format(message, args), null);
    }

    public static void warn(Throwable throwable, String message) {
        write(Log.WARN, message, throwable);
    }

    public static void error(String message, Object... args) {
        write(Log.ERROR, format(message, args), null);
    }

    public static void error(Throwable throwable, String message) {
        write(Log.ERROR, message, throwable);
    }

    public static void error(String message, Throwable throwable) {
        write(Log.ERROR, message, throwable);
    }

    /** An info line; a pattern when args are given. */
    public static void log(String message, Object... args) {
        write(Log.INFO, format(message, args), null);
    }

    /** An info line written as it is. */
    public static void print(String message) {
        write(Log.INFO, message, null);
    }

    /** An info line from a pattern. */
    public static void printf(String format, Object... args) {
        write(Log.INFO, format(format, args), null);
    }

    /** An info line from a pattern. */
    public static void logFormat(String format, Object... args) {
        write(Log.INFO, format(format, args), null);
    }

    /** An info line from a pattern. */
    public static void infoFormat(String format, Object... args) {
        write(Log.INFO, format(format, args), null);
    }

    /** An error line with the throwable's stack trace. */
    public static void logThrowable(Throwable throwable, String message) {
        write(Log.ERROR, message, throwable);
    }

    /** An error line with the throwable's stack trace. */
    public static void logError(Throwable throwable, String message) {
        write(Log.ERROR, message, throwable);
    }

    /**
     * Formats {@code message} with {@code args}; a pattern that does not fit its arguments is
     * written as it is, followed by the arguments.
     */
    private static String format(String message, Object... args) {
        if (message == null) {
            message = "null";
        }
        if (args == null || args.length == 0) {
            return message;
        }
        try {
            return String.format(Locale.US, message, args);
        } catch (IllegalFormatException e) {
            return message + " " + Arrays.toString(args);
        }
    }

    private static void write(int priority, String message, Throwable throwable) {
        String text = message == null ? "null" : message;
        if (throwable != null) {
            text = text + "\n" + stackTrace(throwable);
        }
        Log.println(priority, TAG, text);
        File file = logFile;
        if (file == null) {
            return;
        }
        String line = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date())
                + " " + levelName(priority) + "/" + Thread.currentThread().getName() + " "
                + processMark + text + "\n";
        synchronized (LOCK) {
            PENDING.add(line);
            if (flushScheduled) {
                return;
            }
            flushScheduled = true;
        }
        try {
            WRITER.execute(Logger::flush);
        } catch (RuntimeException e) {
            synchronized (LOCK) {
                flushScheduled = false;
            }
        }
    }

    /** Appends every pending line in one open of the file, so a rotation between opens is safe. */
    private static void flush() {
        List<String> lines;
        synchronized (LOCK) {
            lines = new ArrayList<>(PENDING);
            PENDING.clear();
            flushScheduled = false;
        }
        File file = logFile;
        if (file == null || lines.isEmpty()) {
            return;
        }
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        StringBuilder sb = new StringBuilder();
        for (String line : lines) {
            sb.append(line);
        }
        try (OutputStream out = new FileOutputStream(file, true)) {
            out.write(sb.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            Log.w(TAG, "Logger cannot write " + file, e);
        }
    }

    private static String stackTrace(Throwable throwable) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        throwable.printStackTrace(pw);
        pw.flush();
        return sw.toString();
    }

    private static String levelName(int priority) {
        switch (priority) {
            case Log.DEBUG:
                return "D";
            case Log.WARN:
                return "W";
            case Log.ERROR:
                return "E";
            default:
                return "I";
        }
    }
}
