package com.jaltalin.linkus.business.main.conference;

import com.jaltalin.linkus.business.main.directory.DirectoryFilterListener;
import com.jaltalin.linkus.business.main.directory.RemarkContactSearch;
import com.jaltalin.linkus.business.main.directory.SearchResult;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;
import com.jaltalin.linkus.model.ExternalModel;

import java.util.ArrayList;
import java.util.List;

import settings.SettingsManager;

/**
 * Contact search of the conference member picker: the directory's remark search, plus, for a
 * keyword that is a phone number (searchExternal), a first row offering the number itself as an
 * external member (row type 3) ahead of the contacts that match it.
 */
class SearchPresenter extends RemarkContactSearch {
    /** Row type of the external-number row, drawn by ExternalNumberItem. */
    private static final int TYPE_EXTERNAL = 3;

    private DirectoryFilterListener listener;
    /** The number last searched by searchExternal; its row is added while it is the keyword. */
    private String externalNumber;

    @Override
    public void setOnFilterCompleteListener(DirectoryFilterListener listener) {
        this.listener = listener;
        super.setOnFilterCompleteListener(this::onFilterComplete);
    }

    /** Searches the contacts having the number, and offers the number itself as a member. */
    public void searchExternal(String number) {
        externalNumber = number;
        doSearchOperation(number, SettingsManager.getInstance().isPagedSearch() ? 2 : 1);
    }

    /**
     * The "all" tab lists the sections of the other tabs; the external-number row, which has no
     * tab of its own, stays its first row.
     */
    @Override
    public ArrayList<AlphaListItem> getShowMoreFilterResult(List<AlphaListItem> items, List<Integer> tabTypes) {
        ArrayList<AlphaListItem> result = super.getShowMoreFilterResult(items, tabTypes);
        if (items != null) {
            for (AlphaListItem item : items) {
                if (item.getItemType() == TYPE_EXTERNAL) {
                    item.setLast(result.isEmpty());
                    result.add(0, item);
                    break;
                }
            }
        }
        return result;
    }

    private void onFilterComplete(SearchResult result) {
        String number = externalNumber;
        if (number != null && number.equals(getKeyword())) {
            List<AlphaListItem> items = new ArrayList<>();
            items.add(externalItem(number));
            if (result.getItems() != null) {
                items.addAll(result.getItems());
            }
            result.setItems(items);
        }
        if (listener != null) {
            listener.filterComplete(result);
        }
    }

    @SuppressWarnings("unchecked")
    private static AlphaListItem externalItem(String number) {
        AlphaListItem item = new AlphaListItem();
        item.setName(number);
        item.setNumber(number);
        item.setItemType(TYPE_EXTERNAL);
        item.setData(new ExternalModel(number));
        item.setSectionStart(true);
        item.setSectionEnd(true);
        item.setFirst(true);
        return item;
    }
}
