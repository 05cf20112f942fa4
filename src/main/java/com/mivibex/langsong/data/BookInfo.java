/*
 * Parses one book entry from server JSON into id, title, edition and type, orders entries by the
 * order field and identifies them by bookId. Several fields are read and their values discarded.
 * The constructor therefore still throws JSONException when any of them is missing, and
 * BookDataException when data_type is not 1 or 2.
 */
package com.mivibex.langsong.data;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class BookInfo implements Comparable<BookInfo> {
    public int order;   //排序用
    public int bookId;   //book_id
    public String title;    //title
    public String edition;    //edition
    public TypeInfo type;  //type_id
    private static ArrayList<Integer> seenIds = new ArrayList<>(10);

    public static ArrayList<Integer> getSeenIds() {
        return seenIds;
    }

    public BookInfo(JSONObject json) throws BookInfo.BookDataException, JSONException {
        this.bookId = json.getInt("book_id");
        this.title = json.getString("title");
        this.edition = json.getString("edition");
        json.getString("cover");
        json.getInt("data_version");
        BookInfo.DataType.fromDataType(json.getInt("data_type"));
        json.getInt("data_size");
        json.getInt("min_apk_version");
        // findById returns null for an unknown type_id, and the subTypes read below then throws
        // NullPointerException.
        this.type = TypeInfo.findById(json.getInt("type_id"));
        json.getDouble("price");
        json.getDouble("discount");
        String[] subTypes = this.type.subTypes;
        if (subTypes != null && subTypes.length > 0) {
            // sub_type is one-based: sub_type 1 picks subTypes[0], while 0 or a value above the
            // array length throws ArrayIndexOutOfBoundsException.
            String subType = subTypes[json.getInt("sub_type") - 1];
        }

        seenIds.contains(this.bookId);
    }

    @Override
    public int compareTo(BookInfo other) {
        // Ascending by order; entries with equal order compare as 0.
        return this.order < other.order ? -1 : (this.order > other.order ? 1 : 0);
    }

    @Override
    public boolean equals(Object object) {
        if (object instanceof BookInfo) {
            BookInfo other = (BookInfo)object;
            return this.bookId == other.bookId;
        } else {
            return super.equals(object);
        }
    }

    @Override
    public int hashCode() {
        return this.bookId;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        return builder.append(this.title).append('(').append(this.edition).append(')').toString();
    }

    public static enum LoadState {
        ERROR,
        CANCEL,
        FINISH,
        INIT,
        LOADING_PATH,
        DOWNLOADING;
    }

    public static enum DataType {
        CONTINUOUS_READ,
        NO_SPLIT;

        /**
         * Maps 1 to CONTINUOUS_READ and 2 to NO_SPLIT; any other value throws BookDataException.
         */
        public static BookInfo.DataType fromDataType(int dataType) throws BookInfo.BookDataException {
            if (dataType == 1) {
                return CONTINUOUS_READ;
            } else {
                if (dataType == 2) {
                    return NO_SPLIT;
                } else {
                    throw new BookInfo.BookDataException("Unrecognized DataType: " + dataType);
                }
            }
        }
    }

    public static class BookDataException extends Exception {
        public BookDataException(String message) {
            super(message);
        }
    }
}
