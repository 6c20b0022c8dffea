/*
 * Logs in, turns the main screen's pager to page 2, and checks that the recordings list shows the
 * expected contact on its first row.
 */
package com.jaltalin.linkus.business.media;

import static org.junit.Assert.assertTrue;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.jaltalin.linkus.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import cloud.aioc.defaultdialer.R;
import start.Screens;
import start.Tries;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class, qualifiers = "w411dp-h891dp")
public class RecordListTest {

    @Test
    public void theRecordingsTabListsTheCallsRecorded() throws Exception {
        FragmentActivity main = Screens.mainAfterLogIn();
        ((ViewPager2) main.findViewById(R.id.view_pager)).setCurrentItem(2);
        Tries.settle();
        // The list is looked up inside RecordListFragment's own view, so the fragment must exist
        // by then. That is why the page change is settled first.
        RecyclerView rv = Screens.find(main, RecordListFragment.class).getView().findViewById(R.id.rv_list);
        List<String> rows = Screens.rowTexts(rv);
        // The whole row list is the failure message, so a failure shows every row's text.
        assertTrue(rows.toString(), rows.get(0).startsWith("Bob Brown"));
    }
}
