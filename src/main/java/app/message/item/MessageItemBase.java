/*
 * Shared base for chat message rows. convert binds what every message type has: time header,
 * sender nickname, avatars, bubble background and padding, send progress and failure icon,
 * voicemail read status and tag. Subclasses then fill in their own content and supply the layout
 * and view type. The hooks showAvatars, showBubble, showSenderName and isCompactBubble let
 * subclasses change these row parts. convert stores the bound item in message before any hook
 * runs, and the hooks and showVoicemailStatus read it, so they rely on convert having run for the
 * current row. Taps on the failure icon go to the listener, avatar taps open detail screens, and
 * long presses on the content open a copy or forward popup.
 */
package app.message.item;

import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cloud.aioc.defaultdialer.R;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.jaltalin.linkus.business.main.directory.contacts.detail.ContactsDetailFragment;
import com.jaltalin.linkus.business.main.directory.ext.detail.ExtensionDetailFragment;
import com.jaltalin.linkus.im.common.util.sys.ScreenUtil;
import com.jaltalin.linkus.im.common.util.sys.TimeUtil;
import com.jaltalin.linkus.libs.utils.ClipboardHelper;
import com.jaltalin.linkus.libs.utils.CollectionUtils;
import com.jaltalin.linkus.libs.utils.ToastUtils;
import com.jaltalin.linkus.libs.utils.fastclick.ChildClickAdapter;
import com.jaltalin.linkus.message.ExternalDetailActivity;
import com.jaltalin.linkus.message.list.MsgAdapter;
import com.jaltalin.linkus.message.vo.ConversationVo;
import com.jaltalin.linkus.message.vo.MsgWrapVo;
import com.jaltalin.linkus.message.vo.MsgsVo;
import com.jaltalin.linkus.model.ExtensionModel;
import com.jaltalin.linkus.widget.AvatarImageView;

