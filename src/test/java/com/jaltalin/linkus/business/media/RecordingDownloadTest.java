/*
 * Plays the first recording from the recordings page. Its play control raises a confirmation
 * dialog, and accepting it must leave the file in the download directory and the shared
 * MediaPlayerManager playing it.
 */
package com.jaltalin.linkus.business.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.jaltalin.linkus.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import app.manager.ErrorReporter;
import cloud.aioc.defaultdialer.R;
import player.MediaPlayerManager;
import start.Screens;
import start.Tries;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class, qualifiers = "w411dp-h891dp")
public class RecordingDownloadTest {

    /** A recording is downloaded to the phone once asked, kept there, and played from it. */
    @Test
    public void aRecordingIsDownloadedToThePhoneAndPlayed() throws Exception {
        FragmentActivity main = Screens.mainAfterLogIn();
        ((ViewPager2) main.findViewById(R.id.view_pager)).setCurrentItem(2);
        Tries.settle();
        RecyclerView rv = Screens.find(main, RecordListFragment.class).getView().findViewById(R.id.rv_list);
        // The play control asks first. The positive button of the dialog it raises is pressed
        // below to accept.
        Screens.row(rv, 0).findViewById(R.id.iv_play_control).performClick();
        Tries.settle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Tries.settle();

        // This is the name the recording is expected to be stored under in ErrorReporter's
        // download directory.
        File kept = new File(ErrorReporter.getDownloadDir(), "rec-1704106800.1.wav");
        // The expected size is 44 + 65 × 8000 = 520044 bytes: a 44-byte WAV header plus 65 seconds
        // at 8000 bytes a second. This matches the 65000 ms duration checked below.
        assertEquals(44 + 65 * 8000, kept.length());
        assertTrue(MediaPlayerManager.getInstance().isPlaying());
        assertEquals(65000, MediaPlayerManager.getInstance().getDuration());
    }
}
