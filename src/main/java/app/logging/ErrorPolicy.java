package app.logging;

/**
 * Values returned by Logger.getPolicy and Logger.getFallbackPolicy.
 */
public enum ErrorPolicy {
    OnErrorDiscard,  // 丢弃/忽略错误
    OnErrorRecover   // 尝试恢复
}
