/*
 * Shows the top-level organization list for selecting IM contacts, loaded with
 * OrganizationManager.getOrgItems(1, true) into an ImOrganizationAdapter. A row tap is forwarded
 * to the ImExtensionsListener. A checkbox tap toggles that organization in ImGroupManager's cache,
 * using the same rules as the detail fragment. onResume sets the title and a cancel action that
 * finishes the activity, adjusts ImContactsActivity's sections, reloads the list and registers for
 * EventBus, and onPause unregisters. Extension, multi-select and organization change events each
 * trigger a full reload.
 */
package com.jaltalin.linkus.business.main.directory.im.organization;

import android.view.View;

import org.greenrobot.eventbus.EventBus;

import cloud.aioc.defaultdialer.R;

import app.extension.sync.OrganizationManager;
import app.im.list.ImExtensionsListener;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.jaltalin.linkus.im.business.contact.ImContactsActivity;
import com.jaltalin.linkus.im.business.contact.ImGroupManager;
import com.jaltalin.linkus.libs.base.BaseTabFragment;
import com.jaltalin.linkus.libs.utils.ToastUtils;
import com.jaltalin.linkus.libs.widget.VerticalRecyclerView;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;
import com.jaltalin.linkus.model.OrganizationModel;

import event.MultiSelectChangeEvent;
import event.OrganizationChangeEvent;
import event.ExtensionChangeEvent;

import log.Logger;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ImOrganizationFragment extends BaseTabFragment {
    private ImExtensionsListener listener;
    private ImOrganizationAdapter adapter;

    public ImOrganizationFragment() {
        super(R.layout.fragment_vertical_rv);
    }

    /**
     * Rows last loaded by refreshList. The click handlers index into it by adapter position.
     */
    private List<AlphaListItem> items;

    /**
     * Organizations with no members, or marked default, cannot be toggled. Any other organization
     * flips between cached and not cached.
     */
    private void handleOrgSelectClick(BaseQuickAdapter adapter, View view, int position) {
        if (view.getId() == R.id.iv_select_organization) {
            OrganizationModel organization = (OrganizationModel) ((AlphaListItem) adapter.getItem(position)).getContent();
            int count = OrganizationManager.getInstance().getOrgMemberCount(organization.getId());
            if (count == 0) return;
            if (ImGroupManager.getInstance().isOrgDefault(organization)) return;
            if (ImGroupManager.getInstance().isOrgCache(organization)) {
                ImGroupManager.getInstance().removeOrgCaches(organization);
            } else {
                int countR = ImGroupManager.getInstance().saveOrgCaches(organization);
                // A -2 result from saveOrgCaches shows the member-limit tip, but the redraw and
                // the listener call still follow.
                if (countR == -2) {
                    ToastUtils.show(R.string.im_tip_member_limit);
                }

            }
            // A full redraw is needed because every checkbox icon is derived from ImGroupManager
            // state during binding.
            adapter.notifyDataSetChanged();
            if (listener != null) {
                listener.onImExtensionsSelect(items.get(position));
            }
        }
    }

    /**
     * Cancel ends the whole host activity, not just this fragment.
     */
    private void onCancelClick(View view) {
        activity.finish();
    }

    public void setListener(ImExtensionsListener listener) {
        this.listener = listener;
    }

    /**
     * Does nothing until findView has created the adapter.
     */
    public void refreshList() {
        if (adapter != null) {
            // Rebuilds the whole list from OrganizationManager on every call instead of patching
            // the previous one.
            items = OrganizationManager.getInstance().getOrgItems(1, true);
            adapter.setList(items);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void findView(View view) {
        setStateViewResId(R.drawable.default_page_contacts, R.string.contacts_defaultpage);
        VerticalRecyclerView rv = view.findViewById(R.id.rv);
        adapter = new ImOrganizationAdapter();
        rv.setAdapter(adapter);
        // Row taps are forwarded to the listener when one is set, looked up in items by the tapped
        // position.
        adapter.setOnItemClickListener((a, v, p) -> {
            if (listener != null) {
                listener.onImExtensionsClick(items.get(p));
            }
        });
        adapter.setOnItemChildClickListener((a, v, p) -> handleOrgSelectClick(a, v, p));
        adapter.setEmptyView(R.layout.fragment_extension_empty);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleExtensionChange(ExtensionChangeEvent event) {
        Logger.debug("ImOrganizationFragment handleExtensionChange %d (1: detail 2: photo 3: extGroup 4:extStatus 5:favorite)", event.getChangeType());
        refreshList();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleMultiSelectChange(MultiSelectChangeEvent event) {
        Logger.debug("ImOrganizationFragment handleMultiSelectChange");
        refreshList();
    }

    /**
     * Unlike the detail fragment, this screen also reloads when the organization data itself
     * changes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleOrganizationChange(OrganizationChangeEvent event) {
        Logger.debug("ImOrganizationFragment handleOrganizationChange");
        refreshList();
    }


    @Override
    public void onResume() {
        super.onResume();
        setActionBarTitle(R.string.im_contact_select);
        setTvLeft(R.string.public_cancel, this::onCancelClick);
        setDividerLineVisibility(false);
        ((ImContactsActivity) activity).setClExtGroupVisible(false);
        ((ImContactsActivity) activity).setTvSearchVisible(true);
        ((ImContactsActivity) activity).setTopRvVisible(false);

        refreshList();
        // EventBus throws on a second registration of the same subscriber, and onResume can run
        // repeatedly.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so no events are handled while the fragment is
        // paused.
        EventBus.getDefault().unregister(this);
    }
}
