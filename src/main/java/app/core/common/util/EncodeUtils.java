/*
 * Encodes bytes as Base64 text using Android's Base64 with the DEFAULT flags, which insert line
 * breaks.
 */
package app.core.common.util;

import android.util.Base64;

public final class EncodeUtils {

    /** Base64 text of the bytes, "" for null. */
    public static String encode(byte[] bytes) {
        return bytes == null ? "" : Base64.encodeToString(bytes, Base64.DEFAULT);
    }
}
