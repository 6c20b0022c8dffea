/*
 * Runs the transfer screen: the tabs page is added to fl_container once, and searches and
 * organization levels replace it on the child back stack. Taps from every list come to
 * onTargetClick, which opens a department level or asks to confirm an extension or queue. A
 * confirmed choice is checked against the connection and system flag, sent off the main thread,
 * and on success the host closes. The shared OrganizationManager path is cleared when the view is
 * set up and again in onDestroy.
 */
package com.jaltalin.linkus.message.transfer;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import cloud.aioc.defaultdialer.R;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.jaltalin.linkus.libs.base.BaseFragment;
import com.jaltalin.linkus.libs.utils.BackgroundTask;
import com.jaltalin.linkus.libs.utils.DialogUtils;
import com.jaltalin.linkus.libs.utils.ToastUtils;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;
import com.jaltalin.linkus.message.transfer.organization.MsgOrgExtSearchFragment;
import com.jaltalin.linkus.message.transfer.organization.MsgOrganizationDetailFragment;
import com.jaltalin.linkus.message.transfer.vo.QueueVo;
import com.jaltalin.linkus.model.ExtensionModel;
import com.jaltalin.linkus.model.OrganizationModel;
import com.jaltalin.linkus.model.ResultModel;

import app.backpress.BackPressHandler;
import app.call.ConversationManager;
import app.call.LoginManager;
import app.extension.sync.ExtensionManager;
import app.extension.sync.OrganizationManager;
import prompt.PromptUtils;

/**
 * The transfer screen's content: the tabs of transfer targets (extensions, the organization,
 * queues) in its container, with the organization's levels and the searches opened over them. A
 * tapped extension or queue is confirmed, then the conversation is transferred to it.
 */
public class MessageTransferMainFragment extends BaseFragment implements BackPressHandler {
    /**
     * Conversation id from the arguments, -1 when none were given; both transfer calls send it.
     */
    private int cnvId;

    public MessageTransferMainFragment() {
        super(R.layout.fragment_message_transfer_main);
    }

    /**
     * The id goes in the arguments bundle so it is still there when the system recreates the
     * fragment.
     */
    public static MessageTransferMainFragment newInstance(int cnvId) {
        MessageTransferMainFragment fragment = new MessageTransferMainFragment();
        Bundle args = new Bundle();
        args.putInt("cnv_id", cnvId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void findView(View view) {
        cnvId = getArguments() != null ? getArguments().getInt("cnv_id", -1) : -1;
        // OrganizationManager is a shared singleton; clearing it here and in onDestroy keeps one
        // opening's organization path out of the next.
        OrganizationManager.getInstance().clear();
        // After recreation the fragment manager restores the child in fl_container, so adding
        // again would stack a second tabs page.
        if (getChildFragmentManager().findFragmentById(R.id.fl_container) == null) {
            getChildFragmentManager().beginTransaction()
                    .add(R.id.fl_container, new MessageTransferTabsFragment())
                    .commit();
        }
    }

    public void showSearchButton() {
        // Public so child pages can switch the toolbar search icon; the search page itself hides
        // it.
        setRightIv(R.drawable.ic_toolbar_search, v -> openSearch());
    }

    public void hideSearchButton() {
        showNormalRightIv(false);
    }

    /**
     * Within the organization the search covers the extensions; from the tabs it covers the
     * extensions and the queues.
     */
    private void openSearch() {
        // The page shown now decides which search opens: extensions only over an organization
        // level, otherwise extensions and queues.
        Fragment current = getChildFragmentManager().findFragmentById(R.id.fl_container);
        Fragment search;
        if (current instanceof MsgOrganizationDetailFragment) {
            MsgOrgExtSearchFragment fragment = new MsgOrgExtSearchFragment();
            fragment.setOnItemClickListener(this::onTargetClick);
            search = fragment;
        } else {
            MessageTransferSearchFragment fragment = new MessageTransferSearchFragment();
            fragment.setOnItemClickListener(this::onTargetClick);
            search = fragment;
        }
        // Put on the back stack so back, through onBackPressed, returns to the page the search
        // covered.
        getChildFragmentManager().beginTransaction()
                .replace(R.id.fl_container, search)
                .addToBackStack(null)
                .commit();
    }

    /**
     * A row of any target list: an extension or a queue is offered for the transfer, an
     * organization opens its level.
     */
    void onTargetClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
        // Rows that are not AlphaListItem, or whose data is none of the three handled types, are
        // ignored.
        Object row = adapter.getItem(position);
        if (!(row instanceof AlphaListItem)) {
            return;
        }
        AlphaListItem item = (AlphaListItem) row;
        Object data = item.getData();
        if (data instanceof OrganizationModel) {
            openOrganization((OrganizationModel) data);
        } else if (data instanceof ExtensionModel) {
            confirmExtension((ExtensionModel) data);
        } else if (data instanceof QueueVo) {
            confirmQueue((QueueVo) data);
        }
    }

    /** Opens the first level of the organization tree at the tapped department. */
    private void openOrganization(OrganizationModel organization) {
        // The manager's current id is set before the level opens, and the back-stack entry is then
        // named with the manager's current tag.
        OrganizationManager.getInstance().setCurrentOrganizationId(organization.getId());
        MsgOrganizationDetailFragment fragment = new MsgOrganizationDetailFragment();
        fragment.setOnItemClickListener(this::onTargetClick);
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.fl_container, fragment);
        transaction.addToBackStack(OrganizationManager.getInstance().getCurrentTag());
        transaction.commit();
    }

