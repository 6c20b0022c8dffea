/*
 * Checks that the phone-contacts page of the contacts tab lists the provider's people one row
 * each, sorted by name, each shown with its index letter.
 */
package com.jaltalin.linkus.business.main.directory.mobile;

import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.RecyclerView;

import com.jaltalin.linkus.App;
import com.jaltalin.linkus.business.conference.ConferenceTries;
import com.jaltalin.linkus.business.main.MainActivity;
import com.jaltalin.linkus.business.main.directory.DirectoryTries;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import cloud.aioc.defaultdialer.R;
import stub.pbx.Pbx;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class MobileContactListTest {

    @Test
    public void theMobileTabListsThePhonesContactsByLetter() throws Exception {
        DirectoryTries.phoneContacts();
        Pbx.get().putSetting("organization", "no");
        MainActivity main = DirectoryTries.mainOn(MainActivity.TAB_CONTACTS);
        DirectoryTries.page(main, 1);

        RecyclerView list = DirectoryTries.fragment(main, MobileContactFragment.class).requireView().findViewById(R.id.rv);
        // Zoe Young's two numbers share contact id 7, so three provider rows make two list rows.
        assertEquals(2, list.getAdapter().getItemCount());
        // The expected text joins the index letter and the name, with Max Moss first.
        assertEquals("M Max Moss", ConferenceTries.row(list, 0));
        assertEquals("Z Zoe Young", ConferenceTries.row(list, 1));
    }
}
