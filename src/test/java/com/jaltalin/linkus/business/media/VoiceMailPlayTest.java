/*
 * Plays the second voicemail from the list. The page must start TimerService, which the test
 * creates and starts by hand because Robolectric does not run started services. The play control
 * and its confirmation dialog must then start MediaPlayerManager, mark the voicemail read in the
 * PBX stub, and move the played-time label. A second press pauses, and moving the seek bar and
 * releasing it resumes at the chosen point.
 */
package com.jaltalin.linkus.business.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.jaltalin.linkus.App;
import com.jaltalin.linkus.business.media.sample.TimerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import cloud.aioc.defaultdialer.R;
import player.MediaPlayerManager;
import start.Screens;
import start.Tries;
import stub.pbx.Pbx;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class, qualifiers = "w411dp-h891dp")
public class VoiceMailPlayTest {

    @Test
    public void aVoicemailIsFetchedPlayedPausedAndSought() throws Exception {
        FragmentActivity main = Screens.mainAfterLogIn();
        ((ViewPager2) main.findViewById(R.id.view_pager)).setCurrentItem(1);
        Tries.settle();
        RecyclerView rv = Screens.find(main, VoiceMailListFragment.class).getView().findViewById(R.id.rv_voice);
        Intent timer = shadowOf(main).getNextStartedService();
        assertEquals(TimerService.class.getName(), timer.getComponent().getClassName());
        // startCommand(0, 1) passes no flags and start id 1. The service is created and started
        // before the play press, so it is running when playback begins.
        Robolectric.buildService(TimerService.class, timer).create().startCommand(0, 1);
        Screens.row(rv, 1).findViewById(R.id.iv_play_control).performClick();
        Tries.settle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Tries.settle();
        MediaPlayerManager player = MediaPlayerManager.getInstance();
        assertTrue(player.isPlaying());
        // 12000 ms is a 12-second voicemail, so the seek to second 2 below falls inside it.
        assertEquals(12000, player.getDuration());
        // Playing alone marks the voicemail read, with no menu action.
        assertEquals("yes", Pbx.get().find("voicemails", "id", 1).getString("read"));
        TextView played = Screens.row(rv, 1).findViewById(R.id.tv_played_time);
        // Any value other than 00:00 shows that the label has moved since playback began.
        assertNotEquals("00:00", played.getText().toString());

        // The same control toggles, so this second press must pause.
        Screens.row(rv, 1).findViewById(R.id.iv_play_control).performClick();
        Tries.settle();
        assertFalse(player.isPlaying());

        SeekBar bar = Screens.row(rv, 1).findViewById(R.id.seekBar);
        // Progress counts in seconds: 2 is expected to put the position at 2000 ms or more.
        bar.setProgress(2);
        // setProgress does not run the touch callback, so onStopTrackingTouch is called on the
        // listener the shadow recorded. That call is what makes the seek happen.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        Tries.settle();
        assertTrue(player.isPlaying());
        // The position is the failure message. The >= test allows playback to have moved past the
        // seek point.
        assertTrue(String.valueOf(player.getCurrentPosition()), player.getCurrentPosition() >= 2000);
    }
}
