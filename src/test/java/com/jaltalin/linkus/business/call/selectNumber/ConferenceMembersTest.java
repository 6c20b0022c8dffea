/*
 * Checks the members screen of a call joined by an added party. Muting 1003's row mutes that call
 * and switches its icon, and removing the other row hangs up 1002 and leaves one call.
 */
package com.jaltalin.linkus.business.call.selectNumber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.jaltalin.linkus.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.call.CallManager;
import cloud.aioc.defaultdialer.R;
import start.Screens;
import start.Tries;
import stub.pbx.Pbx;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class, qualifiers = "w360dp-h760dp")
public class ConferenceMembersTest {

    /** The members screen of a call with an added party mutes one member and removes another. */
    @Test
    public void theMembersScreenMutesOneMemberAndRemovesAnother() throws Exception {
        Activity inCall = Screens.answeredCall();
        Screens.addParty(inCall, "1003");
        Pbx.get().phone("1003").awaitState("talking", 5000);
        Tries.settle();

        Screens.tap(inCall.getWindow().getDecorView(), "Members");
        Tries.settle();
        RecyclerView list = inCall.findViewById(R.id.rv_calls);
        // Rows are found by their text so the test does not depend on row order; with two rows, 1
        // - carol is then the other one.
        int carol = Screens.rowTexts(list).indexOf("Carol Chen 1003");
        Screens.row(list, carol).findViewById(R.id.ivMute).performClick();
        Tries.settle();
        assertTrue(CallManager.getInstance().getCalls().stream().anyMatch(c -> "1003".equals(c.getCallNumber()) && c.isMute()));
        // The row is looked up again after settling, since the list may have rebound its views.
        ImageView mute = Screens.row(list, carol).findViewById(R.id.ivMute);
        assertEquals(R.mipmap.icon_mute_small, shadowOf(mute.getDrawable()).getCreatedFromResId());

        Screens.row(list, 1 - carol).findViewById(R.id.ivRemove).performClick();
        Tries.settle();
        // Removing the other member ends 1002's call, so that phone goes idle and the app keeps
        // one call.
        assertEquals("idle", Pbx.get().phone("1002").state());
        assertEquals(1, CallManager.getInstance().getCalls().size());
    }
}
