/*
 * Checks that a temporary status with a note is stored on the Pbx and shown in the presence list.
 * The last row opens the temporary screen, where the note is typed and confirmed. The Pbx must
 * then hold the note and an away presence_status. A RESULT_OK handed back to the list must make
 * the away row show its temporary description.
 */
package com.jaltalin.linkus.business.setting.presence;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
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
public class TemporaryPresenceIsKeptTest {

    @Test
    public void aTemporaryStatusIsKeptByThePbxAndShownWithItsEnd() throws Exception {
        MainActivity main = MeTab.open();
        PresenceActivity presence = MeTab.click(main, main.findViewById(R.id.tab_me_presence), PresenceActivity.class);
        RecyclerView rows = presence.findViewById(R.id.rv);
        // The temporary entry is the last row; scrolling first gives it a view holder, since
        // findViewHolderForAdapterPosition returns null for a position that is not laid out.
        int temporarily = rows.getAdapter().getItemCount() - 1;
        rows.scrollToPosition(temporarily);
        Tries.settle();
        rows.findViewHolderForAdapterPosition(temporarily).itemView.performClick();
        Intent open = shadowOf(presence).getNextStartedActivity();
        PresenceTemporarilyActivity temporary = Robolectric.buildActivity(PresenceTemporarilyActivity.class, open).setup().get();
        ((EditText) temporary.findViewById(R.id.etTemporaryStatus)).setText("Back at three");
        temporary.findViewById(R.id.base_toolbar_right_text).performClick();
        Tries.settle();

        JSONObject kept = Pbx.get().extension("1001").getJSONObject("temporary_presence");
        assertEquals("Back at three", kept.getString("temporary_presence_information"));
        // The temporary status is expected to set presence_status to away as well.
        assertEquals("away", Pbx.get().extension("1001").getString("presence_status"));
        // No data intent is sent back; the list is expected to refresh on RESULT_OK alone.
        shadowOf(presence).receiveResult(open, Activity.RESULT_OK, null);
        Tries.settle();
        // Row 1 is away; it is scrolled back into view before its holder is looked up.
        rows.scrollToPosition(1);
        Tries.settle();
        View away = rows.findViewHolderForAdapterPosition(1).itemView;
        assertEquals(View.VISIBLE, away.findViewById(R.id.tvTemporaryDesc).getVisibility());
    }
}
