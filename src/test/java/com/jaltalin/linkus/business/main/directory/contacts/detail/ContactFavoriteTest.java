/*
 * Checks that the star on a company contact's detail screen toggles its favorite flag on the Pbx:
 * the first tap sets favorite to 1 for the contact with id 1, and the second sets it back to 0.
 * The contacts tab is turned to page 2, and row 0 of its ContactsFragment list is tapped to open
 * the detail.
 */
package com.jaltalin.linkus.business.main.directory.contacts.detail;

import static org.junit.Assert.assertEquals;

import com.jaltalin.linkus.App;
import com.jaltalin.linkus.business.InfoContainerActivity;
import com.jaltalin.linkus.business.main.MainActivity;
import com.jaltalin.linkus.business.main.directory.DirectoryTries;
import com.jaltalin.linkus.business.main.directory.contacts.ContactsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import cloud.aioc.defaultdialer.R;
import start.Tries;
import stub.pbx.Pbx;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class ContactFavoriteTest {

    @Test
    public void theStarAddsTheContactToFavoritesAndTakesItOut() throws Exception {
        MainActivity main = DirectoryTries.mainOn(MainActivity.TAB_CONTACTS);
        DirectoryTries.page(main, 2);
        ContactsFragment contacts = DirectoryTries.fragment(main, ContactsFragment.class);
        DirectoryTries.tapRow(contacts.requireView().findViewById(R.id.rv), 0, R.id.cl);
        InfoContainerActivity detail = Tries.next(main);

        detail.findViewById(R.id.civ_star).performClick();
        Tries.settle();
        // Reading the record back from the Pbx after settling checks the stored value, not just
        // how the star looks on screen.
        assertEquals(1, Pbx.get().find("company_contacts", "id", 1).getIntValue("favorite"));

        detail.findViewById(R.id.civ_star).performClick();
        Tries.settle();
        assertEquals(0, Pbx.get().find("company_contacts", "id", 1).getIntValue("favorite"));
    }
}
