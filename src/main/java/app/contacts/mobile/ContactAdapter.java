/*
 * Binds contact search results to list rows and routes taps on them. Each row's data is an
 * AlphaListItem wrapping a ContactsModel. convert colors the matched part of the name and of the
 * number or remark, and shows or hides the section header, divider, spacer and action buttons. The
 * mode fixed at construction decides which buttons convert shows and what onItemClick does: dial,
 * open details, or open the editor, with the editor gated by company-contact permissions. Every
 * constructor registers the row's two buttons so that onChildViewClick receives taps on them.
 */
package app.contacts.mobile;

import android.app.Activity;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import cloud.aioc.defaultdialer.R;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.jaltalin.linkus.business.main.directory.contacts.detail.ContactsDetailFragment;
import com.jaltalin.linkus.business.main.directory.contacts.modify.EditContactActivity;
import com.jaltalin.linkus.libs.utils.ViewUtils;
import com.jaltalin.linkus.libs.utils.fastclick.ChildClickAdapter;
import com.jaltalin.linkus.libs.utils.ToastUtils;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;
import com.jaltalin.linkus.model.ContactsModel;
import com.jaltalin.linkus.widget.AvatarImageView;

import app.call.CallManager;
import app.call.LoginManager;

import app.brand.CallDialogs;

import settings.SettingsManager;

import app.manager.AppManager;

import log.Logger;

public class ContactAdapter extends ChildClickAdapter<Object> {

    // 0: 拨号, 1: 查看详情, 2: 编辑
    private final int mode;
    /**
     * Group handed to the editor when mode 2 opens it; it stays null unless the group constructor
     * is used.
     */
    private String groupName;

    /**
     * When false, the system-contacts header is never shown, even on the first row of a section.
     */
    private boolean showSystemCatalog = true;

    public ContactAdapter(int mode) {
        this.mode = mode;
        // Registering both button ids is what makes onChildViewClick fire for them, which is why
        // each constructor repeats it.
        addChildClickViewIds(R.id.iv_info);
        addChildClickViewIds(R.id.iv_route);
    }

    public ContactAdapter(int mode, boolean showSystemCatalog) {
        this.showSystemCatalog = showSystemCatalog;
        this.mode = mode;
        addChildClickViewIds(R.id.iv_info);
        addChildClickViewIds(R.id.iv_route);
    }

    /**
     * Used for a group's member list: it is always in edit mode, passes the group to the editor
     * and hides the header.
     */
    public ContactAdapter(String groupName) {
        this.mode = 2;
        this.groupName = groupName;
        this.showSystemCatalog = false;
        addChildClickViewIds(R.id.iv_info);
        addChildClickViewIds(R.id.iv_route);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_contacts_combine;
    }

    @Override
    public int getItemViewType() {
        // Every row from this adapter reports the same fixed view type.
        return 4;
    }

    /**
     * Handles taps on the info and route buttons. data must be an AlphaListItem whose payload is a
     * ContactsModel, or the casts throw.
     */
    @Override
    protected void onChildViewClick(@NonNull BaseViewHolder holder, @NonNull View view, Object data, int position) {
        AlphaListItem item = (AlphaListItem) data;
        ContactsModel contactsModel = (ContactsModel) item.getData();
        if (view.getId() == R.id.iv_info) {
            ContactsDetailFragment.start(context, contactsModel.getId(), contactsModel.getContactsType());
        } else if (view.getId() == R.id.iv_route) {
            // The context is cast to Activity here, so the adapter must be attached in an Activity
            // context.
            CallDialogs.showDialOptions((Activity) context, item.getNumber(), item.getName());
        }
    }

    /**
     * Handles a tap on the row itself according to mode. Mode values other than 0, 1 and 2 do
     * nothing.
     */
    @Override
    protected void onItemClick(@NonNull BaseViewHolder holder, @NonNull View view, Object data, int position) {
        AlphaListItem item = (AlphaListItem) data;
        ContactsModel contactsModel = (ContactsModel) item.getData();
        if (mode == 0) {
            CallManager.getInstance().callNumber((Activity) context, item.getNumber(), item.getName());
        } else if (mode == 1) {
            ContactsDetailFragment.start(context, contactsModel.getId(), contactsModel.getContactsType());
        } else if (mode == 2) {
            boolean isCompanyEditable = SettingsManager.getInstance().isCompanyContactEditable();
            int contactsType = contactsModel.getContactsType();
            // Type -1 is always editable. Type 0 needs the company-edit setting on and no
            // phone-book restriction. Every other type falls through to the toast. For example, a
            // type 0 contact with editing allowed but a restricted phone book shows the toast and
            // does not open the editor.
            if (contactsType == -1 || (contactsType == 0 && isCompanyEditable && !isEditRestricted(contactsModel))) {
                EditContactActivity.startWithNumber(context, contactsModel.getId(), contactsType, groupName);
            } else {
                // 没有编辑权限时只提示，不跳转
                Logger.log("没有公司联系人编辑权限,无法跳转编辑页面!!!");
                ToastUtils.show(R.string.im_tip_chatgroup_permission);
            }
        }
    }

