/*
 * Lists every extension group from ExtGroupRepository. A row tap hands the group to
 * ImExtensionsListener.onImExtensionsClick, and a checkbox tap adds or removes the group in
 * ImGroupManager's cache, then reports through onImExtensionsSelect. refreshData reapplies the
 * toolbar and host panels and reloads the groups; it runs on each resume and, while resumed, on
 * each ExtensionChangeEvent or MultiSelectChangeEvent. findView must run before refreshData, since
 * refreshData notifies the adapter that findView creates.
 */
package com.jaltalin.linkus.business.main.directory.im.extGroup;

import android.view.View;

import app.extension.sync.ExtGroupRepository;
import app.im.list.ImExtensionsListener;

import cloud.aioc.defaultdialer.R;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.jaltalin.linkus.im.business.contact.ImContactsActivity;
import com.jaltalin.linkus.im.business.contact.ImGroupManager;
import com.jaltalin.linkus.libs.base.BaseFragment;
import com.jaltalin.linkus.libs.utils.ToastUtils;
import com.jaltalin.linkus.libs.widget.VerticalRecyclerView;
import com.jaltalin.linkus.model.ExtGroupModel;

import java.util.ArrayList;
import java.util.List;

import event.ExtensionChangeEvent;
import event.MultiSelectChangeEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import log.Logger;

public class ImExtGroupFragment extends BaseFragment {

    /**
     * Shared with the adapter, so it is refilled in place and the adapter is notified.
     */
    private final List<ExtGroupModel> items = new ArrayList<>();

    /**
     * Optional: without it, row taps do nothing, but checkbox taps still change ImGroupManager's
     * cache.
     */
    private ImExtensionsListener listener;
    private ImExtGroupAdapter adapter;

    public ImExtGroupFragment() {
        super(R.layout.fragment_vertical_rv);
    }

    /*click*/
    private void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
        if (listener != null) {
            listener.onImExtensionsClick(items.get(position));
        }
    }

    /**
     * Only the checkbox registered by ImExtGroupAdapter is handled; other child views are ignored.
     */
    private void onItemChildClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
        if (view.getId() == R.id.iv_select) {
            ExtGroupModel currentGroup = items.get(position);
            // Empty groups cannot be toggled, which matches their disabled icon.
            if (currentGroup.getCount() == 0) {
                return;
            }
            // Default groups stay fixed, which matches their default icon.
            if (ImGroupManager.getInstance().isExtGroupDefault(currentGroup)) {
                return;
            }
            if (ImGroupManager.getInstance().isExtGroupCache(currentGroup)) {
                ImGroupManager.getInstance().removeExtGroupCaches(currentGroup);
            } else {
                // A result of -2 shows the member-limit toast; any other result shows no message.
                int result = ImGroupManager.getInstance().saveExtGroupCaches(currentGroup);
                if (result == -2) {
                    ToastUtils.show(R.string.im_tip_member_limit);
                }
            }
            // The list is redrawn, and the listener notified, after every toggle attempt,
            // including one that returned -2.
            adapter.notifyDataSetChanged();
            if (listener != null) {
                listener.onImExtensionsSelect(items.get(position));
            }
        }
    }

    private void onBackClick(View view) {
        activity.onBackPressed();
    }

    /*bind event*/
    private void bindListeners() {
        // Bound once when findView creates the adapter.
        adapter.setOnItemClickListener((adapter, view, position) -> onItemClick(adapter, view, position));
        adapter.setOnItemChildClickListener((adapter, view, position) -> onItemChildClick(adapter, view, position));
    }

    public void setListener(ImExtensionsListener listener) {
        this.listener = listener;
    }

    @Override
    public void findView(View contentView) {
        setStateViewResId(R.drawable.default_page_contacts, R.string.contacts_defaultpage);

        adapter = new ImExtGroupAdapter(items);
        ((VerticalRecyclerView) contentView.findViewById(R.id.rv)).setAdapter(adapter);

        bindListeners();
    }

    public void refreshData() {
        // Sibling fragments in the host set these panels differently (the search fragment hides
        // the search text), so they are reapplied on each refresh.
        setBack(R.drawable.icon_toolbar_back, this::onBackClick);
        setActionBarTitle(R.string.public_extension_group);
        ((ImContactsActivity) activity).setClExtGroupVisible(false);
        ((ImContactsActivity) activity).setClFavoriteVisible(false);
        ((ImContactsActivity) activity).setTvSearchVisible(true);
        ((ImContactsActivity) activity).setTopRvVisible(false);
        setDividerLineVisibility(false);

        items.clear();
        // Each refresh rebuilds the whole list from the repository rather than merging changes.
        List<ExtGroupModel> groups = ExtGroupRepository.getInstance().getExtGroups();
        items.addAll(groups);
        adapter.notifyDataSetChanged();
        if (items.size() > 0) {
            showDataView();
        } else {
            showEmptyView();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleExtensionChange(ExtensionChangeEvent event) {
        // Any change type causes a full reload.
        Logger.info("handleExtensionChange %d (1: detail 2: photo 3: extGroup 4:extStatus 5:favorite)", event.getType());
        refreshData();
    }

    /*multi-select event*/
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleMultiSelectChange(MultiSelectChangeEvent event) {
        Logger.info("ImExtGroupFragment handleMultiSelectChange");
        refreshData();
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading before registering catches changes made while the fragment was paused and not
        // listening.
        refreshData();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }
}
