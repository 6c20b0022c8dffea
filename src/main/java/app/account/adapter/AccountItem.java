/*
 * Binds one saved account as a row of the account list and turns taps into account actions on the
 * hosting screen. convert fills the avatar, user name and extension line, and shows the check mark
 * only on the row matching the current account. A row tap switches to that account, the info icon
 * opens its detail screen, and a long press asks to delete it.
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
import com.jaltalin.linkus.business.setting.account.AccountDetailActivity;
import com.jaltalin.linkus.business.setting.account.AccountManagerActivity;
import com.jaltalin.linkus.libs.base.BaseActivity;
import com.jaltalin.linkus.libs.utils.fastclick.ChildClickAdapter;
import com.jaltalin.linkus.model.AccountModel;
import com.jaltalin.linkus.widget.AvatarImageView;

import java.util.Objects;

public class AccountItem extends ChildClickAdapter<AccountModel> {


    /**
     * Used only to reach AccountManagerActivity. The click handlers cast it, so any other
     * BaseActivity subclass throws ClassCastException on a tap or long press.
     */
    private BaseActivity activity;

    public AccountItem(BaseActivity activity) {
        this.activity = activity;
        // Registering iv_info is what sends taps on that icon to onChildViewClick instead of
        // onItemClick.
        addChildClickViewIds(R.id.iv_info);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_account;
    }

    @Override
    public int getItemViewType() {
        // Rows whose view type is TYPE_HEADER are drawn by this provider.
        return AccountAdapter.TYPE_HEADER;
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

        AccountModel accountModel = AccountManager.getInstance().getCurrentAccount();
        // Both sn code and extension must match for the mark to show. Objects.equals treats two
        // nulls as equal, and a null current account hides the mark on every row.
        ivSelect.setVisibility(accountModel != null && Objects.equals(item.getSnCode(), accountModel.getSnCode())
                && Objects.equals(item.getExtension(), accountModel.getExtension()) ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onItemClick(@NonNull BaseViewHolder helper, @NonNull View view, AccountModel data, int position) {
        AccountManagerActivity accountManagerActivity = ((AccountManagerActivity) activity);
        accountManagerActivity.switchAccount(data, false);
    }

    @Override
    protected void onChildViewClick(@NonNull BaseViewHolder helper, @NonNull View view, AccountModel data, int position) {
        if(view.getId() == R.id.iv_info) {
            AccountDetailActivity.start(getContext(), data);
        }
    }

    @Override
    public boolean onLongClick(@NonNull BaseViewHolder helper, @NonNull View view, AccountModel data, int position) {
        AccountManagerActivity accountManagerActivity = ((AccountManagerActivity) activity);
        accountManagerActivity.confirmDelete(data, false);
        // The delete prompt opens first; the superclass result then decides whether the long press
        // is consumed.
        return super.onLongClick(helper, view, data, position);
    }
}
