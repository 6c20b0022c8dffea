/*
 * Opens the detail of the personal contact with id 101 from row 2 of the contacts page, edits its
 * first number, saves, and checks the mobile column on the Pbx. It then reopens the editor from
 * the detail screen shown after the save and deletes the contact through the confirm dialog. Each
 * screen is taken with Tries.next from the one that started it.
 */
package com.jaltalin.linkus.business.main.directory.contacts.modify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.jaltalin.linkus.App;
import com.jaltalin.linkus.business.InfoContainerActivity;
import com.jaltalin.linkus.business.main.MainActivity;
import com.jaltalin.linkus.business.main.directory.DirectoryTries;
import com.jaltalin.linkus.business.main.directory.contacts.ContactsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import cloud.aioc.defaultdialer.R;
import start.Tries;
import stub.pbx.Pbx;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class EditAndDeleteContactTest {

    @Test
    public void aPersonalContactsNumberIsChangedAndThenTheContactDeleted() throws Exception {
        MainActivity main = DirectoryTries.mainOn(MainActivity.TAB_CONTACTS);
        DirectoryTries.page(main, 2);
        ContactsFragment contacts = DirectoryTries.fragment(main, ContactsFragment.class);
        DirectoryTries.tapRow(contacts.requireView().findViewById(R.id.rv), 2, R.id.cl);
        InfoContainerActivity detail = Tries.next(main);
        detail.findViewById(R.id.base_toolbar_right).performClick();
        EditContactActivity edit = Tries.next(detail);

        RecyclerView numbers = edit.findViewById(R.id.rv_mobiles);
        // Row 0's number field holds the value stored as mobile, as the check on id 101 below
        // shows.
        DirectoryTries.typeInRow(numbers, 0, R.id.et_number, "13700000009");
        edit.findViewById(R.id.base_toolbar_right).performClick();
        Tries.settle();
        assertEquals("13700000009", Pbx.get().find("personal_contacts", "id", 101).getString("mobile"));

        // The saved edit leads to another detail screen, started from the edit activity.
        InfoContainerActivity again = Tries.next(edit);
        again.findViewById(R.id.base_toolbar_right).performClick();
        EditContactActivity second = Tries.next(again);
        // Delete asks first: the latest dialog is an AlertDialog, and its positive button carries
        // out the delete.
        second.findViewById(R.id.btn_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Tries.settle();
        // A null find after settling means the row with id 101 is gone from personal_contacts.
        assertNull(Pbx.get().find("personal_contacts", "id", 101));
    }
}
