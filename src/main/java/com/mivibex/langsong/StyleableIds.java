package com.mivibex.langsong;

/** Styleable attribute arrays by the names the views use (res/values/attrs.xml). */
public final class StyleableIds {
    public static final int[] RoundProgressBar = R.styleable.RoundProgressBar;
}
