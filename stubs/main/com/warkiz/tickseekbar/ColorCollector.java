// Stand-in for TickSeekBar (com.warkiz.tickseekbar), which no registry here serves: fills one track
// color per section between two ticks; returning false keeps the plain track.
package com.warkiz.tickseekbar;

public interface ColorCollector {

    boolean collectSectionTrackColor(int[] colors);
}
