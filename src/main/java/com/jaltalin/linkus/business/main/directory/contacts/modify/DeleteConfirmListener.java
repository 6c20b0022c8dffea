package com.jaltalin.linkus.business.main.directory.contacts.modify;

import android.content.DialogInterface;

/**
 * The confirm button of the "delete contact" dialog: deletes the contact being edited.
 */
class DeleteConfirmListener implements DialogInterface.OnClickListener {
    private final EditContactActivity activity;

    DeleteConfirmListener(EditContactActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.deleteContact();
    }
}
