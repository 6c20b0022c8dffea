/*
 * Checks that turning on the always-forward of internal calls and sending it to voicemail is
 * stored on the Pbx for the available status of extension 1001. The checkbox is clicked first,
 * then the always-destination row leads to the destination list, where the voicemail row is
 * tapped.
 */
package com.jaltalin.linkus.business.setting.presence;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSONObject;
import com.jaltalin.linkus.App;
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
public class ForwardToVoicemailIsKeptTest {

    @Test
    public void alwaysForwardingInternalCallsToVoicemailIsKeptByThePbx() throws Exception {
        PresenceOverviewPSeriesActivity overview = PresenceTries.internalCalls();
        // The forward is enabled before its destination is chosen, which is why
        // enb_in_always_forward is expected to read 1.
        overview.findViewById(R.id.cb_always).performClick();
        Tries.settle();
        overview.findViewById(R.id.ll_always_destination).performClick();
        DestinationPSeriesActivity destinations = Tries.next(overview);
        // No confirm button is pressed here: tapping the voicemail row alone is expected to reach
        // the Pbx as ext_vm.
        Screens.tap(destinations.findViewById(R.id.rv), destinations.getString(R.string.voicemail_voicemail));
        Tries.settle();

        JSONObject available = Pbx.get().presenceOf(Pbx.get().extension("1001"), "available");
        assertEquals(1, available.getIntValue("enb_in_always_forward"));
        assertEquals("ext_vm", available.getString("in_always_forward_dest"));
    }
}
