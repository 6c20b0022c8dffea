package com.jaltalin.linkus.im.business.session.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import androidx.fragment.app.Fragment;

import com.jaltalin.linkus.im.ImCache;
import com.jaltalin.linkus.im.api.model.session.SessionCustomization;
import com.jaltalin.linkus.im.business.session.fragment.MessageFragment;
import com.jaltalin.linkus.im.session.SessionHelper;
import com.jaltalin.linkus.im.session.activity.MessageInfoActivity;
import com.jaltalin.linkus.libs.utils.IntentUtils;
import com.jaltalin.linkus.libs.base.ToolBarActivity;
import com.jaltalin.linkus.model.ExtensionModel;
import com.netease.nimlib.sdk.NIMSDK;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import cloud.aioc.defaultdialer.R;

import event.ExtensionChangeEvent;

/**
 * The one-to-one IM chat with another account (EXTRA_ACCOUNT): its messages and input panel
 * (MessageFragment, at EXTRA_ANCHOR's message when given) and an icon that opens the chat
 * information. Its title is the name of the extension behind the account, kept up to date when
 * the extensions change. While it is shown, it is the open session of the IM SDK, so the
 * session's incoming messages do not count as unread.
 */
public class P2PImActivity extends ToolBarActivity {

    public static final String EXTRA_ACCOUNT = "account";
    public static final String EXTRA_CUSTOMIZATION = "customization";
    public static final String EXTRA_ANCHOR = "anchor";
    /** Request code of the chat information screen; RESULT_OK there closes this chat. */
    private static final int REQUEST_INFO = 123;

    private String account;

    public P2PImActivity() {
        super(R.layout.activity_im_session);
    }

    public static void start(Context context, String account) {
        Intent intent = new Intent(context, P2PImActivity.class);
        intent.putExtra(EXTRA_ACCOUNT, account);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** Opens the chat with the account at the message (a search hit). */
    public static void jump2Message(Context context, String account, SessionCustomization customization, IMMessage anchor) {
        Intent intent = new Intent(context, P2PImActivity.class);
        intent.putExtra(EXTRA_ACCOUNT, account);
        intent.putExtra(EXTRA_CUSTOMIZATION, customization);
        intent.putExtra(EXTRA_ANCHOR, anchor);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public void findView() {
        account = getIntent().getStringExtra(EXTRA_ACCOUNT);
        if (TextUtils.isEmpty(account)) {
            finish();
            return;
        }
        refreshTitle();
        showMessages(getIntent());
        setRightIv(R.drawable.icon_im_chat_info, v -> MessageInfoActivity.startActivity(this, account, null));
        EventBus.getDefault().register(this);
    }

    /** The message panel of the chat, with its actions, at the intent's anchor message if any. */
    private void showMessages(Intent intent) {
        SessionCustomization customization = IntentUtils.getSerializable(intent, EXTRA_CUSTOMIZATION, SessionCustomization.class);
        IMMessage anchor = IntentUtils.getSerializable(intent, EXTRA_ANCHOR, IMMessage.class);
        MessageFragment fragment = new MessageFragment();
        fragment.setArguments(MessageFragment.arguments(account, SessionTypeEnum.P2P,
                customization != null ? customization : SessionHelper.getMyP2pCustomization(), anchor));
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_layout, fragment).commitNow();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_INFO) {
            // The information screen opened another chat (a new team) or cleared this one.
            if (resultCode == RESULT_OK) {
                finish();
            }
            return;
        }
        // Actions and forwarding start their screens from this activity; the panel takes the result.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_layout);
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String newAccount = intent.getStringExtra(EXTRA_ACCOUNT);
        if (!TextUtils.isEmpty(newAccount) && (!newAccount.equals(account) || intent.hasExtra(EXTRA_ANCHOR))) {
            setIntent(intent);
            account = newAccount;
            refreshTitle();
            showMessages(intent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (account != null) {
            NIMSDK.getMsgService().setChattingAccount(account, SessionTypeEnum.P2P);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        NIMSDK.getMsgService().setChattingAccount(MsgService.MSG_CHATTING_ACCOUNT_NONE, SessionTypeEnum.None);
    }

    @Override
    protected void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    /** Extension details changed: the contact's name may have. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleExtensionChange(ExtensionChangeEvent event) {
        refreshTitle();
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_layout);
        if (fragment instanceof MessageFragment) {
            ((MessageFragment) fragment).refreshMessages();
        }
    }

    private void refreshTitle() {
        ExtensionModel extensionModel = ImCache.getExtensionModelByP2P(account);
        String name = extensionModel.getName();
        setActionBarTitle(TextUtils.isEmpty(name) ? account : name);
    }
}
