/*
 * Picks two members through the contact search of the room picker. One is found by typing a name
 * and the other is a typed number that matches no contact. The test checks the avatar strip and
 * then the member list that the room's detail screen shows after OK.
 */
package com.jaltalin.linkus.business.main.conference;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.jaltalin.linkus.App;
import com.jaltalin.linkus.business.InfoContainerActivity;
import com.jaltalin.linkus.business.conference.ConferenceTries;
import com.jaltalin.linkus.business.conference.detail.ConferenceDetailActivity;
import com.jaltalin.linkus.business.main.MainActivity;
import com.jaltalin.linkus.business.main.directory.DirectoryTries;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import cloud.aioc.defaultdialer.R;
import start.Screens;
import start.Tries;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class SearchPickTest {

    @Test
    public void aContactFoundByNameAndATypedNumberJoinTheRoom() throws Exception {
        MainActivity main = DirectoryTries.mainOn(MainActivity.TAB_CONFERENCE);
        ConferenceDetailActivity detail = ConferenceTries.newDetail(main, "Plans");
        InfoContainerActivity picker = ConferenceTries.picker(detail);
        EditText search = ConferenceTries.search(picker);
        RecyclerView results = DirectoryTries.fragment(picker, CContactSearchResultFragment.class).requireView().findViewById(R.id.rv_data);

        // The search runs as the text is set, and settling lets the results list fill before the
        // tap.
        search.setText("Carol");
        Tries.settle();
        ConferenceTries.tap(results, "Carol Chen");
        // A number with no matching contact still comes back as a row whose text is the number
        // itself, and that row can be picked.
        search.setText("0755123456");
        Tries.settle();
        ConferenceTries.tap(results, "0755123456");

        // The avatars follow pick order; a number with no contact is shown by the number alone.
        assertEquals(List.of("Carol Chen", "0755123456"), ConferenceTries.avatars(picker));
        picker.findViewById(R.id.btn_ok).performClick();
        Tries.settle();
        // The room's first row stays on top. The contact's row carries its extension, while the
        // typed number's row shows just the number.
        assertEquals(List.of("Alice Allen 1001", "Carol Chen 1003", "0755123456"),
                Screens.rowTexts(detail.findViewById(R.id.rv_member)));
    }
}
