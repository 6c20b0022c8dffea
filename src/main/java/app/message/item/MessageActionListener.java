/*
 * Callback that message item providers receive for reporting message events and actions.
 */
package app.message.item;

import com.jaltalin.linkus.message.vo.MsgWrapVo;

public interface MessageActionListener {
    void onMessageEvent(MsgWrapVo msgWrapVo, int eventId);

    void onMessageAction(MsgWrapVo msgWrapVo, int resendStateSending);
}
