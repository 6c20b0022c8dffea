/*
 * Defines leveled log output, an enabled check, and two ErrorPolicy lookups.
 */
package app.logging;

public interface Logger {
    void log(LogLevel logLevel, String tag, int code, String source, String message);

    ErrorPolicy getPolicy(String name);

    boolean isEnabled();
    ErrorPolicy getFallbackPolicy(String message);
}
