package event;

/**
 * The number of unread voicemails changed.
 */
public class VoiceMailUnreadCountEvent {
    private final int unreadCount;

    public VoiceMailUnreadCountEvent(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public int getUnreadCount() {
        return unreadCount;
    }
}
