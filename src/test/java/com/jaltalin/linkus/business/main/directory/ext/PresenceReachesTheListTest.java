/*
 * Checks that a presence change made on the Pbx after the list is shown reaches the extension
 * list. Extension 1002 goes away with a note, and row 1 then shows the away label in brackets
 * followed by the note.
 */
package com.jaltalin.linkus.business.main.directory.ext;

import static org.junit.Assert.assertEquals;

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
public class PresenceReachesTheListTest {

    @Test
    public void anExtensionThatGoesAwayShowsAwayInTheList() throws Exception {
        Pbx.get().putSetting("organization", "no");
        MainActivity main = DirectoryTries.mainOn(MainActivity.TAB_CONTACTS);
        RecyclerView list = DirectoryTries.fragment(main, ExtensionFragment.class).requireView().findViewById(R.id.rv);

        // The presence changes only after the list is built, so the row must pick up a later
        // update rather than the initial load.
        Pbx.get().setPresence("1002", "away", "Back at three");
        Tries.settle();
        DirectoryTries.layOut(list);
        // Row 1 is Bob Brown in name order, the row read for 1002.
        TextView bob = list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.alphalist_presence_tv);
        assertEquals("[" + main.getString(R.string.presence_away) + "] Back at three", bob.getText().toString());
    }
}
