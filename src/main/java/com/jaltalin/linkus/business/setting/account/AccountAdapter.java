/*
 * Binds a list of AccountModel rows to a multi-type list, where each row's own getItemType value
 * picks which registered provider draws it. Three providers are registered: one for account rows,
 * one for an add-account row and one for a delete-account row. The passed activity goes to the
 * account and delete providers.
 */
package com.jaltalin.linkus.business.setting.account;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseProviderMultiAdapter;
import com.jaltalin.linkus.libs.base.BaseActivity;
import com.jaltalin.linkus.model.AccountModel;

import app.account.adapter.AccountItem;
import app.account.adapter.AddAccountItem;
import app.account.adapter.DeleteAccountItem;

import java.util.List;

public class AccountAdapter extends BaseProviderMultiAdapter<AccountModel> {
    public static int TYPE_HEADER = 0;
    public static int TYPE_ITEM = 1;
    public static int TYPE_FOOTER = 2;

    public AccountAdapter(@Nullable List<AccountModel> data, BaseActivity baseActivity) {
        super(data);
        addItemProvider(new AccountItem(baseActivity));
        addItemProvider(new AddAccountItem());
        addItemProvider(new DeleteAccountItem(baseActivity));
    }

    @Override
    protected int getItemType(@NonNull List<? extends AccountModel> data, int position) {
        return data.get(position).getItemType();
    }
}
