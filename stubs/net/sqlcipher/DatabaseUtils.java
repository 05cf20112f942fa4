// Stand-in for SQLCipher's DatabaseUtils (its native library runs only on Android): counts rows through the stand-in database.
package net.sqlcipher;

import android.database.Cursor;

import net.sqlcipher.database.SQLiteDatabase;

public class DatabaseUtils {
    public static long queryNumEntries(SQLiteDatabase db, String table) {
        Cursor cursor = db.rawQuery("select count(*) from " + table, null);
        try {
            cursor.moveToFirst();
            return cursor.getLong(0);
        } finally {
            cursor.close();
        }
    }
}
