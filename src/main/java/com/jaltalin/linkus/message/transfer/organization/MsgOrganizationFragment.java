/*
 * Shows the root organization's items at the top of the message transfer organization tab. It
 * reloads from OrganizationManager on resume and whenever an extension or organization change
 * event arrives. The item click listener is attached only while the view is built, so callers must
 * set it first. Registration on the EventBus follows the view: it starts in onResume and ends in
 * onDestroyView.
 */
package com.jaltalin.linkus.message.transfer.organization;

import android.view.View;

import app.extension.sync.OrganizationManager;

import org.greenrobot.eventbus.EventBus;

import cloud.aioc.defaultdialer.R;

import com.jaltalin.linkus.libs.base.BaseTabFragment;
import com.jaltalin.linkus.libs.widget.VerticalRecyclerView;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;
import com.jaltalin.linkus.message.transfer.MessageTransferMainFragment;

import java.util.List;

import event.ExtensionChangeEvent;
import event.OrganizationChangeEvent;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import log.Logger;

import listener.ItemClickListener2;

public class MsgOrganizationFragment extends BaseTabFragment {

    private MsgOrganizationAdapter contactAdapter;

    public MsgOrganizationFragment() {
        super(R.layout.fragment_vertical_rv);
    }

    private void reloadData() {
        // items of the root organization
        List<AlphaListItem> list = OrganizationManager.getInstance().getItems(1);
        // setList is called before the null check, so reloadData needs findView to have created
        // the adapter first.
        contactAdapter.setList(list);
        if (contactAdapter != null) {
            contactAdapter.notifyDataSetChanged();
        }
    }


    @Override
    public void findView(View view) {
        setStateViewResId(R.drawable.default_page_contacts, R.string.contacts_defaultpage);
        VerticalRecyclerView recyclerView = view.findViewById(R.id.rv);
        contactAdapter = new MsgOrganizationAdapter();
        recyclerView.setAdapter(contactAdapter);
        contactAdapter.setEmptyView(R.layout.fragment_extension_empty);
        // The listener is taken only here. Setting it after the view exists has no effect on this
        // adapter.
        if (itemClickListener != null) {
            contactAdapter.setOnItemClickListener(itemClickListener);

        }

    }

    private ItemClickListener2 itemClickListener = null;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleExtensionChange(ExtensionChangeEvent event) {
        Logger.info("MsgOrganizationFragment handleExtensionChange %d (1: detail 2: photo 3: extGroup 4:extStatus 5:favorite)", event.getType());
        reloadData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleOrganizationChange(OrganizationChangeEvent event) {
        Logger.info("MsgOrganizationFragment handleOrganizationChange");
        reloadData();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }


    @Override
    public void onResume() {
        super.onResume();
        ((MessageTransferMainFragment) getParentFragment().getParentFragment()).showSearchButton();
        // Data reloads on each resume, which covers changes made while the bus was unregistered.
        reloadData();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

    }

    public void setOnItemClickListener(ItemClickListener2 itemClickListener2) {
        this.itemClickListener = itemClickListener2;
    }
}
