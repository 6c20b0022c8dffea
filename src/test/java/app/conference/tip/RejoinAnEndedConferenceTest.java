/*
 * Checks the rejoin tip when its conference ended after the phone dropped out. Tapping the tip
 * shows the conference-ended toast, hides the tip list and places no call for 1001.
 */
package app.conference.tip;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.jaltalin.linkus.App;
import com.jaltalin.linkus.business.conference.ConferenceTries;
import com.jaltalin.linkus.business.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import cloud.aioc.defaultdialer.R;
import start.Tries;
import stub.pbx.Pbx;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class RejoinAnEndedConferenceTest {

    @Test
    public void theRejoinTipOfAConferenceThatEndedMeanwhileSaysSoAndCloses() throws Exception {
        MainActivity main = ConferenceTries.conferenceTab();
        Pbx.Conference conference = ConferenceTries.droppedConference(main);
        // Ending the conference on the PBX after the drop makes the tip stale while it is still
        // shown.
        Pbx.get().endConference(conference.getId());
        Tries.settle();
        TextView tip = main.findViewById(R.id.tv_tip_content);

        // The tip is tapped by its own current text, so the test does not depend on the tip's
        // wording.
        ConferenceTries.tap(main.findViewById(R.id.content_list), tip.getText().toString());
        assertEquals(main.getString(R.string.conference_tip_end), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, main.findViewById(R.id.content_list).getVisibility());
        // 1001 has no call on the PBX, so the tap did not dial into the ended conference.
        assertEquals(0, Pbx.get().callsOf("1001").size());
    }
}
