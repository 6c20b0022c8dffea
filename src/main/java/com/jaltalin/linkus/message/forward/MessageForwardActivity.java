/*
 * Lets the user pick a conversation and forward one message to it; the message arrives in the
 * "msg_vo" extra. findView shows the conversation list, and its search button swaps in a search
 * fragment; stackDepth counts those search screens so that back pops them before closing. Tapping
 * a conversation in either fragment opens a confirm dialog, and confirming hands the message to
 * ConversationManager.forwardMsgsVo, which keeps either one sent message or a list of them. The
 * activity then waits for EventBus MessageStatusEvents with the matching request id, closing on
 * status 1. It registers with EventBus in findView and unregisters in onDestroy.
 */
package com.jaltalin.linkus.message.forward;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewbinding.ViewBinding;

import org.greenrobot.eventbus.EventBus;

import cloud.aioc.defaultdialer.R;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.jaltalin.linkus.databinding.ActivityMessageForwardBinding;
import com.jaltalin.linkus.libs.base.ToolBarBindingActivity;
import com.jaltalin.linkus.libs.utils.CollectionUtils;
import com.jaltalin.linkus.libs.utils.ColorTextUtils;
import com.jaltalin.linkus.libs.utils.IntentUtils;
import com.jaltalin.linkus.libs.utils.ToastUtils;
import com.jaltalin.linkus.libs.utils.fastclick.NoDoubleClickListener;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;
import com.jaltalin.linkus.message.vo.ConversationVo;
import com.jaltalin.linkus.message.vo.ForwardResultVo;
import com.jaltalin.linkus.message.vo.MsgsVo;

import app.call.ConversationManager;

import java.util.List;
import java.util.Objects;

