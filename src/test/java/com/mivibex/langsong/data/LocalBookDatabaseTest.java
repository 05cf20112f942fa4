/*
 * Builds a SQLite file with a book_info table by hand and checks what LocalBookDatabase reads from
 * it: the row count, the listed titles, the timed text in column zw split into pages of lines,
 * each row's text scale and its key blob.
 */
package com.mivibex.langsong.data;

import static org.junit.Assert.*;

import android.database.sqlite.SQLiteDatabase;

import com.mivibex.langsong.view.LyricParser;

import java.io.File;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocalBookDatabaseTest {

    @Test
    public void countsPagesListsTitlesAndLinesAndGivesPageKeys() {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "libBookFunction.so");
        byte[] key2 = "0123456789abcdef".getBytes();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        db.execSQL("create table book_info(bh integer, bt text, key blob, zw text, text_size_scale real)");
        // The trailing bare timestamp only closes the second line, so page 1 has two lines and
        // "World of books" runs from 2000 to 3250 ms.
        db.execSQL("insert into book_info values(?, ?, ?, ?, ?)", new Object[]{1, "Unit 1", new byte[16],
                "[00:00.50] Hello there\n[00:02.00] World of books\n[00:03.25]", 1.0});
        db.execSQL("insert into book_info values(?, ?, ?, ?, ?)", new Object[]{2, "", key2,
                "[00:00.00] Again and again\n[00:01.00]", 1.5});
        db.close();

        LocalBookDatabase book = new LocalBookDatabase(file.getPath());
        assertEquals(2, book.countBooks());
        // Row 2's empty title is counted but not listed.
        assertEquals(Collections.singletonList("1.Unit 1"), book.listBooks());
        LyricParser[] pages = book.listDisplayItems();
        assertEquals(2, pages.length);
        assertEquals(2, pages[0].lines.length);
        assertTrue(pages[0].lines[1].text.endsWith("World of books"));
        assertEquals(2000, pages[0].lines[1].startTime);
        assertEquals(3250, pages[0].lines[1].endTime);
        assertEquals(1.5f, pages[1].textScale, 0f);
        assertArrayEquals(key2, book.getBookKey(2));
        // A missing row gives null, not an empty array.
        assertNull(book.getBookKey(3));
        book.close();
    }
}
