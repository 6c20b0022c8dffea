package com.jaltalin.linkus.business.main.directory.ext;

import android.view.View;

import com.jaltalin.linkus.business.main.directory.SortAdapter;
import com.jaltalin.linkus.business.main.directory.SortData;
import com.jaltalin.linkus.business.main.directory.SortListFragment;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.extension.sync.ExtensionManager;
import app.extension.sync.ExtensionStatusManager;
import cloud.aioc.defaultdialer.R;
import event.ExtensionChangeEvent;
import event.MultiSelectChangeEvent;
import log.Logger;

/**
 * The PBX's extensions, sorted by letter, with their presence. Browsing (select_type 0) lists the
 * user's own extension too and a tap opens the detail page; a picker leaves it out and hands taps
 * to its host. The list follows extension changes while the page is resumed.
 */
public class ExtensionFragment extends SortListFragment {

    @Override
    public void findView(View view) {
        super.findView(view);
        setStateViewResId(R.drawable.default_page_extension, R.string.contacts_defaultpage);
        registerWhileShown(true);
    }

    @Override
    protected SortData createSortData(int selectMode) {
        return new SortData(ExtensionManager.getInstance().getSortList(selectMode == 0), selectMode);
    }

    @Override
    protected SortAdapter createAdapter(int selectMode) {
        return new ExtensionAdapter(selectMode);
    }

    /** Every kind of change (details, photo, groups, presence, favorites) reloads the list. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleExtensionChange(ExtensionChangeEvent event) {
        Logger.info("ExtensionFragment handleExtensionChange %d", event.getType());
        refreshList(1);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleMultiSelectChange(MultiSelectChangeEvent event) {
        onSelectionChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        ExtensionStatusManager.getInstance().startStatusObserve();
        refreshList(1);
    }

    @Override
    public void onPause() {
        super.onPause();
        ExtensionStatusManager.getInstance().stopStatusObserve();
    }
}
