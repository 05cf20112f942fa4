/*
 * Checks LyricParser.parseLyrics on short lyric texts and reads the result back from parser.lines.
 * The first test covers timing and the <title>, <center> and <br> tags, and the second covers
 * where parsing stops. assertLine checks every field of one line at once, including that duration
 * equals end minus start.
 */
package com.mivibex.langsong.view;

import static org.junit.Assert.*;

import android.app.Application;
import android.view.Gravity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LyricParserTest {

    /**
     * The prefix the parser gives left-aligned lines, as lines[1] shows; centred lines get none.
     */
    private static final String INDENT = new String(LyricParser.indentChars);

    @Test
    public void timedLinesGetStartEndDurationLayoutAndText() {
        LyricParser parser = new LyricParser();
        parser.parseLyrics("[00:01.50] <title>Spring\r\n\r\n[00:03.00] First line<br>\n"
                + "[01:05.25] <center>Middle\n[01:07.00] Still centred\n[01:09.90]\n");

        LyricParser.LyricLine[] lines = parser.lines;
        assertEquals(4, lines.length);
        assertLine(lines[0], 1500, 3000, Gravity.CENTER, LyricParser.titleTextSize, "Spring\n");
        // 01:05.25 is 65 s plus 250 ms, so this line ends at 65250.
        assertLine(lines[1], 3000, 65250, Gravity.LEFT, LyricParser.defaultTextSize, INDENT + "First line\n");
        assertLine(lines[2], 65250, 67000, Gravity.CENTER, LyricParser.defaultTextSize, "Middle\n");
        // untagged lines keep the gravity a <center> set
        assertLine(lines[3], 67000, 69900, Gravity.CENTER, LyricParser.defaultTextSize, "Still centred\n");
    }

    @Test
    public void aMalformedTimestampStopsParsingButABlankLineDoesNot() {
        LyricParser parser = new LyricParser();
        parser.parseLyrics("[00:01.00] One\n[00:02.00] Two\n[00:0x.00] Three\n");
        // Only "One" remains: "Two", whose end would come from the bad stamp, is dropped along
        // with "Three".
        assertEquals(1, parser.lines.length);
        assertEquals(INDENT + "One", parser.lines[0].text);

        // a line of spaces or a short scrap between timed lines is passed over, not an error
        parser.parseLyrics("[00:01.00] One\n   \n[00:02.00] Two\nx\n[00:03.00]\n");
        assertEquals(2, parser.lines.length);
        // One ends at 2000, the next stamp, so the line of spaces between them neither adds a line
        // nor breaks the chain.
        assertEquals(2000, parser.lines[0].endTime);
        assertEquals(3000, parser.lines[1].endTime);
    }

    private static void assertLine(LyricParser.LyricLine line, int start, int end, int gravity, float size, String text) {
        assertEquals(start, line.startTime);
        assertEquals(end, line.endTime);
        assertEquals(end - start, line.duration);
        assertEquals(gravity, line.gravity);
        assertEquals(size, line.textSize, 0f);
        assertEquals(text, line.text);
    }
}
