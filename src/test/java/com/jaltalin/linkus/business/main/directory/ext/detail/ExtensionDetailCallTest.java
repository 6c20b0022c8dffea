/*
 * Taps row 1 of the extension list and checks the detail screen's name and title for Bob Brown. It
 * then taps the call icon on the first number row and checks on the Pbx that phone 1002 is
 * ringing.
 */
package com.jaltalin.linkus.business.main.directory.ext.detail;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jaltalin.linkus.App;
import com.jaltalin.linkus.business.InfoContainerActivity;
import com.jaltalin.linkus.business.main.MainActivity;
import com.jaltalin.linkus.business.main.directory.DirectoryTries;
import com.jaltalin.linkus.business.main.directory.ext.ExtensionFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import cloud.aioc.defaultdialer.R;
import stub.pbx.Pbx;
import start.Tries;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class ExtensionDetailCallTest {

    @Test
    public void theDetailOfATappedExtensionCallsItsNumber() throws Exception {
        Pbx.get().putSetting("organization", "no");
        MainActivity main = DirectoryTries.mainOn(MainActivity.TAB_CONTACTS);
        ExtensionFragment page = DirectoryTries.fragment(main, ExtensionFragment.class);
        // R.id.cl names the view inside row 1 that is clicked. A 0 would click the whole row.
        DirectoryTries.tapRow(page.requireView().findViewById(R.id.rv), 1, R.id.cl);

        InfoContainerActivity detail = Tries.next(main);
        assertEquals("Bob Brown", ((TextView) detail.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("Engineer", ((TextView) detail.findViewById(R.id.tv_title)).getText().toString());
        RecyclerView numbers = detail.findViewById(R.id.rv_numbers);
        // iv_tag2 in number row 0 starts the call, and Tries.next below takes the activity it
        // opens from the detail.
        DirectoryTries.tapRow(numbers, 0, R.id.iv_tag2);

        Tries.next(detail);
        // The state is read once, right after the next screen opens, so the call must already have
        // reached 1002.
        assertEquals("ringing", Pbx.get().phone("1002").state());
    }
}
