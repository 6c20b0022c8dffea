/*
 * Builds a chat's message panel from its arguments and loads the session's stored messages into
 * one list shared with the adapter. That list is then kept current: incoming SDK messages for this
 * session are appended, the cleared-messages observer empties it, and a successful send or forward
 * into this session reloads it from the store. Every send passes canSend first, whether it comes
 * from the input field, from an action through the Container methods, or from forwarding. Both
 * observers are registered at the end of findView and removed in onDestroyView, so they last as
 * long as the view. Activity results reach onActivityResult through the host and are split between
 * the forward picker and the actions.
 */
package com.jaltalin.linkus.im.business.session.fragment;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.jaltalin.linkus.im.ImCache;
import com.jaltalin.linkus.im.api.model.session.SessionCustomization;
import com.jaltalin.linkus.im.business.forward.ForwardImActivity;
import com.jaltalin.linkus.im.business.session.actions.BaseAction;
import com.jaltalin.linkus.im.business.session.helper.MessageListPanelHelper;
import com.jaltalin.linkus.im.business.uinfo.UserInfoHelper;
import com.jaltalin.linkus.im.common.ui.imageview.HeadImageView;
import com.jaltalin.linkus.im.common.util.string.StringUtil;
import com.jaltalin.linkus.im.common.util.sys.TimeUtil;
import com.jaltalin.linkus.libs.base.BaseFragment;
import com.jaltalin.linkus.libs.utils.IntentUtils;
import com.jaltalin.linkus.libs.utils.ToastUtils;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;
import com.jaltalin.linkus.model.ExtensionModel;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.NIMSDK;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.attachment.NotificationAttachment;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.call.LoginManager;
import app.manager.AppManager;
import cloud.aioc.defaultdialer.R;
import log.Logger;
import popup.PopupMenuBuilder;

/**
 * The message panel of a chat (one-to-one or team): the session's messages, oldest at the top,
 * an input field with a send button, and the buttons of the session's actions (e.g. send a file).
 * <p>
 * Messages other accounts send to this session show up as they arrive; a long press on a message
 * offers copying its text and forwarding it to another chat. Sending is refused while IM is
 * stopped or the PBX runs on its disaster-recovery server.
 * <p>
 * The host activity hands on its onActivityResult (actions and forwarding start screens from the
 * activity).
 */