    private void confirmExtension(ExtensionModel extension) {
        ExtensionModel self = ExtensionManager.getInstance().getSelfExtension();
        // The user's own extension is refused by comparing ids; when no own extension is known the
        // check is skipped.
        if (self != null && self.getExtId() == extension.getExtId()) {
            ToastUtils.showToast(R.string.message_transfer_self);
            return;
        }
        // Dialog label: name "Ann" with number "1001" gives "Ann 1001"; a blank name such as "  "
        // gives just "1001".
        String name = TextUtils.isEmpty(extension.getName()) || TextUtils.isEmpty(extension.getName().trim())
                ? extension.getExtension() : extension.getName() + " " + extension.getExtension();
        // The transfer runs only on OK; a null queue name marks it as an extension transfer.
        DialogUtils.showConfirmDialog(activity, null, getString(R.string.message_transfer_confirm, name),
                R.string.public_ok, R.string.public_cancel,
                (dialog, which) -> transfer(extension.getExtId(), null), null, true);
    }

    private void confirmQueue(QueueVo queue) {
        // Passes 0 as extId; the non-null queue name alone selects the queue branch.
        DialogUtils.showConfirmDialog(activity, null, getString(R.string.message_transfer_confirm, queue.getName()),
                R.string.public_ok, R.string.public_cancel,
                (dialog, which) -> transfer(0, queue.getName()), null, true);
    }

    /**
     * Transfers to the extension (queueName null) or to the named queue. The same checks as the
     * other conversation actions come first.
     */
    private void transfer(int extId, String queueName) {
        // Both checks run on the main thread before any progress dialog; a failed check only shows
        // a message and nothing is sent.
        if (!ConversationManager.getInstance().isConnected()) {
            showToast(R.string.message_tip_chat_stop);
            return;
        }
        if (LoginManager.getInstance().isSystemFlagSet()) {
            ToastUtils.show(R.string.im_tip_disaster_recovery);
            return;
        }
        // The request runs off the main thread, between a progress dialog opened in onPreExecute
        // and closed in onPostExecute or onCancelled.
        new BackgroundTask<Void, Void, ResultModel>() {
            @Override
            protected void onPreExecute() {
                showProgressDialog();
            }

            @Override
            protected ResultModel doInBackground(Void... voids) {
                // A non-null queueName picks the branch, so extId is not used for queues.
                if (queueName != null) {
                    return ConversationManager.getInstance().transferConversationToQueue(cnvId, queueName);
                }
                return ConversationManager.getInstance().transferConversation(cnvId, extId, "extension");
            }

            @Override
            protected void onPostExecute(ResultModel result) {
                closeProgressDialog();
                // Three outcomes: success closes the screen, a result with an error code shows
                // that code's message, and a null result shows a general failure.
                if (result != null && result.isSuccess()) {
                    PromptUtils.showSuccess(R.string.message_transfer_success);
                    // Inside MessageTransferActivity the caller gets RESULT_OK; any other host is
                    // just finished.
                    if (activity instanceof MessageTransferActivity) {
                        ((MessageTransferActivity) activity).onTransferred();
                    } else if (activity != null) {
                        activity.finish();
                    }
                } else if (result != null) {
                    showToast(ConversationManager.getInstance().errorToStringRes(result.getCode()));
                } else {
                    showToast(R.string.message_transfer_fail);
                }
            }

            @Override
            protected void onCancelled() {
                closeProgressDialog();
            }
        }.execute();
    }

    /**
     * Back leaves a search or goes one organization level up; on the tabs it leaves the screen.
     */
    @Override
    public boolean onBackPressed() {
        // When the fragment is not attached, back is left to the host.
        if (!isAdded()) {
            return false;
        }
        Fragment current = getChildFragmentManager().findFragmentById(R.id.fl_container);
        // An organization level handles its own back through navigateBack, ahead of the plain
        // back-stack pop below.
        if (current instanceof MsgOrganizationDetailFragment) {
            ((MsgOrganizationDetailFragment) current).navigateBack();
            return true;
        }
        // Leaves a search or other stacked page for the page beneath it.
        if (getChildFragmentManager().getBackStackEntryCount() > 0) {
            getChildFragmentManager().popBackStack();
            return true;
        }
        // On the tabs back is not consumed, so the host activity handles it.
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The organization path belongs to this screen.
        OrganizationManager.getInstance().clear();
    }
}
