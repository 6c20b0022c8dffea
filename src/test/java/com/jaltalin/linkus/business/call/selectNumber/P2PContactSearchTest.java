package com.jaltalin.linkus.business.call.selectNumber;

import static org.junit.Assert.assertTrue;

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

    /** Blind transfer to a contact found by name in the picker's search. */
    @Test
    public void aBlindTransferGoesToTheExtensionFoundBySearch() throws Exception {
        Activity inCall = Screens.answeredCall();
        Screens.tap(inCall.getWindow().getDecorView(), "Blind Transfer");
        Tries.settle();
        inCall.findViewById(R.id.incall_contact_container).performClick();
        Tries.settle();

        inCall.findViewById(R.id.ll_search_tv).performClick();
        Tries.settle();
        ((EditText) inCall.findViewById(R.id.et_search)).setText("erin");
        Tries.settle();
        Screens.tap(inCall.getWindow().getDecorView(), "Erin Evans");
        Tries.settle();

        assertTrue(Pbx.get().phone("1005").events().contains("ringing from 1002"));
        assertTrue(CallManager.getInstance().getCalls().isEmpty());
    }
}
