/*
 * Delivers a tag carrying a device record as JSON to the NFC screen, then checks that
 * NFCReadPageActivity is started and that its information list holds eight rows. The record has a
 * serial number, a basic section keyed 0 to 8, and a network section keyed by other numbers.
 */
package com.jaltalin.linkus.business.nfc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.nfc.NfcAdapter;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jaltalin.linkus.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import cloud.aioc.defaultdialer.R;
import start.Tries;
import stub.nfc.StandInTag;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class NfcTagShowsTheDevicePagesTest {

    @Test
    public void aConfiguredPbxTagOpensItsInformationAndNetworkPages() throws Exception {
        ActivityController<NFCActivity> nfc = NfcTries.fromLogin();

        JSONObject payload = JSON.parseObject("{\"sn\":\"3631A0000001\","
                + "\"basic\":{\"0\":\"Head office\",\"1\":\"P560\",\"2\":\"3631A0000001\",\"3\":\"37.14.0.20\","
                + "\"4\":\"00:11:22:33:44:55\",\"5\":\"V1\",\"6\":\"UTC+8\",\"7\":\"1700000000\",\"8\":\"1\"},"
                + "\"network\":{\"10\":\"0\",\"11\":\"0\",\"12\":\"1\",\"13\":\"192.168.1.10\",\"15\":\"255.255.255.0\","
                + "\"17\":\"192.168.1.1\",\"18\":\"8.8.8.8\",\"19\":\"8.8.4.4\"}}");
        // The byte prefix and the payload are wrapped into a tag, and the intent below carries it.
        // The write test uses the same prefix.
        StandInTag tag = StandInTag.holding(new byte[]{0x4C, 0x4B, 0x55, 0x53}, payload);
        nfc.newIntent(new Intent().putExtra(NfcAdapter.EXTRA_TAG, tag.tag()));
        // The test settles twice before reading the started activity, because the page start is
        // only expected after both passes.
        Tries.settle();
        Tries.settle();

        // The page is started from the application context, so the intent is read from App's
        // shadow rather than from the NFC activity's.
        Intent pages = shadowOf(App.getInstance()).getNextStartedActivity();
        assertEquals(NFCReadPageActivity.class.getName(), pages.getComponent().getClassName());
        Activity read = Robolectric.buildActivity(NFCReadPageActivity.class, pages).setup().get();
        Tries.settle();
        // R.id.rv is the information list. Only its item count is checked, not the row contents.
        RecyclerView information = read.findViewById(R.id.rv);
        assertEquals(8, information.getAdapter().getItemCount());
    }
}
