/*
 * Checks that switching the row-0 endpoint of the available status from the first ring list to the
 * second is stored on the Pbx, while the mobile client stays in the first ring.
 */
package com.jaltalin.linkus.business.setting.presence;

import static org.junit.Assert.assertEquals;


import com.alibaba.fastjson.JSONObject;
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
public class RingStrategyIsKeptTest {

    @Test
    public void theIpPhoneMovedToTheSecondRingIsKeptByThePbx() throws Exception {
        PresenceDetailActivity detail = PresenceTries.detail(0);
        detail.findViewById(R.id.tv_ring_strategy_setting).performClick();
        RingStrategyPSeriesActivity strategy = Tries.next(detail);
        // Row 0 of the first list is switched off, then row 0 of the second list is switched on,
        // with the screen settled between the two clicks.
        Screens.row(strategy.findViewById(R.id.rv_ring_strategy), 0).performClick();
        Tries.settle();
        Screens.row(strategy.findViewById(R.id.rv_ring_strategy2), 0).performClick();
        Tries.settle();
        // The toolbar's right text confirms the strategy; the flags are read from the Pbx only
        // after it.
        strategy.findViewById(R.id.base_toolbar_right_text).performClick();
        Tries.settle();

        JSONObject available = Pbx.get().presenceOf(Pbx.get().extension("1001"), "available");
        assertEquals(0, available.getIntValue("enb_ring1_endpoints"));
        assertEquals(1, available.getIntValue("enb_ring2_endpoints"));
        // The mobile-client flag still being 1 shows that only the row-0 endpoint moved.
        assertEquals(1, available.getIntValue("enb_ring1_mobile_client"));
    }
}
