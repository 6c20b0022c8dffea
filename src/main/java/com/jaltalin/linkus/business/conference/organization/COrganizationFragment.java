/*
 * Shows the top level of the organization browser for picking conference participants. It lists
 * OrganizationManager's show items in a COrganizationAdapter and reloads them whenever extensions,
 * selections or the organization tree change. Click listeners from the owner are applied only when
 * the view is built. Subscriber registration and presence observation follow the resume, pause and
 * view-destroy lifecycle.
 */
package com.jaltalin.linkus.business.conference.organization;

import android.view.View;

import org.greenrobot.eventbus.EventBus;

import cloud.aioc.defaultdialer.R;

import com.jaltalin.linkus.business.conference.ConferenceContactsMainFragment;
import com.jaltalin.linkus.libs.base.BaseTabFragment;
import com.jaltalin.linkus.libs.widget.VerticalRecyclerView;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;

import app.extension.sync.ExtensionStatusManager;
import app.extension.sync.OrganizationManager;

import java.util.List;

import event.ExtensionChangeEvent;
import event.MultiSelectChangeEvent;
import event.OrganizationChangeEvent;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import log.Logger;

import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnItemClickListener;

public class COrganizationFragment extends BaseTabFragment {
    private COrganizationAdapter organizationAdapter;
    private OnItemClickListener itemClickListener = null;

    private OnItemChildClickListener itemChildClickListener = null;

    public void setOnItemChildClickListener(OnItemChildClickListener itemChildClickListener) {
        this.itemChildClickListener = itemChildClickListener;
    }

    public COrganizationFragment() {
        super(R.layout.fragment_vertical_rv);
    }

    @Override
    public void findView(View rootView) {
        setStateViewResId(R.drawable.default_page_contacts, R.string.contacts_defaultpage);
        VerticalRecyclerView recyclerView = rootView.findViewById(R.id.rv);
        organizationAdapter = new COrganizationAdapter();
        recyclerView.setAdapter(organizationAdapter);

        organizationAdapter.setEmptyView(R.layout.fragment_extension_empty);
        // Listeners must be set before findView runs. Later calls to the setters do not reach the
        // adapter.
        if (itemClickListener != null) {
            organizationAdapter.setOnItemClickListener(itemClickListener);
        }

        if (itemChildClickListener != null) {
            organizationAdapter.setOnItemChildClickListener(itemChildClickListener);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleExtensionChange(ExtensionChangeEvent changeEvent) {
        Logger.info("COrganizationFragment handleExtensionChange %d (1: detail 2: photo 3: extGroup 4:extStatus 5:favorite)", changeEvent.getChangeType());
        refreshList();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleMultiSelectChange(MultiSelectChangeEvent event) {
        Logger.info("COrganizationFragment handleMultiSelectChange");
        refreshList();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleOrganizationChange(OrganizationChangeEvent changeEvent) {
        Logger.info("COrganizationFragment handleOrganizationChange");
        refreshList();
    }

    private void refreshList() {
        // Events may arrive before findView has created the adapter, so the reload is skipped
        // until then.
        if (organizationAdapter != null) {
            // The whole list is fetched again on every event rather than patched.
            List<AlphaListItem> showDatas = OrganizationManager.getInstance().getShowItems(1, true);
            organizationAdapter.setList(showDatas);
            organizationAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with startStatusObserve in onResume, so presence is observed only while this
        // fragment is resumed.
        ExtensionStatusManager.getInstance().stopStatusObserve();
    }

    @Override
    public void onResume() {
        super.onResume();
        ExtensionStatusManager.getInstance().startStatusObserve();

        ((ConferenceContactsMainFragment) getParentFragment().getParentFragment()).showViews();
        // Reloading on every resume gives the first load and also picks up changes made while this
        // fragment was unregistered.
        refreshList();

        // Only onDestroyView unregisters, so after a pause and resume the subscriber is still
        // registered. The check avoids EventBus's exception on registering twice.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
}
