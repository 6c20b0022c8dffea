/*
 * Shows one level of the organization tree while conference participants are picked. A horizontal
 * header shows the path from the root, and a list shows the current organization's extensions and
 * sub-organizations. The path lives in OrganizationManager and is shared by every level. Opening a
 * sub-organization pushes onto it and then adds a new instance of this fragment to the parent
 * manager's back stack under that level's tag. Every way back (back icon, close icon, header tap)
 * first updates the path and then pops the back stack to match.
 */
package com.jaltalin.linkus.business.conference.organization;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.extension.sync.ExtensionStatusManager;
import app.extension.sync.OrganizationManager;

import org.greenrobot.eventbus.EventBus;

import cloud.aioc.defaultdialer.R;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.jaltalin.linkus.business.conference.ConferenceContactsMainFragment;
import com.jaltalin.linkus.business.main.directory.ext.organization.OrganizationHorizontalAdapter;
import com.jaltalin.linkus.libs.base.BaseTabFragment;
import com.jaltalin.linkus.libs.utils.CollectionUtils;
import com.jaltalin.linkus.libs.widget.HorizontalRecyclerView;
import com.jaltalin.linkus.libs.widget.VerticalRecyclerView;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;
import com.jaltalin.linkus.model.OrganizationModel;

import java.util.LinkedList;
import java.util.List;

import event.ExtensionChangeEvent;
import event.MultiSelectChangeEvent;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import log.Logger;

import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnItemClickListener;

public class COrganizationDetailFragment extends BaseTabFragment {
    private COrganizationAdapter organizationAdapter;
    private OrganizationHorizontalAdapter headerAdapter;
    private List<AlphaListItem> items;
    private HorizontalRecyclerView headerRecyclerView;
    /**
     * The organization this instance shows. It is read from the last path entry when the view is
     * built and stays fixed after that.
     */
    private OrganizationModel currentOrganization;

    private OnItemClickListener itemClickListener = null;

    private OnItemChildClickListener itemChildClickListener = null;

    public COrganizationDetailFragment() {
        super(R.layout.fragment_conference_organization);
    }

    private void popToRoot() {
        String tag = OrganizationManager.getInstance().getRootTag();
        // POP_BACK_STACK_INCLUSIVE also removes the entry named by the root tag. The path is
        // cleared afterwards, so no level stays recorded.
        getParentFragmentManager().popBackStack(tag, FragmentManager.POP_BACK_STACK_INCLUSIVE);

        OrganizationManager.getInstance().clearPath();
    }

    private OrganizationModel getOrganizationModel(AlphaListItem organizationAlpha) {
        return (OrganizationModel) organizationAlpha.getModel();
    }

    private void updateActionBar(OrganizationModel organizationModel) {
        setActionBarTitle(organizationModel.getName());

        // Below the first level, back goes up one level and close returns to the root. The first
        // level shows only back.
        if (OrganizationManager.getInstance().isSubLevel()) {
            setDoubleLeftIv(R.drawable.icon_toolbar_back, R.drawable.icon_close, this::onDoubleLeftClicked, this::onRightIconClicked);
        } else {
            setBack(R.drawable.icon_toolbar_back, this::onBackIconClicked);
        }
    }

    private void openSubOrganization(OrganizationModel org) {
        // The path is extended before the new fragment exists. The new fragment's findView then
        // reads this organization as the last entry, and getCurrentTag below names the new level.
        OrganizationManager.getInstance().enterOrganization(org.getId());

        COrganizationDetailFragment organizationDetailFragment = new COrganizationDetailFragment();
        Bundle bundle = getArguments();

        organizationDetailFragment.setArguments(bundle);

        // Listeners are handed down, so selections made at any depth reach the same owner.
        if (itemClickListener != null) {
            organizationDetailFragment.setOnItemClickListener(itemClickListener);
        }

        if (itemChildClickListener != null) {
            organizationDetailFragment.setOnItemChildClickListener(itemChildClickListener);
        }

        FragmentTransaction ft = getParentFragmentManager().beginTransaction();
        ft.replace(R.id.fl_container, organizationDetailFragment);

        String tag = OrganizationManager.getInstance().getCurrentTag();
        // Each level becomes a back stack entry named by its tag. The header's popBackStack(tag,
        // 0) and popToRoot both rely on these names.
        ft.addToBackStack(tag);
        ft.commit();
    }

    private void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        AlphaListItem alphaListItem = (AlphaListItem) adapter.getItem(position);

