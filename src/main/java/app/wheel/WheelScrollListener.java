/*
 * Callbacks for when a wheel starts and stops scrolling, each given that wheel.
 */
package app.wheel;

import com.jaltalin.linkus.libs.widget.wheelview.WheelView;

/**
 * Wheel scrolling listener
 */
public interface WheelScrollListener {
    void onScrollingStarted(WheelView wheel);

    void onScrollingFinished(WheelView wheel);
}
