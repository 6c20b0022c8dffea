/*
 * Binds one contact row in a contact picker list. inflate builds the row view and keeps references
 * to its avatar, name and checkbox image, and refresh then fills those for each position, so
 * inflate must run first. In multi-select mode refresh asks the adapter whether the position is
 * enabled and, for a ContactSelectAdapter, whether it is selected, and picks a checkbox drawable
 * and row background from those two answers. The contact type decides whether the name and avatar
 * come from the contact itself (types 1 and 3) or from team lookups (type 2).
 */
package com.jaltalin.linkus.im.business.contact.selector.viewholder;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cloud.aioc.defaultdialer.R;

import com.jaltalin.linkus.im.api.NimUIKit;
import com.jaltalin.linkus.im.business.contact.core.item.ContactItem;
import com.jaltalin.linkus.im.business.contact.core.model.ContactDataAdapter;
import com.jaltalin.linkus.im.business.contact.core.model.IContact;
import com.jaltalin.linkus.im.business.contact.core.viewholder.AbsContactViewHolder;
import com.jaltalin.linkus.im.business.contact.selector.adapter.ContactSelectAdapter;
import com.jaltalin.linkus.im.business.team.helper.TeamHelper;
import com.jaltalin.linkus.im.common.ui.imageview.HeadImageView;

public class ContactsSelectHolder extends AbsContactViewHolder<ContactItem> {

    /**
     * When false, refresh hides the checkbox and never reads enabled or selected state.
     */
    private final boolean multi;

    /**
     * Package-private, so selector code in this package can build multi-select holders, while the
     * public no-argument constructor always gives single mode.
     */
    ContactsSelectHolder(boolean multi) {
        this.multi = multi;
    }

    public ContactsSelectHolder() {
        this(false);
    }

    private Drawable defaultBackground;
    private HeadImageView image;
    private TextView nickname;
    private ImageView select;

    @Override
    public View inflate(LayoutInflater layoutInflater) {

        View contentView = layoutInflater.inflate(R.layout.nim_contacts_select_item, null);
        // keep default background
        defaultBackground = contentView.getBackground();
        image = (HeadImageView) contentView.findViewById(R.id.iv_head);
        nickname = (TextView) contentView.findViewById(R.id.tv_nickname);
        select = (ImageView) contentView.findViewById(R.id.imgSelect);
        return contentView;

    }

    @Override
    public void refresh(ContactDataAdapter contactDataAdapter, int position, ContactItem item) {

        if (multi) {
            // Holds the negation of isEnabled, so the first branch below handles rows the adapter
            // reports as not selectable.
            boolean enabled = !contactDataAdapter.isEnabled(position);
            // Any adapter that is not a ContactSelectAdapter counts as unselected, so its enabled
            // rows always show the unchecked box.
            boolean checked = (contactDataAdapter instanceof ContactSelectAdapter) &&
                    ((ContactSelectAdapter) contactDataAdapter).isSelected(position);
            select.setVisibility(View.VISIBLE);
            if (enabled) {
                select.setBackgroundResource(R.drawable.nim_contact_checkbox_checked_grey);
                // 不可选的选项背景为透明
                getView().setBackgroundColor(context.getResources().getColor(R.color.transparent));
            } else {
                if (checked) {
                    setBackground(getView(), defaultBackground);
                    select.setBackgroundResource(R.drawable.nim_contact_checkbox_checked_green);
                } else {
                    setBackground(getView(), defaultBackground);
                    select.setBackgroundResource(R.drawable.nim_contact_checkbox_unchecked);
                }
            }

        } else {
            select.setVisibility(View.GONE);
        }

        IContact contactItem = item.getContact();
        // Clears drawables a recycled view may still carry from another row.
        nickname.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        // For a type other than 1, 2 or 3 neither text nor avatar is set, so the row keeps
        // whatever the reused view showed before.
        if (contactItem.getContactType() == 1 || contactItem.getContactType() == 3) {
            nickname.setText(contactItem.getDisplayName());
            image.loadBuddyAvatar(contactItem.getContactId());
        } else if (contactItem.getContactType() == 2) {
            // Name and icon both come from the same contact id, used as a team id.
            String nick = TeamHelper.getTeamName(contactItem.getContactId());
            nickname.setText(nick);
            image.loadTeamIconByTeam(NimUIKit.getTeamProvider().getTeamById(contactItem.getContactId()));
        }
        image.setVisibility(View.VISIBLE);

    }

    private void setBackground(View view, Drawable background) {
        view.setBackground(background);
    }
}
