/*
 * Chat information screen for a one-to-one conversation. It shows the peer's avatar and name,
 * opens the contact detail page, starts group creation, toggles muting, searches messages and
 * clears history. findView reads the peer account from a RecentContact extra, falling back to the
 * plain account extra, and then setListener wires every view to that account. The mute checkbox
 * shows the inverse of the SDK's need-notify flag and is re-read on every onResume. Updates made
 * in code detach its listener, so they never send a server request. Any RESULT_OK coming back from
 * a screen launched here makes this screen return RESULT_OK too and finish.
 */
package com.jaltalin.linkus.im.session.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import cloud.aioc.defaultdialer.R;

import com.netease.nimlib.sdk.NIMSDK;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.jaltalin.linkus.business.main.directory.ext.detail.ExtensionDetailFragment;
import com.jaltalin.linkus.im.ImCache;
import com.jaltalin.linkus.im.api.NimUIKit;
import com.jaltalin.linkus.im.business.contact.ImContactsActivity;
import com.jaltalin.linkus.im.business.session.helper.MessageListPanelHelper;
import com.jaltalin.linkus.im.business.team.helper.TeamHelper;
import com.jaltalin.linkus.im.business.uinfo.UserInfoHelper;
import com.jaltalin.linkus.im.common.ui.imageview.HeadImageView;
import com.jaltalin.linkus.im.session.search.SearchMessageActivity;
import com.jaltalin.linkus.libs.base.ToolBarActivity;
import com.jaltalin.linkus.libs.utils.CollectionUtils;
import com.jaltalin.linkus.libs.utils.DialogUtils;
import com.jaltalin.linkus.libs.utils.IntentUtils;
import com.jaltalin.linkus.libs.utils.NetworkUtils2;
import com.jaltalin.linkus.libs.utils.ToastUtils;
import com.jaltalin.linkus.model.ExtensionModel;

import app.call.LoginManager;

import java.util.ArrayList;
import java.util.Objects;

import log.Logger;

public class MessageInfoActivity extends ToolBarActivity {

    /**
     * Intent key for the peer account, written by both start methods and read in findView when no
     * RecentContact extra is present.
     */
    private static final String EXTRA_ACCOUNT = "EXTRA_ACCOUNT";

    /**
     * Peer account id, set once in findView before setListener runs and then read by every
     * listener.
     */
    private String account;

