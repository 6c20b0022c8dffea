package com.jaltalin.linkus.im.business.session.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import com.jaltalin.linkus.im.ImCache;
import com.jaltalin.linkus.libs.base.ToolBarActivity;
import com.jaltalin.linkus.model.ExtensionModel;
import com.netease.nimlib.sdk.NIMSDK;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import event.ExtensionChangeEvent;

/**
 * The one-to-one IM chat with another account (EXTRA_ACCOUNT). Its title is the name of the
 * extension behind the account, kept up to date when the extensions change. While it is shown,
 * it is the open session of the IM SDK, so the session's incoming messages do not count as unread.
 */
public class P2PImActivity extends ToolBarActivity {

    public static final String EXTRA_ACCOUNT = "account";

    private String account;

    public static void start(Context context, String account) {
        Intent intent = new Intent(context, P2PImActivity.class);
        intent.putExtra(EXTRA_ACCOUNT, account);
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
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String newAccount = intent.getStringExtra(EXTRA_ACCOUNT);
        if (!TextUtils.isEmpty(newAccount) && !newAccount.equals(account)) {
            setIntent(intent);
            account = newAccount;
            refreshTitle();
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
    }

    private void refreshTitle() {
        ExtensionModel extensionModel = ImCache.getExtensionModelByP2P(account);
        String name = extensionModel.getName();
        setActionBarTitle(TextUtils.isEmpty(name) ? account : name);
    }
}
