/*
 * Hosts a MessageFragment for one conversation. Callers start it through start, startWithVo or
 * startWithDid, which pack a CnvCacheVo under "cnv_cache_vo"; intents that carry "cnv_id" and
 * "name" instead are treated as push launches. findView stores the resulting CnvCacheVo in the
 * ConversationManager singleton before showing the fragment, and onDestroy clears it to null.
 */
package com.jaltalin.linkus.message;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import cloud.aioc.defaultdialer.R;

import com.jaltalin.linkus.libs.base.ToolBarActivity;
import com.jaltalin.linkus.libs.utils.IntentUtils;
import com.jaltalin.linkus.message.vo.CnvCacheVo;
import com.jaltalin.linkus.message.vo.ConversationVo;
import com.jaltalin.linkus.message.vo.UserVo;

import app.call.ConversationManager;

public class MessageActivity extends ToolBarActivity {

    /**
     * Created in findView and then replaced by whatever switchContent returns; null-checked before
     * results are forwarded.
     */
    private MessageFragment fragment;

    public MessageActivity() {
        super(R.layout.activity_message);
    }

    private void showFragment(boolean isPush) {
        fragment.setContainerId(R.id.cl_message_fragment_container);
        Bundle bundle = new Bundle();
        // The push flag goes into the fragment's arguments, which are set before the fragment is
        // switched in.
        bundle.putBoolean("extra_is_push", isPush);
        fragment.setArguments(bundle);
        fragment = (MessageFragment) switchContent(fragment);
    }

    /**
     * No DID data is passed, so only the conversation or user fields end up in the cache.
     */
    public static void start(Context context, Object object) {
        startWithVo(context, object, null, null, null, null);
    }

    public static void startWithVo(Context context,
            Object object,
            String did_number,
            String to,
            String channel,
            String type) {
        // A null object starts nothing.
        if (object == null) {
            return;
        }

        final Intent intent = new Intent();
        intent.setClass(context, MessageActivity.class);
        CnvCacheVo cnvCacheVo = new CnvCacheVo();
        ConversationVo conversationVo = null;
        UserVo userVo = null;
        // A ConversationVo fills name, recipient number and type from the conversation and its
        // user; a UserVo only sets the user; any other type leaves the cache empty apart from DID
        // fields.
        if (object instanceof ConversationVo) {
            conversationVo = (ConversationVo) object;
            userVo = conversationVo.getTo_user();
            cnvCacheVo.setName(userVo.getName());
            cnvCacheVo.setTo(conversationVo.getTo_user().getUser_no());
            cnvCacheVo.setType(conversationVo.getType());
        } else if (object instanceof UserVo) {
            userVo = (UserVo) object;
        }
        // A conversation takes precedence over a user; only the user path sets the name here,
        // since the conversation path set it above.
        if (conversationVo != null) {
            cnvCacheVo.setConversationVo(conversationVo);
        } else if (userVo != null) {
            cnvCacheVo.setUserVo(userVo);
            cnvCacheVo.setName(userVo.getName());
        }
        // DID fields apply only when did_number is non-empty, and they overwrite the recipient and
        // type taken from a conversation.
        if (!TextUtils.isEmpty(did_number)) {
            cnvCacheVo.setDid_number(did_number);
            cnvCacheVo.setTo(to);
            cnvCacheVo.setChannel(channel);
            cnvCacheVo.setType(type);
        }
        intent.putExtra("cnv_cache_vo", cnvCacheVo);
        context.startActivity(intent);
    }

    public static void startWithDid(Context context, String did_number, String to, String channel, String type) {
        final Intent intent = new Intent();
        intent.setClass(context, MessageActivity.class);
        CnvCacheVo cnvCacheVo = new CnvCacheVo();
        cnvCacheVo.setDid_number(did_number);
        cnvCacheVo.setTo(to);
        cnvCacheVo.setChannel(channel);
        // With only DID data available, the recipient string doubles as the display name.
        cnvCacheVo.setName(to);
        cnvCacheVo.setType(type);
        intent.putExtra("cnv_cache_vo", cnvCacheVo);
        context.startActivity(intent);
    }

    @Override
    public void findView() {
        fragment = new MessageFragment();
        Bundle bundle = getIntent().getExtras();
        // Without extras the fragment is created but never shown.
        if (bundle == null) {
            return;
        }

        // A cache object takes precedence over a conversation id when both keys are present.
        if (bundle.containsKey("cnv_cache_vo")) {
            CnvCacheVo cnvCacheVoExtra = IntentUtils.getBundleExtra(bundle, "cnv_cache_vo", CnvCacheVo.class);
            ConversationManager.getInstance().setCnvCache(cnvCacheVoExtra);
            showFragment(false);
        } else if (bundle.containsKey("cnv_id")) {
            long cnvId = bundle.getLong("cnv_id");

            String title = bundle.getString("name");
            // A push launch knows only the conversation id and a title, so the cache holds just
            // those two.
            CnvCacheVo cnvCacheVoPush = new CnvCacheVo();
            cnvCacheVoPush.setName(title);
            cnvCacheVoPush.setCnvId(cnvId);

            ConversationManager.getInstance().setCnvCache(cnvCacheVoPush);
            showFragment(true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded to the fragment first.
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
        // A successful result for request 100011 also closes this screen after forwarding.
        if (requestCode == 100011 && resultCode == RESULT_OK) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the shared cache keeps this conversation from being seen by a later screen.
        ConversationManager.getInstance().setCnvCache(null);
    }
}
