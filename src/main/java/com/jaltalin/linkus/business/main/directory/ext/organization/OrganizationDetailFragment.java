/*
 * Browses one level of an organization tree whose navigation path lives in OrganizationManager's
 * shared stack. The last stack entry is the organization on screen: its children fill the vertical
 * list, and the whole stack fills a horizontal breadcrumb header. Opening a sub-organization
 * pushes its id and replaces the container with a new instance of this fragment, added to the back
 * stack under the manager's current tag. Back, breadcrumb and close actions keep the manager stack
 * and the fragment back stack in step, and jumpBack mode opens a new fragment for the target
 * instead of popping. An optional ItemClickListener, handed to nested instances and, in call
 * screens, to search, lets a host take extension taps.
 */
package com.jaltalin.linkus.business.main.directory.ext.organization;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import listener.ItemClickListener;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import org.greenrobot.eventbus.EventBus;

import cloud.aioc.defaultdialer.R;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.jaltalin.linkus.business.InfoContainerActivity;
import com.jaltalin.linkus.business.call.CallContainerActivity;
import com.jaltalin.linkus.business.main.directory.ext.detail.ExtensionDetailFragment;
import com.jaltalin.linkus.business.main.directory.ext.search.ExtSearchFragment;
import com.jaltalin.linkus.libs.base.BaseTabFragment;
import com.jaltalin.linkus.libs.utils.CollectionUtils;
import com.jaltalin.linkus.libs.widget.HorizontalRecyclerView;
import com.jaltalin.linkus.libs.widget.VerticalRecyclerView;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;
import com.jaltalin.linkus.model.ExtensionModel;
import com.jaltalin.linkus.model.OrganizationModel;

import app.extension.sync.ExtensionStatusManager;
import app.extension.sync.OrganizationManager;

import java.util.List;

import event.ExtensionChangeEvent;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.backpress.BackPressHandler;

import log.Logger;

public class OrganizationDetailFragment extends BaseTabFragment implements BackPressHandler {
    private HorizontalRecyclerView headerRecycler;
    private OrganizationHorizontalAdapter headerAdapter;
    private OrganizationAdapter listAdapter;
    private LinearLayout searchContainer;

    /**
     * When set, extension rows go to this listener instead of opening ExtensionDetailFragment.
     */
    private ItemClickListener itemClickListener = null;

    /**
     * Read from the arguments. jumpBack makes breadcrumb and back navigation open a new fragment
     * instead of popping.
     */
    private boolean jumpBack = false;
    /**
     * closeActivity makes exitDetail finish the host activity instead of popping back to the root
     * tag.
     */
    private boolean closeActivity = false;

    /**
     * Children of the current organization from the last refreshList, in the same order as the
     * adapter rows, because onListItemClick indexes them by adapter position.
     */
    private List<AlphaListItem> items;

    public OrganizationDetailFragment() {
        super(R.layout.fragment_organization);

    }

    /**
     * Opens inside InfoContainerActivity with close_act always true, so leaving the tree from this
     * entry finishes that activity; the flags travel in a bundle under the "data" extra.
     */
    public static void start(Context context, boolean jumpBack) {
        Intent intent = new Intent(context, InfoContainerActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("close_act", true);
        bundle.putBoolean("jump_back", jumpBack);
        intent.putExtra("data", bundle);
        intent.putExtra("type", 14);
        context.startActivity(intent);
    }

    @Override
    public void findView(View view) {
        // Without arguments both flags stay false.
        if (getArguments() != null) {
            jumpBack = getArguments().getBoolean("jump_back", false);
            closeActivity = getArguments().getBoolean("close_act", false);
        }

        searchContainer = view.findViewById(R.id.ll_search_tv);
        searchContainer.setOnClickListener(this::onSearchClick);
        setStateViewResId(R.drawable.default_page_contacts, R.string.contacts_defaultpage);

        headerRecycler = view.findViewById(R.id.rv_header);
        headerAdapter = new OrganizationHorizontalAdapter();
        headerRecycler.setAdapter(headerAdapter);
        headerAdapter.setOnItemChildClickListener(this::onHeaderItemClick);

        VerticalRecyclerView recyclerView = view.findViewById(R.id.rv);
        listAdapter = new OrganizationAdapter();
        recyclerView.setAdapter(listAdapter);
        listAdapter.setOnItemClickListener(this::onListItemClick);
        listAdapter.setEmptyView(R.layout.fragment_extension_empty);

    }

    private void onSearchClick(View view){
        // In CallContainerActivity the search replaces call_container's content on the back stack
        // and receives the same item listener; any other host starts search without the listener.
        if(activity instanceof CallContainerActivity) {
            // 跳转到扩展搜索页面
            ExtSearchFragment fragment = new ExtSearchFragment();
            fragment.setOnItemClickListener(itemClickListener);
            FragmentManager manager = activity.getSupportFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.replace(R.id.call_container, fragment);
            transaction.addToBackStack(null);
            transaction.commit();
        }else {
            // 跳转到扩展搜索页面
            ExtSearchFragment.start(activity);
        }
    }

    private void onHeaderItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
        // The manager stack is cut back to the tapped crumb first, so both branches read the
        // tapped organization as the stack's last entry.
        OrganizationManager.getInstance().truncateTo(position);

        if (jumpBack) {
            AlphaListItem item = OrganizationManager.getInstance().getStack().getLast();
            OrganizationModel organization = toOrganizationModel(item);
            openSubOrganization(activity, organization);
        } else {
            String tag = OrganizationManager.getInstance().getCurrentTag();
            // Pops every back-stack entry above the one named by the current tag; flag 0 keeps
            // that named entry.
            activity.getSupportFragmentManager().popBackStack(tag, 0);
        }
    }

