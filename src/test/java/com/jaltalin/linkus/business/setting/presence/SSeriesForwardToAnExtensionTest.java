/*
 * Checks on an S-series login that forwarding all calls of the available status to extension 1002
 * is stored on the Pbx and then shown. The test enables the always-forward, goes through the
 * destination kinds to the extension fragment, taps the 1002 row and confirms, then reads the
 * forward back. Last, it hands the extension screen's result to the destination list and looks for
 * the new label there.
 */
package com.jaltalin.linkus.business.setting.presence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.jaltalin.linkus.App;
import com.jaltalin.linkus.business.setting.presence.dest.DestinationExtFragment;
import com.jaltalin.linkus.business.setting.presence.dest.sseries.DestinationDetailSSeriesActivity;
import com.jaltalin.linkus.business.setting.presence.dest.sseries.DestinationSSeriesActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import cloud.aioc.defaultdialer.R;
import start.Screens;
import start.Tries;
import stub.pbx.Pbx;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class SSeriesForwardToAnExtensionTest {

    @Test
    public void allCallsForwardedToAnExtensionAreKeptByThePbxAndShown() throws Exception {
        PresenceOverviewSSeriesActivity overview = PresenceTries.sSeriesAvailable();
        // The forward is switched on first, so enb_in_always_forward is expected to be 1.
        overview.findViewById(R.id.cb_always).performClick();
        Tries.settle();
        overview.findViewById(R.id.ll_always_destination).performClick();
        DestinationSSeriesActivity destinations = Tries.next(overview);
        Screens.tap(destinations.findViewById(R.id.rv), destinations.getString(R.string.contacts_ext));
        DestinationDetailSSeriesActivity extensions = Tries.next(destinations);
        // The extension rows live in a fragment of the extension screen, found by its class.
        RecyclerView rows = Screens.find(extensions, DestinationExtFragment.class).requireView().findViewById(R.id.rv);
        List<String> texts = Screens.rowTexts(rows);
        // Every row whose text contains 1002 is checked and tapped; if no row matches, nothing is
        // chosen and the Pbx checks below fail.
        for (int i = 0; i < texts.size(); i++) {
            if (texts.get(i).contains("1002")) {
                // A matching row must carry the extension label in square brackets.
                assertTrue(texts.get(i).contains("[" + extensions.getString(R.string.managers_number_extension) + "]"));
                Screens.row(rows, i).performClick();
            }
        }
        extensions.findViewById(R.id.base_toolbar_right_text).performClick();
        Tries.settle();

        JSONObject available = Pbx.get().presenceOf(Pbx.get().extension("1001"), "available");
        assertEquals(1, available.getIntValue("enb_in_always_forward"));
        assertEquals("extension", available.getString("in_always_forward_dest"));
        assertEquals("1002", available.getString("in_always_forward_num"));

        // The extension screen's own intent, result code and result intent go back to the
        // destination list, which must then list the extension label, one space, and 1002.
        shadowOf(destinations).receiveResult(extensions.getIntent(), shadowOf(extensions).getResultCode(), shadowOf(extensions).getResultIntent());
        Tries.settle();
        assertTrue(Screens.rowTexts(destinations.findViewById(R.id.rv)).contains(destinations.getString(R.string.contacts_ext) + " 1002"));
    }
}
