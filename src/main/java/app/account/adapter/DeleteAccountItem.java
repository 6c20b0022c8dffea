/*
 * Draws an account row for the delete mode of the account list, with avatar, name and extension, a
 * mark on the active account, and a divider hidden under the last row. Only the delete icon acts:
 * it asks the hosting AccountManagerActivity to confirm deletion, passing true as the second
 * argument. Plain row taps are ignored.
 */
package app.account.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cloud.aioc.defaultdialer.R;

import app.call.AccountManager;
import app.manager.AppManager;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.jaltalin.linkus.business.setting.account.AccountAdapter;
import com.jaltalin.linkus.business.setting.account.AccountManagerActivity;
import com.jaltalin.linkus.libs.base.BaseActivity;
import com.jaltalin.linkus.libs.utils.fastclick.ChildClickAdapter;
import com.jaltalin.linkus.model.AccountModel;
import com.jaltalin.linkus.widget.AvatarImageView;

public class DeleteAccountItem extends ChildClickAdapter<AccountModel> {

    /**
     * Must be an AccountManagerActivity, because the delete handler casts it.
     */
    private BaseActivity activity;

    public DeleteAccountItem(BaseActivity activity) {
        this.activity = activity;
        addChildClickViewIds(R.id.iv_delete);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_account_delete;
    }

    @Override
    public int getItemViewType() {
        return AccountAdapter.TYPE_ITEM;
    }

    @Override
    public void convert(@NonNull BaseViewHolder helper, AccountModel item) {
        AvatarImageView ivPhoto = helper.getView(R.id.iv_photo);
        TextView tvName = helper.getView(R.id.tv_name);
        TextView tvNumber = helper.getView(R.id.tv_number);
        ImageView ivSelect = helper.getView(R.id.iv_select);

        ivPhoto.setAvatar(AppManager.accountPhotoJson(item));
        tvName.setText(item.getUserName());
        tvNumber.setText(getContext().getString(R.string.contacts_ext) + ":" + item.getExtension());

        AccountModel accountModel = AccountManager.getInstance().getActiveAccount();
        // Compares with the model's equals against the active account. INVISIBLE rather than GONE
        // keeps the mark's space in the layout, so every row is laid out the same.
        ivSelect.setVisibility(item.equals(accountModel)? View.VISIBLE : View.INVISIBLE);
        // setGone hides the divider when the item reports isLast, so no line is drawn below the
        // final row.
        helper.setGone(R.id.line_divider, item.isLast());
    }

    /**
     * Row taps do nothing in this mode; only the delete icon is handled.
     */
    @Override
    protected void onItemClick(@NonNull BaseViewHolder helper, @NonNull View view, AccountModel data, int position) {

    }

    @Override
    protected void onChildViewClick(@NonNull BaseViewHolder helper, @NonNull View view, AccountModel data, int position) {
        if(view.getId() == R.id.iv_delete) {
            AccountManagerActivity accountManagerActivity = ((AccountManagerActivity) activity);
            accountManagerActivity.confirmDelete(data, true);
        }
    }

}
