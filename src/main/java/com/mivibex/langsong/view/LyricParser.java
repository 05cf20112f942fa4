/*
 * Turns timestamped lyric text into an array of LyricLine records that carry timing, text size,
 * gravity and the display text. parseLyrics reads each line's start time from fixed character
 * positions, takes its end time from the next timestamped line, and takes the text from index 11
 * on. Leading markers such as <title>, <center> or <left>, and trailing <br> tags, set size,
 * alignment and line breaks. Gravity and indentation carry over from one line to the next. The
 * result is published in the public lines field, which SpannedTextScrollView reads along with the
 * static sizes and colours.
 */
package com.mivibex.langsong.view;

import android.graphics.Color;
import android.view.Gravity;

import java.util.ArrayList;

public class LyricParser {
    /**
     * Four en spaces put in front of a left-aligned line to indent it.
     */
    public static final char[] indentChars = {'\u2002', '\u2002', '\u2002', '\u2002'};

    /**
     * Times are in milliseconds; gravity holds android.view.Gravity constants and textSize one of
     * the static sizes below.
     */
    public class LyricLine {
        public int startTime;
        public int endTime;
        public int duration;
        public int gravity;
        public float textSize;
        public String text;
    }

    static public float defaultTextSize = 30;
    static public float titleTextSize = 36;
    static public float authorTextSize = 21;
    static public int defaultColor = Color.DKGRAY;
    static public int errorColor = Color.parseColor("#FF4444");
    static public int accentColor = Color.parseColor("#99CC00");

    public LyricLine[] lines;
    public float textScale;

    /**
     * Replaces lines on every call; lines is left untouched only if building the list fails before
     * it exists.
     */
    public void parseLyrics(String text) {
        ArrayList<LyricLine> lineList = null;
        try {
            // Splits on runs of CR and LF, so blank lines never reach the loop.
            String[] rawLines = text.split("[\\\r\\\n]+");
            lineList = new ArrayList<>();

            // indentLeft: whether the previous line ended with a line break
            boolean newline = true, indentLeft = true;
            // Running alignment for unmarked lines; only the <center>, <left>, <right> and <ll>
            // markers change it.
            int gravity = Gravity.LEFT;
            for (int i = 0; i < rawLines.length; ++i) {
                String string = rawLines[i].trim();
                // A line of 11 chars or fewer has no text part; it is skipped and also turns off
                // indenting for the next line.
                if (string.length() <= 11) {
                    indentLeft = false;
                    continue;
                }
                LyricLine line = new LyricLine();
                // Digits sit at 1-2 (minutes), 4-5 (seconds) and 7-8 (hundredths): with "01",
                // "23", "45" the start is (1*60+23)*1000 + 45*10 = 83450 ms.
                line.startTime = (Integer.parseInt(string.substring(1, 3)) * 60
                        + Integer.parseInt(string.substring(4, 6))) * 1000
                        + Integer.parseInt(string.substring(7, 9)) * 10;
                // endTime comes from the next raw line long enough to hold a timestamp. The last
                // line keeps endTime and duration at 0.
                int next = i + 1;
                while (next < rawLines.length && rawLines[next].trim().length() < 9) next++;
                // The search above skips lines shorter than 9, so a bare timestamp line that was
                // skipped as text can still end this one.
                if (next < rawLines.length) {
                    string = rawLines[next].trim();
                    line.endTime = (Integer.parseInt(string.substring(1, 3)) * 60
                            + Integer.parseInt(string.substring(4, 6))) * 1000
                            + Integer.parseInt(string.substring(7, 9)) * 10;
                    line.duration = line.endTime - line.startTime;
                }
                // The text part is re-read from the original raw line, since string was reused for
                // the next line's timestamp.
                string = rawLines[i].trim().substring(11).trim();
                if (string.length() <= 0) {
                    indentLeft = false;
                    continue;
                }

                // Each trailing <br> becomes one newline, e.g. "abc<br><br>" gives "abc\n\n" with
                // newline true.
                int breaks = 0;
                while (string.endsWith("<br>")) {
                    string = string.substring(0, string.length() - 4);
                    breaks += 1;
                }
                StringBuilder builder = new StringBuilder(string);
                // newline records whether this line ends in a break and becomes indentLeft for the
                // next line.
                newline = false;
                while (breaks > 0) {
                    builder.append('\n');
                    --breaks;
                    newline = true;
                }

                line.gravity = gravity;
                line.textSize = defaultTextSize;

                // Title and author centre only this line, leave the running gravity alone and end
                // with a break.
                if (string.startsWith("<title>")) { // title
                    line.gravity = Gravity.CENTER;
                    line.textSize = titleTextSize;
                    builder.delete(0, 7);
                    builder.append("\n");
                    newline = true;
                } else if (string.startsWith("<author>")) { // author
                    line.gravity = Gravity.CENTER;
                    line.textSize = authorTextSize;
                    builder.delete(0, 8);
                    builder.append("\n");
                    newline = true;
                } else if (string.startsWith("<center>")) {
                    builder.delete(0, 8);
                    builder.append("\n");
                    gravity = line.gravity = Gravity.CENTER;
                    newline = true;
                } else if (string.startsWith("<left>")) {
                    // Coming back from centred text always indents the first left line.
                    if (gravity == Gravity.CENTER) {
                        indentLeft = true;
                    }
                    builder.delete(0, 6);
                    gravity = line.gravity = Gravity.LEFT;
                    if (indentLeft) {
                        builder.insert(0, indentChars);
                    }
                } else if (string.startsWith("<right>")) {
                    builder.delete(0, 7);
                    builder.append("\n");
                    gravity = line.gravity = Gravity.RIGHT;
                    newline = true;
                } else if (string.startsWith("<ll>")) {
                    builder.delete(0, 4);
                    gravity = line.gravity = Gravity.LEFT;
                } else {
                    // Unmarked lines follow the running gravity; centred ones get their own break
                    // so each stands on its own row.
                    if (gravity == Gravity.LEFT && indentLeft) {
                        builder.insert(0, indentChars);
                    }
                    if (gravity == Gravity.CENTER) {
                        builder.append("\n");
                    }
                }

                line.text = builder.toString();
                lineList.add(line);
                indentLeft = newline;
            }
        } catch (Exception e) {
            // A parse error stops the loop; the lines collected so far are still published below.
            e.printStackTrace();
        }

        lines = new LyricLine[lineList.size()];
        lineList.toArray(lines);
    }
}
