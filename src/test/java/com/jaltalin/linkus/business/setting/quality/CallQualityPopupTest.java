/*
 * Checks that tapping the quality icon of an answered call fills the popup with the latency and
 * receive loss of the call, both 0 in this run.
 */
package com.jaltalin.linkus.business.setting.quality;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import com.jaltalin.linkus.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import cloud.aioc.defaultdialer.R;
import start.Screens;
import start.Tries;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class, qualifiers = "w360dp-h760dp")
public class CallQualityPopupTest {

    /** The quality icon of a talking call opens the popup with the SDK's report of the call. */
    @Test
    public void theQualityIconShowsTheTalkingCallsReport() throws Exception {
        Activity inCall = Screens.answeredCall();

        // The search for the icon's text starts at the decor view, so it covers the whole window.
        Screens.tap(inCall.getWindow().getDecorView(), "Call Quality");
        Tries.settle();

        TextView latency = inCall.findViewById(R.id.tv_latency);
        TextView rxLoss = inCall.findViewById(R.id.tv_rx_loss);
        // Both expected texts start with a full-width colon and a space before the value.
        assertEquals("： 0ms", latency.getText().toString());
        assertEquals("： 0", rxLoss.getText().toString());
    }
}
