/*
 * Drives the contact search of the room picker to check the three ways a pick is refused. Picking
 * one's own extension shows conference_tip_select. Picking a number already taken shows
 * conference_contact_duplicate. A ninth member shows conference_tip_reach_limit. Each pick goes
 * through pick(), which types into the shared search field and waits for the wanted row to appear
 * in the results before pressing it.
 */
package com.jaltalin.linkus.business.main.conference;

import static org.junit.Assert.assertEquals;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.jaltalin.linkus.App;
import com.jaltalin.linkus.business.InfoContainerActivity;
import com.jaltalin.linkus.business.conference.ConferenceTries;
import com.jaltalin.linkus.business.main.MainActivity;
import com.jaltalin.linkus.business.main.directory.DirectoryTries;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import cloud.aioc.defaultdialer.R;
import start.Tries;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class RefusedPicksTest {

    /**
     * Both fields are set once at the start of the test method and then used by every pick() call.
     */
    private EditText search;
    private RecyclerView results;

    @Test
    public void theOwnExtensionATakenNumberAndANinthMemberAreRefusedWithTheirPrompts() throws Exception {
        MainActivity main = DirectoryTries.mainOn(MainActivity.TAB_CONFERENCE);
        InfoContainerActivity picker = ConferenceTries.picker(ConferenceTries.newDetail(main, "Plans"));
        search = ConferenceTries.search(picker);
        results = DirectoryTries.fragment(picker, CContactSearchResultFragment.class).requireView().findViewById(R.id.rv_data);

        // Alice Allen holds extension 1001, the row that comes first in a new room, and she is
        // refused with the own-extension prompt.
        pick("Alice", "Alice Allen");
        assertEquals(main.getString(R.string.conference_tip_select), ShadowToast.getTextOfLatestToast());

        pick("Bob", "Bob Brown");
        // Bob Brown holds 1002, so typing that number picks him a second time and the duplicate
        // prompt appears.
        pick("1002", "1002");
        assertEquals(main.getString(R.string.conference_contact_duplicate), ShadowToast.getTextOfLatestToast());

        // The loop picks 0755000001 to 0755000008. Bob plus the first seven make eight picks, so
        // the eighth number would be a ninth member and is refused.
        for (int i = 1; i <= 8; i++) {
            pick("075500000" + i, "075500000" + i);
        }
        assertEquals(main.getString(R.string.conference_tip_reach_limit), ShadowToast.getTextOfLatestToast());
        // The avatar strip stops at eight, so the refused pick was not added.
        assertEquals(8, ConferenceTries.avatars(picker).size());
    }

    /** Types the text into the search and, once the result showing that row text is there, taps it. */
    private void pick(String typed, String row) throws Exception {
        search.setText(typed);
        // The loop polls up to 60 rounds. Each round moves the main looper on by 100 ms and sleeps
        // for 20 ms of real time, so it waits about 6 seconds of looper time. If the row still has
        // not appeared, the loop ends and the row is pressed anyway.
        for (int i = 0; i < 60 && ConferenceTries.withText(results, row) == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        ConferenceTries.press(results, row);
    }
}
