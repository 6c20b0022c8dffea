/*
 * Walks one missed call through the call-log tab: 1003 rings the logged-in 1001 and hangs up, then
 * the test checks the row, opens its detail, calls back, deletes one row by long press, and
 * finally clears all records and checks the PBX holds none of 1001's.
 */
package com.jaltalin.linkus.business.calllog.offline.dial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.jaltalin.linkus.App;
import com.jaltalin.linkus.business.calllog.offline.CallLogDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import cloud.aioc.defaultdialer.R;
import start.Screens;
import start.Tries;
import stub.pbx.Pbx;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class, qualifiers = "w411dp-h891dp")
public class CallLogTabTest {

    @Test
    public void aMissedCallIsListedMarkedCalledBackDetailedAndDeleted() throws Exception {
        FragmentActivity main = Screens.mainAfterLogIn();
        Pbx.get().ringFrom("1003", "1001");
        Tries.settle();
        Pbx.get().phone("1003").hangup();
        Tries.settle();
        RecyclerView rv = Screens.find(main, CallLogFragment.class).getView().findViewById(R.id.rv);
        TextView first = Screens.row(rv, 0).findViewById(R.id.tv_name);
        assertEquals("Carol Chen", first.getText().toString());
        // The red_6 colour marks the row as missed; the count "(2)" together with the two detail
        // rows below shows the tab groups this caller's records into one row.
        assertEquals(main.getColor(R.color.red_6), first.getCurrentTextColor());
        assertEquals("(2)", ((TextView) Screens.row(rv, 0).findViewById(R.id.tv_call_log_count)).getText().toString());

        // The result is dropped here; only the intent read after the edit icon's tap is checked.
        Screens.lastStarted(main);
        Screens.row(rv, 0).findViewById(R.id.iv_call_log_edit).performClick();
        Intent detail = Screens.lastStarted(main);
        assertEquals(CallLogDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail screen is built from the captured intent, since Robolectric does not launch
        // started activities by itself.
        ListView history = Robolectric.buildActivity(CallLogDetailActivity.class, detail).setup().get().findViewById(R.id.calllog_lv);
        assertEquals(2, history.getAdapter().getCount());
        Tries.settle();

        // Tapping the row body calls back; the PBX must then see 1003 ring from 1001.
        Screens.row(rv, 0).performClick();
        Screens.openCall(main);
        assertTrue(Pbx.get().phone("1003").events().contains("ringing from 1001"));
        Pbx.get().phone("1003").hangup();
        Tries.settle();

        // The count is taken before the long press, so the delete is checked as exactly one row
        // less whatever the list held.
        int rows = rv.getAdapter().getItemCount();
        Screens.row(rv, 0).performLongClick();
        Screens.clickText(main, main.getString(R.string.public_delete));
        Tries.settle();
        assertEquals(rows - 1, rv.getAdapter().getItemCount());

        // The header's delete plus the dialog's positive button clears the log; the check reads
        // the PBX's cdr list, not the screen.
        main.findViewById(R.id.tv_cdr_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Tries.settle();
        assertTrue(Pbx.get().select("cdr", r -> "1001".equals(r.getString("owner"))).isEmpty());
    }
}
