/*
 * Lists the organization rows returned by OrganizationManager.getOrganizations(1, includeAll)
 * through OrganizationAdapter, with no drill-down of its own: taps go to the optional listener
 * supplied by the host. The list reloads on every resume and on extension or organization change
 * events. Those events arrive only between onResume and onPause, while the fragment is registered
 * with EventBus, and status observation runs over the same span.
 */
package com.jaltalin.linkus.business.main.directory.ext.organization;

import android.view.View;

import com.chad.library.adapter.base.listener.OnItemClickListener;

import org.greenrobot.eventbus.EventBus;

import cloud.aioc.defaultdialer.R;

import com.jaltalin.linkus.libs.base.BaseTabFragment;
import com.jaltalin.linkus.libs.widget.VerticalRecyclerView;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;

import app.extension.sync.ExtensionStatusManager;
import app.extension.sync.OrganizationManager;

import java.util.List;

import event.ExtensionChangeEvent;
import event.OrganizationChangeEvent;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import log.Logger;

public class OrganizationFragment extends BaseTabFragment {
    private OrganizationAdapter listAdapter;
    private List<AlphaListItem> items;

    /**
     * Fixed at construction and passed unchanged to getOrganizations on every reload.
     */
    private boolean includeAll;
    /**
     * Applied only in findView, so it must be set before the view is created to have any effect.
     */
    private OnItemClickListener itemClickListener = null;

    public OrganizationFragment(boolean includeAll) {
        super(R.layout.fragment_vertical_rv);
        this.includeAll = includeAll;
    }

    @Override
    public void findView(View view) {
        setStateViewResId(R.drawable.default_page_contacts, R.string.contacts_defaultpage);
        VerticalRecyclerView recyclerView = view.findViewById(R.id.rv);

        listAdapter = new OrganizationAdapter();
        recyclerView.setAdapter(listAdapter);
        listAdapter.setEmptyView(R.layout.fragment_extension_empty);

        // With no listener, tapping a row does nothing here.
        if (itemClickListener != null) {
            listAdapter.setOnItemClickListener(itemClickListener);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleExtensionChange(ExtensionChangeEvent event){
        Logger.log("OrganizationFragment handleExtensionChange %d (1: detail 2: photo 3: extGroup 4:extStatus 5:favorite)",event.getType());
        reloadData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleOrganizationChange(OrganizationChangeEvent event){
        Logger.log("OrganizationFragment handleOrganizationChange");
        reloadData();
    }

    /**
     * Before findView the result is only stored in items; the adapter shows data from the next
     * reload after the view exists.
     */
    public void reloadData() {
        items = OrganizationManager.getInstance().getOrganizations(1, includeAll);
        if (listAdapter != null) {
            listAdapter.setList(items);
            listAdapter.notifyDataSetChanged();
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        ExtensionStatusManager.getInstance().stopStatusObserve();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        ExtensionStatusManager.getInstance().startStatusObserve();
        reloadData();
        // Guarding with isRegistered keeps EventBus from throwing on a second register of the same
        // subscriber.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

}
