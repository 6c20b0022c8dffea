/*
 * Checks that choosing a custom number, 5551234 with prefix 9, as the when-busy destination on the
 * internal calls overview stores it on extension 1001's available presence. The path goes through
 * the destination list, found by its localized custom number label, to the number screen, whose
 * toolbar right text saves.
 */
package com.jaltalin.linkus.business.setting.presence;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.jaltalin.linkus.App;
import com.jaltalin.linkus.business.setting.presence.dest.DestinationNumberActivity;
import com.jaltalin.linkus.business.setting.presence.dest.pseries.DestinationPSeriesActivity;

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
public class ForwardToACustomNumberTest {

    @Test
    public void aTypedNumberWithItsPrefixTakesTheCallsWhenBusy() throws Exception {
        // PresenceTries.internalCalls opens the overview that holds the when-busy destination row.
        PresenceOverviewPSeriesActivity overview = PresenceTries.internalCalls();
        overview.findViewById(R.id.ll_when_busy_destination).performClick();
        DestinationPSeriesActivity destinations = Tries.next(overview);
        // The custom number entry is found by its localized label, not by position.
        Screens.tap(destinations.findViewById(R.id.rv), destinations.getString(R.string.presence_custom_number));
        DestinationNumberActivity number = Tries.next(destinations);
        ((EditText) number.findViewById(R.id.et_prefix)).setText("9");
        ((EditText) number.findViewById(R.id.et_number)).setText("5551234");
        number.findViewById(R.id.base_toolbar_right_text).performClick();
        Tries.settle();

        JSONObject available = Pbx.get().presenceOf(Pbx.get().extension("1001"), "available");
        // The destination type external_num sits apart from the number and the prefix, which are
        // stored in their own fields.
        assertEquals("external_num", available.getString("in_busy_forward_dest"));
        assertEquals("5551234", available.getString("in_busy_forward_num"));
        assertEquals("9", available.getString("in_busy_forward_prefix"));
    }
}
