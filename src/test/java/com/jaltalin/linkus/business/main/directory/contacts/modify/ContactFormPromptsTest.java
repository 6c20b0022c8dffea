/*
 * Checks the create-contact form's two refusals. With a number but no name, the save shows the
 * name-limit toast. With a name but an emptied number, it shows the input-phone toast. The form is
 * opened from the toolbar's right button on the all-contacts fragment, rows are filled through
 * DirectoryTries.typeInRow, and toasts are read with ShadowToast.
 */
package com.jaltalin.linkus.business.main.directory.contacts.modify;

import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.RecyclerView;

import com.jaltalin.linkus.App;
import com.jaltalin.linkus.business.main.MainActivity;
import com.jaltalin.linkus.business.main.directory.AllContactFragment;
import com.jaltalin.linkus.business.main.directory.DirectoryTries;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import cloud.aioc.defaultdialer.R;
import start.Tries;
import stub.pbx.Pbx;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class ContactFormPromptsTest {

    @Test
    public void aContactWithoutANameOrANumberIsRefusedWithItsPrompt() throws Exception {
        MainActivity main = DirectoryTries.mainOn(MainActivity.TAB_CONTACTS);
        DirectoryTries.fragment(main, AllContactFragment.class).requireView().findViewById(R.id.base_toolbar_right).performClick();
        CreateContactActivity create = Tries.next(main);
        RecyclerView fields = create.findViewById(R.id.rv_field);
        RecyclerView numbers = create.findViewById(R.id.rv_mobiles);

        DirectoryTries.typeInRow(numbers, 0, R.id.et_number, "13911112222");
        create.findViewById(R.id.base_toolbar_right).performClick();
        Tries.settle();
        // Only number row 0 holds text here, so the missing name is what refuses the save.
        assertEquals(create.getString(R.string.me_personal_first_last_name_limit), ShadowToast.getTextOfLatestToast());

        DirectoryTries.typeInRow(fields, 0, R.id.tv_value, "Ivy");
        // The number is cleared so that the second save fails on the number alone, with the name
        // now present.
        DirectoryTries.typeInRow(numbers, 0, R.id.et_number, "");
        create.findViewById(R.id.base_toolbar_right).performClick();
        Tries.settle();
        assertEquals(create.getString(R.string.contacts_tip_input_phone), ShadowToast.getTextOfLatestToast());
        // The personal_contacts table still holds exactly one row, so neither refused save added a
        // contact.
        assertEquals(1, Pbx.get().select("personal_contacts", c -> true).size());
    }
}
