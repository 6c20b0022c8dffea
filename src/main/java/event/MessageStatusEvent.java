package event;

import androidx.annotation.StringRes;

import com.jaltalin.linkus.message.vo.ConversationVo;
import com.jaltalin.linkus.message.vo.MsgsVo;

/**
 * A message was received, or its delivery status changed. Code 20140 is a new message, 20142 a
 * status update of a message, -20140 a failed send whose text resource says why.
 */
public class MessageStatusEvent {
    private final int code;
    /** Text resource of the error for code -20140, 0 otherwise. */
    @StringRes
    private final int errorMsg;
    private final MsgsVo msgsVo;
    /** The conversation of the message, as the PBX sent it; null for failed sends. */
    private final ConversationVo conversationVo;

    /** A failed send: errorMsg is the text resource that says why. */
    public MessageStatusEvent(int code, @StringRes int errorMsg, MsgsVo msgsVo) {
        this.code = code;
        this.errorMsg = errorMsg;
        this.msgsVo = msgsVo;
        this.conversationVo = null;
    }

    /** A new message or a status update, with the conversation it belongs to. */
    public MessageStatusEvent(int code, MsgsVo msgsVo, ConversationVo conversationVo) {
        this.code = code;
        this.errorMsg = 0;
        this.msgsVo = msgsVo;
        this.conversationVo = conversationVo;
    }

    public int getCode() {
        return code;
    }

    @StringRes
    public int getErrorMsg() {
        return errorMsg;
    }

    /** Same as {@link #getErrorMsg()}. */
    @StringRes
    public int getTips() {
        return errorMsg;
    }

    public MsgsVo getMsgsVo() {
        return msgsVo;
    }

    /** Same as {@link #getMsgsVo()}. */
    public MsgsVo getMsg() {
        return msgsVo;
    }

    public ConversationVo getConversationVo() {
        return conversationVo;
    }
}
