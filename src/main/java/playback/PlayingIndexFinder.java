package playback;

import android.widget.SeekBar;

import com.jaltalin.linkus.model.VoiceRecordModel;

import java.util.List;
import java.util.Objects;

import player.MediaPlayerManager;

/**
 * Finds the row being played and how far it has played.
 */
public class PlayingIndexFinder {
    private static volatile PlayingIndexFinder instance;

    public static PlayingIndexFinder getInstance() {
        if (instance == null) {
            synchronized (PlayingIndexFinder.class) {
                if (instance == null) {
                    instance = new PlayingIndexFinder();
                }
            }
        }
        return instance;
    }

    private PlayingIndexFinder() {
    }

    /**
     * Position in list of the row whose tag (message id for a voicemail, file for a recording)
     * is tag, or -1.
     */
    public int findPlayingPosition(List<VoiceRecordModel> list, String tag, boolean voicemail) {
        if (list == null || tag == null) {
            return -1;
        }
        for (int i = 0; i < list.size(); i++) {
            VoiceRecordModel model = list.get(i);
            if (model != null && Objects.equals(model.getTag(voicemail), tag)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The player's position on the row's seek bar (its unit, seconds): the position in the media
     * scaled to the bar's length, or the position in whole seconds when the bar or the media's
     * length is unknown.
     */
    public int calculatePlayProgress(VoiceRecordModel item) {
        MediaPlayerManager player = MediaPlayerManager.getInstance();
        int position = player.getCurrentPosition();
        int duration = player.getDuration();
        SeekBar seekBar = item.getSeekBar();
        if (seekBar != null && seekBar.getMax() > 0 && duration > 0) {
            return (int) Math.min(seekBar.getMax(), (long) position * seekBar.getMax() / duration);
        }
        return position / 1000;
    }
}
