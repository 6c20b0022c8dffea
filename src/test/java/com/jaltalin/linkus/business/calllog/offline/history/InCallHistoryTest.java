/*
 * Adds a party from the phone's own call log during a call: it answers a call, opens the add-party
 * screen's history tab, filters to missed calls, taps the missed caller's row, and checks that
 * caller is talking as a second call.
 */
package com.jaltalin.linkus.business.calllog.offline.history;

import static org.junit.Assert.assertEquals;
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

import app.call.CallManager;
import cloud.aioc.defaultdialer.R;
import start.Screens;
import start.Tries;
import stub.pbx.Pbx;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class, qualifiers = "w360dp-h760dp")
public class InCallHistoryTest {

    /** The phone's call log on the add-party screen: its missed calls, a tap adds the caller to the call. */
    @Test
    public void aMissedCallerPickedFromTheLogJoinsTheCall() throws Exception {
        Activity inCall = Screens.answeredCall();
        Screens.tap(inCall.getWindow().getDecorView(), "Add Call");
        Tries.settle();
        inCall.findViewById(R.id.incall_history_container).performClick();
        Tries.settle();

        InCallHistoryFragment history = Screens.find((FragmentActivity) inCall, InCallHistoryFragment.class);
        // The type switch opens a menu; picking the cdr_miss text limits the list to missed calls.
        history.getView().findViewById(R.id.ll_switch_msg_type).performClick();
        Tries.settle();
        Screens.clickText(inCall, inCall.getString(R.string.cdr_miss));
        Tries.settle();
        RecyclerView rv = history.getView().findViewById(R.id.tab_dial_calllog_rv);
        List<String> rows = Screens.rowTexts(rv);
        // None of these numbers or names may remain, which shows the missed filter drops the other
        // records.
        assertTrue(rows.toString(), rows.stream().noneMatch(r -> r.contains("02012345678") || r.contains("Frank Foster") || r.contains("Bob Brown")));
        // The row is found by its text rather than a fixed position, because its index depends on
        // which records pass the filter.
        Screens.row(rv, rows.indexOf(rows.stream().filter(r -> r.contains("Carol Chen")).findFirst().get())).performClick();

        // This waits, bounded by 5000, until 1003 is talking; the settle after it lets the app see
        // the answer before the call count is read.
        Pbx.get().phone("1003").awaitState("talking", 5000);
        Tries.settle();
        assertEquals(2, CallManager.getInstance().getCalls().size());
        assertEquals("talking", Pbx.get().phone("1003").state());
    }
}
