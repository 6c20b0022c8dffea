/*
 * Shows one level of a drill-down through the organization tree. OrganizationManager holds the
 * shared path of visited organizations and the back-stack tags. Each level is a separate instance
 * of this fragment on the parent fragment manager's back stack. Opening a sub-organization pushes
 * onto the path and adds a tagged back-stack entry. The back, close and breadcrumb actions pop
 * both the path and the back stack, so the two always move together. Extension taps are passed on
 * to the item click listener supplied by the caller.
 */
package com.jaltalin.linkus.message.transfer.organization;

import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.extension.sync.OrganizationManager;

import org.greenrobot.eventbus.EventBus;

import cloud.aioc.defaultdialer.R;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.jaltalin.linkus.business.main.directory.ext.organization.OrganizationHorizontalAdapter;
import com.jaltalin.linkus.libs.base.BaseTabFragment;
import com.jaltalin.linkus.libs.utils.CollectionUtils;
import com.jaltalin.linkus.libs.widget.HorizontalRecyclerView;
import com.jaltalin.linkus.libs.widget.VerticalRecyclerView;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;
import com.jaltalin.linkus.message.transfer.MessageTransferMainFragment;
import com.jaltalin.linkus.model.OrganizationModel;

import java.util.List;

import event.ExtensionChangeEvent;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import log.Logger;

import listener.ItemClickListener2;

public class MsgOrganizationDetailFragment extends BaseTabFragment {

    private HorizontalRecyclerView headerRecyclerView;
    private OrganizationHorizontalAdapter headerAdapter;
    private MsgOrganizationAdapter contactAdapter;

    private OrganizationModel organization;

    public MsgOrganizationDetailFragment() {
        super(R.layout.fragment_conference_organization);
    }

    private void popToRoot() {
        String tag = OrganizationManager.getInstance().getRootTag();
        // pops the root entry inclusively
        getParentFragmentManager().popBackStack(tag, 1);
        // Clearing after the pop empties the shared path, so the next drill-down starts fresh.
        OrganizationManager.getInstance().clear();
    }

    private OrganizationModel getOrganization(AlphaListItem item) {
        return (OrganizationModel) item.getModel();
    }

    private void setupToolbar(OrganizationModel organizationModel) {
        setActionBarTitle(organizationModel.getName());

        // Nested levels get both a back icon and a close icon. A single level gets only back.
        if (OrganizationManager.getInstance().isNested()) {
            setDoubleLeftIv(R.drawable.icon_toolbar_back, R.drawable.icon_close, this::onLeftIconClicked, this::onCloseIconClicked);
        } else {
            setBack(R.drawable.icon_toolbar_back, this::onBackIconClicked);
        }
    }

    private void openSubOrganization(OrganizationModel organizationModel) {
        // The path is extended before the new fragment is created. Its findView reads
        // getPath().getLast() to pick which organization it shows.
        OrganizationManager.getInstance().enterOrganization(organizationModel.getId());

        MsgOrganizationDetailFragment fragment = new MsgOrganizationDetailFragment();
        fragment.setArguments(getArguments());
        // The listener is handed to each deeper level, so extension taps at any depth reach the
        // same handler.
        if (itemClickListener != null) {
            fragment.setOnItemClickListener(itemClickListener);
        }

        FragmentManager fm = getParentFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();

        transaction.replace(R.id.fl_container, fragment);
        // The tag is read after enterOrganization, so it names the new level. The breadcrumb
        // handler later pops back to this tag.
        transaction.addToBackStack(OrganizationManager.getInstance().getCurrentTag());
        transaction.commit();
    }

    private ItemClickListener2 itemClickListener = null;

    private void handleItemClick(BaseQuickAdapter adapter, View view, int position) {
        AlphaListItem item = (AlphaListItem) adapter.getItem(position);
        // 0: extension, 11: organization
        if (item.getType() == 0) {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(adapter, view, position);
            }
        } else if (item.getType() == 11) {
            openSubOrganization(getOrganization(item));
        }
    }

    private void onLeftIconClicked(View view) {
        navigateBack();
    }

    private void onCloseIconClicked(View view) {
        popToRoot();
    }

    private void onBackIconClicked(View view) {
        navigateBack();
    }

    public void navigateBack() {
        // With no parent, this is the top level, so the whole drill-down closes. Otherwise the
        // path drops its last entry and exactly one back-stack entry is popped, keeping the two in
        // step.
        if (OrganizationManager.getInstance().getParent() == null) {
            popToRoot();
        } else {
            OrganizationManager.getInstance().popLast();
            getParentFragmentManager().popBackStack();
        }
    }

    @Override
    public void findView(View view) {
        // The organization is fixed once, when the view is created. refreshList always reloads
        // that id even if the shared path changes later.
        organization = getOrganization((AlphaListItem) OrganizationManager.getInstance().getPath().getLast());

        setStateViewResId(R.drawable.default_page_contacts, R.string.contacts_defaultpage);

        headerRecyclerView = view.findViewById(R.id.rv_header);
        headerAdapter = new OrganizationHorizontalAdapter();
        headerRecyclerView.setAdapter(headerAdapter);

        headerAdapter.setOnItemChildClickListener((adapter, view1, position) -> {
            // Flag 0 pops the entries above the tapped level's tag but keeps that entry, so the
            // tapped level becomes visible.
            OrganizationManager.getInstance().popTo(position);
            String tag = OrganizationManager.getInstance().getCurrentTag();
            getParentFragmentManager().popBackStack(tag, 0);
        });

        VerticalRecyclerView recyclerView = view.findViewById(R.id.rv);
        contactAdapter = new MsgOrganizationAdapter();
        recyclerView.setAdapter(contactAdapter);
        contactAdapter.setEmptyView(R.layout.fragment_extension_empty);
        contactAdapter.setOnItemClickListener(this::handleItemClick);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleExtensionChange(ExtensionChangeEvent event) {
        Logger.info("COrganizationDetailFragment handleExtensionChange %d (1: detail 2: photo 3: extGroup 4:extStatus 5:favorite)", event.getType());
        refreshList();
    }

    public void refreshList() {
        List<AlphaListItem> list = OrganizationManager.getInstance().getItems(organization.getId());
        if (contactAdapter != null) {
            contactAdapter.setList(list);
            contactAdapter.notifyDataSetChanged();
        }
        if (headerAdapter != null) {
            headerAdapter.setList(OrganizationManager.getInstance().getPath());
            headerAdapter.notifyDataSetChanged();
            // Scrolls the breadcrumb to its last crumb so the current level stays in view.
            headerRecyclerView.scrollToPosition(headerAdapter.getItemCount() - 1);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The bus is released when the view is destroyed, for example when a deeper level replaces
        // it. onResume registers it again, so only the visible level reacts to extension changes.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // The toolbar and list are refreshed only while the path has entries; after popToRoot
        // clears it, both are skipped.
        if (CollectionUtils.isNotEmpty(OrganizationManager.getInstance().getPath())) {
            setupToolbar(getOrganization((AlphaListItem) OrganizationManager.getInstance().getPath().getLast()));
            refreshList();
        }
        ((MessageTransferMainFragment) getParentFragment()).showSearchButton();
        setDividerLineVisibility(false);
    }


    public void setOnItemClickListener(ItemClickListener2 itemClickListener2) {
        this.itemClickListener = itemClickListener2;
    }
}
