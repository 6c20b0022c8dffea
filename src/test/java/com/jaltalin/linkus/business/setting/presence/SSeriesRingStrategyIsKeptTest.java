/*
 * Checks on an S-series login that moving the last endpoint of the available status's ring
 * strategy from the first ring to the second is stored on the Pbx and shown again. After the flags
 * are checked, a fresh presence list is built and the same status and strategy are reopened. The
 * item at the same index in the second list must then be enabled.
 */
package com.jaltalin.linkus.business.setting.presence;

import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.jaltalin.linkus.App;
import com.jaltalin.linkus.model.RingStrategyModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import cloud.aioc.defaultdialer.R;
import start.Screens;
import start.Tries;
import stub.pbx.Pbx;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class SSeriesRingStrategyIsKeptTest {

    @Test
    public void theIpPhoneMovedToTheSecondRingIsKeptAndShownAgain() throws Exception {
        PresenceOverviewSSeriesActivity overview = PresenceTries.sSeriesAvailable();
        overview.findViewById(R.id.tv_ring_strategy_setting).performClick();
        RingStrategySSeriesActivity strategy = Tries.next(overview);
        // The last row is taken as the IP phone; with three rows, for example, ipPhone is 2, and
        // that index is used in both lists.
        int ipPhone = ((RecyclerView) strategy.findViewById(R.id.rv_ring_strategy)).getAdapter().getItemCount() - 1;
        Screens.row(strategy.findViewById(R.id.rv_ring_strategy), ipPhone).performClick();
        // Settling after the first click lets the second list update before its row is tapped; the
        // second click and the confirm follow with no pause between them.
        Tries.settle();
        Screens.row(strategy.findViewById(R.id.rv_ring_strategy2), ipPhone).performClick();
        strategy.findViewById(R.id.base_toolbar_right_text).performClick();
        Tries.settle();
        JSONObject available = Pbx.get().presenceOf(Pbx.get().extension("1001"), "available");
        assertEquals(0, available.getIntValue("enb_ring1_endpoints"));
        assertEquals(1, available.getIntValue("enb_ring2_endpoints"));
        assertEquals(1, available.getIntValue("enb_ring1_mobile_client"));

        // A new PresenceActivity is built instead of going back, so the reopened strategy screen
        // is not the one used for saving.
        PresenceActivity again = Robolectric.buildActivity(PresenceActivity.class).setup().get();
        Tries.settle();
        PresenceOverviewSSeriesActivity reopened = PresenceTries.sSeriesAvailable(again);
        reopened.findViewById(R.id.tv_ring_strategy_setting).performClick();
        RingStrategySSeriesActivity shown = Tries.next(reopened);
        RecyclerView second = shown.findViewById(R.id.rv_ring_strategy2);
        // The adapter is cast to BaseQuickAdapter to read the model at ipPhone; an enable value of
        // 1 there means the second ring keeps that endpoint.
        assertEquals(1, ((RingStrategyModel) ((com.chad.library.adapter.base.BaseQuickAdapter<?, ?>) second.getAdapter()).getItem(ipPhone)).getEnable());
    }
}
