package player;

import android.widget.SeekBar;

/**
 * What the user does with the player of a voicemail or recording row.
 */
public interface SeekBarListener {

    /** The play/pause button of the row at position was tapped. */
    void onPlayClicked(int position);

    /** The row's seek bar moved; fromUser when the user drags it. */
    void onProgressChanged(int position, SeekBar seekBar, int progress, boolean fromUser);

    /** The user let go of the row's seek bar. */
    void onStopTrackingTouch(int position, SeekBar seekBar);
}
