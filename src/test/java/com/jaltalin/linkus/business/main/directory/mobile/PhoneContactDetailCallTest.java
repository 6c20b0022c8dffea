/*
 * Opens Zoe Young from the phone-contacts page and checks that her detail lists both numbers. It
 * then taps the call icon on the second number and waits up to 5000 ms for the Pbx to report phone
 * 5550102 talking.
 */
package com.jaltalin.linkus.business.main.directory.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jaltalin.linkus.App;
import com.jaltalin.linkus.business.main.MainActivity;
import com.jaltalin.linkus.business.main.directory.DirectoryTries;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import cloud.aioc.defaultdialer.R;
import start.Tries;
import stub.pbx.Pbx;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class PhoneContactDetailCallTest {

    @Test
    public void aPhoneContactsDetailShowsItsNumbersAndCallsOne() throws Exception {
        DirectoryTries.phoneContacts();
        Pbx.get().putSetting("organization", "no");
        MainActivity main = DirectoryTries.mainOn(MainActivity.TAB_CONTACTS);
        DirectoryTries.page(main, 1);
        RecyclerView list = DirectoryTries.fragment(main, MobileContactFragment.class).requireView().findViewById(R.id.rv);
        // Row 1 is Zoe Young, after Max Moss in name order.
        DirectoryTries.tapRow(list, 1, R.id.cl);

        Activity detail = Tries.next(main);
        assertEquals("Zoe Young", ((TextView) detail.findViewById(R.id.tab_mobile_name_tv)).getText().toString());
        RecyclerView numbers = detail.findViewById(R.id.rvMobileNumber);
        assertEquals(2, numbers.getAdapter().getItemCount());
        // Number row 1 is the one the check below expects to be called, 5550102.
        DirectoryTries.tapRow(numbers, 1, R.id.iv_tag2);

        Tries.next(detail);
        // Waits instead of reading once, giving the call up to 5000 ms to reach talking.
        assertTrue(Pbx.get().phone("5550102").awaitState("talking", 5000));
    }
}
