package logging;

import qe.d_2;

import re.b_2;

/** Static helpers that log a message at a fixed level. */
public final class Logger {
  /**
   * Each public helper fixes one level and forwards it to the matching dispatcher.
   */
  public static void debug(d_2 log, String message) {
    logAtLevel(b_2.DEBUG, log, message);
  }

  public static void debugWithArg(d_2 log, String message, Object arg1) {
    logAtLevelWithArg(b_2.DEBUG, log, message, arg1);
  }

  public static void debugWithArgs(d_2 log, String message, Object arg1, Object arg2) {
    logAtLevelWithArgs(b_2.DEBUG, log, message, arg1, arg2);
  }

  public static void errorWithArg(d_2 log, String message, Object arg1) {
    logAtLevelWithArg(b_2.ERROR, log, message, arg1);
  }

  public static void infoWithArgs(d_2 log, String message, Object arg1, Object arg2) {
    logAtLevelWithArgs(b_2.INFO, log, message, arg1, arg2);
  }

  /**
   * Each of the five levels maps to its own method on log. A level outside these five logs nothing
   * because there is no default branch.
   */
  private static void logAtLevel(b_2 level, d_2 log, String message) {
    switch (level) {
      case TRACE:
        log.t(message);
        break;
      case DEBUG:
        log.n(message);
        break;
      case INFO:
        log.r(message);
        break;
      case WARN:
        log.s(message);
        break;
      case ERROR:
        log.d(message);
        break;
    }
  }

  /**
   * Same level mapping as above, for one argument. The method names differ per level, so a wrong
   * case label silently changes the level.
   */
  private static void logAtLevelWithArg(b_2 level, d_2 log, String message, Object arg) {
    switch (level) {
      case TRACE:
        log.l(message, arg);
        break;
      case DEBUG:
        log.p(message, arg);
        break;
      case INFO:
        log.j(message, arg);
        break;
      case WARN:
        log.k(message, arg);
        break;
      case ERROR:
        log.q(message, arg);
        break;
    }
  }

  /**
   * Two-argument variant of the same mapping. Adding a level needs a case here and in both
   * dispatchers above.
   */
  private static void logAtLevelWithArgs(b_2 level, d_2 log, String message, Object arg1, Object arg2) {
    switch (level) {
      case TRACE:
        log.e(message, arg1, arg2);
        break;
      case DEBUG:
        log.b(message, arg1, arg2);
        break;
      case INFO:
        log.i(message, arg1, arg2);
        break;
      case WARN:
        log.g(message, arg1, arg2);
        break;
      case ERROR:
        log.o(message, arg1, arg2);
        break;
    }
  }

  public static void traceWithArg(d_2 log, String message, Object arg1) {
    logAtLevelWithArg(b_2.TRACE, log, message, arg1);
  }

  public static void traceWithArgs(d_2 log, String message, Object arg1, Object arg2) {
    logAtLevelWithArgs(b_2.TRACE, log, message, arg1, arg2);
  }
}
