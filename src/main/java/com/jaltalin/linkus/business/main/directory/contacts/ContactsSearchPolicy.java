/*
 * Search policy for the contacts directory. It picks where a query is answered from, using
 * settings and login state, and fixes the directory flags: remarks are searched, adding to
 * contacts is allowed, and extensions are not filtered.
 */
package com.jaltalin.linkus.business.main.directory.contacts;

import com.jaltalin.linkus.business.main.directory.BaseContactDirectory;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;

import app.call.LoginManager;

import settings.SettingsManager;

import java.util.ArrayList;
import java.util.List;

class ContactsSearchPolicy extends BaseContactDirectory {
    
    @Override
    public void initData() {
        allSortModels = new ArrayList<>();
    }
    
    @Override
    public List<AlphaListItem> searchContactsFromDB(String searchText) {
        // With remote search on and phone book enabled this queries by phone book; with remote
        // search on alone it queries all; with remote search off it queries only local data.
        return SettingsManager.getInstance().isRemoteSearch() ?
                (LoginManager.getInstance().isPhoneBookEnabled() ?
                        SettingsManager.getInstance().searchByPhoneBook(searchText) :
                        SettingsManager.getInstance().searchAll(searchText)
                ) :
                SettingsManager.getInstance().searchLocal(searchText);
    }
    
    @Override
    public boolean isFilterExtension() {
        return false;
    }
    
    @Override
    public boolean isSearchRemark() {
        return true;
    }
    
    @Override
    public boolean isAdd2Contacts() {
        return true;
    }
    
}
