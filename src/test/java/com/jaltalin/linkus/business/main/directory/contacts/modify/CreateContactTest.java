/*
 * Fills the create-contact form with a first and last name and two numbers, and gives the second
 * number a tag from the tag dialog. It then saves and checks the single personal_contacts row the
 * Pbx holds for first name Ivy. Field rows 0 and 1 take the first and last name, and number row 0
 * takes the first number.
 */
package com.jaltalin.linkus.business.main.directory.contacts.modify;

import static org.junit.Assert.assertEquals;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.jaltalin.linkus.App;
import com.jaltalin.linkus.business.main.MainActivity;
import com.jaltalin.linkus.business.main.directory.AllContactFragment;
import com.jaltalin.linkus.business.main.directory.DirectoryTries;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import cloud.aioc.defaultdialer.R;
import start.Tries;
import stub.pbx.Pbx;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class CreateContactTest {

    @Test
    public void aNewContactWithTwoTaggedNumbersIsSavedOnThePbx() throws Exception {
        MainActivity main = DirectoryTries.mainOn(MainActivity.TAB_CONTACTS);
        DirectoryTries.fragment(main, AllContactFragment.class).requireView().findViewById(R.id.base_toolbar_right).performClick();
        CreateContactActivity create = Tries.next(main);

        RecyclerView fields = create.findViewById(R.id.rv_field);
        DirectoryTries.typeInRow(fields, 0, R.id.tv_value, "Ivy");
        DirectoryTries.typeInRow(fields, 1, R.id.tv_value, "Irwin");
        RecyclerView numbers = create.findViewById(R.id.rv_mobiles);
        DirectoryTries.typeInRow(numbers, 0, R.id.et_number, "13911112222");
        // The add-number button is found in row 1 of the numbers list. After the tap, row 1 also
        // holds an et_number field, which the next line fills.
        DirectoryTries.tapRow(numbers, 1, R.id.btn_add_number);
        DirectoryTries.typeInRow(numbers, 1, R.id.et_number, "02033334444");
        DirectoryTries.tapRow(numbers, 1, R.id.tv_number_tag);
        // The tag picker is looked up by its fragment tag "tag". A missing dialog makes tags null,
        // and the next line then fails.
        DialogFragment tags = (DialogFragment) create.getSupportFragmentManager().findFragmentByTag("tag");
        // Row 2 of the picker's list is chosen and confirmed with the positive button. The checks
        // below show the tagged second number stored as mobile, while the first number lands in
        // businessnum.
        DirectoryTries.tapRow(tags.requireView().findViewById(R.id.rv_items), 2, R.id.ll_item);
        tags.requireView().findViewById(R.id.btn_positive).performClick();
        Tries.settle();

        create.findViewById(R.id.base_toolbar_right).performClick();
        Tries.settle();
        List<JSONObject> saved = Pbx.get().select("personal_contacts", c -> "Ivy".equals(c.getString("firstname")));
        assertEquals(1, saved.size());
        assertEquals("Irwin", saved.get(0).getString("lastname"));
        assertEquals("13911112222", saved.get(0).getString("businessnum"));
        assertEquals("02033334444", saved.get(0).getString("mobile"));
    }
}
