package com.jaltalin.linkus.im.business.contact.selector.adapter;

import android.content.Context;

import com.jaltalin.linkus.im.business.contact.core.item.ContactItem;
import com.jaltalin.linkus.im.business.contact.core.model.ContactDataAdapter;
import com.jaltalin.linkus.im.business.contact.core.viewholder.AbsContactViewHolder;

import java.util.HashSet;
import java.util.Set;

/**
 * A contact list where contacts can be selected (by contact id). Contacts given as disabled are
 * shown but cannot be selected.
 */
public class ContactSelectAdapter extends ContactDataAdapter {

    private final Set<String> selected = new HashSet<>();
    private final Set<String> disabled = new HashSet<>();

    public ContactSelectAdapter(Context context, Class<? extends AbsContactViewHolder<? super ContactItem>> holderClass) {
        super(context, holderClass);
    }

    public boolean isSelected(int position) {
        return selected.contains(idAt(position));
    }

    /** Selects or unselects the contact at position; a disabled one stays as it is. */
    public void toggle(int position) {
        if (!isEnabled(position)) {
            return;
        }
        String id = idAt(position);
        if (!selected.remove(id)) {
            selected.add(id);
        }
        notifyDataSetChanged();
    }

    /** Contacts shown as not selectable. */
    public void setDisabledIds(Set<String> contactIds) {
        disabled.clear();
        if (contactIds != null) {
            disabled.addAll(contactIds);
        }
        notifyDataSetChanged();
    }

    public Set<String> getSelectedIds() {
        return new HashSet<>(selected);
    }

    @Override
    public boolean isEnabled(int position) {
        return !disabled.contains(idAt(position));
    }

    private String idAt(int position) {
        return getItem(position).getContact().getContactId();
    }
}
