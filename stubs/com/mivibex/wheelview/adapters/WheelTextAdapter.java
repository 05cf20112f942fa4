// Stand-in for the wheel picker library's text adapter (not served): the items' texts and their size.
package com.mivibex.wheelview.adapters;

import android.content.Context;

public abstract class WheelTextAdapter {
    protected final Context context;
    private int textSize = 18;

    protected WheelTextAdapter(Context context) {
        this.context = context;
    }

    public abstract int getItemsCount();

    public abstract CharSequence getItemText(int index);

    public void setTextSize(int size) {
        textSize = size;
    }

    public int getTextSize() {
        return textSize;
    }
}
