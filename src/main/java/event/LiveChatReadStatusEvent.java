package event;

/**
 * The other side of a live chat read messages up to readMsgId in conversation cnvId.
 */
public class LiveChatReadStatusEvent {
    private final int cnvId;
    private final int readMsgId;

    public LiveChatReadStatusEvent(int cnvId, int readMsgId) {
        this.cnvId = cnvId;
        this.readMsgId = readMsgId;
    }

    public int getCnvId() {
        return cnvId;
    }

    public int getReadMsgId() {
        return readMsgId;
    }
}