public class MessageFragment extends BaseFragment implements BaseAction.Container,
        MessageListPanelHelper.LocalMessageObserver {

    /**
     * Argument keys written by arguments() and read back in findView; both sides must use the same
     * names.
     */
    public static final String EXTRA_ACCOUNT = "account";
    public static final String EXTRA_TYPE = "type";
    public static final String EXTRA_CUSTOMIZATION = "customization";
    public static final String EXTRA_ANCHOR = "anchor";

    /** Request code of the forward target picker; below the actions' codes (256 and up). */
    private static final int REQUEST_FORWARD = 0x10;
    /** A time line shows above a message sent this long after the one before it. */
    private static final long TIME_LINE_GAP_MS = 5 * 60 * 1000L;

    /** The other IM account (P2P) or the team id. */
    protected String sessionId;
    /**
     * Kept when the arguments carry no type, so a panel given none treats sessionId as a P2P
     * account.
     */
    protected SessionTypeEnum sessionType = SessionTypeEnum.P2P;

    /**
     * The adapter is built on this same list, so every clear or addAll here must be followed by a
     * notify call to keep the rows in step.
     */
    private final List<IMMessage> messages = new ArrayList<>();
    /**
     * A position in this list is the index each action gets in setupActions, and the same index
     * onActivityResult decodes from request codes.
     */
    private final List<BaseAction> actions = new ArrayList<>();
    private MessageAdapter adapter;
    private RecyclerView messageList;
    private EditText inputView;
    /**
     * The message picked for forwarding, held from the menu choice until the picker's result comes
     * back; forwardTo reads it and clears it.
     */
    private IMMessage forwardMessage;

    /**
     * Held in a field so that the instance unregistered in onDestroyView is the same one
     * registered in findView.
     */
    private final Observer<List<IMMessage>> incomingObserver = this::onIncomingMessages;

    public MessageFragment() {
        super(R.layout.fragment_im_message);
    }

    /** The arguments of a panel for a session; anchor (may be null) is the message to show first. */
    public static Bundle arguments(String sessionId, SessionTypeEnum sessionType,
                                   SessionCustomization customization, IMMessage anchor) {
        // Customization and anchor are put only when non-null. findView then reads null for them,
        // which means no actions and a scroll to the bottom.
        Bundle args = new Bundle();
        args.putString(EXTRA_ACCOUNT, sessionId);
        args.putSerializable(EXTRA_TYPE, sessionType);
        if (customization != null) {
            args.putSerializable(EXTRA_CUSTOMIZATION, customization);
        }
        if (anchor != null) {
            args.putSerializable(EXTRA_ANCHOR, anchor);
        }
        return args;
    }

    @Override
    public void findView(View view) {
        // Without arguments, sessionId stays null and the type stays P2P.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        sessionId = args.getString(EXTRA_ACCOUNT);
        SessionTypeEnum type = IntentUtils.getSerializable(args, EXTRA_TYPE, SessionTypeEnum.class);
        if (type != null) {
            sessionType = type;
        }
        messageList = view.findViewById(R.id.rv_messages);
        inputView = view.findViewById(R.id.et_message);
        Button sendButton = view.findViewById(R.id.btn_send);

        // The adapter gets the session type once; it uses it to decide whether sender names show.
        adapter = new MessageAdapter(messages, sessionType);
        messageList.setLayoutManager(new LinearLayoutManager(getContext()));
        messageList.setAdapter(adapter);
        adapter.setOnItemLongClickListener((a, v, position) -> {
            // The position indexes messages directly, because the adapter shows exactly that list.
            showMessageMenu(messages.get(position));
            return true;
        });
        sendButton.setOnClickListener(v -> onSendClick());

        SessionCustomization customization =
                IntentUtils.getSerializable(args, EXTRA_CUSTOMIZATION, SessionCustomization.class);
        setupActions(view.findViewById(R.id.ll_actions), customization);

        // Messages must be loaded before scrolling, since scrollToMessage searches the loaded
        // list. An anchor that is not found falls back to the bottom.
        loadMessages();
        IMMessage anchor = IntentUtils.getSerializable(args, EXTRA_ANCHOR, IMMessage.class);
        if (anchor == null || !scrollToMessage(anchor)) {
            scrollToBottom();
        }

        // true registers both observers here; onDestroyView undoes both with false.
        NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(incomingObserver, true);
        MessageListPanelHelper.getInstance().registerObserver(this, true);
    }

    @Override
    public void onDestroyView() {
        NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(incomingObserver, false);
        MessageListPanelHelper.getInstance().registerObserver(this, false);
        super.onDestroyView();
    }

    // ---------------------------------------------------------------- messages

    /** Shows the session's stored messages again. */
    public void loadMessages() {
        messages.clear();
        // Replaces the list contents in place with the stored messages from the blocking query,
        // which runs on the calling thread.
        messages.addAll(NIMSDK.getMsgService().queryMessageListBlock(sessionId, sessionType));
        adapter.notifyDataSetChanged();
    }

    /** Redraws the messages, e.g. after the names of the contacts changed. */
    public void refreshMessages() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /** Scrolls to the message (by its uuid); false when the session has no such message. */
    public boolean scrollToMessage(IMMessage anchor) {
        // Matches by uuid rather than by object, because the anchor passed in is not the instance
        // that was loaded. Offset 0 puts the hit at the top edge.
        for (int i = 0; i < messages.size(); i++) {
            if (TextUtils.equals(messages.get(i).getUuid(), anchor.getUuid())) {
                ((LinearLayoutManager) messageList.getLayoutManager()).scrollToPositionWithOffset(i, 0);
                return true;
            }
        }
        return false;
    }

    private void scrollToBottom() {
        if (!messages.isEmpty()) {
            // An empty session has no last position to scroll to.
            messageList.scrollToPosition(messages.size() - 1);
        }
    }

    private void onIncomingMessages(List<IMMessage> incoming) {
        if (adapter == null || incoming == null) {
            return;
        }
        List<IMMessage> mine = new ArrayList<>();
        for (IMMessage message : incoming) {
            // The SDK delivers messages of every session to this observer, and only those whose
            // type and id both match this panel are kept. For example, a team message whose id
            // string equals a P2P account's does not match a P2P panel.
            if (message.getSessionType() == sessionType && TextUtils.equals(message.getSessionId(), sessionId)) {
                mine.add(message);
            }
        }
        if (mine.isEmpty()) {
            return;
        }
        // The list and adapter change only inside the runnable posted to the view, so they are
        // touched on the view's thread. With no view, the batch is dropped here and shows only on
        // the next loadMessages.
        Runnable show = () -> {
            if (adapter == null) {
                return;
            }
            messages.addAll(mine);
            adapter.notifyDataSetChanged();
            scrollToBottom();
            // The hook runs after the rows are updated, so subclasses see the new messages already
            // on screen.
            onMessagesArrived(mine);
        };
        if (getView() != null) {
            getView().post(show);
        }
    }

    /** Called on the main thread after messages of this session arrived and are shown. */
    protected void onMessagesArrived(List<IMMessage> arrived) {
    }

    @Override
    public void onClearMessages(String account) {
        // Only the account is compared here, not the session type.
        if (TextUtils.equals(account, sessionId) && adapter != null) {
            messages.clear();
            adapter.notifyDataSetChanged();
        }
    }

    // ---------------------------------------------------------------- sending

    private void onSendClick() {
        String text = inputView.getText().toString();
        // Input made only of blanks is not sent. Otherwise the raw text is sent, blanks included.
        if (TextUtils.isEmpty(StringUtil.removeBlanks(text))) {
            return;
        }
        IMMessage message = MessageBuilder.createTextMessage(sessionId, sessionType, text);
        // send returns true once the message is handed to the SDK, so the field is cleared before
        // the outcome is known; a later failure only shows a toast.
        if (send(message)) {
            inputView.setText("");
        }
    }

    /**
     * Whether this session may send now; shows why not. IM stopped and the PBX's disaster-recovery
     * state block every chat; subclasses add their own checks.
     */
    protected boolean canSend() {
        // IM stop is checked first, so when both conditions hold only its tip shows.
        if (ImCache.isImStop()) {
            ToastUtils.showToast(R.string.im_tip_chat_stop);
            return false;
        }
        if (LoginManager.getInstance().isSystemFlagSet()) {
            ToastUtils.showToast(R.string.im_tip_disaster_recovery);
            return false;
        }
        return true;
    }

    private boolean send(IMMessage message) {
        if (!canSend()) {
            return false;
        }
        // On success the whole list is reloaded from the store rather than appended to, so the
        // sent message shows as stored.
        NIMSDK.getMsgService().sendMessage(message, false).setCallback(new RequestCallback<Void>() {
            @Override
            public void onSuccess(Void param) {
                if (adapter != null) {
                    loadMessages();
                    scrollToBottom();
                }
            }

            @Override
            public void onFailed(int code) {
                Logger.info("MessageFragment send failed code=%d", code);
                ToastUtils.showToast(R.string.im_tip_send_fail);
            }

            @Override
            public void onException(Throwable exception) {
                Logger.error(exception, "MessageFragment send");
                ToastUtils.showToast(R.string.im_tip_send_fail);
            }
        });
        return true;
    }

    // ---------------------------------------------------------------- actions

    private void setupActions(LinearLayout container, SessionCustomization customization) {
        // Old buttons and actions are cleared so that calling this again does not duplicate them.
        container.removeAllViews();
        actions.clear();
        if (customization != null && customization.actions != null) {
            actions.addAll(customization.actions);
        }
        for (int i = 0; i < actions.size(); i++) {
            BaseAction action = actions.get(i);
            action.setContainer(this);
            // The index ties the action to its request codes; onActivityResult maps the high byte
            // minus one back to this position.
            action.setIndex(i);
            TextView button = new TextView(getContext());
            button.setText(action.getTitleId());
            button.setGravity(Gravity.CENTER);
            button.setCompoundDrawablesWithIntrinsicBounds(0, action.getIconResId(), 0, 0);
            int padding = getResources().getDimensionPixelSize(R.dimen.im_action_padding);
            button.setPadding(padding, padding, padding, padding);
            button.setOnClickListener(v -> action.onClick());
            container.addView(button);
        }
        // The action bar takes no space when the customization has no actions.
        container.setVisibility(actions.isEmpty() ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results and results without data reach neither forwarding nor the actions.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        if (requestCode == REQUEST_FORWARD) {
            forwardTo(IntentUtils.getSerializable(data, "data", AlphaListItem.class));
            return;
        }
        // Action request codes are decoded as index + 1 in the high byte and the action's own code
        // in the low byte. For example, 0x205 gives 0x205 >> 8 = 2, so index 1, and 0x205 & 0xff =
        // 5 is passed to actions.get(1). REQUEST_FORWARD (0x10) decodes to index -1, which no
        // action has.
        int index = (requestCode >> 8) - 1;
        if (index >= 0 && index < actions.size()) {
            actions.get(index).onActivityResult(requestCode & 0xff, resultCode, data);
        }
    }

    // BaseAction.Container (its getActivity() is the fragment's own)

    @Override
    public String getAccount() {
        return sessionId;
    }

    @Override
    public SessionTypeEnum getSessionType() {
        return sessionType;
    }

    @Override
    public void sendMessage(IMMessage message) {
        send(message);
    }

    // ---------------------------------------------------------------- copy, forward

    private void showMessageMenu(IMMessage message) {
        // Notifications get no menu at all.
        if (message.getAttachment() instanceof NotificationAttachment) {
            return;
        }
        PopupMenuBuilder menu = new PopupMenuBuilder(requireActivity())
                .builder()
                .setCancelable(true)
                .setCanceledOnTouchOutside(true);
        // File messages can be forwarded but not copied; other messages offer both.
        if (!(message.getAttachment() instanceof FileAttachment)) {
            menu.addItem(R.string.im_copy, PopupMenuBuilder.MenuColor.Black, which -> copy(message));
        }
        menu.addItem(R.string.im_forward, PopupMenuBuilder.MenuColor.Black, which -> {
            // The message is stored before the picker opens. The picker is started from the host
            // activity, whose onActivityResult hands the result back here.
            forwardMessage = message;
            ForwardImActivity.startActivityForResult(requireActivity(), REQUEST_FORWARD);
        });
        menu.show();
    }

    private void copy(IMMessage message) {
        ClipboardManager clipboard = (ClipboardManager) requireContext().getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            // The message content goes to the clipboard as plain text labelled "message".
            clipboard.setPrimaryClip(ClipData.newPlainText("message", message.getContent()));
            ToastUtils.showToast(R.string.im_tip_copied);
        }
    }

    /** Sends a copy of the message picked for forwarding to the chosen chat. */
    private void forwardTo(AlphaListItem target) {
        IMMessage original = forwardMessage;
        // Cleared at once, so a repeated result cannot send the same message twice.
        forwardMessage = null;
        if (original == null || target == null || target.getData() == null) {
            return;
        }
        String targetId;
        SessionTypeEnum targetType;
        Object data = target.getData();
        // The row's data decides the destination. A recent contact keeps its own type, an
        // extension becomes a P2P chat with its IM account, and anything else is taken as a team
        // id through its string form.
        if (data instanceof RecentContact) {
            targetId = ((RecentContact) data).getContactId();
            targetType = ((RecentContact) data).getSessionType();
        } else if (data instanceof ExtensionModel) {
            targetId = ((ExtensionModel) data).getImId();
            targetType = SessionTypeEnum.P2P;
        } else {
            // team rows of the forward search carry the team id
            targetId = String.valueOf(data);
            targetType = SessionTypeEnum.Team;
        }
        IMMessage copy;
        if (original.getAttachment() instanceof FileAttachment) {
            FileAttachment file = (FileAttachment) original.getAttachment();
            // A file without a local path cannot be rebuilt as a File, so forwarding stops with
            // the send-fail tip.
            if (file.getPath() == null) {
                ToastUtils.showToast(R.string.im_tip_send_fail);
                return;
            }
            copy = MessageBuilder.createFileMessage(targetId, targetType, new File(file.getPath()), file.getDisplayName());
        } else {
            // Every non-file message is forwarded as a new text message carrying its content.
            copy = MessageBuilder.createTextMessage(targetId, targetType, original.getContent());
        }
        // The same checks as a normal send apply before the copy goes out.
        if (!canSend()) {
            return;
        }
        NIMSDK.getMsgService().sendMessage(copy, false).setCallback(new RequestCallback<Void>() {
            @Override
            public void onSuccess(Void param) {
                ToastUtils.showToast(R.string.im_tip_forward_success);
                // Only a forward into this same session reloads the list here; other sessions show
                // the copy when they load.
                if (adapter != null && targetType == sessionType && TextUtils.equals(targetId, sessionId)) {
                    loadMessages();
                    scrollToBottom();
                }
            }

            @Override
            public void onFailed(int code) {
                ToastUtils.showToast(R.string.im_tip_send_fail);
            }

            @Override
            public void onException(Throwable exception) {
                ToastUtils.showToast(R.string.im_tip_send_fail);
            }
        });
    }

    // ---------------------------------------------------------------- list

    /**
     * The text a message shows: a file's name and size, or the text. Team notifications come
     * only in team chats, whose TeamMessageFragment describes them.
     */
    protected String describe(Context context, IMMessage message) {
        // A file message shows its display name and its size, shortened by Formatter for the
        // context's locale, through the im_file_message format.
        if (message.getAttachment() instanceof FileAttachment) {
            FileAttachment file = (FileAttachment) message.getAttachment();
            return context.getString(R.string.im_file_message, file.getDisplayName(),
                    Formatter.formatShortFileSize(context, file.getSize()));
        }
        // Null content becomes an empty string.
        return message.getContent() == null ? "" : message.getContent();
    }

    /** The rows of the message list: a time line when due, then the message (or a notice). */
    private final class MessageAdapter extends BaseQuickAdapter<IMMessage, BaseViewHolder> {

        private final SessionTypeEnum type;

        MessageAdapter(List<IMMessage> data, SessionTypeEnum type) {
            super(R.layout.item_im_message, data);
            this.type = type;
        }

        @Override
        protected void convert(@NonNull BaseViewHolder holder, IMMessage message) {
            Context context = getContext();
            // The row above is looked up in the adapter's data, so whether a time line shows
            // depends on the neighbouring message.
            int position = getItemPosition(message);
            IMMessage previous = position > 0 ? getData().get(position - 1) : null;
            // The first message always gets a time line. For example, with the previous message at
            // 10:00:00, one at 10:04:59 (299000 ms later) gets none, while one at 10:05:00
            // (exactly 300000 ms) gets one.
            boolean showTime = previous == null || message.getTime() - previous.getTime() >= TIME_LINE_GAP_MS;
            holder.setGone(R.id.tv_time, !showTime);
            if (showTime) {
                holder.setText(R.id.tv_time, TimeUtil.getTimeShowString(context, message.getTime(), false));
            }

            // A notification row shows only the notice text; the bubble row is hidden and the rest
            // of the binding is skipped.
            boolean notice = message.getAttachment() instanceof NotificationAttachment;
            holder.setGone(R.id.tv_notice, !notice);
            holder.setGone(R.id.ll_message, notice);
            if (notice) {
                holder.setText(R.id.tv_notice, describe(context, message));
                return;
            }

            boolean mine = TextUtils.equals(message.getFromAccount(), ImCache.getAccount());
            LinearLayout row = holder.getView(R.id.ll_message);
            // Own messages use RTL direction on the row, so the avatar and bubble swap sides
            // without a second layout.
            row.setLayoutDirection(mine ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);
            HeadImageView avatar = holder.getView(R.id.iv_avatar);
            // The avatar is looked up from the sender's account for every message, mine included.
            avatar.loadAvatar(AppManager.extensionPhotoJson(ImCache.getExtensionModelByTeam(message.getFromAccount())));
            // In a team the other members' names show above their messages.
            boolean showName = !mine && type == SessionTypeEnum.Team;
            holder.setGone(R.id.tv_name, !showName);
            if (showName) {
                holder.setText(R.id.tv_name, UserInfoHelper.getUserDisplayName(message.getFromAccount()));
            }
            TextView content = holder.getView(R.id.tv_content);
            content.setText(describe(context, message));
            content.setBackgroundResource(mine ? R.drawable.bg_im_bubble_out : R.drawable.bg_im_bubble_in);
            content.setTextColor(ContextCompat.getColor(context, mine ? R.color.im_bubble_out_text : R.color.im_bubble_in_text));
        }
    }
}
