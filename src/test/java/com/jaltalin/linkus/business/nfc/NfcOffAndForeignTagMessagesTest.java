/*
 * Checks two NFC messages on the screen opened from login. With the adapter disabled, pressing
 * Next shows a dialog asking for NFC to be turned on. Delivering a bare mock tag shows the
 * read-failed toast.
 */
package com.jaltalin.linkus.business.nfc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.widget.TextView;

import com.jaltalin.linkus.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowToast;

import cloud.aioc.defaultdialer.R;
import start.Tries;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class NfcOffAndForeignTagMessagesTest {

    @Test
    public void nfcTurnedOffAndATagOfAnotherKindAreTold() throws Exception {
        // NFC hardware must be reported before the NFC screen is built, so that
        // NfcAdapter.getDefaultAdapter gives an adapter to disable.
        ShadowNfcAdapter.setNfcHardwareExists(true);
        ActivityController<NFCActivity> nfc = NfcTries.fromLogin();
        shadowOf(NfcAdapter.getDefaultAdapter(nfc.get())).setEnabled(false);

        nfc.get().findViewById(R.id.btnNext).performClick();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals(nfc.get().getString(R.string.nfc_open_tip),
                ((TextView) prompt.findViewById(android.R.id.message)).getText().toString());

        // newIntent delivers the tag the way a scan would reach the running activity. A mock tag
        // from ShadowNfcAdapter carries none of the data the screen reads.
        nfc.newIntent(new Intent().putExtra(NfcAdapter.EXTRA_TAG, ShadowNfcAdapter.createMockTag()));
        Tries.settle();
        assertEquals(nfc.get().getString(R.string.nfc_read_failed_tip), ShadowToast.getTextOfLatestToast());
    }
}
