/*
 * A contact directory with nothing in it: initData starts an empty sort list, database searches
 * yield null, and searching is neither delayed nor filtered.
 */
package app.im.list;

import com.jaltalin.linkus.business.main.directory.BaseContactDirectory;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;

import java.util.ArrayList;
import java.util.List;

public class EmptyContactSearch extends BaseContactDirectory {


    @Override
    public List<AlphaListItem> searchContactsFromDB(String s) {
        // Null, not an empty list, for every query string.
        return null;
    }

    @Override
    public boolean isDelaySearch() {
        return false;
    }

    @Override
    public boolean isFilterContacts() {
        return false;
    }

    @Override
    public void initData() {
        allSortModels = new ArrayList<>();
    }
}
