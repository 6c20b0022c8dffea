/*
 * Types digits on the dial pad and checks that the offline results list a call-log entry for the
 * matching contact and nothing for two contacts whose numbers do not match.
 */
package com.jaltalin.linkus.business.calllog.offline.dial;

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

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class, qualifiers = "w411dp-h891dp")
public class DialPadSearchTest {

    @Test
    public void typedDigitsFindTheCallLogOfTheNumber() throws Exception {
        FragmentActivity main = Screens.mainAfterLogIn();
        Screens.dial(main, "0201");
        RecyclerView results = Screens.find(main, DialResultFragment.class).getView().findViewById(R.id.tab_dial_combine_rv);
        List<String> rows = Screens.rowTexts(results);
        String history = main.getString(R.string.cdr_history);
        // A history row starts with the cdr_history label; the row list is the assert message, so
        // a failure shows what was found.
        assertTrue(rows.toString(), rows.stream().anyMatch(r -> r.startsWith(history) && r.contains("Frank Foster")));
        // No row of any kind may show these two contacts.
        assertTrue(rows.toString(), rows.stream().noneMatch(r -> r.contains("Bob Brown") || r.contains("Carol Chen")));
    }
}
