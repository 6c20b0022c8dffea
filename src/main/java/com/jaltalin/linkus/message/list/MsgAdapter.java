/*
 * Chat message list adapter: each MsgWrapVo is routed by ConversationManager.getMsgType to one of
 * the seven providers registered in the constructor. Five of them share the MessageActionListener,
 * the notification provider gets null, and the unsupported provider gets no listener. The
 * ChatContext is stored separately and exposed through getActionListener.
 */
package com.jaltalin.linkus.message.list;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseProviderMultiAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.jaltalin.linkus.message.vo.MsgWrapVo;

import app.call.ConversationManager;
import chat.ChatContext;
import app.message.item.FileMessageItem;
import app.message.item.HybridMessageItem;
import app.message.item.HybridMessageItemAlt;
import app.message.item.ImageMessageProvider;
import app.message.item.MessageActionListener;
import app.message.item.NotificationMessageProvider;
import app.message.item.TextMessageProvider;
import app.message.item.UnsupportedMessageProvider;

import java.util.List;

import com.chad.library.adapter.base.module.UpFetchModule;

/**
 * Chat message list with one provider per message kind. Implementing UpFetchModule gives it the
 * up-fetch module that loads older messages when the list reaches its top.
 */
public class MsgAdapter extends BaseProviderMultiAdapter<MsgWrapVo> implements UpFetchModule {
    /**
     * Despite the name, this holds the ChatContext, not the MessageActionListener passed as the
     * second argument.
     */
    private final ChatContext actionListener;

    /**
     * Package-private, so only code in this package can create the adapter.
     */
    MsgAdapter(ChatContext actionListener, MessageActionListener onItemDataChangeListener){
        TextMessageProvider tmp = new TextMessageProvider(onItemDataChangeListener);
        ImageMessageProvider imageProvider = new ImageMessageProvider(onItemDataChangeListener);
        FileMessageItem fileMessageItem = new FileMessageItem(onItemDataChangeListener);
        HybridMessageItem hybridMessageItem = new HybridMessageItem(onItemDataChangeListener);
        HybridMessageItemAlt hybridMessageItemAlt = new HybridMessageItemAlt(onItemDataChangeListener);
        NotificationMessageProvider notificationMessageProvider = new NotificationMessageProvider(null);
        UnsupportedMessageProvider unsupportedMessageProvider = new UnsupportedMessageProvider();

        // Registration order does not pick the provider: getItemType's value is matched against
        // each provider's item type.
        addItemProvider(tmp);
        addItemProvider(imageProvider);
        addItemProvider(fileMessageItem);
        addItemProvider(notificationMessageProvider);
        addItemProvider(hybridMessageItem);
        addItemProvider(hybridMessageItemAlt);
        addItemProvider(unsupportedMessageProvider);

        this.actionListener = actionListener;
    }

    @Override
    protected int getItemType(@NonNull List<? extends MsgWrapVo> list, int position) {
        // The returned type must equal a registered provider's item type, or the row has no
        // provider to render it.
        return ConversationManager.getInstance().getMsgType(list.get(position));
    }

    public ChatContext getActionListener() {
        return actionListener;
    }
}
