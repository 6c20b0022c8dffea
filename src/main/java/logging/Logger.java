/*
 * Lets callers choose an slf4j level by method name instead of calling the level method
 * themselves. Each public helper fixes a Level and forwards the message to one of three private
 * dispatchers, chosen by argument count (none, one or two). Each dispatcher switches on the Level
 * and calls the matching trace, debug, info, warn or error overload, so slf4j still does the
 * placeholder formatting.
 */
package logging;

import org.slf4j.event.Level;

/** Static helpers that log a message at a fixed level. */
public final class Logger {
  public static void debug(org.slf4j.Logger log, String message) {
    logAtLevel(Level.DEBUG, log, message);
  }

  public static void debugWithArg(org.slf4j.Logger log, String message, Object arg1) {
    logAtLevelWithArg(Level.DEBUG, log, message, arg1);
  }

  public static void debugWithArgs(org.slf4j.Logger log, String message, Object arg1, Object arg2) {
    logAtLevelWithArgs(Level.DEBUG, log, message, arg1, arg2);
  }

  public static void errorWithArg(org.slf4j.Logger log, String message, Object arg1) {
    logAtLevelWithArg(Level.ERROR, log, message, arg1);
  }

  public static void infoWithArgs(org.slf4j.Logger log, String message, Object arg1, Object arg2) {
    logAtLevelWithArgs(Level.INFO, log, message, arg1, arg2);
  }

  /**
   * Each of the five Level constants maps to its own slf4j method, with break stopping
   * fall-through into the next level.
   */
  private static void logAtLevel(Level level, org.slf4j.Logger log, String message) {
    switch (level) {
      case TRACE:
        log.trace(message);
        break;
      case DEBUG:
        log.debug(message);
        break;
      case INFO:
        log.info(message);
        break;
      case WARN:
        log.warn(message);
        break;
      case ERROR:
        log.error(message);
        break;
    }
  }

  /**
   * The argument is handed to slf4j unformatted; slf4j fills it into a "{}" in the message only if
   * that level is enabled.
   */
  private static void logAtLevelWithArg(Level level, org.slf4j.Logger log, String message, Object arg) {
    switch (level) {
      case TRACE:
        log.trace(message, arg);
        break;
      case DEBUG:
        log.debug(message, arg);
        break;
      case INFO:
        log.info(message, arg);
        break;
      case WARN:
        log.warn(message, arg);
        break;
      case ERROR:
        log.error(message, arg);
        break;
    }
  }

  /**
   * Two-argument form; slf4j fills the first "{}" with arg1 and the second with arg2.
   */
  private static void logAtLevelWithArgs(Level level, org.slf4j.Logger log, String message, Object arg1, Object arg2) {
    switch (level) {
      case TRACE:
        log.trace(message, arg1, arg2);
        break;
      case DEBUG:
        log.debug(message, arg1, arg2);
        break;
      case INFO:
        log.info(message, arg1, arg2);
        break;
      case WARN:
        log.warn(message, arg1, arg2);
        break;
      case ERROR:
        log.error(message, arg1, arg2);
        break;
    }
  }

  public static void traceWithArg(org.slf4j.Logger log, String message, Object arg1) {
    logAtLevelWithArg(Level.TRACE, log, message, arg1);
  }

  public static void traceWithArgs(org.slf4j.Logger log, String message, Object arg1, Object arg2) {
    logAtLevelWithArgs(Level.TRACE, log, message, arg1, arg2);
  }
}
