package com.jaltalin.linkus.im.business.contact.core.item;

import java.io.Serializable;

/**
 * Decides which contacts a contact picker leaves out (ImContactsActivity.Option.itemFilter) or
 * shows disabled (itemDisableFilter). It travels inside the picker's options, so it is
 * Serializable.
 */
public interface ContactItemFilter extends Serializable {

    /** True when the contact is filtered: left out, or shown disabled. */
    boolean filter(ContactItem item);
}
