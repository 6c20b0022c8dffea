/*
 * Adds a third party during a call by searching the contact picker by name, has that party answer,
 * and checks that the app then holds both calls.
 */
package com.jaltalin.linkus.business.call.selectNumber;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.EditText;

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
public class P2PContactSearchTest {

    /** Add a party found by name in the contact picker's search: it is called into the call. */
    @Test
    public void theExtensionFoundBySearchJoinsTheCall() throws Exception {
        Activity inCall = Screens.answeredCall();
        Screens.tap(inCall.getWindow().getDecorView(), "Add Call");
        Tries.settle();
        inCall.findViewById(R.id.incall_contact_container).performClick();
        Tries.settle();

        // This link opens the search box; setting the field's text afterwards fires its text
        // watchers, so the filtered list is there after the settle without typing key by key.
        inCall.findViewById(R.id.ll_search_tv).performClick();
        Tries.settle();
        ((EditText) inCall.findViewById(R.id.et_search)).setText("erin");
        Tries.settle();
        Screens.tap(inCall.getWindow().getDecorView(), "Erin Evans");
        Tries.settle();

        assertEquals("ringing", Pbx.get().phone("1005").state());
        Pbx.get().phone("1005").answer();
        Tries.settle();
        // Two calls after the answer means the original call and the added party's call, so adding
        // a party leaves the first call in place.
        assertEquals(2, CallManager.getInstance().getCalls().size());
    }
}
