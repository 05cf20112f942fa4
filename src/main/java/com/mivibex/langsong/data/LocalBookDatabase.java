/*
 * Opens a SQLCipher book database read-only and queries its book_info table for titles, per-book
 * keys, display sentences and the row count. Every method catches and prints its exceptions. A
 * failed open therefore leaves db null, and each query then returns its default result instead of
 * throwing. close also sets db to null, after which queries behave the same way.
 */
package com.mivibex.langsong.data;

import android.database.Cursor;

import com.mivibex.langsong.LocalBookActivity;
import com.mivibex.langsong.view.LyricParser;

import java.util.ArrayList;

import net.sqlcipher.DatabaseUtils;
import net.sqlcipher.database.SQLiteDatabase;

public class LocalBookDatabase {
    private SQLiteDatabase db = null;

    public LocalBookDatabase(String filePath) {
        try {
            this.db = SQLiteDatabase.openDatabase(filePath, LocalBookActivity.getDbPassword() + "_OPEN", (SQLiteDatabase.CursorFactory)null, 17);   // OPEN_READONLY | NO_LOCALIZED_COLLATORS
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public ArrayList<String> listBooks() {
        ArrayList<String> books = null;

        try {
            books = new ArrayList<>();
            Cursor cursor = this.db.rawQuery("select bh,bt from book_info where bt is not null and bt != \"\"", (String[])null); //获取书的名称
            while (cursor.moveToNext()) {
                // Each entry joins the bh number and the bt title with a dot, e.g. "12.Grammar".
                books.add(cursor.getInt(0) + "." + cursor.getString(1));
            }

            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Returns the rows gathered before any failure, or an empty list if the query itself
        // fails.
        return books;
    }

    public byte[] getBookKey(int bookCode) {
        byte[] key = null;

        try {
            String sql = "select key from book_info where bh = \"" + bookCode + "\"";
            Cursor cursor = this.db.rawQuery(sql, (String[])null);  //获取密钥
            // Only the first matching row's key is used; null is returned when no row matches or
            // the query fails.
            if (cursor.moveToFirst()) {
                key = cursor.getBlob(0);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return key;
    }

    public LyricParser[] listDisplayItems() {
        LyricParser[] sentence = null;
        Cursor cursor = null;

        try {
            cursor = this.db.rawQuery("select zw,text_size_scale from book_info", (String[])null);
            // The array is sized from the row count, so if parsing stops midway the remaining
            // slots stay null; null is returned only when the query itself fails.
            sentence = new LyricParser[cursor.getCount()];  //获取语句
            int i = 0;

            while (cursor.moveToNext()) {
                sentence[i] = new LyricParser();
                sentence[i].parseLyrics(cursor.getString(0));   //读取每个句子
                sentence[i].textScale = cursor.getFloat(1); // set text scale
                ++i;
            }

            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
            if (cursor != null) cursor.close();
        }

        return sentence;
    }

    public void close() {
        try {
            if (this.db != null) {
                this.db.close();
                this.db = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int countBooks() {
        int total = 0;

        try {
            // The long row count is narrowed to int; 0 means either an empty table or a failure.
            total = (int) DatabaseUtils.queryNumEntries(db, "book_info");  //获取表中总行数
        } catch (Exception e) {
            e.printStackTrace();
        }

        return total;
    }


}
