/*
 * Checks that a phone dropped from its conference is shown the rejoin tip. Tapping the tip puts
 * 1001 back into a talking call and hides the tip list.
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

import cloud.aioc.defaultdialer.R;
import stub.pbx.Pbx;
import stub.pbx.PbxCall;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class RejoinTipTest {

    @Test
    public void aPhoneDroppedFromItsConferenceIsOfferedToRejoinAndATapCallsItBackIn() throws Exception {
        MainActivity main = ConferenceTries.conferenceTab();
        ConferenceTries.droppedConference(main);
        TextView tip = main.findViewById(R.id.tv_tip_content);
        assertEquals(main.getString(R.string.conference_tip_rejoin), tip.getText().toString());

        ConferenceTries.tap(main.findViewById(R.id.content_list), tip.getText().toString());
        // The first call of 1001 on the PBX after the tap is the rejoined one, and it must already
        // be talking.
        PbxCall back = Pbx.get().callsOf("1001").get(0);
        assertEquals(PbxCall.TALKING, back.getState());
        assertEquals(View.GONE, main.findViewById(R.id.content_list).getVisibility());
        // 1002 is talking as well, so the rejoin connected both sides.
        assertEquals("talking", Pbx.get().phone("1002").state());
    }
}
