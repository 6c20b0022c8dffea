/*
 * Checks dial-pad search against PBX records: typing 1003 must list a record row for that contact
 * and none for another, and typing a full outside number must list its contact exactly once
 * outside the record rows.
 */
package com.jaltalin.linkus.business.calllog.online.dial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.jaltalin.linkus.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import cloud.aioc.defaultdialer.R;
import start.Screens;
import stub.pbx.Pbx;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class, qualifiers = "w411dp-h891dp")
public class DialPadOnlineSearchTest {

    @Test
    public void typedDigitsFindThePbxRecordsOfTheNumberAndEachMatchOnce() throws Exception {
        Pbx.get().putSetting("api_version", 16);
        FragmentActivity main = Screens.mainAfterLogIn();
        Screens.dial(main, "1003");
        RecyclerView results = Screens.find(main, DialResultOnlineFragment.class).getView().findViewById(R.id.tab_dial_combine_rv);
        List<String> rows = Screens.rowTexts(results);
        String history = main.getString(R.string.cdr_history);
        assertTrue(rows.toString(), rows.stream().anyMatch(r -> r.startsWith(history) && r.contains("Carol Chen")));
        assertTrue(rows.toString(), rows.stream().noneMatch(r -> r.startsWith(history) && r.contains("Bob Brown")));

        // Cancel is tapped before the second dial so that its digits are not typed after 1003.
        Screens.clickText(main, main.getString(R.string.public_cancel));
        Screens.dial(main, "02012345678");
        rows = Screens.rowTexts(Screens.find(main, DialResultOnlineFragment.class).getView().findViewById(R.id.tab_dial_combine_rv));
        // Exactly one non-history row may show that name, so a contact reached through the typed
        // number is not listed twice.
        assertEquals(rows.toString(), 1, rows.stream().filter(r -> !r.startsWith(history) && r.contains("Frank Foster")).count());
    }
}
