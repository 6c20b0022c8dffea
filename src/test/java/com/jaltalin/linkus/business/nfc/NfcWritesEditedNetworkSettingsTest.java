/*
 * Scans a tag whose network section is empty, which opens NFCWritePageActivity. The test fills
 * four fields there and saves through a confirmation dialog. A second scan on the write page must
 * store the edited address in the tag payload's config section under key 13, then move on to
 * NFCReadPageActivity.
 */
package com.jaltalin.linkus.business.nfc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.jaltalin.linkus.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import cloud.aioc.defaultdialer.R;
import start.Tries;
import stub.nfc.StandInTag;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class NfcWritesEditedNetworkSettingsTest {

    @Test
    public void aNewPbxsLanSettingsAreWrittenToItsTag() throws Exception {
        ActivityController<NFCActivity> nfc = NfcTries.fromLogin();
        // With network empty, this scan is expected to open the write page instead of the read
        // page.
        StandInTag tag = StandInTag.holding(new byte[]{0x4C, 0x4B, 0x55, 0x53},
                JSON.parseObject("{\"sn\":\"3631A0000001\",\"basic\":{\"0\":\"Head office\"},\"network\":{}}"));
        nfc.newIntent(new Intent().putExtra(NfcAdapter.EXTRA_TAG, tag.tag()));
        Tries.settle();
        Tries.settle();

        Intent edit = shadowOf(App.getInstance()).getNextStartedActivity();
        assertEquals(NFCWritePageActivity.class.getName(), edit.getComponent().getClassName());
        ActivityController<NFCWritePageActivity> write = Robolectric.buildActivity(NFCWritePageActivity.class, edit).setup();
        RecyclerView rows = write.get().findViewById(R.id.rvCommon);
        // Four values go into rows 1 to 4 of the form. Only the first is checked afterwards, under
        // key 13.
        String[] lan = {"192.168.5.20", "255.255.255.0", "192.168.5.1", "192.168.5.1"};
        for (int i = 0; i < lan.length; i++) {
            // Rows are offset by one, so row 0 is skipped. getChildAt reads only laid-out
            // children, so each of these rows must be on screen.
            EditText field = rows.getChildAt(i + 1).findViewById(R.id.etValue);
            field.requestFocus();
            field.setText(lan[i]);
        }
        write.get().findViewById(R.id.btnSave).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Saving only confirms the edits. The tag is written on the next scan.
        Tries.settle();

        // The same tag object is scanned again, so its payload can be read back after the write.
        write.newIntent(new Intent().putExtra(NfcAdapter.EXTRA_TAG, tag.tag()));
        Tries.settle();
        assertEquals("192.168.5.20", tag.payload().getJSONObject("config").getString("13"));
        // After writing, the write page starts the read page itself, so the intent is taken from
        // the write page's own shadow.
        assertEquals(NFCReadPageActivity.class.getName(),
                shadowOf(write.get()).getNextStartedActivity().getComponent().getClassName());
    }
}