import event.MessageStatusEvent;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MessageForwardActivity extends ToolBarBindingActivity<ActivityMessageForwardBinding> {
    /**
     * Held only while a dialog is up: cancel and confirm both reset it to null, so the next tap
     * builds a fresh dialog.
     */
    private AlertDialog confirmDialog;
    /**
     * Read from the intent in findView, so it is null until findView has run.
     */
    private MsgsVo forwardMsg;
    /**
     * Set when the user confirms; status events from any other conversation are ignored by
     * comparing their cnv_id with this id.
     */
    private ConversationVo selectedConversation;
    /**
     * At most one of singleMsg and msgList is non-null after a successful forward, and
     * handleMessageStatusEvent picks its branch by which one is set.
     */
    private MsgsVo singleMsg;
    private List<MsgsVo> msgList;
    /**
     * Number of search fragments pushed above the list; at 0, back closes the activity instead of
     * popping.
     */
    private int stackDepth = 0;

    private void showConfirmDialog(ConversationVo conversation) {
        String content = getString(R.string.im_forward_confirm, conversation.getTo_user().getName());

        // A new dialog is built only when none is showing, so repeated taps on items never stack
        // dialogs.
        if (confirmDialog == null || !confirmDialog.isShowing()) {
            // The dialog is not cancelable, so it closes only through one of its two buttons, and
            // both of them clear confirmDialog.
            confirmDialog = new AlertDialog.Builder(context)
                    .setTitle(ColorTextUtils.getColoredText(context, R.string.public_tip, R.color.text_title))
                    .setMessage(content)
                    .setCancelable(false)
                    .setNegativeButton(R.string.call_cancel, (dialog, which) -> onConfirmDialogCancel(dialog, which))
                    .setPositiveButton(R.string.public_ok, (dialog, which) -> forwardToConversation(conversation, dialog, which))
                    .create();
            confirmDialog.show();
        }
    }

    private void showForwardListFragment() {
        // The list fragment is the base of the back stack; onBackPressed never pops it and
        // finishes the activity instead.
        ForwardListFragment fragment = ForwardListFragment.newInstance();
        fragment.setSearchClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // Counted before the push so that onBackPressed pops this search screen rather
                // than finishing.
                stackDepth++;
                showForwardSearchFragment();
            }
        });
        fragment.setOnItemClickListener((adapter, view, position) ->
                onForwardItemClick(adapter, view, position));

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.add(R.id.fragment_layout, fragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    private void showForwardSearchFragment() {
        ForwardSearchFragment fragment = ForwardSearchFragment.newInstance();
        fragment.setSearchClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // The search fragment's own button leaves it the same way back does, keeping
                // stackDepth in step with the back stack.
                stackDepth--;
                getSupportFragmentManager().popBackStack();
            }
        });
        fragment.setOnItemClickListener((adapter, view, position) -> onSearchResultClick(adapter, view, position));

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // Replacing hides the list; popping this transaction brings the list back.
        transaction.replace(R.id.fragment_layout, fragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    private void onCancelClick(View view) {
        finish();
    }

    private void onConfirmDialogCancel(DialogInterface dialog, int which) {
        confirmDialog = null;
    }

    /**
     * 转发
     */
    private void forwardToConversation(ConversationVo conversationVo, DialogInterface dialog, int which) {
        // Recorded first, so that status events can be matched against this conversation while the
        // progress dialog waits.
        selectedConversation = conversationVo;
        ForwardResultVo forwardResult = ConversationManager.getInstance().forwardMsgsVo(conversationVo, forwardMsg);
        if (forwardResult != null) {
            if (forwardResult.isSuccess()) {
                // Result types 50 and 60 carry a List of messages; any other successful type
                // carries a single MsgsVo.
                if ((forwardResult.getType() == 50) ||
                        (forwardResult.getType() == 60)) {
                    singleMsg = null;
                    msgList = (List<MsgsVo>)forwardResult.getObject();
                } else {
                    msgList = null;
                    singleMsg = (MsgsVo) forwardResult.getObject();
                }
                // Stays open until a status event closes it or the activity finishes; onDestroy
                // also closes it.
                showProgressDialog();
            } else {
                ToastUtils.showText(forwardResult.getTips());
                singleMsg = null;
                msgList = null;
            }
        }
        // Cleared on every path, including a null result, which shows no toast and no progress.
        confirmDialog = null;
    }

    private void onForwardItemClick(BaseQuickAdapter adapter, View view, int position) {
        // The list fragment's adapter holds ConversationVo items directly, while the search
        // adapter at onSearchResultClick wraps them in AlphaListItem.
        ConversationVo conversation = (ConversationVo)adapter.getData().get(position);
        showConfirmDialog(conversation);
    }

    private void onSearchResultClick(BaseQuickAdapter adapter, View view, int position) {
        ConversationVo conversation = (ConversationVo) ((AlphaListItem) adapter.getData().get(position)).getData();
        showConfirmDialog(conversation);
    }

    public static void start(Context context, MsgsVo msgsVo) {
        Intent intent = new Intent(context, MessageForwardActivity.class);
        // Uses the same "msg_vo" key that findView reads back.
        intent.putExtra("msg_vo", msgsVo);
        context.startActivity(intent);
    }

    @Override
    public ViewBinding createViewBinding() {
        return ActivityMessageForwardBinding.inflate(getLayoutInflater());
    }

    @Override
    public void findView() {
        setActionBarTitle(R.string.message_select_session);
        setLeftTv(R.string.public_cancel, this::onCancelClick);
        setDividerLineVisibility(false);
        showForwardListFragment();
        forwardMsg = IntentUtils.getExtra(getIntent(), "msg_vo", MsgsVo.class);
        // The guard keeps a second call from registering the same subscriber twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleMessageStatusEvent(MessageStatusEvent event) {
        if ((selectedConversation != null) &&
                (event.getMsg().getCnv_id() == selectedConversation.getId())) {
            MsgsVo eventVo = event.getMsg();
            // Single-message path: status 1 reports sent and closes; 2 and 3 close the progress
            // and clear singleMsg, so later events for that request are ignored.
            if ((msgList == null) && (singleMsg != null)) {
                if (Objects.equals(singleMsg.getRequest_id(), eventVo.getRequest_id())) {
                    if (eventVo.getDelivery_status() == 1) {
                        ToastUtils.show(R.string.im_sent);
                        finish();
                    } else if (eventVo.getDelivery_status() == 2) {
                        closeProgressDialog();
                        // getSendErrorText builds the message from the failed message, with
                        // message_forward_fail passed as the fallback text resource.
                        ToastUtils.showText(ConversationManager.getInstance().getSendErrorText(eventVo, getResources(),
                                R.string.message_forward_fail));
                        singleMsg = null;
                    } else if (eventVo.getDelivery_status() == 3) {
                        closeProgressDialog();
                        ToastUtils.show(event.getTips());
                        singleMsg = null;
                    }
                }
            } else if ((singleMsg == null) && (msgList != null)) {
                // The tracked message is the first one, unless it has files, in which case it is
                // the second; for example, [file message, text message] waits on the text
                // message's request id.
                MsgsVo msg = msgList.get(0);
                if (!CollectionUtils.isEmpty(msg.getFilesVoList())) {
                    msg = msgList.get(1);
                }
                if (Objects.equals(msg.getRequest_id(), eventVo.getRequest_id())) {
                    // Statuses 2 and 3 count as failure here, any other status keeps waiting, and
                    // msgList is kept, so a later status 1 can still finish.
                    if (eventVo.getDelivery_status() == 1) {
                        ToastUtils.show(R.string.im_sent);
                        finish();
                    } else if ((eventVo.getDelivery_status() == 2) || (eventVo.getDelivery_status() == 3)) {
                        closeProgressDialog();
                        ToastUtils.show(R.string.message_forward_fail);
                    }
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Popping at depth 0 would remove the list fragment and leave the container empty, so the
        // activity closes instead.
        if (stackDepth == 0) {
            finish();
        } else {
            stackDepth--;
            getSupportFragmentManager().popBackStack();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Covers a forward that is still pending when the activity is destroyed.
        closeProgressDialog();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
