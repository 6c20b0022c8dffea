package com.jaltalin.linkus.im.business.session.actions;

import android.app.Activity;
import android.content.Intent;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.io.Serializable;

/**
 * A button of a chat's input panel (send a file, ...). The panel showing it sets its container
 * (the chat: screen, session, sending) and its index; onClick runs when the button is tapped.
 * <p>
 * An action that starts a screen for a result uses makeRequestCode(code) (code below 256): the
 * panel hands such a result back to onActivityResult of this action, with the plain code, when
 * the result is RESULT_OK.
 */
public abstract class BaseAction implements Serializable {

    private final int iconResId;
    private final int titleId;

    private transient int index;
    private transient Container container;

    protected BaseAction(int iconResId, int titleId) {
        this.iconResId = iconResId;
        this.titleId = titleId;
    }

    public int getIconResId() {
        return iconResId;
    }

    public int getTitleId() {
        return titleId;
    }

    /** The chat this action works in; set by the panel before the action is shown. */
    public void setContainer(Container container) {
        this.container = container;
    }

    /** The position of this action in its panel, which its request codes carry. */
    public void setIndex(int index) {
        this.index = index;
    }

    public Activity getActivity() {
        return container.getActivity();
    }

    /** The session's id: the other IM account (P2P) or the team id. */
    public String getAccount() {
        return container.getAccount();
    }

    public SessionTypeEnum getSessionType() {
        return container.getSessionType();
    }

    /** Sends the message in the chat, as the chat sends its own messages. */
    protected void sendMessage(IMMessage message) {
        container.sendMessage(message);
    }

    /**
     * The request code to start a screen with: this action's position in bits 8 and up, code in
     * the low 8 bits.
     */
    protected int makeRequestCode(int requestCode) {
        if ((requestCode & 0xffffff00) != 0) {
            throw new IllegalArgumentException("Can only use lower 8 bits for requestCode");
        }
        return ((index + 1) << 8) + (requestCode & 0xff);
    }

    /** The action's button was tapped. */
    public abstract void onClick();

    /** A screen this action started with makeRequestCode(requestCode) returned RESULT_OK. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /** The chat an action works in. */
    public interface Container {
        Activity getActivity();

        String getAccount();

        SessionTypeEnum getSessionType();

        void sendMessage(IMMessage message);
    }
}
