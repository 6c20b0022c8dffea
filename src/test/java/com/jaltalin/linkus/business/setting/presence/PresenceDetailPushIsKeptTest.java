/*
 * Checks that switching off push notification in the detail of the second status sets
 * client_push_notify to 0 on the Pbx for away, and that the reopened detail shows the box
 * unchecked. Each detail is built with Robolectric from the intent the presence list started. The
 * first detail's result is handed back to the list before the second open.
 */
package com.jaltalin.linkus.business.setting.presence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;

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
public class PresenceDetailPushIsKeptTest {

    @Test
    public void aStatusDetailSwitchesPushOffOnThePbx() throws Exception {
        MainActivity main = MeTab.open();
        PresenceActivity presence = MeTab.click(main, main.findViewById(R.id.tab_me_presence), PresenceActivity.class);
        RecyclerView rows = presence.findViewById(R.id.rv);
        // The option icon of the row opens the detail; a click on the row itself would choose that
        // status instead.
        rows.getChildAt(1).findViewById(R.id.ivOption).performClick();
        // Robolectric only records the started intent, so the test builds the detail activity
        // itself from it.
        Intent open = shadowOf(presence).getNextStartedActivity();
        PresenceDetailActivity detail = Robolectric.buildActivity(PresenceDetailActivity.class, open).setup().get();
        CheckBox push = detail.findViewById(R.id.cb_push_notification);
        // Push starts checked, so the single click below turns it off.
        assertTrue(push.isChecked());
        push.performClick();
        Tries.settle();
        assertEquals(0, Pbx.get().presenceOf(Pbx.get().extension("1001"), "away").getIntValue("client_push_notify"));

        detail.onBackPressed();
        // The detail's result code and intent are passed back so the list can update before the
        // detail is opened again; the second detail is a new activity, so its unchecked box cannot
        // come from the first one's view.
        shadowOf(presence).receiveResult(open, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        Tries.settle();
        rows.getChildAt(1).findViewById(R.id.ivOption).performClick();
        PresenceDetailActivity again = Robolectric.buildActivity(PresenceDetailActivity.class,
                shadowOf(presence).getNextStartedActivity()).setup().get();
        assertFalse(((CheckBox) again.findViewById(R.id.cb_push_notification)).isChecked());
    }
}
