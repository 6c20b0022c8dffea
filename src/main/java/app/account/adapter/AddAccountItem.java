/*
 * Supplies the footer row of the account list: a fixed layout with no bound data, whose tap opens
 * SwitchLoginActivity with a null argument.
 */
package app.account.adapter;

import android.view.View;

import androidx.annotation.NonNull;

import cloud.aioc.defaultdialer.R;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.jaltalin.linkus.business.login.SwitchLoginActivity;
import com.jaltalin.linkus.business.setting.account.AccountAdapter;
import com.jaltalin.linkus.libs.utils.fastclick.ChildClickAdapter;
import com.jaltalin.linkus.model.AccountModel;

public class AddAccountItem extends ChildClickAdapter<AccountModel> {

    @Override
    public int getLayoutId() {
        return R.layout.item_account_add;
    }

    @Override
    public int getItemViewType() {
        return AccountAdapter.TYPE_FOOTER;
    }

    /**
     * Nothing to bind; the layout is static.
     */
    @Override
    public void convert(@NonNull BaseViewHolder helper, AccountModel item) {
    }

    @Override
    protected void onItemClick(@NonNull BaseViewHolder helper, @NonNull View view, AccountModel data, int position) {
        SwitchLoginActivity.start(getContext(), null);
    }

    /**
     * No child view ids are registered here, and the body ignores any view it is given.
     */
    @Override
    protected void onChildViewClick(@NonNull BaseViewHolder helper, @NonNull View view, AccountModel data, int position) {

    }
}