    private void onListItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
        AlphaListItem item = items.get(position);
        // Per OrganizationAdapter, type 0 carries an ExtensionModel and 11 an OrganizationModel;
        // taps on other row types do nothing.
        if (item.getItemType() == 0) {
            if (itemClickListener!=null){
                itemClickListener.onItemClick(adapter, view, position);
            }else {
                ExtensionModel extension = (ExtensionModel) item.getData();
                if (extension!=null) {
                    // 跳转到扩展详情页面
                    ExtensionDetailFragment.start(activity, extension);
                }
            }
        } else if (item.getItemType() == 11) {
            OrganizationModel organization = toOrganizationModel(item);
            openSubOrganization(activity, organization);
        }
    }


    //打开子组织
    private void openSubOrganization(FragmentActivity activity, OrganizationModel organization) {
        // The push happens before the transaction, so getCurrentTag below names the back-stack
        // entry after the new level. The child reuses these arguments, so jumpBack and
        // closeActivity carry over.
        OrganizationManager.getInstance().push(organization.getId());
        OrganizationDetailFragment fragment = new OrganizationDetailFragment();
        fragment.setArguments(getArguments());
        if (itemClickListener != null) {
            fragment.setOnItemClickListener(itemClickListener);
        }
        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        ft.addToBackStack(OrganizationManager.getInstance().getCurrentTag());
        // InfoContainerActivity hosts the tree in info_container; any other host must have a
        // call_container view.
        if (activity instanceof InfoContainerActivity) {
            ft.replace(R.id.info_container, fragment);
        } else {
            ft.replace(R.id.call_container, fragment);
        }
        ft.commit();
    }


    /**
     * Reads the last stack entry, so the stack must not be empty; both callers check this first.
     */
    private void refreshList() {
        AlphaListItem item = OrganizationManager.getInstance().getStack().getLast();
        OrganizationModel organization = toOrganizationModel(item);
        items = OrganizationManager.getInstance().getChildren(organization.getId());
        listAdapter.setList(items);
        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
        }

        if (headerAdapter != null) {
            headerAdapter.setList(OrganizationManager.getInstance().getStack());
            headerAdapter.notifyDataSetChanged();
            // Scrolling to the last crumb keeps the current level visible when the path is wider
            // than the screen.
            headerRecycler.scrollToPosition(headerAdapter.getItemCount() - 1);
        }
    }

    private void onBackClick(View view){
            onBackPressed();
    }

    private void onCloseClick(View view){
        exitDetail();
    }

    private void onToolbarBackClick(View view){
            onBackPressed();
    }

    /**
     * Tears down the UI first and clears the shared stack afterwards. The inclusive pop of the
     * root tag removes every organization level, including the first one.
     */
    private void exitDetail() {
        if (closeActivity) {
            activity.finish();
        } else {
            String rootTag = OrganizationManager.getInstance().getRootTag();
            activity.getSupportFragmentManager().popBackStack(rootTag, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }

        OrganizationManager.getInstance().reset();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleExtensionChange(ExtensionChangeEvent event){
        Logger.log("OrganizationDetailFragment handleExtensionChange %d (1: detail 2: photo 3: extGroup 4:extStatus 5:favorite)",event.getType());
        // An empty stack means there is no organization to show, as after exitDetail has called
        // reset.
        if (CollectionUtils.isNotEmpty(OrganizationManager.getInstance().getStack())) {
            refreshList();
        }
    }


    private OrganizationModel toOrganizationModel(AlphaListItem item) {
        return (OrganizationModel) item.getData();
    }


    private void updateTitle(OrganizationModel organizationModel) {
        setActionBarTitle(organizationModel.getName());
        // Nested levels get both a back icon, which goes up one level, and a close icon, which
        // leaves the whole tree through exitDetail.
        if (OrganizationManager.getInstance().isNested()) {
            setDoubleLeftIv(R.drawable.icon_toolbar_back, R.drawable.icon_close, this::onBackClick, this::onCloseClick);
        } else {
            setBack(R.drawable.icon_toolbar_back, this::onToolbarBackClick);
        }
    }

    @Override
    public boolean onBackPressed() {
        // With no parent organization to return to, the tree is left. In jumpBack mode the parent
        // is reopened as a new fragment; otherwise one level is popped from both stacks. Returning
        // true means the back press is always consumed here.
        OrganizationModel organization = OrganizationManager.getInstance().getTopOrganization();
        if (organization == null) {
            exitDetail();
        } else if (jumpBack) {
            openSubOrganization(activity, organization);
        } else {
            OrganizationManager.getInstance().pop();
            activity.getSupportFragmentManager().popBackStack();
        }
        return true;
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
        // The title, the divider line and the list are updated only when the stack holds an entry.
        if (CollectionUtils.isNotEmpty(OrganizationManager.getInstance().getStack())) {
            updateTitle(toOrganizationModel(OrganizationManager.getInstance().getStack().getLast()));
            setDividerLineVisibility(false);
            refreshList();
        }

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Copied into each child opened by openSubOrganization and into search in call screens, so it
     * should be set before the user navigates.
     */
    public void setOnItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

}
