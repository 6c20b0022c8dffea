package com.jaltalin.linkus.im.business.contact.core.item;

import com.jaltalin.linkus.im.business.contact.core.model.IContact;

/**
 * One row of a contact list: a contact (buddy, team or team member).
 */
public class ContactItem {

    private final IContact contact;

    public ContactItem(IContact contact) {
        this.contact = contact;
    }

    public IContact getContact() {
        return contact;
    }
}
