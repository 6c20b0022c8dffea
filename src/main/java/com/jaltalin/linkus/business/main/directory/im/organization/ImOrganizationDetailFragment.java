/*
 * Shows the members of the organization at the top of OrganizationManager's organization stack.
 * The user can open a row or toggle a whole organization into the IM selection. onResume builds
 * the toolbar from the stack's last entry, adjusts ImContactsActivity's visible sections, reloads
 * the list and registers for EventBus, and onPause unregisters. Extension and multi-select change
 * events reload the members from the same stack top. Row taps and selection toggles go to the
 * ImExtensionsListener the host sets, and the close icon goes to the CloseListener.
 */
package com.jaltalin.linkus.business.main.directory.im.organization;

import android.view.View;

import org.greenrobot.eventbus.EventBus;

import cloud.aioc.defaultdialer.R;

import app.extension.sync.OrganizationManager;
import app.im.list.CloseListener;
import app.im.list.ImExtensionsListener;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.jaltalin.linkus.im.business.contact.ImContactsActivity;
import com.jaltalin.linkus.im.business.contact.ImGroupManager;
import com.jaltalin.linkus.libs.base.BaseTabFragment;
import com.jaltalin.linkus.libs.utils.CollectionUtils;
import com.jaltalin.linkus.libs.utils.ToastUtils;
import com.jaltalin.linkus.libs.widget.VerticalRecyclerView;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;
import com.jaltalin.linkus.model.OrganizationModel;

import event.ExtensionChangeEvent;
import event.MultiSelectChangeEvent;

import log.Logger;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ImOrganizationDetailFragment extends BaseTabFragment {
    /**
     * Called by the close icon, which is only added when OrganizationManager reports root level.
     */
    private CloseListener closeListener;
    private ImExtensionsListener listener;
    private ImOrganizationAdapter adapter;
    /**
     * Rows last loaded by refreshList. Both click handlers index into it by adapter position, so
     * it must line up with the adapter's data.
     */
    private List<AlphaListItem> items;

    public ImOrganizationDetailFragment() {
        super(R.layout.fragment_vertical_rv);
    }

    private OrganizationModel toOrganization(AlphaListItem item) {
        // Assumes the item's content is an OrganizationModel, as it is for stack entries and
        // organization rows.
        return (OrganizationModel) item.getContent();
    }

    private void setupToolbar(OrganizationModel organization) {
        setActionBarTitle(organization.getName());
        // At root level the toolbar gets both a back icon and a close icon. Deeper levels get only
        // a back icon, and both paths go through the activity's back handling.
        if (OrganizationManager.getInstance().isRootLevel()) {
            setDoubleLeftIv(R.drawable.icon_toolbar_back, R.drawable.icon_close, this::onBackClick, this::onCloseClick);
        } else {
            setBack(R.drawable.icon_toolbar_back, this::onBackPressedClick);
        }
        setDividerLineVisibility(false);
    }

    /**
     * Toggles an organization in ImGroupManager's cache when its checkbox is tapped. Organizations
     * with no members, or marked default, are ignored; the adapter draws these as disabled or
     * default.
     */
    private void handleOrgSelectClick(BaseQuickAdapter adapter, View view, int position) {
        if (view.getId() == R.id.iv_select_organization) {
            OrganizationModel organization = (OrganizationModel) ((AlphaListItem) adapter.getItem(position)).getContent();
            int count = OrganizationManager.getInstance().getOrgMemberCount(organization.getId());
            if (count == 0) return;
            if (ImGroupManager.getInstance().isOrgDefault(organization)) return;
            // Tapping a cached organization removes it, and tapping any other one saves it.
            if (ImGroupManager.getInstance().isOrgCache(organization)) {
                ImGroupManager.getInstance().removeOrgCaches(organization);
            } else {
                int countR = ImGroupManager.getInstance().saveOrgCaches(organization);
                // A -2 result from saveOrgCaches shows the member-limit tip. The list is still
                // redrawn and the listener is still notified afterwards.
                if (countR == -2) {
                    ToastUtils.show(R.string.im_tip_member_limit);
                }
            }
            // Redraws every row because convert recomputes each checkbox from ImGroupManager
            // state.
            adapter.notifyDataSetChanged();
            if (listener != null) {
                listener.onImExtensionsSelect(items.get(position));
            }
        }
    }

    @Override
    public void findView(View view) {
        setStateViewResId(R.drawable.default_page_contacts, R.string.contacts_defaultpage);
        VerticalRecyclerView rv = view.findViewById(R.id.rv);
        adapter = new ImOrganizationAdapter();
        rv.setAdapter(adapter);
        adapter.setEmptyView(R.layout.fragment_extension_empty);
        // Row taps are forwarded to the listener. items must already be loaded by refreshList,
        // which onResume calls.
        adapter.setOnItemClickListener((a, v, p) -> {
            AlphaListItem item = items.get(p);
            if (listener != null) {
                listener.onImExtensionsClick(item);
            }
        });
        adapter.setOnItemChildClickListener((a, v, p) -> handleOrgSelectClick(a, v, p));
    }

    /**
     * Delivered on the main thread because refreshList touches the adapter.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleExtensionChange(ExtensionChangeEvent event) {
        Logger.debug("ImOrganizationDetailFragment handleExtensionChange %d (1: detail 2: photo 3: extGroup 4:extStatus 5:favorite)", event.getChangeType());
        refreshList();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleMultiSelectChange(MultiSelectChangeEvent event) {
        Logger.debug("ImOrganizationDetailFragment handleMultiSelectChange");
        refreshList();
    }

    public void setCloseListener(CloseListener listener) {
        this.closeListener = listener;
    }

    public void setListener(ImExtensionsListener listener) {
        this.listener = listener;
    }

    /**
     * Does nothing until findView has created the adapter. Otherwise it treats the stack's last
     * entry as the current organization and loads that organization's members by id.
     */
    public void refreshList() {
        if (adapter != null) {
            OrganizationModel organization = toOrganization((AlphaListItem) OrganizationManager.getInstance().getOrgStack().getLast());
            items = OrganizationManager.getInstance().getOrgMembers(organization.getId());
            adapter.setList(items);
            adapter.notifyDataSetChanged();
        }
    }

    private void onBackClick(View view) {
        activity.onBackPressed();
    }

    /**
     * The close action is dropped when no CloseListener has been set.
     */
    private void onCloseClick(View view) {
        if (closeListener != null) {
            closeListener.onClose();
        }
    }

    private void onBackPressedClick(View view) {
        activity.onBackPressed();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hides the ext-group and favorite sections and shows search and the top list. The casts
        // require the host activity to be an ImContactsActivity.
        setDividerLineVisibility(false);
        ((ImContactsActivity) activity).setClExtGroupVisible(false);
        ((ImContactsActivity) activity).setClFavoriteVisible(false);
        ((ImContactsActivity) activity).setTvSearchVisible(true);
        ((ImContactsActivity) activity).setTopRvVisible(true);

        // The toolbar is only rebuilt when the organization stack has an entry.
        if (CollectionUtils.isNotEmpty(OrganizationManager.getInstance().getOrgStack())) {
            OrganizationModel organization = toOrganization((AlphaListItem) OrganizationManager.getInstance().getOrgStack().getLast());
            setupToolbar(organization);
        }

        refreshList();
        // EventBus throws if the same subscriber registers twice, and onResume can run many times.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so change events stop arriving while the
        // fragment is paused.
        EventBus.getDefault().unregister(this);
    }
}
