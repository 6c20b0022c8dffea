/*
 * Lists the members of the extension group whose id ImGroupManager currently holds, and passes
 * member taps to an ItemSelectCallback. findView builds the adapter over this fragment's own items
 * list. refreshData reloads the group from ExtGroupRepository, sets the toolbar title, back and
 * close buttons, adjusts the host's panels and picks the empty or data view; it runs on every
 * resume and, while resumed, on each ExtensionChangeEvent or MultiSelectChangeEvent. The selection
 * logic belongs to the callback owner; this fragment only redraws afterwards. onDestroy resets the
 * shared group id to -1.
 */
package com.jaltalin.linkus.business.main.directory.im.extGroup;

import android.text.TextUtils;
import android.view.View;

import app.extension.sync.ExtGroupRepository;
import app.im.list.CloseListener;

import cloud.aioc.defaultdialer.R;

import com.jaltalin.linkus.im.business.contact.ImContactsActivity;
import com.jaltalin.linkus.im.business.contact.ImGroupManager;
import com.jaltalin.linkus.libs.base.BaseFragment;
import com.jaltalin.linkus.libs.widget.VerticalRecyclerView;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;
import com.jaltalin.linkus.model.ExtGroupModel;

import java.util.ArrayList;
import java.util.List;

import event.ExtensionChangeEvent;
import event.MultiSelectChangeEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import log.Logger;

public class ImExtGroupDetailFragment extends BaseFragment {

    /**
     * The adapter receives this same instance, so refreshData refills it in place and then
     * notifies the adapter instead of replacing the list.
     */
    private final List<AlphaListItem> items = new ArrayList<>();

    private ImExtGroupDetailAdapter adapter;
    private ItemSelectCallback selectCallback;
    /**
     * Keeps the last name loaded; if the group is not found, the title is left as it was, and an
     * empty name never sets a title.
     */
    private String groupName = "";
    private CloseListener closeListener;

    public ImExtGroupDetailFragment() {
        super(R.layout.fragment_vertical_rv);
    }

    /*click*/
    private void onBackClick(View view) {
        activity.onBackPressed();
    }

    /**
     * The close button does nothing unless a CloseListener has been set.
     */
    private void onCloseClick(View view) {
        if (closeListener != null) {
            closeListener.onClose();
        }
    }

    public void setCloseListener(CloseListener closeListener) {
        this.closeListener = closeListener;
    }

    public void setSelectCallback(ItemSelectCallback selectCallback) {
        this.selectCallback = selectCallback;
    }

    @Override
    public void findView(View contentView) {
        setStateViewResId(R.drawable.default_page_contacts, R.string.contacts_defaultpage);
        adapter = new ImExtGroupDetailAdapter(items);
        ((VerticalRecyclerView) contentView.findViewById(R.id.rv)).setAdapter(adapter);

        // Without a callback a tap does nothing; with one, the whole list is redrawn so the
        // checkbox icons pick up the new ImGroupManager state.
        adapter.setOnItemClickListener((adapter, view, position) -> {
            if (selectCallback != null) {
                selectCallback.onItemSelected(items.get(position));
                adapter.notifyDataSetChanged();
            }
        });
    }

    public void refreshData() {
        items.clear();
        // A group missing from the repository leaves items empty, which leads to the empty view
        // below.
        ExtGroupModel extGroupModel = ExtGroupRepository.getInstance().findExtGroup(ImGroupManager.getInstance().getExtGroupId(), false, false);
        if (extGroupModel != null) {
            List<AlphaListItem> contacts = ExtGroupRepository.getInstance().getGroupMembers(0, extGroupModel);
            groupName = extGroupModel.getName();
            items.addAll(contacts);
        }
        if (!TextUtils.isEmpty(groupName)) {
            getToolBarHelper().setTitle(groupName);
        }
        // The toolbar and the host's panels are reapplied on every refresh because sibling
        // fragments in the same activity set them differently.
        setDoubleLeftIv(R.drawable.icon_toolbar_back,
                R.drawable.icon_close,
                this::onBackClick,
                this::onCloseClick);
        ((ImContactsActivity)activity).setClExtGroupVisible(false);
        ((ImContactsActivity)activity).setClFavoriteVisible(false);
        ((ImContactsActivity)activity).setTvSearchVisible(true);
        ((ImContactsActivity)activity).setTopRvVisible(false);
        setDividerLineVisibility(false);

        adapter.notifyDataSetChanged();
        // Zero members shows the contacts default page; one or more shows the list.
        if (items.size() > 0) {
            showDataView();
        } else {
            showEmptyView();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleExtensionChange(ExtensionChangeEvent event) {
        // Any change type, not just group changes, causes a full reload.
        Logger.info("handleExtensionChange %d (1: detail 2: photo 3: extGroup 4:extStatus 5:favorite)", event.getType());
        refreshData();
    }

    /*multi-select event*/
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleMultiSelectChange(MultiSelectChangeEvent event) {
        Logger.info("ImExtGroupDetailFragment handleMultiSelectChange");
        refreshData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the shared group id held by ImGroupManager to -1 once this fragment is destroyed.
        ImGroupManager.getInstance().setExtGroupId(-1);
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on each resume catches changes made while the fragment was paused and not
        // registered for events.
        refreshData();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /*interface*/
    public interface ItemSelectCallback {
        /**
         * Receives the AlphaListItem at the tapped position, typed as Object.
         */
        void onItemSelected(Object obj);
    }
}
