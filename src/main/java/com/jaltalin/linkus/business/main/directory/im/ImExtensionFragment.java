/*
 * Fills the shared sorted-list screen with extensions for choosing chat members inside
 * ImContactsActivity. createSortData loads the sorted extension list and marks each row's default
 * and selected state from ImGroupManager. Each refreshList(1) rebuilds those marks; this happens
 * on resume, on a pick, and on extension or multi-select events. Event registration runs from
 * onResume to onPause, so events that arrive while paused are missed and the list reloads on
 * return.
 */
package com.jaltalin.linkus.business.main.directory.im;

import android.annotation.SuppressLint;
import android.view.View;

import org.greenrobot.eventbus.EventBus;

import cloud.aioc.defaultdialer.R;

import com.lxj.xpopup.core.BottomPopupView;
import com.jaltalin.linkus.business.main.directory.SortAdapter;
import com.jaltalin.linkus.business.main.directory.SortListFragment;
import com.jaltalin.linkus.business.main.directory.SortData;
import com.jaltalin.linkus.im.business.contact.ImContactsActivity;
import com.jaltalin.linkus.im.business.contact.ImGroupManager;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;
import com.jaltalin.linkus.model.ExtensionModel;

import app.call.FavoriteManager;
import app.call.LoginManager;

import app.extension.sync.ExtensionManager;

import java.util.List;

import event.MultiSelectChangeEvent;
import event.ExtensionChangeEvent;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import log.Logger;

public class ImExtensionFragment extends SortListFragment {

    @Override
    protected SortData createSortData(int selectType) {
        List<AlphaListItem> data = ExtensionManager.getInstance().getSortList(true);
        // The check marks show the picks held by ImGroupManager.
        for (AlphaListItem item : data) {
            // Both marks are read fresh on every rebuild, so they follow ImGroupManager rather
            // than the rows' previous state.
            item.setDefaultSelected(ImGroupManager.getInstance().isExtDefault((ExtensionModel) item.getData()));
            item.setSelected(ImGroupManager.getInstance().isExtCached((ExtensionModel) item.getData()));
        }
        return new SortData(data, selectType);
    }

    @Override
    protected int getPageType() {
        return 0;
    }

    /**
     * No bottom popup, search hint or empty hint is supplied; the base class receives null for
     * each.
     */
    @Override
    protected BottomPopupView createBottomPopup() {
        return null;
    }

    @Override
    protected SortAdapter createAdapter(int selectType) {
        return new ImExtensionAdapter(selectType);
    }

    @Override
    protected String getSearchHint() {
        return null;
    }

    @Override
    protected String getEmptyHint() {
        return null;
    }

    @Override
    protected int getHeaderType() {
        return 0;
    }

    private void initData() {
        setActionBarTitle(R.string.im_contact_select);
        // Cancel finishes the whole host activity.
        setTvLeft(R.string.public_cancel, v -> activity.finish());
        setDividerLineVisibility(false);
        refreshList(1);
        // The extension-group entry shows only on supported servers, and the favorites entry only
        // when at least one favorite exists.
        if (LoginManager.getInstance().isSupportedServer()) {
            ((ImContactsActivity) activity).setClExtGroupVisible(true);
            if (FavoriteManager.getInstance().getFavoriteCount() > 0) {
                ((ImContactsActivity) activity).setClFavoriteVisible(true);
            }
        }
        ((ImContactsActivity) activity).setTvSearchVisible(true);
        ((ImContactsActivity) activity).setTopRvVisible(false);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void bindItemClickListener() {
        super.bindItemClickListener();
        // Child clicks on the cl view go to itemChildClickListener only when one has been set.
        if (itemChildClickListener != null) {
            adapter.setOnItemChildClickListener(itemChildClickListener);
        }
    }

    @Override
    protected void updateEmptyState(int lastSize, int currentSize) {
        // The state view and the letter index bar switch together; with no rows the index bar is
        // gone.
        if (adapter.getData().size() > 0) {
            setStateViewVisible(false);
            setIndexBarVisibility(View.VISIBLE);
        } else {
            setStateViewVisible(true);
            setIndexBarVisibility(View.GONE);
        }
    }

    @Override
    public void findView(View view) {
        super.findView(view);
        setStateViewResId(R.drawable.default_page_extension, R.string.contacts_defaultpage);
        // The loading view shows first; the list itself loads later, when onResume calls initData.
        showLoadingView();
    }

    /** A pick changed: the rows are loaded again with their check marks. */
    @Override
    public void onSelectionChanged() {
        refreshList(1);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleExtensionChange(ExtensionChangeEvent event) {
        Logger.info("handleExtensionChange %d (1: detail 2: photo 3: extGroup 4:extStatus 5:favorite)", event.getType());
        refreshList(1);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleMultiSelectChange(MultiSelectChangeEvent event) {
        Logger.info("ImExtensionFragment handleMultiSelectChange");
        refreshList(1);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so this fragment receives events only while
        // resumed.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // initData reruns on every resume, reloading the list and showing the host's header
        // entries again.
        initData();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }
}
