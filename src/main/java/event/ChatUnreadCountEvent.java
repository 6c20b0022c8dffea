package event;

import com.jaltalin.linkus.message.vo.CnvOperatorVo;

/**
 * The unread count of the chats changed. Type 2 is the message (live chat) list: with reload the
 * list is queried again, with an operation (pickup, transfer, archived, ...) on one conversation
 * the list is redrawn from what the manager holds.
 */
public class ChatUnreadCountEvent {
    private final int type;
    private final boolean reload;
    private final CnvOperatorVo cnvOperator;

    public ChatUnreadCountEvent(int type, boolean reload) {
        this.type = type;
        this.reload = reload;
        this.cnvOperator = null;
    }

    public ChatUnreadCountEvent(int type, CnvOperatorVo cnvOperator) {
        this.type = type;
        this.reload = false;
        this.cnvOperator = cnvOperator;
    }

    public int getType() {
        return type;
    }

    public boolean isReload() {
        return reload;
    }

    /** The operation done on a conversation, or null. */
    public CnvOperatorVo getCnvOperator() {
        return cnvOperator;
    }

    /** Same as {@link #getCnvOperator()}. */
    public CnvOperatorVo getOperation() {
        return cnvOperator;
    }
}
