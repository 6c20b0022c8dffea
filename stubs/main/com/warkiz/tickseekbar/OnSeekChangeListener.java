// Stand-in for TickSeekBar (com.warkiz.tickseekbar), which no registry here serves: the listener
// of a TickSeekBar's changes (c = touch started, b = touch stopped, after snapping to a tick).
package com.warkiz.tickseekbar;

public interface OnSeekChangeListener {

    /** Called on every progress change, by the user or by code. */
    void onSeeking(SeekParams seekParams);

    /** Called when the user starts dragging the thumb. */
    void c(TickSeekBar seekBar);

    /** Called when the user releases the thumb; the progress is already on its tick. */
    void b(TickSeekBar seekBar);
}
