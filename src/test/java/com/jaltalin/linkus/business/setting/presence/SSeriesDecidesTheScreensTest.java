/*
 * Checks the S-series presence list. With server_type set to s_series in the Pbx settings before
 * login, the list must use SSeriesPresenceAdapter and show away as its second row. Tapping that
 * row must store away as extension 1001's presence_status.
 */
package com.jaltalin.linkus.business.setting.presence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import com.jaltalin.linkus.App;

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
public class SSeriesDecidesTheScreensTest {

    @Test
    public void anSSeriesLoginListsItsPresencesAndKeepsTheOneChosen() throws Exception {
        // The server type is put before presences() logs in and opens the list.
        Pbx.get().putSetting("server_type", "s_series");
        PresenceActivity presence = PresenceTries.presences();
        RecyclerView rows = presence.findViewById(R.id.rv);
        assertTrue(rows.getAdapter() instanceof SSeriesPresenceAdapter);
        // Only more than one row is required here, not a fixed count.
        assertTrue(rows.getAdapter().getItemCount() > 1);
        assertEquals(presence.getString(R.string.presence_away), Screens.rowTexts(rows).get(1));

        Screens.row(rows, 1).performClick();
        Tries.settle();
        assertEquals("away", Pbx.get().extension("1001").getString("presence_status"));
    }
}