    /**
     * Mute toggle: checked means notifications are off for this peer.
     */
    private CheckBox msgCb;
    View.OnClickListener headImgClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ExtensionModel extensionModel = ImCache.getExtensionModelByP2P(account);
            boolean isExternal = ImCache.isExternal(extensionModel);
            ExtensionDetailFragment.start(activity, extensionModel, isExternal);
        }
    };

    View.OnClickListener createGroupChatListener = view -> createTeamMsg();

    /**
     * Three guards (IM stopped, system flag set, peer is external) each show a toast and abort.
     * For a chat with one's own account the selector opens with no preselection and request code
     * 101. Otherwise the current user and the peer are preselected and code 100 is used; both
     * calls pass the same value 200 to the option builder.
     */
    private void createTeamMsg() {
        if (ImCache.isImStop()) {
            ToastUtils.showToast(R.string.im_tip_chat_stop);
            return;
        }
        if (LoginManager.getInstance().isSystemFlagSet()) {
            ToastUtils.showToast(R.string.im_tip_disaster_recovery);
            return;
        }
        ExtensionModel extensionModel = ImCache.getExtensionModelByImId(account);
        if (ImCache.isExternal(extensionModel)) {
            ToastUtils.showToast(R.string.im_tip_chatgroup_permission);
            return;
        }
        Logger.log("====>?" + ImCache.getAccount() + ", account ==>" + account);

        ArrayList<String> selected = new ArrayList<>();
        if (Objects.equals(ImCache.getAccount(), account)) {
            selected.add(account);
            ImContactsActivity.Option option_ = TeamHelper.getCreateContactSelectOption_(null, 200);
            NimUIKit.startContactSelector_(activity, option_, 101);
        } else {
            selected.add(ImCache.getAccount());
            selected.add(account);
            NimUIKit.startContactSelector_(this, TeamHelper.getCreateContactSelectOption_(selected, 200), 100);
        }
    }

    /**
     * 启动聊天信息界面
     */
    public static void startActivity(Context context, String account) {
        // FLAG_ACTIVITY_NEW_TASK allows starting from a non-Activity context; unlike the other
        // start method, no result comes back to the caller.
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClass(context, MessageInfoActivity.class);
        intent.putExtra(EXTRA_ACCOUNT, account);
        context.startActivity(intent);
    }

    /**
     * Checked state maps to notify = !checkState: checking the box sends setMessageNotify(account,
     * false). A local failure (IM stopped, system flag set, no network) flips the box straight
     * back and sends nothing.
     */
    private final CompoundButton.OnCheckedChangeListener onMsgChangedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton button, final boolean checkState) {
            if (ImCache.isImStop()) {
                ToastUtils.showToast(R.string.im_tip_chat_stop);
                msgCb.setChecked(!checkState);
                return;
            }
            if (LoginManager.getInstance().isSystemFlagSet()) {
                ToastUtils.showToast(R.string.im_tip_disaster_recovery);
                msgCb.setChecked(!checkState);
                return;
            }
            if (!NetworkUtils2.isNetworkAvailable(MessageInfoActivity.this)) {
                showToast(R.string.nonetworktip_error);
                msgCb.setChecked(!checkState);
                return;
            }
            NIMSDK.getFriendService().setMessageNotify(account, !checkState).setCallback(new RequestCallback<Void>() {
                @Override
                public void onSuccess(Void param) {
                }

                @Override
                public void onFailed(int code) {
                    // Code 408 gets the no-network tip; any other failure code shows a fixed text.
                    if (code == 408) {
                        showToast(R.string.nonetworktip_error);
                    } else {
                        showToast("on failed:onMsgChangedListener");
                    }
                    // The revert goes through setMsgCbChecked so that undoing the change does not
                    // fire this listener and send another request.
                    setMsgCbChecked(!checkState);
                }

                @Override
                public void onException(Throwable exception) {
                    setMsgCbChecked(!checkState);
                }
            });
        }
    };

    private void updateSwitchBtn() {
        // isNeedMessageNotify true means notifications are on, so the box is left unchecked.
        boolean isNotice = NIMSDK.getFriendService().isNeedMessageNotify(account);
        setMsgCbChecked(!isNotice);
    }

    /**
     * The listener is detached around setChecked so that syncing from SDK state, or reverting
     * after a failure, never calls setMessageNotify.
     */
    private void setMsgCbChecked(boolean checked) {
        msgCb.setOnCheckedChangeListener(null);
        msgCb.setChecked(checked);
        msgCb.setOnCheckedChangeListener(onMsgChangedListener);
    }

    @Override
    public void findView() {
        // A RecentContact extra takes priority over EXTRA_ACCOUNT when both are present.
        RecentContact recentContact = IntentUtils.getExtra(getIntent(), "recentContact", RecentContact.class);
        if (recentContact != null) {
            account = recentContact.getContactId();
        } else {
            account = getIntent().getStringExtra(EXTRA_ACCOUNT);
        }

        // Runs only after account is set, because setListener loads the avatar and display name
        // from it.
        setListener();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is not checked: any OK result, for example from the contact selector
        // started with 100 or 101, is passed on to this screen's caller, which may have launched
        // it with 123, and the screen closes.
        if (resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The mute state is re-read on every resume so that changes made elsewhere show up here.
        updateSwitchBtn();
    }

    View.OnClickListener searchMsgListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SearchMessageActivity.start(activity, account, SessionTypeEnum.P2P);
        }
    };
    View.OnClickListener deleteMsgListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (ImCache.isImStop()) {
                ToastUtils.showToast(R.string.im_tip_chat_stop);
                return;
            }
            if (LoginManager.getInstance().isSystemFlagSet()) {
                ToastUtils.showToast(R.string.im_tip_disaster_recovery);
                return;
            }
            // The positive button clears the SDK's stored P2P history for this account and then
            // reports the clear for the account through MessageListPanelHelper.
            DialogUtils.showConfirmDialog(activity, 0, R.string.im_tip_history_clear
                    , R.string.public_ok, R.string.call_cancel, (dialog, which) -> {
                        // 清空与某一联系人的聊天记录,需要传入两个参数，分别是聊天对象id和会话类型
                        NIMSDK.getMsgService().clearChattingHistory(account, SessionTypeEnum.P2P);
                        MessageListPanelHelper.getInstance().notifyClearMessages(account);
                    }, null, true);


        }
    };

    public void setListener() {
        HeadImageView headImg = (HeadImageView) findViewById(R.id.imageViewHeader);
        TextView nameLabel = (TextView) findViewById(R.id.textViewName);
        nameLabel.setTypeface(CollectionUtils.getDefaultTypeface());
        headImg.loadBuddyAvatar(account);
        nameLabel.setText(UserInfoHelper.getUserDisplayName(account));
        findViewById(R.id.ll_im_contact_info).setOnClickListener(headImgClick);
        findViewById(R.id.ll_im_add_member).setOnClickListener(createGroupChatListener);

        TextView title = (TextView) findViewById(R.id.msg_toggle_layout).findViewById(
                R.id.user_profile_title);
        title.setText(R.string.im_mute_notification);
        final TextView deleteMsgTitle = (TextView) findViewById(R.id.delete_msg_layout).findViewById(R.id.msg_tv);
        deleteMsgTitle.setText(R.string.im_history_clear);

        msgCb = (CheckBox) findViewById(R.id.msg_toggle_layout).findViewById(
                R.id.user_profile_toggle);

        // For a chat with one's own account the whole mute row is hidden, since muting oneself has
        // no meaning.
        if (account.equals(ImCache.getAccount())) {
            findViewById(R.id.msg_toggle_layout).setVisibility(View.GONE);
        }

        msgCb.setOnCheckedChangeListener(onMsgChangedListener);

        findViewById(R.id.query_msg_layout).setOnClickListener(searchMsgListener);

        findViewById(R.id.delete_msg_layout).setOnClickListener(deleteMsgListener);
    }

    public MessageInfoActivity() {
        super(R.layout.message_info_activity, R.string.im_chat_information);
    }

    /**
     * Starts the screen for a result with request code 123; the RecentContact extra is added only
     * when it is non-null, and the account extra is always set.
     */
    public static void startActivity(Activity activity, String account, RecentContact recentContact) {
        Intent intent = new Intent();
        intent.setClass(activity, MessageInfoActivity.class);
        if (recentContact != null) {
            intent.putExtra("recentContact", recentContact);
        }
        intent.putExtra(EXTRA_ACCOUNT, account);
        activity.startActivityForResult(intent, 123);
    }
}