        // Extension rows go to the owner's listener, organization rows open the next level, and
        // other row types do nothing.
        if (alphaListItem.getViewType() == 0) {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(adapter, view, position);
            }

        } else if (alphaListItem.getViewType() == 11) {
            openSubOrganization(getOrganizationModel(alphaListItem));
        }
    }

    private void onDoubleLeftClicked(View view) {
        navigateBack();
    }

    private void onRightIconClicked(View view) {
        popToRoot();
    }

    private void onBackIconClicked(View view) {
        navigateBack();
    }

    public void navigateBack() {
        if (OrganizationManager.getInstance().getPrevious() == null) {
            popToRoot();
        } else {
            // The path is popped before the fragment, so the level that resumes reads the updated
            // path in onResume.
            OrganizationManager.getInstance().popLevel();
            getParentFragmentManager().popBackStack();
        }
    }

    @Override
    public void findView(View rootView) {
        LinkedList<AlphaListItem> orgList = OrganizationManager.getInstance().getPath();
        // The shared path must not be empty here, because LinkedList.getLast throws
        // NoSuchElementException on an empty list.
        currentOrganization = getOrganizationModel(orgList.getLast());
        setStateViewResId(R.drawable.default_page_contacts, R.string.contacts_defaultpage);
        headerRecyclerView = rootView.findViewById(R.id.rv_header);

        headerAdapter = new OrganizationHorizontalAdapter();
        headerRecyclerView.setAdapter(headerAdapter);
        headerAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            // Trims the path to the tapped level. popBackStack with flag 0 keeps the entry
            // carrying that tag, so that level becomes current again.
            OrganizationManager.getInstance().backToLevel(position);
            String tag = OrganizationManager.getInstance().getCurrentTag();
            getParentFragmentManager().popBackStack(tag, 0);
        });

        VerticalRecyclerView recyclerView = rootView.findViewById(R.id.rv);
        organizationAdapter = new COrganizationAdapter();
        recyclerView.setAdapter(organizationAdapter);

        organizationAdapter.setEmptyView(R.layout.fragment_extension_empty);
        // Item clicks pass through onItemClick rather than going straight to the owner, so
        // organization rows can open sub-levels.
        organizationAdapter.setOnItemClickListener((adapter, view, position) -> onItemClick(adapter, view, position));

        if (itemChildClickListener != null) {
            organizationAdapter.setOnItemChildClickListener(itemChildClickListener);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleExtensionChange(ExtensionChangeEvent changeEvent) {
        Logger.info("COrganizationDetailFragment handleExtensionChange %d (1: detail 2: photo 3: extGroup 4:extStatus 5:favorite)", changeEvent.getChangeType());
        refreshList();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleMultiSelectChange(MultiSelectChangeEvent event) {
        Logger.info("COrganizationDetailFragment handleMultiSelectChange");
        refreshList();
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setOnItemChildClickListener(OnItemChildClickListener itemChildClickListener) {
        this.itemChildClickListener = itemChildClickListener;
    }

    public void refreshList() {
        // Items are re-read from OrganizationManager for the current organization, so each event
        // shows fresh selection and presence.
        items = OrganizationManager.getInstance().getOrganizationItems(currentOrganization.getId());

        if (organizationAdapter != null) {
            organizationAdapter.setList(items);
            organizationAdapter.notifyDataSetChanged();
        }

        if (headerAdapter != null) {
            LinkedList<AlphaListItem> datas = OrganizationManager.getInstance().getPath();
            headerAdapter.setList(datas);
            headerAdapter.notifyDataSetChanged();
            headerRecyclerView.scrollToPosition(headerAdapter.getItemCount() - 1);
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
        ExtensionStatusManager.getInstance().stopStatusObserve();
    }

    @Override
    public void onResume() {
        super.onResume();
        ExtensionStatusManager.getInstance().startStatusObserve();
        // The check avoids EventBus's exception on double registration. A level replaced by a
        // deeper one loses its view, is unregistered in onDestroyView, and registers again here
        // when it returns.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);

        // The action bar and the list refresh only while the path has entries. After popToRoot
        // clears the path, they stay as they were.
        if (CollectionUtils.isNotEmpty(OrganizationManager.getInstance().getPath())) {
            updateActionBar(getOrganizationModel(OrganizationManager.getInstance().getPath().getLast()));
            refreshList();

        }

        ((ConferenceContactsMainFragment) getParentFragment()).showViews();
        setDividerLineVisibility(false);
    }
}
