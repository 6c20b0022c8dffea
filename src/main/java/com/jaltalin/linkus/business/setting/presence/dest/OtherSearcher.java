package com.jaltalin.linkus.business.setting.presence.dest;

import com.jaltalin.linkus.business.main.directory.BaseContactDirectory;
import com.jaltalin.linkus.libs.utils.CollectionUtils;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;
import com.jaltalin.linkus.model.PresenceOtherData;

import java.util.ArrayList;
import java.util.List;

/**
 * Search among the other forward destinations (ring groups, queues, IVRs...) handed to setData:
 * neither extensions nor contacts are searched. Each destination is a row (view type 16, drawn by
 * HighlightCodecItemProvider) named "number-name", holding the PresenceOtherData.
 */
public class OtherSearcher extends BaseContactDirectory {
    private static final int TYPE_OTHER = 16;

    @Override
    public void initData() {
        allSortModels = new ArrayList<>();
    }

    /** The destinations searched from now on. */
    @SuppressWarnings("unchecked")
    public void setData(List<PresenceOtherData> data) {
        List<AlphaListItem> rows = new ArrayList<>();
        if (CollectionUtils.isNotEmpty(data)) {
            for (PresenceOtherData other : data) {
                AlphaListItem row = new AlphaListItem();
                row.setName(other.getNumber() + "-" + other.getName());
                row.setNumber(other.getNumber());
                row.setItemType(TYPE_OTHER);
                row.setData(other);
                rows.add(row);
            }
        }
        allSortModels = rows;
    }

    @Override
    public List<AlphaListItem> searchContactsFromDB(String keyword) {
        return null;
    }

    @Override
    public boolean isFilterExtension() {
        return false;
    }

    @Override
    public boolean isFilterContacts() {
        return false;
    }
}
