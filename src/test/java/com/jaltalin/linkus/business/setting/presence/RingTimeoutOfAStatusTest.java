/*
 * Checks that a ring timeout chosen for the available status reaches the Pbx as ring_timeout. From
 * the Me tab, the test opens the detail of the first status and then the timeout list. Each
 * activity is built by Robolectric from the intent the one before it started, and the first choice
 * is tapped.
 */
package com.jaltalin.linkus.business.setting.presence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.jaltalin.linkus.App;
import com.jaltalin.linkus.business.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import cloud.aioc.defaultdialer.R;
import start.MeTab;
import start.Tries;
import stub.pbx.Pbx;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class RingTimeoutOfAStatusTest {

    @Test
    public void aRingTimeoutChosenForAStatusIsKeptByThePbx() throws Exception {
        MainActivity main = MeTab.open();
        PresenceActivity presence = MeTab.click(main, main.findViewById(R.id.tab_me_presence), PresenceActivity.class);
        ((RecyclerView) presence.findViewById(R.id.rv)).getChildAt(0).findViewById(R.id.ivOption).performClick();
        PresenceDetailActivity detail = Robolectric.buildActivity(PresenceDetailActivity.class,
                shadowOf(presence).getNextStartedActivity()).setup().get();
        detail.findViewById(R.id.rlRingTimeout).performClick();
        Intent open = shadowOf(detail).getNextStartedActivity();
        RingTimeoutActivity timeouts = Robolectric.buildActivity(RingTimeoutActivity.class, open).setup().get();
        RecyclerView choices = timeouts.findViewById(R.id.rv);
        // The tag of the first item is read before the click, so the final check compares against
        // whatever value the list offers rather than a fixed number.
        int chosen = ((RingTimeoutAdapter) choices.getAdapter()).getItem(0).getTag();
        // The first choice is required to differ from 30; the test depends on that to tell its
        // choice apart from a value of 30.
        assertNotEquals(30, chosen);
        choices.getChildAt(0).performClick();
        Tries.settle();

        assertEquals(chosen, Pbx.get().presenceOf(Pbx.get().extension("1001"), "available").getIntValue("ring_timeout"));
    }
}
