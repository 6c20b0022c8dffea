/*
 * Adds selection by contact id to the contact list, and redraws rows whenever a selection changes.
 * A selection is kept by id rather than by position, so it survives setItems as long as the
 * contact is still listed. Rows that share an id are selected together.
 */
package com.jaltalin.linkus.im.business.contact.selector.adapter;

import android.content.Context;

import com.jaltalin.linkus.im.business.contact.core.item.ContactItem;
import com.jaltalin.linkus.im.business.contact.core.model.ContactDataAdapter;
import com.jaltalin.linkus.im.business.contact.core.viewholder.AbsContactViewHolder;

import java.util.HashSet;
import java.util.Set;

/**
 * A contact list where contacts can be selected (by contact id).
 */
public class ContactSelectAdapter extends ContactDataAdapter {

    /**
     * Ids of selected contacts; it may hold ids no longer on the list.
     */
    private final Set<String> selected = new HashSet<>();

    public ContactSelectAdapter(Context context, Class<? extends AbsContactViewHolder<? super ContactItem>> holderClass) {
        super(context, holderClass);
    }

    public boolean isSelected(int position) {
        return selected.contains(idAt(position));
    }

    /** Selects or unselects the contact at position. */
    public void toggle(int position) {
        String id = idAt(position);
        // remove returns false when the id was not selected, so one call flips the state; calling
        // toggle twice restores it.
        if (!selected.remove(id)) {
            selected.add(id);
        }
        notifyDataSetChanged();
    }

    private String idAt(int position) {
        return getItem(position).getContact().getContactId();
    }
}
