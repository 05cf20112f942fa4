// Stand-in for the wheel picker library's scroll listener (not served).
package com.mivibex.wheelview;

public interface OnWheelScrollListener {
    void onScrollingStarted(WheelView wheel);

    void onScrollingFinished(WheelView wheel);
}
