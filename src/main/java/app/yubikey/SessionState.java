/*
 * Keeps a closed flag for a session, which markClosed sets under the object's lock and never
 * clears; being final, that method cannot be overridden.
 */
package app.yubikey;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 会话状态.
 */
public class SessionState {
    private static final Logger LOGGER = LoggerFactory.getLogger(SessionState.class);

    private boolean closed = false;

    /**
     * 标记此会话已关闭.
     */
    public final synchronized void markClosed() {
        this.closed = true;
    }
}
