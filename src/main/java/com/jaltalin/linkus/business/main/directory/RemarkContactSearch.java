/*
 * Sets up the remark-contact variant of BaseContactDirectory: results come from
 * SettingsManager.searchRemarkContacts with the raw filter, isSearchRemark answers true, and
 * isHaveEmailOrCompany and isMergeDuplicate answer false.
 */
package com.jaltalin.linkus.business.main.directory;

import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;

import settings.SettingsManager;

import java.util.List;

public class RemarkContactSearch extends BaseContactDirectory {
    @Override
    public List<AlphaListItem> searchContactsFromDB(String mFilter) {
        return SettingsManager.getInstance().searchRemarkContacts(mFilter);
    }

    @Override
    public boolean isHaveEmailOrCompany() {
        return false;
    }

    @Override
    public boolean isSearchRemark() {
        return true;
    }

    @Override
    public boolean isMergeDuplicate() {
        return false;
    }
}