import app.call.ConversationManager;
import app.extension.sync.ExtensionManager;
import app.manager.AppManager;
import popup.Popup;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public abstract class MessageItemBase extends ChildClickAdapter<MsgWrapVo> {
    /**
     * These views are reassigned on each convert, so outside a bind they refer to the last row
     * bound rather than to any given row.
     */
    protected TextView timeView;
    protected TextView nicknameView;
    protected AvatarImageView leftAvatarView; // 对方头像
    protected AvatarImageView rightAvatarView; // 本方自己头像
    protected View contentView; // 内容区域
    protected View bodyView; // 内容布局区域
    protected ProgressBar progressBar;
    protected ImageView alertIcon; // 消息发送失败闹铃图标
    protected TextView receiveStatusView;

    /**
     * May be null; each use checks it first.
     */
    private final MessageActionListener listener;
    /**
     * Item being bound, set first in convert and read by the hooks below.
     */
    private MsgWrapVo message;

    public MessageItemBase(MessageActionListener listener) {
        this.listener = listener;
        // Subclasses may add further ids to these; long clicks are registered only on the content
        // view here.
        addChildClickViewIds(R.id.message_item_alert);
        addChildClickViewIds(R.id.iv_message_item_portrait_left);
        addChildClickViewIds(R.id.iv_message_item_portrait_right);

        addChildLongClickViewIds(R.id.message_item_content);
    }

    @Override
    public void convert(@NonNull BaseViewHolder holder, MsgWrapVo item) {
        message = item;
        timeView = holder.findView(R.id.tv_message_item_time);
        nicknameView = holder.findView(R.id.tv_message_item_nickname);
        // Set on every bind so a recycled row shows the spacer only when the item is flagged
        // isFirst.
        holder.setGone(R.id.space_message_item, !item.isFirst());
        if (item.isShowTime()) {
            timeView.setVisibility(View.VISIBLE);
            // send_time is in seconds; multiplying by a long 1000 keeps int arithmetic from
            // wrapping, e.g. 1,700,000,000 becomes 1,700,000,000,000 ms.
            String time = TimeUtil.getTimeShowString(getContext(), item.getMsgsVo().getSend_time() * (long)1000, false);
            timeView.setText(time);
        } else {
            timeView.setVisibility(View.GONE);
        }

        if (showSenderName()) {
            nicknameView.setVisibility(View.VISIBLE);
            nicknameView.setText(item.getMsgsVo().getSender().getName());
        } else {
            nicknameView.setVisibility(View.GONE);
        }

        leftAvatarView = holder.findView(R.id.iv_message_item_portrait_left);
        rightAvatarView = holder.findView(R.id.iv_message_item_portrait_right);
        contentView = holder.findView(R.id.message_item_content);
        bodyView = holder.findView(R.id.message_item_body);

        receiveStatusView = holder.findView(R.id.tv_message_item_receive_status);

        // 修饰图标
        if (item.isSelf()) {
            // Self messages use the unsuffixed progress and alert views and hide the _right pair;
            // others use the _right pair and hide the plain one, so a recycled row never shows
            // both.
            progressBar = holder.findView(R.id.message_item_progress);
            holder.setGone(R.id.message_item_progress_right, true);

            alertIcon = holder.findView(R.id.message_item_alert);
            holder.setGone(R.id.message_item_alert_right, true);
        } else {
            progressBar = holder.findView(R.id.message_item_progress_right);
            holder.setGone(R.id.message_item_progress, true);

            alertIcon = holder.findView(R.id.message_item_alert_right);
            holder.setGone(R.id.message_item_alert, true);
        }

        // 头像
        if (showAvatars()) {
            if (item.isSelf()) {
                rightAvatarView.setVisibility(View.VISIBLE);
                String avatar = AppManager.extensionPhotoJson(ExtensionManager.getInstance().getSelfExtension());
                rightAvatarView.loadPhoto(avatar);
                leftAvatarView.setVisibility(View.GONE);
            } else {
                rightAvatarView.setVisibility(View.GONE);
                leftAvatarView.setVisibility(View.VISIBLE);

                // A sender with user_type 4 and a non-empty avatar is loaded by avatar; every
                // other sender falls back to the wrapper's photo path.
                if (item.getMsgsVo().getSender().getUser_type() == 4 && !TextUtils.isEmpty(item.getMsgsVo().getSender().getAvatar())){
                    leftAvatarView.loadAvatar(item.getMsgsVo().getSender().getAvatar());
                } else {
                    leftAvatarView.loadPhoto(item.getPhotoPath());
                }
            }
        } else {
            rightAvatarView.setVisibility(View.GONE);
            leftAvatarView.setVisibility(View.GONE);
        }

        // body背景
        if (showBubble()) {
            if (item.isSelf()) {
                setBodyGravity(bodyView, Gravity.END);
                contentView.setBackgroundResource(R.drawable.nim_message_item_right_selector);
                // Padding order is left, top, right, bottom in dp. On the self side the right edge
                // gets the wider value, mirrored for received messages, and the compact variant
                // uses the larger set.
                if (isCompactBubble()) {
                    contentView.setPadding(ScreenUtil.dip2px(10), ScreenUtil.dip2px(8), ScreenUtil.dip2px(15), ScreenUtil.dip2px(8));
                } else {
                    contentView.setPadding(ScreenUtil.dip2px(5), ScreenUtil.dip2px(4), ScreenUtil.dip2px(10), ScreenUtil.dip2px(4));
                }
            } else {
                setBodyGravity(bodyView, Gravity.START);
                contentView.setBackgroundResource(R.drawable.nim_message_item_left_selector);
                if (isCompactBubble()) {
                    contentView.setPadding(ScreenUtil.dip2px(15), ScreenUtil.dip2px(8), ScreenUtil.dip2px(10), ScreenUtil.dip2px(8));
                } else {
                    contentView.setPadding(ScreenUtil.dip2px(10), ScreenUtil.dip2px(4), ScreenUtil.dip2px(5), ScreenUtil.dip2px(4));
                }
            }
        } else {
            setBodyGravity(bodyView, Gravity.CENTER);
            // Without a bubble the content is centered, and resource 0 removes any background left
            // by a recycled row.
            contentView.setBackgroundResource(0);
        }

        // 发送状态
        if (item.getMsgsVo().getDelivery_status() == 0) {
            // Status 0 shows the spinner, 2 or 3 shows the alert icon (the same values
            // onSingleChildClick accepts as failed), and any other value hides both.
            progressBar.setVisibility(View.VISIBLE);
            alertIcon.setVisibility(View.GONE);
        } else if (item.getMsgsVo().getDelivery_status() == 2 || item.getMsgsVo().getDelivery_status() == 3) {
            progressBar.setVisibility(View.GONE);
            alertIcon.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
            alertIcon.setVisibility(View.GONE);
        }

        showVoicemailStatus();
        showTag(holder, item.getMsgsVo());
    }

    private void showTag(BaseViewHolder holder, MsgsVo msgsVo){
        // An empty or null tag hides the whole tag container; otherwise the label comes from
        // ConversationManager.
        if (TextUtils.isEmpty(msgsVo.getTag())){
            holder.setGone(R.id.ll_message_item_tag, true);
        } else {
            holder.setGone(R.id.ll_message_item_tag, false);
            holder.setText(R.id.tv_message_item_tag, ConversationManager.getInstance().facebookTagRes(msgsVo.getTag()));
        }
    }

    private void showVoicemailStatus() {
        // Reads the conversation through the adapter's action listener, so this needs a
        // MsgAdapter.
        ConversationVo conversationVo = ((MsgAdapter)getAdapter()).getActionListener().cnvCache.getConversationVo();
        // All five conditions must hold: a msg_type 0 message sent by self, a cached conversation,
        // delivery status 1, and a recipient with user_type 5; otherwise the label is hidden.
        if (message.getMsgsVo().getMsg_type() == 0 && message.isSelf() && conversationVo != null && message.getMsgsVo().getDelivery_status() == 1 && conversationVo.getTo_user().getUser_type() == 5) {

            receiveStatusView.setVisibility(View.VISIBLE);
            if (message.getMsgsVo().isLiveChatRead()){
                receiveStatusView.setText(R.string.voicemail_read);
            } else {
                receiveStatusView.setText(R.string.voicemail_unread);
            }

        } else
            receiveStatusView.setVisibility(View.GONE);
    }

    /**
     * Subclasses return true to get the larger padding set in convert.
     */
    protected boolean isCompactBubble() {
        return false;
    }


    private void onMenuItemSelected(MsgWrapVo message, int messagePosition, int menuItemIndex, String string) {
        // Matches by localized label text: the forward label goes to the listener with the
        // position, and any other label, which here can only be copy, copies the body.
        if (string.equals(getContext().getString(R.string.im_forward))) {
            if (listener != null) {
                listener.onMessageEvent(message, messagePosition);
            }
        } else {
            copyMessage(message);
        }
    }

    private void copyMessage(MsgWrapVo message) {
        // On API 33 and later the system shows its own copy confirmation, so the toast appears
        // only up to S_V2.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2) {
            ToastUtils.showToast(getContext().getString(R.string.im_copy_clipboard));
        }
        ClipboardHelper.copyText(getContext(), message.getMsgsVo().getMsg_body());
    }


    @Override
    public boolean onChildLongClick(@NonNull BaseViewHolder baseViewHolder, @NonNull View view, MsgWrapVo msgWrapVo, int i) {
        // View types 100 and 4 never get the popup and go straight to the superclass.
        if (view.getId() == R.id.message_item_content && getItemViewType() != 100 && getItemViewType() != 4) {

            List<String> strings = new ArrayList<>();
            // Copy is offered only for view types 10 and 60, so HybridMessageItemAlt gets it while
            // HybridMessageItem (50) and FileMessageItem (40) do not.
            if (getItemViewType() == 10 || getItemViewType() == 60) {
                strings.add(getContext().getString(R.string.im_copy));
            }

            ConversationVo conversationVo = ConversationManager.getInstance().getCnvCache().getConversationVo();
            // Forward needs a cached conversation that is not pick-able; with neither entry the
            // list stays empty and no popup shows, e.g. a type 40 row in a pick-able conversation
            // falls through to super.
            if (conversationVo != null && !conversationVo.isPickAble()) {
                strings.add(getContext().getString(R.string.im_forward));
            }

            if (CollectionUtils.isNotEmpty(strings)) {
                // The callback captures this row's item and position so the chosen entry acts on
                // the long-pressed message; the popup is destroyed when dismissed.
                new Popup.PopupBuilder(getContext())
                        .shadowBackground(false)
                        .destroyOnDismiss(true)
                        .dismissOnTouchOutside(true)
                        .anchorView(view)
                        .shadowBackground(false)
                        .attachList(strings.toArray(new String[0]), null, (menuItemIndex, string) -> MessageItemBase.this.onMenuItemSelected(msgWrapVo, i, menuItemIndex, string), 0, 0)
                        .show();
                // Returning true consumes the long click once the popup is shown.
                return true;
            }
        }
        return super.onChildLongClick(baseViewHolder, view, msgWrapVo, i);
    }

    // 是否显示用户头像
    protected boolean showAvatars() {
        // Only msg_type 0 messages get avatars; the same test gates the bubble below.
        return message.getMsgsVo().getMsg_type() == 0;
    }

    // 是否显示气泡
    protected boolean showBubble() {
        return message.getMsgsVo().getMsg_type() == 0;
    }

    // 是否显示昵称
    protected boolean showSenderName() {
        ConversationVo conversationVo = ((MsgAdapter)getAdapter()).getActionListener().cnvCache.getConversationVo();
        // The nickname shows only for others' msg_type 0 messages in a cached conversation whose
        // is_transfered is 1.
        return conversationVo != null && message.getMsgsVo().getMsg_type() == 0 && !message.isSelf() && conversationVo.getIs_transfered() == 1;
    }

    @Override
    protected void onSingleChildClick(BaseViewHolder holder, View view, MsgWrapVo msgWrapVo, int i) {
        if (view.getId() == R.id.message_item_alert) {
            // 发送失败的消息，点击提醒图标交给监听处理
            if (msgWrapVo.getMsgsVo().getDelivery_status() == 2 || msgWrapVo.getMsgsVo().getDelivery_status() == 3) {
                // Same 2-or-3 test that makes the icon visible in convert, so a tap on an icon
                // left over from an earlier state does nothing.
                if (listener != null) {
                    listener.onMessageAction(msgWrapVo, i);
                }
            }
        } else if (view.getId() == R.id.iv_message_item_portrait_left) {
            MsgsVo msgsVo = msgWrapVo.getMsgsVo();
            // Senders with user_type 4 or 5 open nothing.
            if (msgsVo.getSender().getUser_type() == 4 || msgsVo.getSender().getUser_type() == 5) {
                return;
            }

            if (!TextUtils.isEmpty(msgsVo.getSender().getUsername())) {
                ExtensionModel extensionModel = null;
                // user_type 1 looks up the extension by user_no; if none is found, the tap does
                // nothing.
                if (msgsVo.getSender().getUser_type() == 1){
                    extensionModel = ExtensionManager.getInstance().getByUserNo(msgsVo.getSender().getUser_no());
                    if (extensionModel != null){
                        ExtensionDetailFragment.start(getContext(), extensionModel);
                    }

                } else {
                    // contact_id is parsed only when a contact type is set, and must then be a
                    // decimal integer string.
                    String contactType = msgsVo.getSender().getContact_type();
                    int userId = TextUtils.isEmpty(contactType) ? 0 : Integer.parseInt(msgsVo.getSender().getContact_id());
                    if (Objects.equals(contactType, "extension")){
                        extensionModel = ExtensionManager.getInstance().getById(userId);
                        if (extensionModel != null){
                            ExtensionDetailFragment.start(getContext(), extensionModel);
                        }

                    } else {
                        if (!TextUtils.isEmpty(contactType)){
                            // Any non-empty type other than "company" passes -1; e.g. contact type
                            // "company" with contact_id "42" opens contact 42 with type 0.
                            int type = -1;
                            if (Objects.equals(contactType, "company")){
                                type = 0;
                            }
                            ContactsDetailFragment.start(getContext(), userId, type);

                        } else {
                            // With no contact type the sender is shown as external by user_no, the
                            // same as a sender with no username.
                            ExternalDetailActivity.start(getContext(), msgsVo.getSender().getUser_no());
                        }
                    }
                }

            } else {
                ExternalDetailActivity.start(getContext(), msgsVo.getSender().getUser_no());
            }


        } else if (view.getId() == R.id.iv_message_item_portrait_right) {
            // The right avatar is always the current user, so it opens the self extension's
            // detail.
            ExtensionModel info = ExtensionManager.getInstance().getSelfExtension();
            ExtensionDetailFragment.start(getContext(), info);

        }
    }

    /**
     * Empty, so taps on the row outside the registered child views do nothing.
     */
    @Override
    protected void onSingleClick(BaseViewHolder holder, View view, MsgWrapVo wxStaMsgItemVo, int position) {
    }

    /**
     * Edits the existing layout params in place; the view's parent must give it
     * FrameLayout.LayoutParams or the cast throws.
     */
    protected final void setBodyGravity(View view, int gravity) {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
        layoutParams.gravity = gravity;
    }
}
