package app.logging;

/**
 * The trailing hex values equal each ordinal, so add constants only at the end.
 */
public enum LogLevel {
    LevelDebug,     // 0x0
    LevelInfo,      // 0x1
    LevelWarning,   // 0x2
    LevelError,     // 0x3
    LevelNone       // 0x4
}
