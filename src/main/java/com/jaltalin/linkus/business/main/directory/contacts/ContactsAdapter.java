/*
 * Draws the contact rows of the sorted company and personal contacts lists. getItemType reports
 * every row as TYPE_CONTACT, so the one registered provider draws all of them. The selection mode
 * given at construction decides whether that provider shows a check box, whose image follows
 * SelectionManager's state.
 */
package com.jaltalin.linkus.business.main.directory.contacts;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.provider.BaseItemProvider;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.jaltalin.linkus.business.main.directory.SortAdapter;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;
import com.jaltalin.linkus.model.ContactsModel;
import com.jaltalin.linkus.widget.AvatarImageView;

import java.util.List;

import app.manager.AppManager;
import cloud.aioc.defaultdialer.R;
import selection.SelectionManager;

/**
 * The company and personal contacts of a sorted list: a letter header on the first row of each
 * letter, photo, name, and in a picker the check box; a tap on a row's body (R.id.cl) arrives as a
 * child click.
 */
class ContactsAdapter extends SortAdapter {

    ContactsAdapter(int selectMode) {
        addItemProvider(new ContactItemProvider(selectMode));
        // SortListFragment treats a child click on R.id.cl as a row tap, unless the host set its
        // own child listener.
        addChildClickViewIds(R.id.cl);
    }

    @Override
    protected int getItemType(@NonNull List<? extends AlphaListItem> data, int position) {
        // Every row counts as a contact, so each one is a letter-index target and is drawn by the
        // single provider added above.
        return TYPE_CONTACT;
    }

    private static class ContactItemProvider extends BaseItemProvider<AlphaListItem> {
        /**
         * Fixed for the adapter's life; SortListFragment.setSelectMode builds a new adapter
         * instead of changing this.
         */
        private final int selectMode;

        ContactItemProvider(int selectMode) {
            this.selectMode = selectMode;
        }

        @Override
        public int getItemViewType() {
            return TYPE_CONTACT;
        }

        @Override
        public int getLayoutId() {
            return R.layout.item_mobile_contact;
        }

        @Override
        public void convert(@NonNull BaseViewHolder holder, AlphaListItem item) {
            if (item.isCatalogHead()) {
                holder.setGone(R.id.alpha_list_catalog_container, false);
                holder.setText(R.id.alphalist_catalog_tv, item.getCatalog());
            } else {
                holder.setGone(R.id.alpha_list_catalog_container, true);
            }
            // The cast assumes every row given to this adapter carries a ContactsModel.
            ContactsModel contact = (ContactsModel) item.getData();
            ((AvatarImageView) holder.getView(R.id.alphalist_photo_civ)).loadAvatar(AppManager.contactPhotoJson(contact));
            holder.setText(R.id.alphalist_name_tv, item.getName());
            // The divider is hidden under the last row of each letter group.
            holder.setGone(R.id.line_divider, item.isLastInCatalog());
            if (selectMode == 0) {
                holder.setGone(R.id.alphalist_select_rb, true);
                return;
            }
            holder.setGone(R.id.alphalist_select_rb, false);
            // Disabled is checked first, so a row that is both disabled and selected shows the
            // default box.
            if (SelectionManager.getInstance().isDisabled(item)) {
                holder.setImageResource(R.id.alphalist_select_rb, R.drawable.icon_checkbox_default);
            } else if (SelectionManager.getInstance().isSelected(item)) {
                holder.setImageResource(R.id.alphalist_select_rb, R.drawable.icon_checkbox_checked);
            } else {
                holder.setImageResource(R.id.alphalist_select_rb, R.drawable.icon_checkbox_unchecked);
            }
        }
    }
}
