package chat;

import com.jaltalin.linkus.message.vo.MsgsVo;

/**
 * The chat screen as the input panel, the action entries and the message list see it: it sends a
 * message, follows the input panel opening, and closes the panel when the list is touched.
 */
public interface MessageView {

    /**
     * Sends the message in the open conversation. False when the send is refused (no connection,
     * disaster recovery, nothing to send); the caller then keeps what was typed.
     */
    boolean sendMessage(MsgsVo msgsVo);

    /** An input panel (keyboard, emoji or actions) opened: the list scrolls to its end. */
    void onInputPanelExpand();

    /** The list was touched or scrolled: any open input panel is closed. */
    void shouldCollapseInputPanel();
}
