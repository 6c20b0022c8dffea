/*
 * An adapter for search results that renders every row through one MobileSearchItemProvider built
 * with the target number, reporting each position as type 1. updateList replaces the data through
 * setList, and only the list argument is applied.
 */
package com.jaltalin.linkus.business.main.directory.mobile;

import androidx.annotation.NonNull;

import app.contacts.mobile.MobileSearchItemProvider;

import com.chad.library.adapter.base.BaseProviderMultiAdapter;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;

import java.util.ArrayList;
import java.util.List;

public class MobileSearchAdapter extends BaseProviderMultiAdapter<AlphaListItem> {

    MobileSearchAdapter(String number) {
        addItemProvider(new MobileSearchItemProvider(number));
    }

    @Override
    protected int getItemType(@NonNull List<? extends AlphaListItem> data, int position) {
        return 1;
    }

    public void updateList(ArrayList<AlphaListItem> data, MobileContactDirectory filter) {
        super.setList(data);
    }
}
