/*
 * Binds contact search results into a list where every row is drawn by one ContactAdapter provider
 * built from the search text. It also supplies the load-more module that paging uses.
 */
package com.jaltalin.linkus.business.main.directory.contacts;

import androidx.annotation.NonNull;

import app.contacts.mobile.ContactAdapter;

import com.chad.library.adapter.base.BaseProviderMultiAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.BaseLoadMoreModule;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.provider.BaseItemProvider;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;

import java.util.ArrayList;
import java.util.List;

public class ContactsSearchAdapter extends BaseProviderMultiAdapter<AlphaListItem> implements LoadMoreModule {
    
    public ContactsSearchAdapter(String searchText) {
        super();
        addItemProvider((BaseItemProvider) new ContactAdapter(searchText));
    }
    
    @Override
    protected int getItemType(@NonNull List<? extends AlphaListItem> list, int position) {
        // Every position reports type 4 whatever the item is, so each row goes to the provider
        // registered for that type, here the single ContactAdapter.
        return 4;
    }
    
    @Override
    public BaseLoadMoreModule addLoadMoreModule(BaseQuickAdapter<?, ?> adapter) {
        return new BaseLoadMoreModule(adapter);
    }
    
    public void setData(ArrayList<AlphaListItem> models) {
        super.setList(models);
    }
}
