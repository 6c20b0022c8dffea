// Stand-in for TickSeekBar (com.warkiz.tickseekbar), which no registry here serves: the state of a
// TickSeekBar handed to OnSeekChangeListener.onSeeking.
package com.warkiz.tickseekbar;

public class SeekParams {

    public final TickSeekBar seekBar;
    public final int progress;
    public final boolean fromUser;
    /** Index of the nearest tick, or -1 when the bar has no ticks. */
    public final int thumbPosition;
    /** Text of the nearest tick, or null. */
    public final String tickText;

    SeekParams(TickSeekBar seekBar, int progress, boolean fromUser, int thumbPosition, String tickText) {
        this.seekBar = seekBar;
        this.progress = progress;
        this.fromUser = fromUser;
        this.thumbPosition = thumbPosition;
        this.tickText = tickText;
    }
}
