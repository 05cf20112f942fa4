// Stand-in for the wheel picker library's change listener (not served).
package com.mivibex.wheelview;

public interface OnWheelChangedListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
