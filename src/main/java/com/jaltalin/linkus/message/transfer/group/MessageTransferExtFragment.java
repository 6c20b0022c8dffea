/*
 * Shows the extensions a conversation can be transferred to as one tab page. It rebuilds its rows
 * from ExtensionManager's sorted list on every resume and on every ExtensionChangeEvent, and hands
 * them to MessageTransferQueueFragment.showRows to draw. The click listener has to be set before
 * the view is built, because findView passes it to the adapter only once.
 */
package com.jaltalin.linkus.message.transfer.group;

import android.view.View;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import cloud.aioc.defaultdialer.R;

import com.jaltalin.linkus.libs.base.BaseTabFragment;
import com.jaltalin.linkus.libs.widget.VerticalRecyclerView;
import com.jaltalin.linkus.message.transfer.MessageTransferQueueFragment;
import com.jaltalin.linkus.message.transfer.organization.MsgOrgExtSearchAdapter;

import java.util.ArrayList;

import app.extension.sync.ExtensionManager;
import event.ExtensionChangeEvent;
import listener.ItemClickListener2;
import log.Logger;

/**
 * The extensions a conversation can be transferred to: every extension of the PBX but the user's
 * own, in name order. The list follows extension changes while the page is shown.
 */
public class MessageTransferExtFragment extends BaseTabFragment {
    private MsgOrgExtSearchAdapter adapter;
    /**
     * Held until findView creates the adapter; a listener set after findView has run stays here
     * and never reaches the adapter.
     */
    private ItemClickListener2 itemClickListener;

    public MessageTransferExtFragment() {
        super(R.layout.fragment_vertical_rv);
    }

    @Override
    public void findView(View view) {
        setStateViewResId(R.drawable.default_page_contacts, R.string.contacts_defaultpage);
        VerticalRecyclerView recyclerView = view.findViewById(R.id.rv);
        // Starts empty; the rows arrive from reloadData once onResume runs.
        adapter = new MsgOrgExtSearchAdapter(new ArrayList<>());
        recyclerView.setAdapter(adapter);
        if (itemClickListener != null) {
            adapter.setOnItemClickListener(itemClickListener);
        }
        // Turns on the event subscription that handleExtensionChange depends on.
        registerWhileShown(true);
    }

    private void reloadData() {
        // Asks ExtensionManager for the list on every call instead of keeping a copy, so the
        // resume path and the event path both show the current extensions.
        MessageTransferQueueFragment.showRows(this, adapter, ExtensionManager.getInstance().getSortList(false));
    }

    /**
     * Delivered on the main thread because it changes the adapter; any change type, logged below,
     * leads to a full reload.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleExtensionChange(ExtensionChangeEvent event) {
        Logger.info("MessageTransferExtFragment handleExtensionChange %d", event.getType());
        reloadData();
    }

    @Override
    public void onResume() {
        super.onResume();
        reloadData();
    }

    public void setOnItemClickListener(ItemClickListener2 itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
}
