package app.yubikey;

import qe.d_2;
import qe.f;

/**
 * 会话状态.
 */
public class SessionState {
    private static final d_2 LOGGER = f.k(SessionState.class);

    private boolean closed = false;

    /**
     * 标记此会话已关闭.
     */
    public final synchronized void markClosed() {
        // Once set, closed is never cleared here.
        this.closed = true;
    }
}
