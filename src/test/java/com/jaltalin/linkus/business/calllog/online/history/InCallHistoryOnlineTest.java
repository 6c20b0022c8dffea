/*
 * Drives a blind transfer picked from the PBX call records during a call: with api_version 16 it
 * answers a call, opens the transfer screen's history tab, checks the order of the records and
 * taps the first one.
 */
package com.jaltalin.linkus.business.calllog.online.history;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.jaltalin.linkus.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import cloud.aioc.defaultdialer.R;
import start.Screens;
import start.Tries;
import stub.pbx.Pbx;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class, qualifiers = "w360dp-h760dp")
public class InCallHistoryOnlineTest {

    /** The PBX's call records shown on the transfer screen: a tap hands the call to the record's number. */
    @Test
    public void aRecordPickedDuringTheCallTakesTheTransfer() throws Exception {
        // The setting is put before the call is answered, so the history tab opened later is the
        // PBX record list.
        Pbx.get().putSetting("api_version", 16);
        Activity inCall = Screens.answeredCall();
        Screens.tap(inCall.getWindow().getDecorView(), "Blind Transfer");
        Tries.settle();
        inCall.findViewById(R.id.incall_history_container).performClick();
        Tries.settle();

        InCallHistoryOnlineFragment history = Screens.find((FragmentActivity) inCall, InCallHistoryOnlineFragment.class);
        RecyclerView rv = history.getView().findViewById(R.id.tab_dial_calllog_rv);
        List<String> rows = Screens.rowTexts(rv);
        assertTrue(rows.toString(), rows.get(0).contains("Carol Chen") && rows.get(2).contains("Bob Brown"));
        Screens.row(rv, 0).performClick();
        Tries.settle();

        // Tapping the top record sends the transfer at once: 1003 sees a ring from 1002 with no
        // further confirm step.
        assertTrue(Pbx.get().phone("1003").events().contains("ringing from 1002"));
    }
}
