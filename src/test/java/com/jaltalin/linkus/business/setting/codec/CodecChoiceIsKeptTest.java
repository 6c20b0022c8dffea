/*
 * Checks that picking the first codec on the codec screen selects ulaw both in CodecManager and in
 * extension 1001's settings on the PBX, and that a rebuilt codec screen marks the first entry as
 * selected. Selection is read from the adapter's data, not from the row views.
 */
package com.jaltalin.linkus.business.setting.codec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import com.jaltalin.linkus.App;
import com.jaltalin.linkus.business.setting.SettingActivity;
import com.jaltalin.linkus.business.setting.SettingAudioOptionsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.codec.CodecManager;
import cloud.aioc.defaultdialer.R;
import start.MeTab;
import start.Tries;
import stub.pbx.Pbx;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class CodecChoiceIsKeptTest {

    @Test
    public void aChosenCodecReachesThePbxAndIsCheckedOnReopening() throws Exception {
        SettingActivity settings = MeTab.settings(SettingActivity.class);
        SettingAudioOptionsActivity audio = MeTab.click(settings,
                settings.findViewById(R.id.setting_AudioOptions_tv), SettingAudioOptionsActivity.class);
        SettingCodecActivity codecs = MeTab.click(audio, audio.findViewById(R.id.ll_codec), SettingCodecActivity.class);
        RecyclerView list = codecs.findViewById(R.id.rv_codec);
        // Before any tap the second codec in the list is the selected one.
        assertTrue(((SettingCodecAdapter) list.getAdapter()).getData().get(1).isSelected());
        // The first row is the ulaw entry.
        list.getChildAt(0).performClick();
        Tries.settle();

        // The choice is held locally in CodecManager and remotely under
        // settings.linkus_mobile_codec.
        assertEquals("ulaw", CodecManager.getInstance().getSelectedCodec());
        assertEquals("ulaw", Pbx.get().extension("1001").getJSONObject("settings").getString("linkus_mobile_codec"));
        SettingCodecActivity again = Robolectric.buildActivity(SettingCodecActivity.class).setup().get();
        RecyclerView reopened = again.findViewById(R.id.rv_codec);
        // The rebuilt screen's adapter marks index 0, not the previously selected index 1.
        assertTrue(((SettingCodecAdapter) reopened.getAdapter()).getData().get(0).isSelected());
    }
}
