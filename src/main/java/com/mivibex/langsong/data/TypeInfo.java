/*
 * Looks up a TypeInfo by id with a linear scan of the static types table, returning the first
 * match or null.
 */
package com.mivibex.langsong.data;

public class TypeInfo {
    public int id;
    public String[] subTypes;
    private static TypeInfo[] types;

    public static TypeInfo findById(int id) {
        for (TypeInfo type : types) {
            if (type.id == id) {
                return type;
            }
        }

        return null;
    }
}
