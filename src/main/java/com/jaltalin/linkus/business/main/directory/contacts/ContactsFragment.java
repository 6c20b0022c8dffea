package com.jaltalin.linkus.business.main.directory.contacts;

import android.view.View;

import com.jaltalin.linkus.business.main.directory.SortAdapter;
import com.jaltalin.linkus.business.main.directory.SortData;
import com.jaltalin.linkus.business.main.directory.SortListFragment;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;

import cloud.aioc.defaultdialer.R;
import event.MultiSelectChangeEvent;
import log.Logger;
import settings.SettingsManager;

/**
 * The PBX's company and personal contacts, sorted by letter. They show only while the user may
 * see them (SettingsManager.isContactsEnabled); a tap opens the contact's detail page when
 * browsing, or goes to the host when picking. The list follows the contacts' changes (the String
 * events of syncs, saves and deletes) while the page is resumed.
 */
public class ContactsFragment extends SortListFragment {

    @Override
    public void findView(View view) {
        super.findView(view);
        setStateViewResId(R.drawable.default_page_contacts, R.string.contacts_defaultpage);
        registerWhileShown(true);
    }

    @Override
    protected SortData createSortData(int selectMode) {
        if (!SettingsManager.getInstance().isContactsEnabled()) {
            return new SortData(new ArrayList<>(), selectMode);
        }
        return new SortData(SettingsManager.getInstance().getSortList(), selectMode);
    }

    @Override
    protected SortAdapter createAdapter(int selectMode) {
        return new ContactsAdapter(selectMode);
    }

    /** A sync, a save or a delete of contacts reloads the list. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleContactsChange(String action) {
        if (SettingsManager.CONTACTS_CHANGED.equals(action) || "保存Contacts成功".equals(action)
                || "删除Contacts成功".equals(action)) {
            Logger.info("ContactsFragment handleContactsChange %s", action);
            refreshList(1);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleMultiSelectChange(MultiSelectChangeEvent event) {
        onSelectionChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshList(1);
    }
}
