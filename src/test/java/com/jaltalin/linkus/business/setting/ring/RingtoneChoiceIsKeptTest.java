/*
 * Checks that choosing the third ringtone is kept, and that a newly built audio options screen
 * shows its name.
 */
package com.jaltalin.linkus.business.setting.ring;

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
import org.robolectric.shadows.ShadowMediaPlayer;

import cloud.aioc.defaultdialer.R;
import start.MeTab;
import start.Tries;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class RingtoneChoiceIsKeptTest {

    @Test
    public void aChosenRingtoneIsShownOnReopeningTheAudioOptions() throws Exception {
        // Gives Robolectric's MediaPlayer shadow a 600 ms duration and no preparation delay for
        // any source, so a ringtone can be loaded when it is clicked.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600, 0));
        SettingActivity settings = MeTab.settings(SettingActivity.class);
        SettingAudioOptionsActivity audio = MeTab.click(settings,
                settings.findViewById(R.id.setting_AudioOptions_tv), SettingAudioOptionsActivity.class);
        SettingRingtoneActivity ringtones = MeTab.click(audio, audio.findViewById(R.id.ll_ringtone), SettingRingtoneActivity.class);
        RecyclerView list = ringtones.findViewById(R.id.vrv_ringtone);
        // Row 2 is the ringtone whose name, setting_ringtone_wave, is expected on the reopened
        // screen.
        list.getChildAt(2).performClick();
        Tries.settle();
        // Closing both screens and building a fresh one makes the shown name depend on the kept
        // choice alone.
        ringtones.finish();
        audio.finish();

        SettingAudioOptionsActivity again = Robolectric.buildActivity(SettingAudioOptionsActivity.class).setup().get();
        assertEquals(again.getString(R.string.setting_ringtone_wave),
                ((TextView) again.findViewById(R.id.tv_ringtone)).getText().toString());
    }
}
