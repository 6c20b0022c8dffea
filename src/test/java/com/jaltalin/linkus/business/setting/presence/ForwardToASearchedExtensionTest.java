/*
 * Checks that picking extension 1002 through the destination search sets the no-answer forward of
 * internal calls. The test goes from the P-series overview through the destination kinds and the
 * extension screen to the search fragment. There it types the number, taps the single match and
 * confirms with the toolbar's right text. It then reads the forward's destination type and number
 * from the Pbx data of extension 1001's available status.
 */
package com.jaltalin.linkus.business.setting.presence;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.jaltalin.linkus.App;
import com.jaltalin.linkus.business.setting.presence.dest.DestinationSearchFragment;
import com.jaltalin.linkus.business.setting.presence.dest.pseries.DestinationPSeriesActivity;
import com.jaltalin.linkus.business.setting.presence.dest.sseries.DestinationDetailSSeriesActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import cloud.aioc.defaultdialer.R;
import start.Screens;
import start.Tries;
import stub.pbx.Pbx;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class ForwardToASearchedExtensionTest {

    @Test
    public void anExtensionFoundBySearchTakesTheUnansweredCalls() throws Exception {
        PresenceOverviewPSeriesActivity overview = PresenceTries.internalCalls();
        // The no-answer destination row opens the list of destination kinds.
        overview.findViewById(R.id.ll_no_answer_destination).performClick();
        DestinationPSeriesActivity destinations = Tries.next(overview);
        // Tapping the row whose text is the extension label leads to the extension screen.
        Screens.tap(destinations.findViewById(R.id.rv), destinations.getString(R.string.contacts_ext));
        DestinationDetailSSeriesActivity extensions = Tries.next(destinations);
        extensions.findViewById(R.id.ll_search_toolbar).performClick();
        Tries.settle();
        // The search field and its results live in the fragment's view, so they are looked up
        // there rather than in the activity.
        View search = Screens.find(extensions, DestinationSearchFragment.class).requireView();
        ((EditText) search.findViewById(R.id.et_search)).setText("1002");
        Tries.settle();
        RecyclerView found = search.findViewById(R.id.rv);
        // Exactly one row must match 1002, otherwise the click on row 0 below could choose some
        // other extension.
        assertEquals(1, found.getAdapter().getItemCount());
        Screens.row(found, 0).performClick();
        extensions.findViewById(R.id.base_toolbar_right_text).performClick();
        Tries.settle();

        // The stored forward is read from the presence named available of extension 1001.
        JSONObject available = Pbx.get().presenceOf(Pbx.get().extension("1001"), "available");
        assertEquals("extension", available.getString("in_no_answer_forward_dest"));
        assertEquals("1002", available.getString("in_no_answer_forward_num"));
    }
}
