/*
 * Dials 5550333 on the calls tab, chooses to add it to a phone contact, searches the phone's
 * contacts for zoe and picks the first hit. It then checks the edit intent sent to the contacts
 * app and that both pick screens finish. phoneContacts is registered before mainOn, so the search
 * reads Zoe Young, contact id 7.
 */
package com.jaltalin.linkus.business.main.directory.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.ContactsContract;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.jaltalin.linkus.App;
import com.jaltalin.linkus.business.main.MainActivity;
import com.jaltalin.linkus.business.main.directory.DirectoryTries;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import cloud.aioc.defaultdialer.R;
import start.Screens;
import start.Tries;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class, qualifiers = "w411dp-h891dp")
public class AddANumberToAPhoneContactTest {

    @Test
    public void aDialledNumberGoesToThePhoneContactFoundByName() throws Exception {
        DirectoryTries.phoneContacts();
        MainActivity main = DirectoryTries.mainOn(MainActivity.TAB_CALLS);
        Screens.dial(main, "5550333");
        main.findViewById(R.id.dial_add_contacts).performClick();
        // Two dialogs follow in turn: the first offers adding to a phone contact, and the
        // add_to_tv button on the second opens AddToMobileActivity.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_add2mobile).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.add_to_tv).performClick();
        AddToMobileActivity addTo = Tries.next(main);

        addTo.findViewById(R.id.ll_search_tv).performClick();
        MobileSearchActivity search = Tries.next(addTo);
        ((EditText) search.findViewById(R.id.base_toolbar_search)).setText("zoe");
        Tries.settle();
        RecyclerView found = search.findViewById(R.id.rv);
        Screens.row(found, 0).performClick();
        Tries.settle();

        Intent edit = shadowOf(search).getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, edit.getAction());
        // The URI carries the CONTACT_ID 7 shared by Zoe Young's two rows, and the dialled number
        // travels in the PHONE extra.
        assertEquals("content://com.android.contacts/contacts/7", edit.getDataString());
        assertEquals("5550333", edit.getStringExtra(ContactsContract.Intents.Insert.PHONE));
        // Both the search screen and the add-to screen finish once the edit is sent.
        assertTrue(search.isFinishing() && addTo.isFinishing());
    }
}
