package com.jaltalin.linkus.business.main.directory.contacts;

import androidx.annotation.NonNull;

import app.contacts.mobile.ContactAdapter;

import com.chad.library.adapter.base.BaseProviderMultiAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;

import java.util.ArrayList;
import java.util.List;

import y0.f;
import y0.i_2;
import y0.j_2;

/**
 * Search result list; the search text goes to the single row provider when the adapter is built.
 */
public class ContactsSearchAdapter extends BaseProviderMultiAdapter<AlphaListItem> implements j_2 {
    
    public ContactsSearchAdapter(String searchText) {
        super();
        addItemProvider(new ContactAdapter(searchText));
    }
    
    @Override
    protected int getItemType(@NonNull List<? extends AlphaListItem> list, int position) {
        return 4;
    }
    
    @Override
    public f b(BaseQuickAdapter adapter) {
        return i_2.a(this,adapter);
    }
    
    public void setData(ArrayList<AlphaListItem> models) {
        super.setList(models);
    }
}