    /**
     * 公司联系人在开启电话本功能时，根据其关联的电话本判断是否限制编辑
     */
    private boolean isEditRestricted(ContactsModel contactsModel) {
        // Outside this case the method returns false, so any phone-book restriction settings are
        // ignored.
        if (contactsModel.getContactsType() == 0 && LoginManager.getInstance().isPhoneBookEnabled()) {
            return SettingsManager.getInstance().isPhoneBookRestricted(contactsModel.getPhoneBookModels());
        }
        return false;
    }

    /**
     * Fills a recycled row, so the visibility and text of each view are set on every branch;
     * skipping one would leave values from the previous item.
     */
    @Override
    public void convert(@NonNull BaseViewHolder holder, Object data) {
        LinearLayout llCatalogContainer = (LinearLayout) holder.getView(R.id.alpha_list_catalog_container);
        TextView tvCatalog = (TextView) holder.getView(R.id.alphalist_catalog_tv);
        ViewUtils.halveCatalogPadding(tvCatalog);
        AvatarImageView ivPhoto = (AvatarImageView) holder.getView(R.id.iv_photo);
        TextView tvName = (TextView) holder.getView(R.id.tv_name);
        TextView tv_number = (TextView) holder.getView(R.id.tv_number);
        ImageButton ivRoute = (ImageButton) holder.getView(R.id.iv_route);
        ImageButton ivInfo = (ImageButton) holder.getView(R.id.iv_info);
        View viewDivider = (View) holder.getView(R.id.line_divider);
        // Highlight color for the characters that matched the search.
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(ContextCompat.getColor(context, R.color.blue));
        AlphaListItem<ContactsModel> item = (AlphaListItem) data;
        SpannableStringBuilder ssb_name = new SpannableStringBuilder(item.getName());
        // A name match is applied only when start is not negative and end is not before start. A
        // start equal to end gives an empty span.
        if (item.getNameMatchStart() > -1 && item.getNameMatchEnd() >= item.getNameMatchStart()) {
            ssb_name.setSpan(foregroundColorSpan, item.getNameMatchStart(), item.getNameMatchEnd(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        tvName.setText(ssb_name);
        // A number match takes precedence over a remark match. When neither is present, the plain
        // number is shown with its type label.
        if (item.getNumberMatchStart() > -1 && item.getNumberMatchEnd() >= item.getNumberMatchStart()) {
            // The item's type is used directly as the string resource for the label.
            String prefix = "[" + context.getString(item.getType()) + "] ";
            // Match offsets index the bare number, so they are shifted by the prefix length. For
            // example, a six-character label makes a nine-character prefix, so a number match from
            // 2 to 5 colors characters 11 to 14 of the shown text.
            int start = prefix.length();
            SpannableStringBuilder ssb_number = new SpannableStringBuilder(prefix + item.getNumber());
            ssb_number.setSpan(foregroundColorSpan, item.getNumberMatchStart() + start, start + item.getNumberMatchEnd(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tv_number.setText(ssb_number);
        } else if (item.getRemarkMatchStart() > -1 && item.getRemarkMatchEnd() >= item.getRemarkMatchStart()) {
            // A remark match replaces the number with the remark under the remark label, and its
            // offsets are shifted the same way.
            String prefix = "[" + context.getString(R.string.contacts_remark) + "] ";
            int start = prefix.length();
            SpannableStringBuilder ssb_number = new SpannableStringBuilder(prefix + item.getRemark());
            ssb_number.setSpan(foregroundColorSpan, item.getRemarkMatchStart() + start, start + item.getRemarkMatchEnd(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tv_number.setText(ssb_number);
        } else {
            String prefix = "[" + context.getString(item.getType()) + "] ";
            SpannableStringBuilder ssb_number = new SpannableStringBuilder(prefix + item.getNumber());
            tv_number.setText(ssb_number);
        }

        ContactsModel model = item.getData();
        // The header text is always the system-contacts label, and it is shown only on a section's
        // first row.
        if (item.isFirstInSection() && showSystemCatalog) {
            llCatalogContainer.setVisibility(View.VISIBLE);
            tvCatalog.setText(R.string.contacts_contact_system);
        } else {
            llCatalogContainer.setVisibility(View.GONE);
        }
        // The last row keeps its divider's space but makes it invisible, and the item decides
        // whether the trailing spacer is gone. Every other row always drops the spacer.
        if (item.isLastInSection()) {
            viewDivider.setVisibility(View.INVISIBLE);
            holder.setGone(R.id.space_empty, item.shouldHideSpace());
        } else {
            viewDivider.setVisibility(View.VISIBLE);
            holder.setGone(R.id.space_empty, true);
        }
        // Dial mode shows both buttons, detail and edit modes show neither, and any other mode
        // value shows only the route button.
        if (mode == 0) {
            ivRoute.setVisibility(View.VISIBLE);
            ivInfo.setVisibility(View.VISIBLE);
        } else if (mode == 1 || mode == 2) {
            ivRoute.setVisibility(View.GONE);
            ivInfo.setVisibility(View.GONE);
        } else {
            ivRoute.setVisibility(View.VISIBLE);
            ivInfo.setVisibility(View.GONE);
        }
        // The avatar is loaded from the value AppManager.contactPhotoJson derives from the contact
        // model.
        ivPhoto.loadAvatar(AppManager.contactPhotoJson(model));
    }
}
