/*
 * Checks that choosing the second network tip option sets NetworkTipManager's mode to toast and
 * sound, and that a newly built audio options screen shows the matching label.
 */
package com.jaltalin.linkus.business.setting.quality;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jaltalin.linkus.App;
import com.jaltalin.linkus.business.setting.SettingActivity;
import com.jaltalin.linkus.business.setting.SettingAudioOptionsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import cloud.aioc.defaultdialer.R;
import start.MeTab;
import start.Tries;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class NetworkTipModeIsKeptTest {

    @Test
    public void theChosenNetworkTipIsKeptAndShownInTheAudioOptions() throws Exception {
        SettingActivity settings = MeTab.settings(SettingActivity.class);
        SettingAudioOptionsActivity audio = MeTab.click(settings,
                settings.findViewById(R.id.setting_AudioOptions_tv), SettingAudioOptionsActivity.class);
        NetworkTipsActivity tips = MeTab.click(audio, audio.findViewById(R.id.ll_network_tip), NetworkTipsActivity.class);
        RecyclerView options = tips.findViewById(R.id.rv_network_tip);
        // Row 1 of the options is expected to be the toast-and-sound mode, as the check after it
        // requires.
        options.getChildAt(1).performClick();
        Tries.settle();
        assertEquals(NetworkTipManager.MODE_TOAST_AND_SOUND, NetworkTipManager.getInstance().getTipMode());

        // Both screens are finished and a new audio options activity is built, so the label it
        // shows must come from the kept mode, not from the old screen.
        tips.finish();
        audio.finish();
        SettingAudioOptionsActivity again = Robolectric.buildActivity(SettingAudioOptionsActivity.class).setup().get();
        assertEquals(again.getString(R.string.setting_quality_toastsound),
                ((TextView) again.findViewById(R.id.tv_network_tip)).getText().toString());
    }
}
