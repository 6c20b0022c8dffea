/*
 * Search presenter that filters only an in-memory row list. Its overrides turn off contact and
 * extension filtering and delayed search. initData does nothing, and searchContactsFromDB returns
 * null, so the rows passed through setData are the data searched.
 */
package com.jaltalin.linkus.im.business.team.memberinfo;

import com.jaltalin.linkus.business.main.directory.BaseContactDirectory;
import com.jaltalin.linkus.libs.utils.CollectionUtils;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;

import java.util.ArrayList;
import java.util.List;

public class TeamMemberSearchPresent extends BaseContactDirectory {
    @Override
    public boolean isFilterContacts() {
        return false;
    }

    @Override
    public boolean isFilterExtension() {
        return false;
    }

    @Override
    public boolean isDelaySearch() {
        return false;
    }

    @Override
    public void initData() {

    }


    @Override
    public List<AlphaListItem> searchContactsFromDB(String key) {
        return null;
    }

    /**
     * Copies the given rows into allSortModels. Null or empty input leaves the current list
     * cleared.
     */
    public void setData(List<AlphaListItem> list) {
        allSortModels.clear();
        if (CollectionUtils.isNotEmpty(list)) {
            this.allSortModels = new ArrayList<>(list);
        }
    }
}
